/*
 * Splash screen that prepares shared request state and then decides where the app goes next. On
 * creation it syncs a source id between a cache file and Constant, sets HTTP headers and clears
 * cached files once per install. When the network is reachable it also fetches a web log id,
 * schedules a repeating push alarm and asks a server for the newest version. Background threads
 * report back by posting message codes to the main-thread handler, which stores the log id or
 * opens the index screen, the version screen or an upgrade prompt. The flag field gates that
 * handler, so messages that arrive after onDestroy or the back key are ignored.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.handler.GetVersionHandler;
import com.britenix.android.lining.handler.GetWebLogIdHandler;
import com.britenix.android.lining.others.PushService;
import com.britenix.android.lining.tools.Constant;
import com.britenix.android.lining.tools.SaveSourceId;
import com.britenix.android.lining.tools.Tools;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 闪屏页
 */
public class LiNingActivity extends Activity {

	/**
	 * Message codes read by the handler: SUCCEED means the server sent a non-empty version,
	 * FAILURE an empty or null one, and ERROR a response value other than 1. The low-storage
	 * dialog path posts code 0.
	 */
	private static final int SUCCEED = 888;
	private static final int GETWEBLOGID_OK = 100;
	private static final int FAILURE = 999;
	private static final int ERROR = 666;
	
	private String updateMessage;
	private String downloadURL;
	private ProgressBar progressBar;
	private String versionCode = null;
	
	public String returnCode;
	public String returnMessage;
	private String updatemethod;
	SharedPreferences userPreference = null;
	private String weblogid = null;
	SharedPreferences settings = null;

	/** 标志，用于判断是否有sd卡,或sd卡 是否有空间,或 内部存储是否有空间. */
	boolean state = false; // 默认没有空间

	/** 跳转到下个页面为false;重新回到这个页面为 true **/
	boolean flag = true;

	/** 弹出框 **/
	AlertDialog.Builder adb = null;
	
	/** 堆内存目标利用率 */
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	
	private static final int CWJ_HEAP_SIZE= 12582912;
   
	/**
	 * Returns true only when the server version is non-null, made only of digits and greater than
	 * the installed one. For example, installed 5 and server "7" gives true, while server "7a"
	 * gives false.
	 */
	public boolean isUpgrade(){
		if(versionCode != null){
			if(isNumeric(versionCode))
				return getCurrentVersion() < Integer.parseInt(versionCode);
			else
				return false;
		}
		else
			return false;
	}
		
