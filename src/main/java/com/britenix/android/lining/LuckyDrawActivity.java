/*
 * Runs a lucky-draw screen. On launch, if the network is reachable, it shows a progress dialog,
 * fetches a web log id in the background and loads the draw rules into rewardRules; a stored user
 * name swaps the login form for a greeting. Login and draw requests run on worker threads that
 * fill shared fields (user, title, des, result, xmlhandler, type) and then post a status code to
 * handler, which updates dialogs and views on the main thread. A successful login saves the
 * profile to the "user" preferences and then requests draw info, whose message appears in a dialog
 * that closes the screen. The bottom toolbar opens other screens and finishes this one.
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
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.handler.DisconutRuleHandler;
import com.britenix.android.lining.handler.GetWebLogIdHandler;
import com.britenix.android.lining.handler.LuckDrawHandler;
import com.britenix.android.lining.handler.UserHandler;
import com.britenix.android.lining.tools.Constant;
import com.britenix.android.lining.tools.Tools;

import java.util.HashMap;
import java.util.Map;

public class LuckyDrawActivity extends Activity implements View.OnClickListener{

	TextView back, rewardRules, register, reward_btn, reward_login_btn,
			nameIcon, passwordIcon, luckyuser,lucky_rule;
	EditText userEmail, userPassword, userPassword2;
	RelativeLayout luckrlt, unlogin;
	UserHandler uh;
	/**
	 * Collects validation text in loginOperation; it is reset to empty after every check so the
	 * next attempt starts clean.
	 */
	String failureMes = "";
	/**
	 * Set by the login worker thread from UserHandler and read by init on the main thread, which
	 * only runs after a SUCCEED message.
	 */
	public UserHandler.User user = null;
	/**
	 * One shared builder used by alertDialog and alertDialog2; each call overwrites its title,
	 * message and positive button before showing.
	 */
	AlertDialog.Builder adb;
	AlertDialog adb2;
	Thread t;
	/**
	 * dialogState is cleared in onDestroy together with flag, and both must be true for handler to
	 * act; state is cleared by either field's focus change.
	 */
	boolean state = false, dialogState = true;
	/**
	 * Copied from UserHandler by the login thread so the FAILURE branch can show the server's
	 * title and des.
	 */
	public String title, des, result;
	// 程序状态标识
	private static final int SUCCEED = 888, FAILURE = 999, ERROR = 666,
			PROGRESS = 777, GETLUCKYSUCCESS = 555, NONETWORK = 4444,
			RULESUCCEED = 3333;
	/**
	 * The progress dialog currently tracked; the message branches cancel or dismiss whatever it
	 * points to.
	 */
	ProgressDialog dialog;
	InputMethodManager imm;
	/**
	 * Request map shared by the worker threads; login and draw requests reassign it from
	 * Tools.getDefaultMap, while ruleThread adds keys to the map built in onCreate.
	 */
	Map<String, String> parameter;
	private SharedPreferences pref;
	private DisplayMetrics dm = null;
	/**
	 * Chooses what the ERROR retry button does: 0 repeats login, 1 repeats the draw request; once
	 * a failed draw request sets it to 1, it stays 1 for the life of the activity.
	 */
	int type = 0;
	/**
	 * Filled by ruleThread's request; the RULESUCCEED branch reads its des.
	 */
	DisconutRuleHandler disconutrulehandler = new DisconutRuleHandler(
			LuckyDrawActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.luckydraw);
		pref = getSharedPreferences("user", MODE_PRIVATE);
		rewardRules = (TextView) findViewById(R.id.rewardRules);
		luckrlt = (RelativeLayout) findViewById(R.id.lucky_rlt);
		unlogin = (RelativeLayout) findViewById(R.id.unlogin);
		luckyuser = (TextView) findViewById(R.id.luckyuser);
		back = (TextView) findViewById(R.id.index_btn);
		lucky_rule = (TextView)findViewById(R.id.lucky_rule);
		lucky_rule.setOnClickListener(this);
		reward_btn = (TextView) findViewById(R.id.reward_btn);
		register = (TextView) findViewById(R.id.register);
		userEmail = (EditText) findViewById(R.id.userEmail);
		userPassword = (EditText) findViewById(R.id.userPassword);
		nameIcon = (TextView) findViewById(R.id.emailIcon);
		passwordIcon = (TextView) findViewById(R.id.passwordIcon);
		reward_login_btn = (TextView) findViewById(R.id.reward_login_btn);
		// Needs the layout already set, because it looks up the toolbar views that onStart and
		// onClick use.
		initToolBar();
		dm = new DisplayMetrics();
		// Screen metrics kept for Tools.drawShopCarNum in onStart.
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		parameter = Tools.getDefaultMap(this);
		parameter.put("method", "login");
		parameter.put("api", "login");
		// Built before the offline branch below, which shows its alert through this builder.
		adb = new AlertDialog.Builder(LuckyDrawActivity.this);
		// Wires listeners onto the views found above, so it must follow those lookups.
		listener();
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// When online, the progress dialog opened here is closed by the RULESUCCEED message from
		// ruleThread; offline, a no-network alert is shown and its button calls finishLogin, which
		// does nothing.
		if (Tools.isAccessNetwork(LuckyDrawActivity.this)) {
			dialog("更新抽奖信息");
			getWebLogId();
		ruleThread();
		}else{
			LuckyDrawActivity.this
			.alertDialog2(
					getString(R.string.errorTitle),
					getString(R.string.nonetwork));
		}

		SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
		// A non-empty stored name means a user is already logged in, so the greeting panel is
		// shown and the login panel is hidden.
		if (settings.getString("name", "") != null
				&& !"".equals(settings.getString("name", ""))) {
			luckrlt.setVisibility(View.VISIBLE);
			luckyuser.setText(Html.fromHtml("<font color='gray' >"
					+ settings.getString("name", "") + "</font>") + "  您好！");
			unlogin.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取weblogid并保存到配置中
	 */
	private void getWebLogId() {
		// Offline, no request is made and any stored weblogid stays as it was.
		if (Tools.isAccessNetwork(this)) {
			new Thread(new Runnable() {
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					String t = Tools.getNowTime();
					String username = pref.getString("name", "");
					String userid = pref.getString("uid", "");
					map.put("api", "getweblogid");
					Tools.setHttpData(map);
					map.put("t", t);
					map.put("username", username);
					map.put("userid", userid);
					// usersign is md5 of the name followed by the id, e.g. "amy" and "42" are
					// hashed as "amy42".
					map.put("usersign", Tools.md5(username + userid));
					map.put("sign",
							Tools.md5(Constant.SOURCEIDVALUE + "APP_KEY_PLACEHOLDER" + t));
					GetWebLogIdHandler xmlhandler = new GetWebLogIdHandler();
					Tools.requestToParse(LuckyDrawActivity.this,
							getString(R.string.weblogid), map, xmlhandler);
					String result = xmlhandler.result;
					// Only a result of "success", in any letter case, stores sessionid as
					// "weblogid"; any other outcome leaves the preference unchanged.
					if (result != null && "success".equalsIgnoreCase(result)) {
						pref.edit().putString("weblogid", xmlhandler.sessionid)
								.commit();
					}
				}
			}).start();
		}
	}

	/**
	 * Cancels any earlier progress dialog before opening a new one, so only one is shown;
	 * dialog("更新抽奖信息") shows "正在", that text, a comma and the LoadContent string.
	 */
	private void dialog(String str) {
		if (dialog != null) {
			dialog.cancel();
		}
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在" + str + "," + getString(R.string.LoadContent));
		dialog.show();
	}

	private void ruleThread() {
		t = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://" + android.net.Uri.parse(getString(R.string.serverIP)).getAuthority() + "/v2.0/index.php/yekApi/help";
				// These keys go into the map prepared in onCreate, and method is switched from
				// "login" to "index".
				parameter.put("authtype", "md5");
				parameter.put("appkey", "APP_KEY_PLACEHOLDER");
				parameter.put("ver", "2.0");
				parameter.put("method", "index");
				parameter.put("type", "l");
				String ts = Tools.getNowTime();
				parameter.put("t", ts);
				// sign is md5 of the app key followed by this call's timestamp.
				parameter.put("sign",
						Tools.md5("APP_KEY_PLACEHOLDER" + ts));
				Tools
						.requestToParse(LuckyDrawActivity.this, url, parameter,
								disconutrulehandler);
				Tools.saveXML(LuckyDrawActivity.this, url, "lucky", parameter);
				// The message is chosen by connectivity after the request, not by the parsed
				// result: reachable sends RULESUCCEED, otherwise netError runs and NONETWORK is
				// sent.
				if (Tools.isAccessNetwork(LuckyDrawActivity.this)) {
					handler.sendMessage(handler.obtainMessage(RULESUCCEED));
				} else {
					Tools.netError(LuckyDrawActivity.this);
					handler.sendMessage(handler.obtainMessage(NONETWORK));
				}
			}
		});
		t.start();
	}

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private void listener() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 注册事件
		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				View view = LuckyDrawActivity.this.getCurrentFocus();
				if (view != null)
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(LuckyDrawActivity.this,
						UserRegisterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("status", "111");
				intent.putExtras(bundle);
				startActivityForResult(intent, 1111);
			}
		});

		userPassword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					// Any editor action on the password field starts a login; returning false
					// leaves the event unconsumed.
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						LuckyDrawActivity.this.loginOperation();
						return false;
					}
				});

		// 抽奖事件
		reward_btn.setOnClickListener(new View.OnClickListener() {
			// The draw request uses whatever is in the email and password fields and the stored
			// name, whether or not a login happened in this session.
			public void onClick(View v) {

				LuckyDrawActivity.this.waitDialog();
				getLuckyDrawInfo();
			}
		});

		reward_login_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LuckyDrawActivity.this.loginOperation();

			}
		});

		// Both focus listeners clear state whether focus is gained or lost.
		userEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				state = false;
			}
		});

		userPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				state = false;
			}
		});

		// Tapping an icon moves focus into its matching field.
		nameIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				userEmail.setFocusable(true);
				userEmail.requestFocus();
			}
		});
		passwordIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				userPassword.setFocusable(true);
				userPassword.requestFocus();
			}
		});
	}

	/**
	 * Hides the keyboard, then validates: an empty name gives "请输入您的用户名" and skips the password
	 * check; a name with an empty password gives a newline then "请输入您的密码"; only with no message
	 * are the wait dialog and login thread started.
	 */
	private void loginOperation() {

		View view = LuckyDrawActivity.this.getCurrentFocus();
		if (view != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		// 获取用户输入

		String username = userEmail.getText().toString().trim();
		String password = userPassword.getText().toString().trim();

		if (username.equals("")) {
			failureMes = "请输入您的用户名";
		} else if (password.equals("")) {
			if (failureMes.equals(""))
				failureMes = failureMes + "\n" + "请输入您的密码";
			else
				failureMes = failureMes + "\n" + "请输入您的密码";
		}

		if (failureMes.equals("")) {
			waitDialog();
			thread();
			failureMes = "";
		} else {
			this.alertDialog("温馨提示", failureMes);
			failureMes = "";
		}
	}

	private void finishLogin() {
	}

	/**
	 * Offline, it reports the error and closes the wait dialog opened by the caller; online, it
	 * logs in on a worker thread.
	 */
	private void thread() {

		if (!Tools.isAccessNetwork(this)) {
			Tools.netError(this);
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
		} else {
			t = new Thread(new Runnable() {
				public synchronized void run() {
					// Connectivity is checked again because it can change before the thread runs.
					if (!Tools.isAccessNetwork(LuckyDrawActivity.this)) {
						handler.sendMessage(handler.obtainMessage(NONETWORK));
						return;
					}

					String url = getResources().getString(R.string.serverIP);
					// parameter is reassigned before the login keys are added, so this request is
					// built from the default map rather than the keys left by ruleThread.
					parameter = Tools.getDefaultMap(LuckyDrawActivity.this);
					parameter.put("method", "login");
					parameter.put("api", "login");
					parameter.put("username", userEmail.getText().toString()
							.trim());
					parameter.put("password", userPassword.getText().toString()
							.trim());
					// sign is md5 of the map's appkey followed by its t, so both must come from
					// the default map; a missing key is concatenated as the text "null".
					parameter.put(
							"sign",
							Tools.md5(parameter.get("appkey")
									+ parameter.get("t")));
					uh = (UserHandler) Tools.requestToParse(
							LuckyDrawActivity.this, url, parameter,
							new UserHandler());
					// Results are copied into activity fields before the message is posted, so the
					// handler reads them on the main thread.
					user = uh.user;
					title = uh.title;
					des = uh.des;
					result = uh.result;
					// A responseValue of 1 leads to a check of result: "success" sends SUCCEED,
					// anything else FAILURE; any other responseValue sends ERROR, whose retry
					// depends on type.
					if (Tools.responseValue == 1) {
						if (result != null
								&& result.equalsIgnoreCase("success")) {
							handler.sendMessage(handler.obtainMessage(SUCCEED));

						} else
							handler.sendMessage(handler
									.obtainMessage(FAILURE));
					} else
						handler.sendMessage(handler.obtainMessage(ERROR));

				}
			});
			t.start();
		}

	}

	/**
	 * Requires a non-null user, which holds because only SUCCEED calls it; the login wait dialog
	 * stays up until the draw request's message cancels it.
	 */
	private void init() {
		SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);

		settings.edit().putString("name", this.user.name)
				.putString("class", this.user.class_)
				.putString("point", this.user.point)
				.putString("uid", this.user.uid)
				.putString("sign", this.user.sign)
				.putString("sessoinid", this.user.sessionid).commit();

		luckrlt.setVisibility(View.GONE);
		getLuckyDrawInfo();
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there; after onDestroy clears
	 * flag and dialogState, every message is ignored, so no dialogs are opened on a destroyed
	 * screen.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (flag && dialogState) {
				// No code in this class sends PROGRESS.
				if (msg.what == PROGRESS) {

					if (dialog != null) {
						dialog.cancel();
					}

				} else if (msg.what == NONETWORK) {

					if (dialog != null)
						dialog.cancel();
					AlertDialog.Builder adb = new AlertDialog.Builder(
							LuckyDrawActivity.this);
					adb.setTitle(R.string.errorTitle);
					adb.setMessage(R.string.nonetwork);
					adb.setPositiveButton("确定", null);
					adb.show();

				} else if (msg.what == SUCCEED) {
					// 登录成功，保存用户信息后查询抽奖信息

					init();

				} else if (msg.what == RULESUCCEED) {
					// An empty rule text hides rewardRules; otherwise the trimmed text is shown,
					// and the loading dialog from onCreate is dismissed.
					if (!"".equals(disconutrulehandler.des))
						rewardRules.setText(disconutrulehandler.des.trim());
					else
						rewardRules.setVisibility(View.GONE);

					if (dialog != null)
						dialog.dismiss();
				} else if (msg.what == FAILURE) {
					if (dialog != null) {
						dialog.cancel();
					}
					// A non-empty server title is shown with its des; otherwise the generic error
					// title and timeout text are used.
					if (title != null && !(title.equals("")))
						alertDialog(title, des);

					else
						alertDialog(getApplicationContext().getText(
								R.string.errorTitle).toString(),
								getApplicationContext().getText(
										R.string.timeout).toString());
				} else if (msg.what == ERROR) {
					if (dialog != null) {
						dialog.cancel();
					}
					if (type == 0) {
						AlertDialog.Builder adb = new AlertDialog.Builder(
								LuckyDrawActivity.this);
						adb.setTitle(R.string.errorTitle);
						adb.setMessage(R.string.errorContent);
						adb.setPositiveButton(R.string.retry,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										LuckyDrawActivity.this.waitDialog();
										thread();
									}
								});
						adb.setNegativeButton(R.string.know, null);
						adb.show();
					} else {
						AlertDialog.Builder adb = new AlertDialog.Builder(
								LuckyDrawActivity.this);
						adb.setTitle(R.string.errorTitle);
						adb.setMessage(R.string.errorContent);
						adb.setPositiveButton(R.string.retry,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										LuckyDrawActivity.this.waitDialog();
										getLuckyDrawInfo();
									}
								});
						adb.setNegativeButton(R.string.know, null);
						adb.show();
					}

				} else if (msg.what == GETLUCKYSUCCESS) {
					if (dialog != null)
						dialog.cancel();
					// An empty description becomes "暂无抽奖活动！", and confirming the dialog finishes
					// the screen.
					if ("".equals(xmlhandler.des))
						xmlhandler.des = "暂无抽奖活动！";

					AlertDialog.Builder adb = new AlertDialog.Builder(
							LuckyDrawActivity.this);
					adb.setMessage(xmlhandler.des);
					adb.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									LuckyDrawActivity.this.finish();
								}
							});
					adb.show();
				}
			}
		}
	};

	/**
	 * Unlike dialog(str), this does not cancel an existing dialog first; it only replaces the
	 * reference.
	 */
	private void waitDialog() {

		dialog = new ProgressDialog(this);
		dialog.setMessage("正在进行抽奖," + getString(R.string.LoadContent));
		dialog.show();

	}

	/**
	 * The null listener lets the button just close the alert.
	 */
	private void alertDialog(String title, String des) {
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton("确定", null);
		adb.show();

	}

	private void alertDialog2(String title, String des) {
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						LuckyDrawActivity.this.finishLogin();
					}
				});
		adb.show();

	}

	/**
	 * 从底部菜单打开的页面返回时关闭本页面
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is what the toolbar branches of onClick use when they start another
		// screen.
		if (requestCode == 0) {
			finish();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * True until onDestroy; handler acts only while this and dialogState are both true.
	 */
	boolean flag = true;

	protected void onDestroy() {
		super.onDestroy();
		flag = false;
		dialogState = false;
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
	}

	public void getLuckyDrawInfo() {

		// parameter is reassigned on the calling thread and filled in on the worker thread.
		parameter = Tools.getDefaultMap(this);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				if (!Tools.isAccessNetwork(LuckyDrawActivity.this)) {
					handler.sendMessage(handler.obtainMessage(NONETWORK));
					return;
				}
				parameter.put("method", "getluckydrawinfo");
				parameter.put("username", userEmail.getText().toString().trim());
				parameter.put("password", userPassword.getText().toString()
						.trim());
				parameter.put("authtype", "md5");
				parameter.put("appkey", "APP_KEY_PLACEHOLDER");
				String t = Tools.getNowTime();
				// userid carries the stored name preference, not the stored uid.
				parameter.put("userid", pref.getString("name", ""));
				parameter.put(
						"sign",
						Tools.md5(pref.getString("name", "") + "APP_KEY_PLACEHOLDER" + t));
				parameter.put("ver", "2.0");
				// The sign sent is md5 of userid, appkey and the map's t joined; e.g. name "amy",
				// key K and t "123" hash "amyK123".
				parameter.put("sign", Tools.md5(parameter
						.get("userid")
						+ parameter.get("appkey") + parameter.get("t")));
				// A fresh handler is stored in the field on each call so the GETLUCKYSUCCESS
				// branch reads this request's des.
				xmlhandler = new LuckDrawHandler();
				Tools.requestToParse(LuckyDrawActivity.this,
						getString(R.string.luchydraw), parameter, xmlhandler);
				if (Tools.responseValue == 1)
					handler.sendMessage(handler.obtainMessage(GETLUCKYSUCCESS));
				else {
					// Setting type to 1 before ERROR makes the retry button repeat the draw
					// request instead of the login.
					type = 1;
					handler.sendMessage(handler.obtainMessage(ERROR));
				}
			}
		});
		thread.start();

	}

	protected void onRestart() {
		super.onRestart();
	}

	LuckDrawHandler xmlhandler;

	@Override
	protected void onStart() {
		// Restores the toolbar icons each time the screen becomes visible, since onClick changes
		// them before leaving, and redraws the cart count using dm.
		super.onStart();
		index.setImageResource(R.drawable.home_menu_home_selected);
		shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
		classify.setImageResource(R.drawable.home_menu_class_normal);
		search.setImageResource(R.drawable.home_menu_search_normal);
		more.setImageResource(R.drawable.home_menu_more_normal);
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}

	private ImageView index, classify, search, shop_car, more, shopcar_num;

	private void initToolBar() {
		index = (ImageView) findViewById(R.id.index);
		classify = (ImageView) findViewById(R.id.classify);
		search = (ImageView) findViewById(R.id.search);
		shop_car = (ImageView) findViewById(R.id.shopcar);
		more = (ImageView) findViewById(R.id.more);
		shopcar_num = (ImageView) findViewById(R.id.shopcar_num);

		index.setOnClickListener(this);
		classify.setOnClickListener(this);
		search.setOnClickListener(this);
		shop_car.setOnClickListener(this);
		more.setOnClickListener(this);

		index.setImageResource(R.drawable.home_menu_home_selected);
	}

	/**
	 * Home finishes this screen; classify, search, cart and more highlight their icon, start the
	 * target with request code 0 and finish; lucky_rule opens the rule screen with type "lr" and
	 * keeps this one.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.index) {
			finish();
		} else if (v.getId() == R.id.classify) {
			index.setImageResource(R.drawable.home_menu_home_normal);
			classify.setImageResource(R.drawable.home_menu_class_selected);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// setFlags replaces every flag, so after this call the intent carries only
			// FLAG_ACTIVITY_CLEAR_TOP.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
			finish();
		} else if (v.getId() == R.id.search) {
			index.setImageResource(R.drawable.home_menu_home_normal);
			search.setImageResource(R.drawable.home_menu_search_selected);
			Intent intent = new Intent();
			intent.setClass(this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			finish();
		} else if (v.getId() == R.id.shopcar) {
			index.setImageResource(R.drawable.home_menu_home_normal);
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			Intent intent = new Intent();
			intent.setClass(this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
			finish();
		} else if (v.getId() == R.id.more) {
			index.setImageResource(R.drawable.home_menu_home_normal);
			more.setImageResource(R.drawable.home_menu_more_selected);
			Intent intent = new Intent();
			intent.setClass(this, MoreActivity.class);
			startActivityForResult(intent, 0);
			finish();
		}else if(v.getId() == R.id.lucky_rule){
			Intent intent = new Intent();
			intent.setClass(this, DisconutRuleActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "lr");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
