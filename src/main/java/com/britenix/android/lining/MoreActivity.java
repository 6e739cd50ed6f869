/*
 * Shows the account and settings menu that sits behind the tab bar's "more" tab. It reads the
 * stored user name from the "user" preferences to switch the header between a logged-in and a
 * logged-out view, and it sends every click through the one onClick dispatcher. Entries that need
 * the network check Tools.isAccessNetwork first and show an error instead of opening their screen.
 * Child screens are started for a result. Request 999 refreshes the header after the login screen.
 * Result 1111 from a request-0 screen makes this screen pass 1111 up and finish, so a tab switch
 * deeper down unwinds the stack.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.tools.Constant;
import com.britenix.android.lining.tools.Tools;

public class MoreActivity extends Activity implements View.OnClickListener {
	View myVancl_login;
	View my_orders;
	View my_adress;
	View more_favorites;
	View frm;
	View help;
	View about;
	View weibo;
	TextView user_info;
	TextView login_out;
	TextView weibo_name;
	private ImageView shopcar_num;
	String sign;
	String uid;
	private ImageView more;
	private ImageView index, classify;

	private ImageView search;

	private ImageView shop_car;

	private SharedPreferences userPref;
	private String userSinaName;

	private DisplayMetrics dm;
	private ImageView loginx;

	/**
	 * Holds the login "name" and "uid" from the "user" preferences. An empty name means logged
	 * out, and the name is re-read at each lifecycle step and on some clicks rather than cached.
	 */
	private SharedPreferences pref;
	String name;
	String point;
	SharedPreferences settings;
	String sessionid;
	String class_;

	/**
	 * Starts false and is set true only in onDestroy. Both logout confirmation dialogs are shown
	 * only while it is false.
	 */
	private boolean isExit = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isExit) {
			isExit = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.more_more);

		// 账户信息
		myVancl_login = findViewById(R.id.myVancl_login);
		myVancl_login.setOnClickListener(this);

		// 收藏
		more_favorites = findViewById(R.id.more_favorites);
		more_favorites.setOnClickListener(this);

		// 我的优惠劵
		frm = findViewById(R.id.frm);
		frm.setOnClickListener(this);

		// 分享
		weibo = findViewById(R.id.weibo);
		weibo.setOnClickListener(this);

		// 微博
		weibo_name = (TextView) findViewById(R.id.weibo_name);
		userPref = getSharedPreferences("weibo", Context.MODE_APPEND);
		userSinaName = userPref.getString("sina_username", "");

		// 帮助
		help = findViewById(R.id.help);
		help.setOnClickListener(this);

		// 登录/退出
		login_out = (TextView) findViewById(R.id.login_out);
		login_out.setOnClickListener(this);

		about = findViewById(R.id.about);
		about.setOnClickListener(this);

		// 我的订单
		my_orders = findViewById(R.id.my_orders);
		my_orders.setOnClickListener(this);

		// 我的地址
		my_adress = findViewById(R.id.my_adress);
		my_adress.setOnClickListener(this);

		// 用户名
		user_info = (TextView) findViewById(R.id.user_info);

		initToolBar();

		shopcar_num = (ImageView) this.findViewById(R.id.shopcar_num);

		// 获取用户信息
		pref = this.getSharedPreferences("user", MODE_PRIVATE);

		// Measured once here and passed to Tools.drawShopCarNum in onStart and onRestart to draw
		// the cart badge.
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		name = pref.getString("name", "");

		loginx = (ImageView) findViewById(R.id.login_x);
		loginx.setOnClickListener(this);

		// An empty stored name gives the logged-out header: the not-logged-in message, the login
		// label and the arrow icon. Otherwise the header shows the user name, the logout label and
		// the x icon, which opens the logout dialog when clicked.
		if (name.equals("")) {
			user_info.setText("对不起，您还未登录！");
			login_out.setText("登录");
			loginx.setBackgroundResource(R.drawable.arrows);
		} else {
			login_out.setText("退出");
			user_info.setText(name);
			loginx.setBackgroundResource(R.drawable.x);
		}
	}

	/**
	 * Wires the five tab icons to the shared click listener. It marks the "more" icon selected
	 * because this screen is that tab.
	 */
	private void initToolBar() {
		// tab菜单
		index = (ImageView) this.findViewById(R.id.index);
		classify = (ImageView) this.findViewById(R.id.classify);
		search = (ImageView) this.findViewById(R.id.search);
		shop_car = (ImageView) this.findViewById(R.id.shopcar);
		more = (ImageView) this.findViewById(R.id.more);
		index.setOnClickListener(this);
		classify.setOnClickListener(this);
		search.setOnClickListener(this);
		shop_car.setOnClickListener(this);
		more.setOnClickListener(this);
		more.setImageResource(R.drawable.home_menu_more_selected);
	}

	/**
	 * Resets the other tab icons to normal while keeping "more" selected. A tab highlighted by a
	 * click just before leaving therefore does not stay highlighted when the user comes back.
	 */
	@Override
	protected void onStop() {
		index.setImageResource(R.drawable.home_menu_home_normal);
		classify.setImageResource(R.drawable.home_menu_class_normal);
		search.setImageResource(R.drawable.home_menu_search_normal);
		shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
		more.setImageResource(R.drawable.home_menu_more_selected);
		super.onStop();
	}

	/**
	 * Compares the clicked view's id with each known view in turn, and the first match wins. Some
	 * branches compare against a field's getId() and others against an R.id constant, which both
	 * resolve to the same layout ids.
	 */
	public void onClick(View v) {
		if (v.getId() == myVancl_login.getId()) {

			// The name is re-read because another screen may have logged the user in or out since
			// the header was drawn.
			name = pref.getString("name", "");

			if (!Tools.isAccessNetwork(this)) {
				Tools.netError(this);
			} else if (name.equals("")) {
				login_out.setText("登录");
				user_info.setText("对不起，您还未登录！");
				loginx.setBackgroundResource(R.drawable.arrows);
				Intent intent = new Intent(this, UserLoginActivity.class);
				intent.putExtra("model", "more");
				// Request code 999 is what makes onActivityResult refresh the header once login
				// returns.
				startActivityForResult(intent, 999);
			}
		} else if (v.getId() == R.id.login_out) {

			// The button's current label decides the action. Any text other than the login label,
			// including the label set in onActivityResult, leads to the logout confirmation.
			if (login_out.getText().equals("登录")) {
				if (!Tools.isAccessNetwork(this)) {
					Tools.netError(this);
				} else {

					Intent intent = new Intent(this, UserLoginActivity.class);
					intent.putExtra("model", "more");
					startActivityForResult(intent, 0);
				}
			} else {
				if (!isExit) {
					AlertDialog.Builder adb = new AlertDialog.Builder(this);
					adb.setTitle("退出用户");
					adb.setMessage("确定要退出您的账户吗？");
					adb.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									login_out.setText("登录");
									pref = getSharedPreferences("user", MODE_PRIVATE);
									// Two separate edits, each committed on its own. The name is
									// blanked before the uid, and the header is reset to the
									// logged-out view afterwards.
									pref.edit().putString("name", "").commit();
									pref.edit().putString("uid", "").commit();
									user_info.setText("对不起，您还未登录！");
									loginx.setBackgroundResource(R.drawable.arrows);
								}
							});

					// A null listener means "cancel" only dismisses the dialog and leaves the
					// stored login untouched.
					adb.setNegativeButton("取消", null);
					adb.show();

				}
			}
		} else if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == more_favorites.getId()) {
			if (!Tools.isAccessNetwork(this)) {
				Tools.netError(this);
			} else {
				Intent intent = new Intent();
				intent.putExtra("type", "1");
				intent.setClass(this, FavoriteActivity.class);
				startActivityForResult(intent, 0);
			}
		} else if (v.getId() == help.getId()) {
			Intent intent = new Intent();
			intent.setClass(this, HelpActivity.class);
			startActivityForResult(intent, 0);
		} else if (v.getId() == about.getId()) {
			Intent intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			startActivityForResult(intent, 0);
		} else if (v.getId() == frm.getId()) {
			if (Tools.isAccessNetwork(this)) {
				Intent intent = new Intent();
				intent.setClass(this, MyDisconutActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "2");
				bundle.putString("totalprice", "0");
				bundle.putString("couponid", "000");
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			} else {
				// When the network check fails, this entry shows its own alert instead of calling
				// Tools.netError like the other entries.
				new AlertDialog.Builder(this).setTitle("温馨提示!").setMessage(
						"您的网络不可用!").setPositiveButton("确定", null).show();
			}

		} else if (v.getId() == R.id.index) {
			// Each tab branch highlights the target tab, dims "more", starts the target, sets
			// result 1111 and finishes. An activity that started this one with request 0 then
			// finishes too through its own result handling.
			index.setImageResource(R.drawable.home_menu_home_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, IndexActivity.class);
			startActivityForResult(intent, 0);
			// Result 1111 tells the caller that a tab switch happened, so the caller should close
			// instead of showing itself again.
			this.setResult(1111);
			finish();
		} else if (v.getId() == R.id.classify) {
			classify.setImageResource(R.drawable.home_menu_class_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setClass(this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
			this.setResult(1111);
			finish();
		} else if (v.getId() == R.id.search) {

			search.setImageResource(R.drawable.home_menu_search_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setClass(this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			this.setResult(1111);
			finish();
		} else if (v.getId() == R.id.shopcar) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setClass(this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
			this.setResult(1111);
			finish();
		} else if (v.getId() == my_orders.getId()) {
			Intent intent = new Intent();
			intent.setClass(this, OrderListActivity.class);
			startActivityForResult(intent, 0);

		} else if (v.getId() == my_adress.getId()) {
			if (!Tools.isAccessNetwork(this)) {
				Tools.netError(this);
			} else {
				// Sets the shared static flag to 0 just before the address screen opens, so that
				// screen sees the new value when it starts.
				Constant.IS_MORE = 0;
				Intent intent = new Intent();
				intent.setClass(this, AddressActivity.class);
				startActivityForResult(intent, 0);
			}
		} else if (v.getId() == weibo.getId()) {

			// This entry opens its screen without a network check, unlike favorites, discounts and
			// addresses.
			Intent intent = new Intent(this, WeiBoActivity.class);
			startActivityForResult(intent, 0);

		} else if (v.getId() == loginx.getId()) {
			if (!isExit) {
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle("退出用户");
				adb.setMessage("确定要退出您的账户吗？");
				adb.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								login_out.setText("登录");
								pref = getSharedPreferences("user", MODE_PRIVATE);
								pref.edit().putString("name", "").commit();
								pref.edit().putString("uid", "").commit();
								user_info.setText("对不起，您还未登录！");
								loginx.setBackgroundResource(R.drawable.arrows);
							}
						});

				adb.setNegativeButton("取消", null);
				adb.show();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Coming back from another screen redraws the cart badge and the whole header, icon
		// included, because items or the login may have changed there.
		Tools.drawShopCarNum(this, dm, shopcar_num);

		name = pref.getString("name", "");

		if (name.equals("")) {
			user_info.setText("对不起，您还未登录！");
			login_out.setText("登录");
			loginx.setBackgroundResource(R.drawable.arrows);
		} else {
			login_out.setText("退出");
			user_info.setText(name);
			loginx.setBackgroundResource(R.drawable.x);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Also runs right after onCreate on first launch. It refreshes the badge and the two
		// labels, while the loginx icon comes from onCreate and onRestart.
		Tools.drawShopCarNum(this, dm, shopcar_num);

		name = pref.getString("name", "");

		if (name.equals("")) {
			user_info.setText("对不起，您还未登录！");
			login_out.setText("登录");
		} else {
			login_out.setText("退出");
			user_info.setText(name);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to MobclickAgent, paired with the onResume call below, so the
		// analytics agent sees the screen's foreground time.
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the account row uses 999. The logged-in label set here differs from the one onStart
		// sets, but it is still not the login label, so the button keeps acting as logout.
		if (requestCode == 999) {
			name = pref.getString("name", "");
			if (name.equals("")) {
				login_out.setText("登录");
				user_info.setText("对不起，您还未登录！");
			} else {
				login_out.setText("注销");
				user_info.setText(name);
			}
		}

		// Every other child screen is started with request 0. If one of them reports a tab switch
		// with 1111, the code passes the same result up and finishes. For example, Favorites
		// switching to the index tab closes Favorites, then this screen, then this screen's caller
		// if it follows the same rule.
		if (requestCode == 0 && resultCode == 1111) {
			this.setResult(1111);
			finish();
		}

	}

}
