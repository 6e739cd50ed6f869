/*
 * Drives a login screen: it checks the typed account and password, shows a progress dialog, then
 * on a worker thread first fetches a weblog id when none is stored in the "user" preferences, and
 * then posts a login request whose parsed reply is copied into this activity's fields. Worker
 * threads report back only through the handler, with SUCCEED, FAILURE or ERROR. On success the
 * user's fields are saved to the "user" preferences, and confirming the dialog finishes the
 * activity with result code 99999. Toolbar taps start other screens, and most of them finish this
 * one with result code 1111.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.handler.GetWebLogIdHandler;
import com.britenix.android.lining.handler.UserHandler;
import com.britenix.android.lining.tools.Constant;
import com.britenix.android.lining.tools.Tools;

import java.util.HashMap;
import java.util.Map;

public class UserLoginActivity extends Activity implements
		View.OnClickListener {

	EditText userEmail, userPassword, userPassword2;
	TextView nameIcon, passwordIcon;
	TextView back, login, register;
	/**
	 * Rebuilt on every login attempt from Tools.getDefaultMap, then filled with method, api, the
	 * credentials and sign.
	 */
	Map<String, String> parameter;
	ProgressDialog dialog;
	UserHandler uh;
	SharedPreferences userPreference = null;
	AlertDialog.Builder adb;
	/**
	 * Collects validation messages in loginOperation and is reset to empty on both of its
	 * branches, so each attempt starts clean.
	 */
	String failureMes = "";
	DisplayMetrics dm;
	InputMethodManager imm;
	private ImageView index, classify, search, shop_car, more, shopcar_num;
	/**
	 * Values for Message.what that the handler switches on.
	 */
	private static final int PROGRESS = 777;
	private static final int SUCCEED = 888;
	private static final int FAILURE = 999;
	private static final int ERROR = 666;
	Thread t;
	/**
	 * user, title, des and result are written by the login worker thread before it sends its
	 * message, and the handler reads them on the main thread afterwards.
	 */
	public UserHandler.User user = null;
	public String title, des, result;
	boolean state = false;
	/**
	 * dialogState and flag both start true and only onDestroy sets them false.
	 */
	boolean dialogState = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.userlogin_more);

		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		login = (TextView) findViewById(R.id.login);
		login.setOnClickListener(this);
		register = (TextView) findViewById(R.id.register);
		register.setOnClickListener(this);

		userEmail = (EditText) findViewById(R.id.userEmail);
		userPassword = (EditText) findViewById(R.id.userPassword);
		nameIcon = (TextView) findViewById(R.id.emailIcon);
		passwordIcon = (TextView) findViewById(R.id.passwordIcon);

		// The same "user" file holds the logged-in user's fields and the weblogid, and is read in
		// loginOperation, onResume and getWebLogId.
		userPreference = getSharedPreferences("user",
				MODE_PRIVATE);
		
		dm = new DisplayMetrics();
		// dm is filled here because onStart, which runs after onCreate, passes it to
		// Tools.drawShopCarNum.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		adb = new AlertDialog.Builder(this);
		
		imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);

		
		
		// This has to run in onCreate because onStart uses the shopcar_num view it looks up.
		initToolBar();
		listener();
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View view = getCurrentFocus();
		// Only touches whose y lies outside 60 to 102 pixels hide the focused view's keyboard; for
		// example, y = 80 keeps it open and y = 150 hides it.
		if(event.getY()>102 || event.getY()<60){
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			state = true;
		}
		
		
		return super.onTouchEvent(event);
	}
	/**
	 * 对各个按钮事件进行监听
	 */
	private void listener(){
		
		userPassword.setOnEditorActionListener(new OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Any editor action on the password field, such as the keyboard's done key, starts
				// a login; returning false leaves the default handling in place.
				loginOperation();
				return false;
			}
		});
		
		userEmail.setOnFocusChangeListener( new OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				
				state = false;
			}
		});
		
		userPassword.setOnFocusChangeListener( new OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				
				state = false;
			}
		});
		
		// Tapping a field's icon label moves focus into that field.
		nameIcon.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				userEmail.setFocusable(true);
				userEmail.requestFocus();
			}
			
		});
		
		passwordIcon.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				userPassword.setFocusable(true);
				userPassword.requestFocus();
			}
			
		});
	}
	
	/**
	 * 判断登录信息是否合法
	 */
	private void loginOperation(){
		View view = getCurrentFocus();
		if (view != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		// Both values are trimmed, so input made only of spaces counts as empty.
		String username = userEmail.getText().toString().trim();
		String password = userPassword.getText().toString().trim();
		// Example: an empty account with password "x" gives only the account prompt, while both
		// empty gives a single combined prompt.
		if (username.equals("") && password.equals("")) {
			failureMes = "请输入您的账号和密码";
		} else {
			if (username.equals("")) {
				failureMes = "请输入您的账号";
			}
			if (password.equals("")) {
				if (failureMes.equals("")) {
					failureMes += "\n请输入您的密码";
				} else {
					failureMes += "\n请输入您的密码";
				}
			}
		}
		// The request goes out only when no message was collected. The progress dialog is shown
		// first so the thread or the handler can cancel it later.
		if (failureMes.equals("")) {
			waitDialog();
			// Without a stored weblogid, getWebLogId fetches one first and then calls thread
			// itself.
			if("".equals(userPreference.getString("weblogid",""))){
				getWebLogId();
			}else{
				thread();
			}
			failureMes = "";
		} else {
			alertDialog("温馨提示", failureMes);
			failureMes = "";
		}
	}

	/**
	 * 登录成功后设置结果码并结束此页面
	 */
	private void finishLogin() {
		// Result code 99999 tells the calling screen that the login succeeded.
		setResult(99999);
		finish();
	}
	/**
	 * 在网络连接成功的情况下,开启登陆的线程处理登陆信息
	 */
	private void thread() {
		// With no network, the net error is shown and the progress dialog is closed, so no request
		// is sent.
		if (!Tools.isAccessNetwork(this)) {
			Tools.netError(this);
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
		} else {
			t = new Thread(new Runnable() {
				public synchronized void run() {
					String url = getResources().getString(R.string.serverIP);
					parameter = Tools.getDefaultMap(UserLoginActivity.this);

					parameter.put("method", "login");
					parameter.put("api", "login");
					parameter.put("username", userEmail.getText().toString().trim());
					parameter.put("password", userPassword.getText().toString().trim());
					// The sign is the MD5 of appkey followed by t, both taken from the default
					// map.
					parameter.put("sign", Tools.md5(
							parameter.get("appkey")+ parameter.get("t")));
					// The parsed fields are copied out before any message is sent, so the handler
					// sees the values from this reply.
					uh = (UserHandler) Tools.requestToParse(UserLoginActivity.this, url, parameter, new UserHandler());
					user = uh.user;
					title = uh.title;
					des = uh.des;
					result = uh.result;
					// Any Tools.responseValue other than 1 is reported as ERROR whatever the
					// result. At 1, a result of "success" in any case gives SUCCEED, and anything
					// else, including null, gives FAILURE.
					if (Tools.responseValue == 1){
					if (null!=result && result.equalsIgnoreCase("success")) {
						handler.sendMessage((handler.obtainMessage(SUCCEED)));
					}else{
						handler.sendMessage((handler.obtainMessage(FAILURE)));
					}
					}else{
						handler.sendMessage((handler.obtainMessage(ERROR)));
					}
				}

			});
			t.start();
		}
	}
	private void init() {
		SharedPreferences settings = null;
		settings = getSharedPreferences("user", MODE_PRIVATE);
		// commit writes synchronously. Once name is stored, onResume finishes this screen the next
		// time it resumes.
		settings.edit().putString("name", user.name)
				.putString("class", user.class_).putString("point", user.point)
				.putString("uid", user.uid).putString("sign", user.sign).putString("sessoinid", user.sessionid).commit();

		// The dialog shows only the server title, and its OK button calls finishLogin.
		alertDialog2(title, null);
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once onDestroy has cleared these flags, messages from a worker that is still running
			// are dropped without touching any dialog.
			if(flag && dialogState){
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
				// wrong password
				if (dialog != null) {
					dialog.cancel();
				}
					// A failed login shows the server's title and description; a null or empty
					// title falls back to the timeout strings.
					if (title!=null && ! title.equals("")){
						alertDialog(title, des);
					}else{
					alertDialog(getApplicationContext().getText(R.string.errorTitle).toString(), 
							getApplicationContext().getText(R.string.timeout).toString());
					}
			}else if(msg.what == ERROR){
				if (dialog != null) {
					dialog.cancel();
				}
				AlertDialog.Builder adb = new AlertDialog.Builder(UserLoginActivity.this);
				adb.setTitle(R.string.errorTitle);
				adb.setMessage(R.string.errorContent);
				adb.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// Retry repeats the path loginOperation takes, using the current field
						// text without checking it again.
						waitDialog();
						if("".equals(userPreference.getString("weblogid", ""))){
							getWebLogId();
						}else{
							thread();	
						}
					}
				});
				adb.setNegativeButton(R.string.know, null);
				adb.show();
			}
			}
		}
	};
	private void waitDialog() {
		// A new dialog replaces the field on each call, and the code that cancels later acts only
		// on this newest one.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在登录,"+this.getString(R.string.LoadContent));
		dialog.show();
	}

	private void alertDialog(String title, String des) {
		// The builder adb is shared, so every setter here overwrites values left by an earlier
		// alertDialog or alertDialog2 call.
		adb.setTitle(title);
		adb.setMessage(des);
		// A null listener replaces any finishLogin listener left by alertDialog2, so this OK only
		// closes the dialog.
		adb.setPositiveButton("确定", null);
		adb.show();
	}

	private void alertDialog2(String title, String des) {
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						finishLogin();
					}
				});
		adb.show();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a screen started with request code 0 returns 1111, that code is passed up and this
		// screen closes as well.
		if(requestCode == 0 && resultCode==1111){
			this.setResult(1111);
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	boolean flag = true;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		flag = false;
		dialogState = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onStart() {
		
		Tools.drawShopCarNum(UserLoginActivity.this, dm, shopcar_num
				);
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences preferences = getSharedPreferences("user",MODE_PRIVATE);
		// A non-empty stored name means a user is already logged in, so the login screen closes
		// itself.
		if(!preferences.getString("name","").equals("")){
			finish();
		}


	}
	private void initToolBar() {
		index = (ImageView)findViewById(R.id.index);
		classify = (ImageView)findViewById(R.id.classify);
		search = (ImageView)findViewById(R.id.search);
		shop_car = (ImageView)findViewById(R.id.shopcar);
		more = (ImageView)findViewById(R.id.more);
		// The "model" extra picks which toolbar icon is highlighted. The literal string "null" is
		// a different case from a missing extra, which leaves the icons as laid out.
		String title = getIntent().getStringExtra("model");
		if("shopcar".equals(title)){
			more.setImageResource(R.drawable.home_menu_more_normal);
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
		}else if("more".equals(title)){
			more.setImageResource(R.drawable.home_menu_more_selected);
		}else if("null".equals(title)){
			more.setImageResource(R.drawable.home_menu_more_normal);
		}

		shopcar_num = (ImageView) findViewById(R.id.shopcar_num);
		more.setOnClickListener(this);
		index.setOnClickListener(this);
		classify.setOnClickListener(this);
		search.setOnClickListener(this);
		shop_car.setOnClickListener(this);
	}
	
	
	public void onClick(View v) {
		if(v.getId() == R.id.index){
			index.setImageResource(R.drawable.home_menu_home_selected);
			Intent intent = new Intent();
			intent.setFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// setFlags replaces the flags set on the line before, so only FLAG_ACTIVITY_CLEAR_TOP
			// takes effect.
			intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, IndexActivity.class);
			startActivityForResult(intent, 0);
			// Result 1111 asks the calling screen to close too; the more branch below finishes
			// without setting it.
			this.setResult(1111);
			finish();
		}else if(v.getId() == R.id.classify){
			classify.setImageResource(R.drawable.home_menu_class_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
			this.setResult(1111);
			finish();
		}else if(v.getId() == R.id.search){
			search.setImageResource(R.drawable.home_menu_search_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			this.setResult(1111);
			finish();
		}else if(v.getId() == R.id.shopcar){
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
			this.setResult(1111);
			finish();
		}else if(v.getId() == R.id.more){
			more.setImageResource(R.drawable.home_menu_more_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(this, MoreActivity.class);
			startActivityForResult(intent, 0);
			finish();
		}else if(v.getId()==R.id.back){
			finish();
		}else if (v.getId() == R.id.register) {
			View view = getCurrentFocus();
			if (view != null)
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			Intent intent = new Intent();
			intent.setClass(this, UserRegisterActivity.class);
			startActivity(intent);
		}else if(v.getId()==R.id.login){
			// With no network, a dialog is shown whose OK button closes this screen.
			if (!Tools.isAccessNetwork(this)){
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.errorTitle);
			adb.setMessage("您没有网络连接");
			adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					finish();
					
				}
			});
			adb.show();
			
			}else{
				loginOperation();
				
			}
		}
	}
	/**
	 * 在登陆的时候获得一个登陆id
	 */
	private void getWebLogId() {
		// With no network, thread is called directly, and it shows the network error itself.
		if(Tools.isAccessNetwork(this)){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Map<String,String> map = new HashMap<String, String>();
					String t = Tools.getNowTime();
					String username = userPreference.getString("name", "");
					String userid = userPreference.getString("uid", "");
					map.put("api", "getweblogid");
					// setHttpData fills in shared fields first, so the puts that follow replace
					// any value it gave for the same key.
					Tools.setHttpData(map);
					map.put("t", t);
					map.put("username", username);
					map.put("userid", userid);
					// usersign is the MD5 of the stored name followed by the uid; both are empty
					// strings before any login has been saved.
					map.put("usersign", Tools.md5(username + userid));
					map.put("sign",Tools.md5(Constant.SOURCEIDVALUE + "12087020" + t));
					
					GetWebLogIdHandler xmlhandler = new GetWebLogIdHandler();
					Tools.requestToParse(UserLoginActivity.this,getString(R.string.weblogid), map, xmlhandler);
					String result = xmlhandler.result;
					if(result !=null && "success".equalsIgnoreCase(result)){
						// The returned sessionid is stored as weblogid, so later attempts skip
						// this fetch. thread is then called on this same worker thread, so the
						// login request follows straight away.
						userPreference.edit().putString("weblogid", xmlhandler.sessionid).commit();
						thread();
					}else{
						// Any result other than "success", including null, is reported as ERROR,
						// whose retry button runs this fetch again.
						handler.sendMessage((handler.obtainMessage(ERROR)));
					}
				}
			}).start();
		}else{
			thread();
		}
		
	}
	
}
