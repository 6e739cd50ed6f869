/*
 * Shows a search screen that loads a list of hot keywords from the server and starts a keyword
 * search. onCreate builds the request map, shows a progress dialog and starts a worker thread. The
 * thread parses the response into a HotWordsHandler, stores the words in hotWords and posts
 * SUCCEED, FAILURE or ERROR to the main-thread handler. The handler then binds the list or shows
 * an error dialog. Tapping a hot word, pressing OK or the keyboard action opens
 * ClothesListBySearchActivity with request code 0, and a 1111 result from it is passed back up.
 */
package com.britenix.android.lining;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.handler.HotWordsHandler;
import com.britenix.android.lining.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 服装搜索页面
 */
public class ClothesSearchActivity extends Activity implements View.OnClickListener{
	// 定义数据加载进度条
	private ProgressDialog dialog = null;
	/**
	 * Filled with the screen metrics in onCreate and passed to Tools.drawShopCarNum whenever the
	 * cart badge is redrawn in onStart and onRestart.
	 */
	private DisplayMetrics dm;
	TextView back;
	TextView ok;
	EditText keyword;
	// 热词列表
	ListView hotWordsList;
	// 热词数据
	ArrayList<String> hotWords = new ArrayList<String>();
	// 解析热词的数据
	HotWordsHandler hwh;
	// 数据加载的线程
	Thread t;
	// 创建Map数据集合
	Map<String, String> data  = new HashMap<String, String>();
	boolean dialogState = true;
	InputMethodManager imm;
	// 创建URL变量并初始化
	String url;
	//对话框
	AlertDialog.Builder adb = null;
	// 字段定义请求数据成功
	private static final int SUCCEED = 888;
	// 字段定义请求数据失败
	private static final int FAILURE = 999;
	// 字段定义其它异常情况
	private static final int ERROR = 555;
	//用户标记是否在分线程更新主线程
	boolean flag = true;
	private ImageView index;
	private ImageView classify;
	private ImageView search;
	// 定义刷新异常和成功信息的Handler对象
	Handler handler =new Handler(){
		// Runs on the thread that built the activity, because the no-argument Handler binds to the
		// current looper. The worker writes hwh and hotWords before posting, so they are ready
		// when a message arrives here.
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			//如果进行界面转换则不再跟新主线程的信息
			if(flag){
				// 如果收到的数据成功时
				if (msg.what==SUCCEED) {
					// 初始化页面数据
					init();
					// The progress dialog is cancelled only after init has bound the adapter, so
					// it stays up until the list is filled.
					if(dialog!=null){
						dialog.cancel();
					}
				}
				// 如果收到的数据异常时
				else if(msg.what==ERROR){
					// 如果数据加载进度条存在
					if(dialog!=null){
						dialog.cancel();
					}
					// 创建异常信息对话框
					adb=new AlertDialog.Builder(ClothesSearchActivity.this);
					adb.setTitle(R.string.errorTitle);
					adb.setMessage(R.string.errorContent);
					// Retry reuses the same url and data map, including the sign computed once in
					// onCreate, and shows a new progress dialog before restarting the worker.
					adb.setPositiveButton(R.string.retry,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 请求与解析数据
							dialog();
							thread();
						}
					});
					// A null listener just dismisses the dialog, with no further request.
					adb.setNegativeButton(R.string.know, null);
					adb.show();
				}
				else if (msg.what==FAILURE) {
					//判断对话框是否加载成功
					if(dialog!=null){
						//对话框取消
						dialog.cancel();
					}
					// 构建Dialog实例
					adb = new AlertDialog.Builder(ClothesSearchActivity.this);
					//数据是否请求成功
					if (hwh.result!=null && hwh.result.equals("failure")) {
						// When the server reported result "failure", its own title and description
						// are shown; otherwise, including an empty word list, the generic timeout
						// text is used.
						adb.setTitle(hwh.title);
						adb.setMessage(hwh.des);
					}else{
						adb.setTitle(R.string.errorTitle);
						adb.setMessage(R.string.timeout);
					}
					// 设置对话框的确认按钮，不作任何的处理
					adb.setPositiveButton("确定", null);
					// 显示对话框
					adb.show();
				}
			}
		};
	};
	private ImageView shopcar_num;
	private ImageView shop_car;
	private ImageView more;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android rejects the feature
		// request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.clothessearch);
		// 设置软件盘
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 初始化控件
		back = (TextView) findViewById(R.id.back);
		ok = (TextView) findViewById(R.id.ok);
		keyword = (EditText) findViewById(R.id.keyword);
		keyword.setCursorVisible(false);
		hotWordsList=(ListView)findViewById(R.id.hotwordslist);
		
		// 初始化工具栏
		initToolBar();
		
		// 请求与解析数据
		url = this.getResources().getString(R.string.searchurl);
		// The default map replaces the field's initial map, and sign is the MD5 of its appkey and
		// t values joined. So sign must be computed after getDefaultMap; for example appkey "k"
		// and t "5" give md5("k5").
		data = Tools.getDefaultMap(this);
		data.put("method", "gethotkeybysearch");
		data.put("api", "gethotkeybysearch");
		data.put("sign", Tools.md5(data.get("appkey") + data.get("t")));
		// Must run after the views above are found, because every listener is attached to one of
		// them.
		listener();
		shopcar_num = (ImageView) findViewById(R.id.shopcar_num);
		//获取屏幕的分辩率
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 判断网络连接
		if (!Tools.isAccessNetwork(this)) {
			// 出现网络异常，提示用户开启网络
			Tools.netError(this);
		} else {
			// The dialog is created before the thread starts, so the handler always has one to
			// cancel.
			dialog();
			thread();
		}
	}
	
	//请求数据的thread
	private void thread() {
		t=new Thread(new Runnable() {
			@Override
			public synchronized void run() {
				// 解析数据
				hwh=(HotWordsHandler)Tools.requestToParse(ClothesSearchActivity.this, url, data, new HotWordsHandler()); 
				// 判断数据是否加载成功
				if(Tools.responseValue==1){
					// An empty or missing list counts as FAILURE, with no retry button, while a
					// failed request (responseValue other than 1) is ERROR, which offers one.
					hotWords=hwh.hotWords;
					if(hotWords==null || hotWords.size()==0){
						//发送失败信息
						handler.sendMessage(handler.obtainMessage(FAILURE));
					}else{
						//发送解析成功信号
						handler.sendMessage(handler.obtainMessage(SUCCEED));
					}
				}
				// 网络或解析异常
				else{
					// 发送异常信号
					handler.sendMessage(handler.obtainMessage(ERROR));
				}
			}
		});
		t.start();
	}
	// 数据加载进度条
	private void dialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.loadTitle)+","
				+getApplicationContext().getText(R.string.LoadContent));
		dialog.show();
	}
	
	/**
	 * ArrayAdapter needs the hotwordsitems layout to be a single TextView; it wraps the hotWords
	 * list directly rather than copying it.
	 */
	void init(){
		//创建适配器
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.hotwordsitems, hotWords);
		//装载适配器
		hotWordsList.setAdapter(adapter);
	}

	private void listener() {
		// Returning false lets the EditText still handle the touch, so it gains focus and opens
		// the keyboard after the cursor is turned on.
		keyword.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyword.setCursorVisible(true);
				return false;
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//按下搜索
		keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				search();
				return false;
			}
		});
		//按下搜素确定按钮
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
			
		});
		//点击热词列表项
		hotWordsList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				
				// The clicked row's position indexes hotWords directly, which matches because the
				// adapter wraps that same list.
				if (hotWords.size()>0) {
					// 关闭软键盘
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				//创建数据保存的包
				Bundle bundle=new Bundle();
				//将数据放在包内
				bundle.putString("keyword", hotWords.get(position));
				//创建Intent对象
				Intent mIntent=new Intent(ClothesSearchActivity.this, ClothesListBySearchActivity.class);
				//将包放入Intent对象中
				mIntent.putExtras(bundle);
				// Request code 0 is what onActivityResult checks before passing a 1111 result up.
				startActivityForResult(mIntent, 0);
			}
		});
	}
	/**
	 * Has three outcomes: no network shows the network error, blank input (after trim) shows a
	 * prompt, and otherwise the keyboard is hidden and the raw text is sent on.
	 */
	private void search(){
		//判断网络是否连接
		if(!Tools.isAccessNetwork(this)){
			//提示用户开启网络
			Tools.netError(this);
		}//用户没有输入搜索关键字
		else if(keyword.getText().toString().trim().equals("") || keyword.getText().toString().trim()==null){
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.errorTitle);
			adb.setMessage(getApplicationContext().getText(R.string.search));
			adb.setPositiveButton("确定",null);
			adb.show();
		}else{
			// 关闭软键盘
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			//创建数据保存的包
			Bundle bundle=new Bundle();
			//将数据放在包内，关键字后追加一个空格
			bundle.putString("keyword", keyword.getText() + " ");
			//创建Intent对象
			Intent mIntent=new Intent(ClothesSearchActivity.this, ClothesListBySearchActivity.class);
			//将包放入Intent对象中
			mIntent.putExtras(bundle);
			startActivityForResult(mIntent, 0);
		}
	}
	
	
	// 初始化底边工具栏
	private void initToolBar() {
		index=(ImageView)findViewById(R.id.index);
		classify=(ImageView)findViewById(R.id.classify);
		search=(ImageView)findViewById(R.id.search);
		shop_car=(ImageView)findViewById(R.id.shopcar);
		more=(ImageView)findViewById(R.id.more);
		shopcar_num = (ImageView)findViewById(R.id.shopcar_num);
		index.setOnClickListener(this);
		classify.setOnClickListener(this);
		shop_car.setOnClickListener(this);
		more.setOnClickListener(this);
		search.setImageResource(R.drawable.home_menu_search_selected);
	}

	/**
	 * Each handled tab opens its screen and finishes this one; the search icon is then reset to
	 * normal for any view clicked.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.index){
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, IndexActivity.class);
			startActivity(intent);
			finish();
		}else if(v.getId()==R.id.classify){
			Intent intent=new Intent();
			intent.setClass(this, CategoriesActivity.class);
			startActivity(intent);
			finish();
		}else if(v.getId()==R.id.shopcar){
			Intent intent=new Intent();
			intent.setClass(this, ShopCarActivity.class);
			startActivity(intent);
			finish();
		}else if(v.getId()==R.id.more){
			Intent intent=new Intent();
			intent.setClass(this, MoreActivity.class);
			startActivity(intent);
			finish();
		}
		search.setImageResource(R.drawable.home_menu_search_normal);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The cart badge is redrawn on every start and restart, so it reflects changes made on
		// other screens.
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onDestroy() {
		// Cleared before destruction so a late message from the worker does not update views or
		// show dialogs on a destroyed activity.
		flag = false;
		adb = null;
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// A 1111 result from the search list is handed to this screen's own caller and this screen
		// finishes, so a chain of screens can close one after another.
		if(requestCode==0 && resultCode==1111){
			setResult(1111);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens IndexActivity instead of simply returning, sets result 1111 for the caller
		// and finishes; returning false skips the default back handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			index.setImageResource(R.drawable.home_menu_home_selected);
			Intent intent=new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, IndexActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
			return false;
		}else{
	       return super.onKeyDown(keyCode,event);  
		}
	}
	
}