	/**
	 * Reads the installed versionCode from PackageManager. If the lookup fails it returns 0, so
	 * any positive numeric server version then counts as newer.
	 */
	public int getCurrentVersion(){
	       int versionCode = 0;
	       PackageInfo info;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
   
		} catch (PackageManager.NameNotFoundException e) {		
			e.printStackTrace();
		}
		return versionCode;
	}

	public boolean isNumeric(String str){ 
        // The pattern must match the whole string, so only strings made entirely of digits pass.
        Pattern pattern = Pattern.compile("[0-9]*"); 
        Matcher isNum = pattern.matcher(str);
        return isNum.matches(); 
	} 
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MobclickAgent.onError(this);
		
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.main);
		// The "user" preferences supply name and uid to getWebLogId and later receive the weblogid
		// value.
		userPreference = getSharedPreferences("user", MODE_PRIVATE);
		settings = getSharedPreferences("httphead", MODE_PRIVATE);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressBar.setVisibility(View.VISIBLE);
		/* 判断系统当前是否保存SOURCEIDVALUE值,没有则取Constant.SOURCEIDVALUE */
		File file = new File(getCacheDir(), "a.txt");
		// If a.txt exists in the cache dir, a stored non-empty source id overrides
		// Constant.SOURCEIDVALUE. Otherwise the current constant is saved for later launches.
		if (file.exists()) {
			String SOURCEIDVALUE = SaveSourceId.getAppSourceId(this);
			
			if (SOURCEIDVALUE != null && !"".equals(SOURCEIDVALUE)) {
				Constant.SOURCEIDVALUE = SOURCEIDVALUE;
			}
		} else {
			/* 将Constant.SOURCEIDVALUE写入本地设置文件中 */
			SaveSourceId.saveAppSourceId(this, Constant.SOURCEIDVALUE);
		}
		// This runs only after the source id has been settled above.
		Tools.setHttpHeader(this);
		
		// 清除缓存
		clearBufferFromSD();
		
		if (Tools.isAccessNetwork(this))
		{		
			// 获得weblogid
			getWebLogId();
			pushMessage();
			// Free SD space is checked first, then internal memory, each against 5485760 bytes.
			// For example, SD free 3,000,000 and internal free 6,000,000 still reaches upgrade
			// through the second branch.
			if (Tools.getSDSize() > 5485760L){
				upgrade(); // 检测升级
			} else if (Tools.getAvailableInternalMemorySize() > 5485760L) {
				upgrade();
			} else {
				adb = new AlertDialog.Builder(this);
				adb.setTitle("温馨提示!");
				adb.setMessage("抱歉！ 升级失败，您没有SD卡或SD卡容量不足或内部存储不足。");
				adb.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// A new Message keeps what at 0, because only arg1 is set. After a
								// 5 second wait, the handler's case 0 therefore opens the index
								// screen.
								new Thread(new Runnable() {
									public void run() {
										try {
											Thread.sleep(5000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										Message message = new Message();
										message.arg1 = 0;
										handler.sendMessage(message);
									}
								}).start();
							}
						});
				adb.show();
				
			}
		} else {
			// Without network, none of the log id, push alarm or version check runs. The dialog's
			// button goes straight to the index screen.
			alertDialog(getString(R.string.errorTitle),
					getString(R.string.nonetwork));
		}
	}
    
	/**
	 * 暂停时调用统计接口
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 恢复时调用统计接口
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 清除缓存
		clearBufferFromSD();
	}
    
    /**
	 * 弹出提示信息
	 * 
	 * @param title
	 *            提示信息标题
	 * @param msg
	 *            提示信息内容
	 */
	private void alertDialog(String title, String msg) {
		adb = new AlertDialog.Builder(this);
		adb.setTitle(title);
		adb.setMessage(msg);
		adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(LiNingActivity.this, IndexActivity.class);
				startActivity(intent);
				LiNingActivity.this.finish();
			}
		});
		adb.show();
	}
    
	
	private void getUID() {
	}
    
	/**
	 * Builds the request map with the api name first, then lets Tools.setHttpData add its fields
	 * before the time-based values. The sign is md5 of the source id, the fixed string and t. Only
	 * a parser result of "success", in any case, stores sessionid and notifies the handler.
	 */
	private void getWebLogId() {
		if(Tools.isAccessNetwork(this))
		{
			new Thread(new Runnable() {
				public void run() {
	
					// 设置请求参数
					Map<String, String> data = new HashMap<String, String>();
					String t = Tools.getNowTime();
					String username = userPreference.getString("name", "");
					String userid = userPreference.getString("uid", "");
					data.put("api", "getweblogid");
					Tools.setHttpData(data);
					data.put("t", t);
					data.put("username",username);
					data.put("userid", userid);
					data.put("usersign", Tools.md5(username + userid));
					data.put("sign", Tools.md5(Constant.SOURCEIDVALUE
                            + "YOUR_STAT_ID" + t));
					GetWebLogIdHandler xmlhandler = new GetWebLogIdHandler();
					Tools.requestToParse(LiNingActivity.this,
							getString(R.string.weblogid), data, xmlhandler);
					String result = xmlhandler.result;
					if (result != null && "success".equalsIgnoreCase(result)) {
						// The field is written on this worker thread before the message is posted,
						// so the handler reads the new value.
						weblogid = xmlhandler.sessionid;
						handler.sendEmptyMessage(GETWEBLOGID_OK);
					}
				}
			}).start();
		}
	}

	/**
	 * Requests the newest version on a worker thread. Tools.responseValue equal to 1 is treated as
	 * a usable reply. All four fields are copied before any message is sent, so the SUCCEED branch
	 * in the handler reads them filled in.
	 */
	private void upgrade() {
		if(Tools.isAccessNetwork(this))
		{
			new Thread(new Runnable() {
				public void run() {
								
					Map<String, String> data = new HashMap<String, String>();
					data.put("method", "getnewversion");
					GetVersionHandler xmlhandler = new GetVersionHandler();
					Tools.requestToParse(LiNingActivity.this,
							getString(R.string.versionCode), data, xmlhandler);
	
					if (Tools.responseValue == 1) {
						downloadURL = xmlhandler.updateurl; // 获取服务器上程序下载地址
						updatemethod = xmlhandler.updatemethod;
						updateMessage = xmlhandler.updatemess;
						versionCode = xmlhandler.versionCode; // 获取服务器端版本号
						// An empty or null version sends FAILURE, which skips the upgrade check
						// and opens the index screen.
						if(!"".equals(versionCode) && versionCode !=null){
							handler.sendMessage(handler.obtainMessage(SUCCEED));		
						}else{
							handler.sendMessage(handler.obtainMessage(FAILURE));
						}
					} else {
						handler.sendMessage(handler.obtainMessage(ERROR));
					}
				}
			}).start();
		}
	}
	
	 /**
     * 从SD 卡清除缓存数据
     * 
     */
    private void clearBufferFromSD() {
    	// The "flag" entry in this preference file records that cleanup has already been started.
    	SharedPreferences clearBuffFlag = getSharedPreferences("clearBuffFlag", MODE_PRIVATE);
    	
    	boolean flag = clearBuffFlag.getBoolean("flag", false);
    	
    	if(!flag){
	    	// Deletes the lining folder on external storage when it is mounted, otherwise the
	    	// app's files dir.
	    	new Thread(new Runnable() {
				public void run() {
					// 判断SDCARD是否存在（设备是否支持SDCARD,是否加载）
					if (android.os.Environment.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED)) {// 判断SDCARD是否存在[ 这个选择项目根据各自的习惯 ]
						String strDirectoryPath = Environment
								.getExternalStorageDirectory() + "/lining/";
							Tools.deleteAllFiles(strDirectoryPath);
					} else {
						String strCacheFile = LiNingActivity.this.getFilesDir()
								+ "";
						Tools.deleteAllFiles(strCacheFile);
					}
				}
			}).start();
    	}
    	// Committed right away without waiting for the deleting thread, so later calls from
    	// onResume or the upgrade paths skip the cleanup.
    	clearBuffFlag.edit()
    		.putBoolean("flag", true)
    		.commit();

    }
    /**
    * 自动推送消息 
    * 
    */
    private void pushMessage(){
		 // Sets an RTC_WAKEUP repeating alarm that first fires 30 seconds from now and then every
		 // Constant.PUSH_LOOP_TIME milliseconds. It broadcasts an intent aimed at PushService.
		 // Each launch builds a matching PendingIntent, so the alarm is replaced rather than added
		 // again.
		 AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE); 
		   
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTimeInMillis(System.currentTimeMillis());
		 calendar.add(Calendar.SECOND, 30);
		 	 
		 Intent mIntent = new Intent(this, PushService.class);  
		 //PendingIntent 接收发送广播参数
		 PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, mIntent, 0); 
		 //设置发送广播和广播间隔
		 mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), Constant.PUSH_LOOP_TIME, mPendingIntent);  
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the handler from starting screens after this activity is gone.
		flag = false;
	}

	/** 异步处理各个handler操作 */
	private Handler handler = new Handler() {
	
		public void handleMessage(Message msg) {
			// The handler is created on the main thread, so these branches run there even when a
			// worker thread posted the message.
			if (flag) {
				switch (msg.what) {
	
				case 0:
					Intent intent0 = new Intent();
					intent0.setClass(LiNingActivity.this, IndexActivity.class);
					startActivity(intent0);
					LiNingActivity.this.finish();
					break;
				case FAILURE:
					Intent intent = new Intent();
					intent.setClass(LiNingActivity.this, IndexActivity.class);
					startActivity(intent);
					LiNingActivity.this.finish();
					break;
				// Hides the progress bar, then routes by updatemethod when an upgrade exists. "2"
				// goes straight to VersionActivity with the url and message. "1" asks the user
				// first. Anything else, null, or no newer version opens the index screen.
				case SUCCEED:
					progressBar.setVisibility(View.GONE);

					if(isUpgrade()){
						if(updatemethod != null ){
							if("2".equals(updatemethod)){
							    // Clears the cache before the version screen opens, but only if
							    // cleanup has not yet run for this install.
							    clearBufferFromSD();
								Intent intent1 = new Intent();
								intent1.putExtra("url", downloadURL);
								intent1.putExtra("vermsg", updateMessage);
								intent1.setClass(LiNingActivity.this, VersionActivity.class);
								startActivity(intent1);
								LiNingActivity.this.finish();
							}else if("1".equals(updatemethod)){
								AlertDialog.Builder veradb = new AlertDialog.Builder(LiNingActivity.this);
								veradb.setTitle("温馨提示");
								
								veradb.setMessage("有了新版本，需要升级吗？");
								
								//为AlertDialog.Builder添加按钮
								veradb.setPositiveButton("升级", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1){
									    clearBufferFromSD();
										//创建普通Intent
										Intent intent2 = new Intent();
										//传递值
										intent2.putExtra("url", downloadURL);
										intent2.putExtra("vermsg", updateMessage);
										intent2.setClass(LiNingActivity.this, VersionActivity.class);
										startActivity(intent2);
										LiNingActivity.this.finish();
									}});
								
								veradb.setNegativeButton("暂不", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
										//点击后执行代码
										Intent intent3 = new Intent();
										intent3.setClass(LiNingActivity.this, IndexActivity.class);
										startActivity(intent3);
										LiNingActivity.this.finish();
										}
								});
								//显示出AlertDialog对话框
								veradb.show();
							}else{
								Intent intent4 = new Intent();
								intent4.setClass(LiNingActivity.this, IndexActivity.class);
								startActivity(intent4);
								LiNingActivity.this.finish();
							}
						}else{
							Intent intent5 = new Intent();
							intent5.setClass(LiNingActivity.this, IndexActivity.class);
							startActivity(intent5);
							LiNingActivity.this.finish();
						}
					}else{
						Intent intent6 = new Intent();
						intent6.setClass(LiNingActivity.this, IndexActivity.class);
						startActivity(intent6);
						LiNingActivity.this.finish();
					}
					break;
				case ERROR:
					Intent intent7 = new Intent();
					intent7.setClass(LiNingActivity.this, IndexActivity.class);
					startActivity(intent7);
					LiNingActivity.this.finish();
					break;
				case GETWEBLOGID_OK:
					// Saves the log id on the main thread into the "user" preferences.
					userPreference.edit().putString("weblogid", weblogid).commit();
					break;
				default:
	
					break;
	
				}
			}
		}
	};
	private void updateVersion(){
		// Waits 2 seconds on a worker thread, then opens the index screen and closes this one.
		new Thread(new Runnable() {
			
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Intent intent9 = new Intent(LiNingActivity.this,
						IndexActivity.class);
				startActivity(intent9);
				LiNingActivity.this.finish();
			}
		}).start();
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// 当返回键按下时会执行里面的代码
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			adb = null;
			flag = false;
			// Back kills this app's whole process. Other keys return flag, which is true while the
			// screen is live, so those keys count as handled.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return flag;
	}
}
