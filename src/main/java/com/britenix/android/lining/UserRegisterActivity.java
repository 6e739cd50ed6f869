/*
 * Runs the account sign-up screen: it checks the four form fields, adds them to a request map and
 * sends that map to the server on a worker thread, then reacts on the UI thread through a Handler
 * keyed by four message codes. The worker stores the parsed reply in the title, des, result and
 * user fields before it sends a message, so the handler reads those fields only after they are
 * set. On success the returned user is saved to the "user" preferences, and a dialog then leads to
 * IndexActivity. The bottom toolbar and the 1111 result code let the activity leave for other
 * screens, and close itself when a child it started closes with the same code.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.handler.UserHandler;
import com.britenix.android.lining.tools.Tools;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserRegisterActivity extends Activity implements OnClickListener {
	/**
	 * Message codes sent from the worker thread to handler. ERROR means Tools.responseValue was
	 * not 1. FAILURE means a reply came back whose result was not "success".
	 */
	private static final int ERROR = 666;
	private static final int FAILURE = 999;
	private static final int PROGRESS = 777;
	private static final int SUCCEED = 888;
	/**
	 * One builder is reused by alertDialog and alertDialog2. Each call overwrites its title,
	 * message and positive button, so the listener set by alertDialog2 is replaced by the next
	 * alertDialog call.
	 */
	AlertDialog.Builder adb;
	TextView back;
	private ImageView classify;
	public String des;
	ProgressDialog dialog;
	DisplayMetrics dm;
	TextView emailIcon1;
	private InputMethodManager imm;
	private ImageView index;
	private ImageView more;
	TextView nameIcon;
	/**
	 * Built once in onCreate. registerOperation adds the form values and sign to it, and the
	 * worker thread reads the same map.
	 */
	Map<String, String> parameter;
	TextView passwordIcon1;
	TextView passwordIcon2;
	TextView register;
	public String result;
	private ImageView search;
	private ImageView shop_car;
	private ImageView shopcar_num;
	Thread t;
	public String title;
	UserHandler uh;
	EditText userEmail;
	EditText userName;
	EditText userPassword1;
	EditText userPassword2;
	String failureMes = "";
	public UserHandler.User user = null;
	/**
	 * True when the starting intent carried any extras. onResume uses it to pick which toolbar
	 * icon is highlighted.
	 */
	private Boolean status = false;

	/**
	 * Cleared in onDestroy so that replies arriving after the activity is gone show no dialog.
	 * flag is never cleared in this class.
	 */
	boolean dialogState = true;
	boolean flag = true;

	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (flag && dialogState) {
				if (msg.what == PROGRESS) {
					if (dialog != null) {
						dialog.cancel();
					}
				} else if (msg.what == SUCCEED) {
					if (dialog != null) {
						dialog.cancel();
					}
					init();
				} else if (msg.what == FAILURE) {
					if (dialog != null) {
						dialog.cancel();
					}
					// A title from the server means the server explained the failure. With none,
					// the generic error title and timeout text are shown instead.
					if (title != null && !title.equals("")) {
						alertDialog(title, des);
					} else {
						alertDialog(getApplicationContext().getText(R.string.errorTitle).toString(), getApplicationContext()
								.getText(R.string.timeout).toString());
					}
				} else if (msg.what == ERROR) {
					if (dialog != null) {
						dialog.cancel();
					}
					AlertDialog.Builder adb = new AlertDialog.Builder(
							UserRegisterActivity.this);
					adb.setTitle(R.string.errorTitle);
					adb.setMessage(R.string.errorContent);
					// Retry shows the progress dialog again and reruns the request with the
					// parameter map as it was last filled.
					adb.setPositiveButton(R.string.retry,   
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									waitDialog();
									thread();
								}
							});
					adb.setNegativeButton(R.string.know,
							null);
					adb.show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
						WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉标题栏
		setContentView(R.layout.userregister_more);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.status = true;
		} else {
			this.status = false;
		}

		this.back = (TextView) findViewById(R.id.back);
		this.register = (TextView) findViewById(R.id.register);
		this.register.setOnClickListener(this);
		this.userName = (EditText) findViewById(R.id.userName);
		this.userEmail = (EditText) findViewById(R.id.userEmail);
		this.userPassword1 = (EditText) findViewById(R.id.userPassword1);
		this.userPassword2 = (EditText) findViewById(R.id.userPassword2);
		this.nameIcon = (TextView) findViewById(R.id.nameIcon);
		this.emailIcon1 = (TextView) findViewById(R.id.emailIcon1);
		this.passwordIcon1 = (TextView) findViewById(R.id.passwordIcon1);
		this.passwordIcon2 = (TextView) findViewById(R.id.passwordIcon2);
		// Starts from the default parameters from Tools. The sign computed later reads its appkey
		// and t entries from this map.
		parameter = Tools.getDefaultMap(this);
		parameter.put("method", "register");
		parameter.put("api", "register");
		dm = new DisplayMetrics();  
		// The metrics are kept for onStart, which runs after onCreate and passes them to
		// Tools.drawShopCarNum.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		adb = new AlertDialog.Builder(this);
		this.initToolBar();
		this.listener();
	}

	private void initToolBar() {
		this.index = (ImageView) findViewById(R.id.index);
		this.classify = (ImageView) findViewById(R.id.classify);
		this.search = (ImageView) findViewById(R.id.search);
		this.shop_car = (ImageView) findViewById(R.id.shopcar);
		this.more = (ImageView) findViewById(R.id.more);
		this.shopcar_num = (ImageView) findViewById(R.id.shopcar_num);
		this.index.setOnClickListener(this);
		this.classify.setOnClickListener(this);
		this.search.setOnClickListener(this);
		this.shop_car.setOnClickListener(this);
		this.more.setOnClickListener(this);
	}

	private void listener() {
		this.back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				UserRegisterActivity.this.finish();
			}
		});
		// Any editor action on the confirm-password field, such as the keyboard's done key,
		// submits the form. Returning false lets the field's default handling run too.
		this.userPassword2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				UserRegisterActivity.this.registerOperation();
				return false;
			}
		});
		// Tapping a field's icon moves focus into that field.
		this.nameIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UserRegisterActivity.this.userName.setFocusable(true);
				UserRegisterActivity.this.userName.requestFocus();
			}
		});
		this.emailIcon1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UserRegisterActivity.this.userEmail.setFocusable(true);
				UserRegisterActivity.this.userEmail.requestFocus();
			}
		});
		this.passwordIcon1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UserRegisterActivity.this.userPassword1.setFocusable(true);
				UserRegisterActivity.this.userPassword1.requestFocus();
			}
		});
		this.passwordIcon2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UserRegisterActivity.this.userPassword2.setFocusable(true);
				UserRegisterActivity.this.userPassword2.requestFocus();
			}
		});
	}

	private void registerOperation() {
		// Hides the soft keyboard for the focused view before any checks run.
		View view = getCurrentFocus();
		this.imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		String username = this.userName.getText().toString().trim();
		String useremail = this.userEmail.getText().toString().trim();
		String password1 = this.userPassword1.getText().toString().trim();
		String password2 = this.userPassword2.getText().toString().trim();

		// The checks stop at the first failure and show one prompt. In order: name present and at
		// least 5 characters, email present and well formed, both passwords present and equal,
		// then password length 6 to 16. For example, a name of "abc" fails the length check and
		// nothing is sent.
		if (username.equals("")) {
			alertDialog("温馨提示", "请输入您的用户名");
			return;
		}
		if (username.length() < 5) {
			alertDialog("温馨提示", "请输入5-20位数字和字母混合的用户名!");
			return;
		}
		if (useremail.equals("")) {
			alertDialog("温馨提示", "请输入您的邮箱地址");
			return;
		}
		if (!(isEmail(useremail))) {
			alertDialog("温馨提示", "您输入的邮箱帐号无效，请重新输入邮箱帐号!");
			return;
		}
		if (password1.equals("")) {
			alertDialog("温馨提示", "请输入您的密码");
			return;
		}
		if (password2.equals("")) {
			alertDialog("温馨提示", "请输入确认密码");
			return;
		}
		if (!password1.equals(password2)) {
			alertDialog("温馨提示", "两次输入的密码不一样");
			return;
		}
//密码长度为6-16位
		if(password1.length() > 16 || password1.length() < 6){
			alertDialog(getApplicationContext().getText(R.string.errorTitle).toString(), "密码长度应为6-16位");
			return;
		}else{  
			// The values were trimmed, so a password of "12345" fails the length check and
			// "123456" passes. sign is the MD5 of the password field text, then appkey, then t,
			// joined in that order.
			this.parameter.put("username", username);
			this.parameter.put("email", useremail);
			this.parameter.put("password", password1);
			this.parameter.put("sign", Tools.md5(this.userPassword1.getText().toString() + this.parameter.get("appkey") + this.parameter.get("t")));
			this.thread();
			this.waitDialog();
		}
		
	}

	
	public boolean isEmail(String strEmail) {
		String strPattern = "^[a-zA-Z0-9][ \\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	@Override
	protected void onStart() {
		Tools.drawShopCarNum(this, dm, shopcar_num);
		super.onStart();
	}

	/**
	 * Brings IndexActivity to the front, reusing an existing instance in the task, and closes this
	 * screen with result 1111 so that a caller waiting on it closes as well.
	 */
	private void finishLogin() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setClass(this, IndexActivity.class);
		startActivityForResult(intent, 0);
		setResult(1111);
		finish();
	}

	/**
	 * Without a network, Tools.netError is shown and no request is made.
	 */
	private void thread() {
		if (!Tools.isAccessNetwork(this)) {
			Tools.netError(this);
			return;
		} else {
			t = new Thread(new Runnable() {
				@Override
				public synchronized void run() {
					// Blocks on the network request and parse. All four reply fields are copied
					// out before any message is sent, so the handler sees them set.
					String url = getResources().getString(R.string.serverIP);
					uh = (UserHandler)Tools.requestToParse(UserRegisterActivity.this,
							url, parameter, new UserHandler());
					user = uh.user;
					title = uh.title;
					des = uh.des;
					result = uh.result;
					// Tools.responseValue is a shared static status. Only when it is 1 is the
					// result string checked, and "success" is compared without regard to case.
					if (Tools.responseValue == 1) {
						if (result != null
								&& result.equalsIgnoreCase("success")) {
							UserRegisterActivity.this.handler
									.sendMessage(handler.obtainMessage(SUCCEED));
						} else {
							UserRegisterActivity.this.handler
									.sendMessage(handler.obtainMessage(FAILURE));
						}
						
					} else {
						handler.sendMessage(handler.obtainMessage(ERROR));
					}
				}
			});
			t.start();
		}
	}

	/**
	 * Called only from the SUCCEED branch, where user comes from the server reply. It stores the
	 * user's fields under the "user" preferences with the key names as written, and commit writes
	 * them synchronously before the dialog is shown.
	 */
	private void init() {
		SharedPreferences settings = getSharedPreferences(
				"user", MODE_PRIVATE);
		settings.edit().putString("name", user.name)
			.putString("class", user.class_)
			.putString("point", user.point)
			.putString("uid", user.uid)
			.putString("sign", user.sign)
			.putString("sessoinid", user.sessionid)
			.commit();
		// The server title becomes the dialog title with no message. The button calls finishLogin.
		alertDialog2(this.title, null);
	}

	private void waitDialog() {
		this.dialog = new ProgressDialog(this);
		this.dialog.setMessage("正在注册,请稍候……");
		this.dialog.show();
	}

	private void alertDialog(String title, String des) {
		this.adb.setTitle(title);
		this.adb.setMessage(des);
		// A null listener makes the button only dismiss the dialog.
		this.adb.setPositiveButton("确定", null);
		this.adb.show();
	}

	private void alertDialog2(String title, String des) {
		this.adb.setTitle(title);
		this.adb.setMessage(des);

		this.adb.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						UserRegisterActivity.this.finishLogin();
					}
				});
		this.adb.show();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	 protected void onDestroy() {  
		 super.onDestroy();
		 dialogState = false;
	 }

	 protected void onPause() {
		 super.onPause();
		 MobclickAgent.onPause(this);
	 }

	 /**
	  * Highlights the home icon when the screen was launched with extras, and the more icon
	  * otherwise.
	  */
	 protected void onResume() {
		 super.onResume();
		 if (this.status)
			this.index.setImageResource(R.drawable.home_menu_home_selected);
		 else {
			this.more.setImageResource(R.drawable.home_menu_more_selected);
		 }
		 MobclickAgent.onResume(this);
	 }

	
	 /**
	  * Each toolbar tab highlights its icon, opens its screen for a result with request code 0,
	  * and finishes this one. Every tab except more also sets result 1111, so callers waiting on
	  * this screen close too.
	  */
	 public void onClick(View v) {
		 if(v.getId() == R.id.index) {
			this.index.setImageResource(R.drawable.home_menu_home_selected);

			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, IndexActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if(v.getId() == R.id.classify) {
			this.classify.setImageResource(R.drawable.home_menu_class_selected);
			this.index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if(v.getId() == R.id.search) {
			this.search.setImageResource(R.drawable.home_menu_search_selected);
			this.index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if(v.getId() == R.id.shopcar) {
			this.shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			this.index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if(v.getId() == R.id.more) {
			this.more.setImageResource(R.drawable.home_menu_more_selected);
			this.index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(this, MoreActivity.class);
			startActivityForResult(intent, 0);
			finish();
		} else if(v.getId() == R.id.register) {
			// With no network, the dialog's OK button closes the screen instead of checking the
			// form.
			if (!Tools.isAccessNetwork(this)) {
				AlertDialog.Builder adb = new AlertDialog.Builder(this);  
				adb.setTitle(R.string.errorTitle);
				adb.setMessage("您没有网络连接");
				adb.setPositiveButton("确定",  
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								UserRegisterActivity.this.finish();
							}
						});
				adb.show();
			} else {
				this.registerOperation();
			}
		}
	 }

	 protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the 1111 close signal along: when a screen started with request code 0 returns
		// 1111, this one sets the same result and closes, so the chain of screens closes in turn.
		if (requestCode == 0 && resultCode == 1111) {
			setResult(1111);
			finish();
		}
	 }
}
