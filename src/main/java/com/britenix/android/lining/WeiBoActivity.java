/*
 * Shows a full-screen page for binding or unbinding a microblog account, together with the app's
 * bottom tool bar. A non-blank "sina_username" in the "weibo" preferences means the account is
 * bound, which switches the button to the unbind label; onCreate and onResume both reread it.
 * Tapping that button either asks for confirmation and then clears the stored tokens and the
 * OAuthConstant singleton, or starts SinaOAuthActivity for a result when the network is reachable.
 * With no network it posts NONET to the handler instead. Tool bar taps open another screen, set
 * result 1111 and finish; onActivityResult passes a 1111 from a child upward the same way.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.handler.UserHandler;
import com.britenix.android.lining.tools.Tools;

import java.util.Map;

import sina.OAuthConstant;

public class WeiBoActivity extends Activity implements View.OnClickListener {
	private ImageView index, search, shop_car, classify, more;
	private ImageView shopcar_num;
	private DisplayMetrics dm;
	/**
	 * Message codes for handler; only their distinctness matters, since handleMessage compares
	 * msg.what against each one.
	 */
	private static final int ERROR = 666, FAILURE = 999, SUCCEED = 888,
			PROGRESS = 777;
	protected static final int NONET = 12234;
	String failureMes = "";
	private SharedPreferences userPref;
	public UserHandler.User user = null;// 存放用户登录不同方式信息的bean

	private String userSinaName;// 做是否绑定的判断

	TextView login, back, nameIcon, passwordIcon;
	EditText userEmail, userPassword, userPassword2;
	InputMethodManager imm;
	UserHandler uh;
	Map<String, String> parameter;
	Thread t;
	ProgressDialog dialog;
	public String result, des, title;
	/**
	 * The handler acts only while flag and dialogState are both true; onDestroy clears them, so
	 * messages that arrive after the activity is gone do nothing.
	 */
	boolean state = false, dialogState = true, flag = true;
	AlertDialog.Builder adb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws; the
		// fullscreen flags also hide the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.weibo);

		// 做是否绑定的判断
		userPref = getSharedPreferences("weibo", Context.MODE_APPEND);
		// The default "" means no name was ever stored; only a name with non-whitespace characters
		// counts as bound, per the trim check below.
		userSinaName = userPref.getString("sina_username", "");

		back = (TextView) findViewById(R.id.back);

		login = (TextView) findViewById(R.id.sinaweb);
		login.setOnClickListener(this);

		if (userSinaName.trim().length() != 0) {
			login.setText("取消绑定");
			login.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.favorite_bg_normal));
		}

		// initToolBar sets listeners on back and login, so it must run after they are looked up
		// above.
		initToolBar();
	}

	/**
	 * Replaces dialog with a new progress dialog; the handler cancels whichever one dialog holds
	 * when a PROGRESS, SUCCEED, FAILURE or ERROR message arrives.
	 */
	private void waitDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在登录," + this.getString(R.string.LoadContent));
		dialog.show();
	}

	private void alertDialog(String title, String des) {
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton("确定", null);
		adb.show();
	}

	/**
	 * Created on the main thread, so its messages run on the UI thread, where dialogs may be
	 * shown. Every code except NONET cancels the progress dialog if one exists; FAILURE, ERROR and
	 * NONET then show an alert.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (flag)
				if (dialogState)
					if (msg.what == PROGRESS) {
						if (dialog != null) {
							dialog.cancel();
						}
					} else if (msg.what == SUCCEED) {
						if (dialog != null) {
							dialog.cancel();
						}
					} else if (msg.what == FAILURE) {
						if (dialog != null) {
							dialog.cancel();
						}
						// A FAILURE with a non-empty title shows title and des; otherwise it falls
						// back to the generic error title with the timeout text.
						if (title != null && !title.equals("")) {
							alertDialog(title, des);
						} else {
							alertDialog(getApplicationContext().getText(
									R.string.errorTitle).toString(),
									getApplicationContext().getText(
											R.string.timeout).toString());
						}

					} else if (msg.what == ERROR) {
						if (dialog != null) {
							dialog.cancel();
						}
						AlertDialog.Builder adb = new AlertDialog.Builder(
								WeiBoActivity.this);
						adb.setTitle(R.string.errorTitle);
						adb.setMessage(R.string.errorContent);
						// Choosing retry calls waitDialog, which shows the progress dialog again.
						adb.setPositiveButton(R.string.retry,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										waitDialog();
									}
								});
						adb.setNegativeButton(R.string.know, null);
						adb.show();
					} else if (msg.what == NONET) {
						// 弹出确定视窗
						AlertDialog.Builder adb = new AlertDialog.Builder(
								WeiBoActivity.this);
						adb.setTitle(R.string.errorTitle);
						adb.setMessage(R.string.nonetwork);
						// The listener is empty; the dialog simply closes when the button is
						// pressed.
						adb.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						adb.show();
					}

		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A child ending with 1111 under request 0 makes this activity end with 1111 as well,
		// passing the code on to whatever started it.
		if (requestCode == 0 && resultCode == 1111) {
			setResult(1111);
			finish();
		}

		// Binding state is not updated here; onResume runs after onActivityResult and rereads the
		// stored name.
		if (requestCode == 0 && resultCode == 5002) {
			// 微博绑定成功
			Toast toast = Toast.makeText(this, "您的微博绑定成功!", Toast.LENGTH_LONG);
			// The offsets are half the toast's defaults, e.g. a default y offset of 64 becomes 32.
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
					toast.getYOffset() / 2);
			toast.show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		flag = false;
		dialogState = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to the MobclickAgent analytics session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the preference every time the screen returns, e.g. after SinaOAuthActivity
		// stored a name, so the button switches to the unbind label. Only the bound case is set
		// here; the unbind dialog resets the label itself.
		userPref = getSharedPreferences("weibo", Context.MODE_APPEND);
		userSinaName = userPref.getString("sina_username", "");
		if (userSinaName.trim().length() != 0) {
			login.setText("取消绑定");
			login.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.favorite_bg_normal));
		}

	}

	private void initToolBar() {
		// dm is filled here and later handed to Tools.drawShopCarNum in onStart; onStart runs
		// after onCreate, so dm is already set by then.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		index = (ImageView) this.findViewById(R.id.index);
		classify = (ImageView) this.findViewById(R.id.classify);
		search = (ImageView) this.findViewById(R.id.search);
		shop_car = (ImageView) this.findViewById(R.id.shopcar);
		more = (ImageView) this.findViewById(R.id.more);
		shopcar_num = (ImageView) this.findViewById(R.id.shopcar_num);
		index.setOnClickListener(this);
		classify.setOnClickListener(this);
		search.setOnClickListener(this);
		shop_car.setOnClickListener(this);
		more.setOnClickListener(this);
		// The more icon is shown selected while this screen is open.
		more.setImageResource(R.drawable.home_menu_more_selected);
		back.setOnClickListener(this);
		// login already received this listener in onCreate; a view keeps a single click listener,
		// so this just sets the same one again.
		login.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		// Redraws the cart count badge each time the activity becomes visible.
		Tools.drawShopCarNum(this, dm, shopcar_num);
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.index) {
			index.setImageResource(R.drawable.home_menu_home_selected);
			Intent intent = new Intent();
			// REORDER_TO_FRONT brings an existing IndexActivity instance forward instead of
			// creating a second one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(this, IndexActivity.class);
			this.startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.classify) {
			classify.setImageResource(R.drawable.home_menu_class_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(this, CategoriesActivity.class);
			this.startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.search) {
			search.setImageResource(R.drawable.home_menu_search_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(this, ClothesSearchActivity.class);
			this.startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.shopcar) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(this, ShopCarActivity.class);
			this.startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.more) {
			more.setImageResource(R.drawable.home_menu_more_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(this, MoreActivity.class);
			this.startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.back) {
			finish();
		}

		//	新浪web绑定或取消绑定
		else if (v.getId() == R.id.sinaweb) {

			// Uses the cached userSinaName, which onCreate, onResume and the unbind dialog keep in
			// step with the preferences.
			if (userSinaName.trim().length() != 0) {
				// 取消绑定

				new AlertDialog.Builder(this)
						.setTitle("温馨提示!").setMessage("您确定要解绑？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 清空单例中的值
								OAuthConstant.getInstance().clear();

								// All four values are overwritten with "" rather than removed, so
								// later reads get "" and the trim check treats the account as
								// unbound.
								SharedPreferences pref = getSharedPreferences(
										"weibo", Context.MODE_APPEND);
								SharedPreferences.Editor editor = pref.edit();// 获取编辑器
								editor.putString("sina_accesstoken", "");
								editor.putString("sina_accesssecret", "");
								editor.putString("sina_accessuserid", "");
								editor.putString("sina_username", "");
								editor.commit();
								// The cached field is reset too; otherwise the next tap would
								// still take the unbind branch.
								userSinaName = "";
								login.setText("微博绑定");
								login.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.addshop_bg_normal));

							}
						}).setNegativeButton("取消", null).show();
			} else {
				// 绑定
				if (Tools.isAccessNetwork(this)) {

					// Binding happens in SinaOAuthActivity, which receives "more" as its
					// "fromModel" extra; its result comes back to onActivityResult under request
					// code 0.
					Intent intent = new Intent(this, SinaOAuthActivity.class);
					intent.putExtra("fromModel", "more");
					startActivityForResult(intent, 0);

				} else {
					// Shows the no-network alert, but only while flag and dialogState are still
					// true.
					handler.sendEmptyMessage(NONET);
				}

			}
		}

	}
}
