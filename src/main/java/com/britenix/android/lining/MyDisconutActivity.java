/*
 * Loads the logged-in user's coupons from a server on a background thread and, when the extra type
 * is "1", lets the user pick one for the current order. onCreate reads the order total and current
 * coupon from the intent, sends the user to login if no name is stored, then initPages starts the
 * download. The worker thread fills mydisconutList_ and posts SUCCEED, FAILURE or ERROR to
 * handler. On the UI thread, handler closes the progress dialog and init builds the list. The
 * chosen coupon goes back through the "user" preferences keys couponid, couponprice and coupon,
 * not through the result intent.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.adapter.MyDisconutListAdapter;
import com.britenix.android.lining.handler.MyDisconutHandler;
import com.britenix.android.lining.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDisconutActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes the download thread posts; handler branches on msg.what against them.
	 */
	private static final int SUCCEED = 888;
	private static final int FAILURE = 999;
	private static final int ERROR = 666;
	private DisplayMetrics dm;
	private ImageView index, classify, search, more, shop_car, shopcar_num;
	private ProgressDialog dialog;
	private SharedPreferences settings;
	private String username;
	private String couponId, couponAmount;
	private AlertDialog.Builder adb;
	private TextView tv, rule, back, disconutnull;// tv标头
	private ListView disconutListView;
	public int totalCount = 0;
	private MyDisconutListAdapter mydisconutAdapter;
	MyDisconutHandler.MyDisconut mydisconut;
	private MyDisconutHandler mydisconuthandler;
	/**
	 * Full parsed server list, including coupons whose is_usable is not "1"; init filters it into
	 * mydisconutList.
	 */
	private List<MyDisconutHandler.MyDisconut> mydisconutList_;
	private List<MyDisconutHandler.MyDisconut> mydisconutList = new ArrayList<MyDisconutHandler.MyDisconut>();
	public String type;
	private String name = "";
	Map<String, String> parameter = new HashMap<String, String>();
	Thread t;
	public String result;
	public String title;
	public String des;
	/**
	 * Set in onDestroy so handler drops messages that arrive after the activity is gone instead of
	 * showing dialogs on it.
	 */
	boolean isExit = false;
	private SharedPreferences pref;
	/**
	 * Defaults used when no extras arrive; totalprice is sent as actualamount and is part of the
	 * request signature.
	 */
	public String totalprice = "0";
	public String couponid = "0";
	/**
	 * isuse is true only for type "1"; isCoupon becomes true when a row is tapped during this
	 * visit, and onResume clears it.
	 */
	private boolean isuse = false;
	private boolean isCoupon = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		setContentView(R.layout.my_disconut);
		// pref and settings open the same "user" preferences file.
		pref = getSharedPreferences("user", MODE_PRIVATE);
		settings = getSharedPreferences("user", Context.MODE_PRIVATE);
		name = settings.getString("name", "");
		isCoupon = false;
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			// When extras exist, both totalprice and couponid must be present, because calling
			// toString on a missing key's null value throws.
			totalprice = b.get("totalprice").toString();
			couponid = b.get("couponid").toString();
			// The value is stored before the empty check, so "coupon" can hold "" while couponid
			// becomes "000".
			pref.edit().putString("coupon", couponid).commit();
			if (couponid.length() <= 0) {
				couponid = "000";
			}
		}
		// With no stored name the download in initPages is skipped; onActivityResult for request
		// 999 starts it after login.
		if ("".equals(name)) {
			Intent i = new Intent(this, UserLoginActivity.class);
			i.putExtra("model", "more");
			this.startActivityForResult(i, 999);
		}
		initPages();
		initToolBar();
	}

	private void initPages() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		adb = new AlertDialog.Builder(MyDisconutActivity.this);
		back = (TextView) findViewById(R.id.back);
		rule = (TextView) findViewById(R.id.rule);
		tv = (TextView) findViewById(R.id.content);
		disconutnull = (TextView) findViewById(R.id.disconutnull);
		disconutListView = (ListView) findViewById(R.id.disconut11);
		shopcar_num = (ImageView) findViewById(R.id.shopcar_num);
		// The intent must carry a type extra; any value other than "1" opens the read-only browse
		// mode.
		type = this.getIntent().getExtras().getString("type");
		if (type.equals("1")) {
			back.setText("返回");
			rule.setText("完成");
			tv.setText("使用优惠券");
			isuse = true;
		}
		if (!"".equals(name) && Tools.isAccessNetwork(MyDisconutActivity.this)) {
			waitDialog();
			downLoadMydisconut();
		}
		// Taps only act in use mode, where the adapter was built from mydisconutList, so position
		// indexes the usable-only list.
		disconutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long num) {
				if (isuse) {
					if (mydisconutList != null && mydisconutList.size() > 0) {
						pref.edit()
								.putString("coupon", mydisconutList.get(position).cardid)
								.commit();
						couponId = mydisconutList.get(position).cardid;
						couponAmount = mydisconutList.get(position).amount;
						isCoupon = true;
					}
					// The loop only matches i == position; it sets the adapter's index so the
					// tapped row is shown as chosen.
					for (int i = 0; i < mydisconutList.size(); i++) {
						if (position == i) {
							mydisconutAdapter.notifyDataSetChanged();
							mydisconutAdapter.index = position;
						}
					}
				} else {
					return;
				}

			}

		});
		back.setOnClickListener(this);
		rule.setOnClickListener(this);
	}

	private void initToolBar() {
		index = (ImageView) findViewById(R.id.index);
		classify = (ImageView) findViewById(R.id.classify);
		search = (ImageView) findViewById(R.id.search);
		shop_car = (ImageView) findViewById(R.id.shopcar);
		more = (ImageView) findViewById(R.id.more);
		index.setOnClickListener(this);
		classify.setOnClickListener(this);
		search.setOnClickListener(this);
		shop_car.setOnClickListener(this);
		more.setOnClickListener(this);
		// In use mode the cart icon is highlighted; in browse mode the more icon is highlighted.
		if (type.equals("1")) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
		} else {
			more.setImageResource(R.drawable.home_menu_more_selected);
		}

	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isExit) {
				return;
			}
			if (msg.what == SUCCEED) {
				// The dialog is cleared after dismissal so a later download creates a fresh one.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				init();
			} else if (msg.what == FAILURE) {
				if (dialog != null) {
					dialog.cancel();
				}
				// A non-empty title selects the server text; otherwise generic error and timeout
				// strings are shown.
				if (title != null && !title.equals("")) {
					alertDialog(title, des);
				} else {
					alertDialog(getApplicationContext().getText(
							R.string.errorTitle).toString(),
							getApplicationContext().getText(R.string.timeout)
									.toString());
				}
			} else if (msg.what == ERROR) {
				if (dialog != null) {
					dialog.cancel();
				}

				// ERROR covers any response where Tools.responseValue is not 1; retry shows the
				// progress dialog again and restarts the download.
				final AlertDialog.Builder adb = new AlertDialog.Builder(
						MyDisconutActivity.this);
				adb.setTitle(R.string.errorTitle);
				adb.setMessage(R.string.errorContent);
				adb.setPositiveButton(R.string.retry,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								waitDialog();
								downLoadMydisconut();
							}
						});
				adb.setNegativeButton(R.string.know, null);
				adb.show();
			}
		}

	};

	private void init() {
		// A null or empty server list hides the confirm button and the list and shows the
		// no-coupon notice.
		if (mydisconutList_ == null || mydisconutList_.size() == 0) {
			rule.setVisibility(View.GONE);
			disconutnull.setVisibility(View.VISIBLE);
			disconutnull.setText("您没有可用的优惠券！");
			disconutListView.setVisibility(View.GONE);
		} else {

			// Copies coupons whose is_usable is "1". Example: flags "1","0","1" give two rows in
			// use mode, while browse mode shows all three.
			for (int i = 0; i < mydisconutList_.size(); i++) {
				if (mydisconutList_.get(i).is_usable.equals("1")) {
					mydisconutList.add(mydisconutList_.get(i));
				}
			}
			if (isuse) {
				if (mydisconutList.size() == 0) {
					rule.setVisibility(View.GONE);
					disconutnull.setVisibility(View.VISIBLE);
					disconutnull.setText("您没有可用的优惠券！");
					disconutListView.setVisibility(View.GONE);
				} else {
					mydisconutAdapter = new MyDisconutListAdapter(this, mydisconutList,
							disconutListView, pref, isuse, couponid);
					rule.setVisibility(View.VISIBLE);
				}
			} else {
				mydisconutAdapter = new MyDisconutListAdapter(this, mydisconutList_,
						disconutListView, pref, isuse, couponid);
				rule.setVisibility(View.VISIBLE);
			}
			disconutListView.setAdapter(mydisconutAdapter);
		}

	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Request 999 is login: result 1111 or 99999 re-reads the name and either asks for login again
	 * or downloads; any other result closes the screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 999) {
			// The early return keeps a login result from reaching the final check below, which
			// would finish the activity.
			if (resultCode == 1111 || resultCode == 99999) {
				pref = getSharedPreferences("user", MODE_PRIVATE);
				name = pref.getString("name", "");
				if ("".equals(name)) {
					Intent i = new Intent(this, UserLoginActivity.class);
					i.putExtra("model", "more");
					this.startActivityForResult(i, 999);
				} else {
					if (Tools.isAccessNetwork(MyDisconutActivity.this)) {
						waitDialog();
						downLoadMydisconut();
					}
				}
				return;
			} else {
				finish();
			}
		} else if (requestCode == 0) {
			if (resultCode == 1111) {
				setResult(1111);
				finish();
				return;
			}
		}
		// Every other combination that reaches this point finishes the activity; only request 6666
		// with result 1111 reloads.
		if (requestCode == 6666 && resultCode == 1111) {
			waitDialog();
			downLoadMydisconut();
		} else {
			finish();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// dm is set in initPages during onCreate, which runs before onStart and onRestart, so the
		// badge drawing always has metrics.
		Tools.drawShopCarNum(MyDisconutActivity.this, dm, shopcar_num);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!Tools.isAccessNetwork(this)) {
			new AlertDialog.Builder(MyDisconutActivity.this)
					.setTitle("温馨提示!").setMessage("您现在没有网络连接")
					.setPositiveButton("确定", null).show();
		}
		// Copies the last confirmed "couponid" into "coupon", so a tap that was not confirmed with
		// the rule button does not survive a pause.
		isCoupon = false;
		if (pref != null) {
			String coupon = pref.getString("couponid", "");
			pref.edit().putString("coupon", coupon).commit();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tools.drawShopCarNum(MyDisconutActivity.this, dm, shopcar_num);
	}

	@Override
	protected void onDestroy() {
		isExit = true;
		super.onDestroy();
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			// A couponid of "000" or "0" means no coupon came in, so the saved selection is
			// cleared; otherwise the incoming coupon is saved again, dropping any unconfirmed tap.
			case R.id.back:
				// 回到结算页面
				if (couponid.equals("000") || couponid.equals("0")) {
					pref.edit().putString("couponid", "").commit();
					pref.edit().putString("couponprice", "").commit();
				} else {
					pref.edit().putString("couponid", couponid).commit();
					pref.edit().putString("coupon", couponid).commit();
				}

				this.finish();
				break;
			// Toolbar buttons open another screen with request code 0, set result 1111 and finish;
			// the more button does not finish, so this screen stays below MoreActivity.
			case R.id.index:
				shop_car.setImageResource(R.drawable.home_menu_class_normal);
				more.setImageResource(R.drawable.home_menu_more_normal);
				index.setImageResource(R.drawable.home_menu_home_selected);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// setFlags replaces the flags set just above, so only FLAG_ACTIVITY_CLEAR_TOP
				// applies.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(MyDisconutActivity.this, IndexActivity.class);
				startActivityForResult(intent, 0);
				setResult(1111);
				finish();
				break;
			case R.id.classify:
				shop_car.setImageResource(R.drawable.home_menu_class_normal);
				more.setImageResource(R.drawable.home_menu_more_normal);
				classify.setImageResource(R.drawable.home_menu_class_selected);
				intent.setClass(MyDisconutActivity.this, CategoriesActivity.class);
				startActivityForResult(intent, 0);
				setResult(1111);
				finish();
				break;
			case R.id.search:
				shop_car.setImageResource(R.drawable.home_menu_class_normal);
				more.setImageResource(R.drawable.home_menu_more_normal);
				search.setImageResource(R.drawable.home_menu_search_selected);
				intent.setClass(MyDisconutActivity.this,
						ClothesSearchActivity.class);
				startActivityForResult(intent, 0);
				setResult(1111);
				finish();
				break;
			case R.id.shopcar:
				more.setImageResource(R.drawable.home_menu_more_normal);
				shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
				intent.setClass(MyDisconutActivity.this, ShopCarActivity.class);
				startActivityForResult(intent, 0);
				setResult(1111);
				finish();
				break;
			case R.id.more:
				shop_car.setImageResource(R.drawable.home_menu_class_normal);
				more.setImageResource(R.drawable.home_menu_more_selected);
				intent.setClass(MyDisconutActivity.this, MoreActivity.class);
				startActivityForResult(intent, 0);
				setResult(1111);
				break;
			case R.id.rule:
				// In use mode, confirming needs network. A tapped coupon is saved and result 508
				// returned. With no tap, an existing saved couponid also returns 508. Otherwise
				// the user is asked whether to go back.
				if (isuse) {// 使用
					if (Tools.isAccessNetwork(MyDisconutActivity.this)) {
						// 保存优惠券id
						if (couponId != null && !couponId.equals("")) {
							if (isCoupon) {
								pref.edit().putString("couponid", couponId)
										.commit();
								pref.edit().putString("couponprice", couponAmount).commit();
							}
							this.setResult(508);
							finish();
						} else {
							// A saved couponid counts only if it is neither empty nor the literal
							// text "couponid".
							if (!pref.getString("couponid", "").equals("")
									&& !pref.getString("couponid", "").equals("couponid")) {
								if (isCoupon) {
									pref.edit()
											.putString("couponid", couponId)
											.commit();
									pref.edit().putString(
											"couponprice",
											couponAmount).commit();
								}
								this.setResult(508);
								finish();
							} else {
								final AlertDialog.Builder adb = new AlertDialog.Builder(
										MyDisconutActivity.this);
								adb.setTitle(R.string.errorTitle);
								adb.setMessage("您没有选择好优惠券，要返回结算中心吗?");
								adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																int which) {
												finish();
											}
										});
								adb.setNegativeButton("取消", null);
								adb.show();
							}

						}
					} else {
						new AlertDialog.Builder(MyDisconutActivity.this)
								.setTitle("温馨提示!").setMessage("您的网络不可用!")
								.setPositiveButton("确定", null).show();
					}
				} else {
					// In browse mode this button opens the rules screen with type "c".
					Bundle bd = new Bundle();
					bd.putString("type", "c");
					intent.putExtras(bd);
					intent.setClass(MyDisconutActivity.this,
							DisconutRuleActivity.class);
					startActivity(intent);
				}
				break;
		}
	}

	private void waitDialog() {
		// Replaces the dialog field; the dialog stays up until handler dismisses or cancels it, or
		// the network check below cancels it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载数据,请稍后……");
		dialog.show();
	}

	private void alertDialog(String title, String des) {
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton("确定", null);
		adb.show();
	}

	private void downLoadMydisconut() {
		// When offline, the pending progress dialog is cancelled and no thread is started.
		if (!Tools.isAccessNetwork(this)) {
			if (dialog != null) {
				dialog.cancel();
			}
			Tools.netError(this);
		} else {
			t = new Thread(new Runnable() {

				public synchronized void run() {
					String url = MyDisconutActivity.this
							.getString(R.string.mydisconut);
					// The shared parameter map is reused, and each download overwrites the same
					// keys.
					parameter.put("authtype", "md5");
					parameter.put("appkey", "YOUR_APP_KEY");
					parameter.put("ver", "2.0");
					parameter.put("method", "getcouponsinfo");
					String ts = Tools.getNowTime();
					parameter.put("t", ts);
					parameter.put("userid", pref.getString("uid", ""));
					parameter.put("username", pref.getString("name", ""));
					parameter.put("actualamount", totalprice);
					// sign is Tools.md5 over uid, totalprice, key and timestamp joined in that
					// order; changing any of them or their order changes the signature.
					parameter.put(
							"sign",
							Tools.md5(pref.getString("uid", "") + totalprice
									+ "YOUR_APP_KEY" + ts));
					mydisconuthandler = (MyDisconutHandler) Tools
							.requestToParse(MyDisconutActivity.this, url,
									parameter, new MyDisconutHandler());

					// mydisconutList_ is assigned before SUCCEED is sent, so init reads the new
					// list when that message is handled.
					if (Tools.responseValue == 1) {
						if (mydisconuthandler.mydisconutList == null) {
							des = mydisconuthandler.des;
							handler.sendMessage(handler.obtainMessage(FAILURE));
						} else {
							mydisconutList_ = mydisconuthandler.mydisconutList;
							handler.sendMessage(handler.obtainMessage(SUCCEED));
						}
					} else {
						handler.sendMessage(handler.obtainMessage(ERROR));
					}
				}
			});
			t.start();
		}

	}

}
