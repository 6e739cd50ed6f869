/*
 * Shows a rule text fetched from the server, titled by the "type" extra. A worker thread builds a
 * signed parameter map, parses the reply into disconutrulehandler, saves it with Tools.saveXML and
 * posts SUCCEED or FAILURE to the main-thread handler. The handler fills discountRule or shows a
 * timeout dialog. The bottom toolbar highlights a tab chosen by type and leaves for other screens,
 * passing result 1111 back so callers can finish too.
 */
package com.britenix.android.lining;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.handler.DisconutRuleHandler;
import com.britenix.android.lining.tools.Tools;

import java.util.HashMap;
import java.util.Map;

public class DisconutRuleActivity  extends Activity  implements View.OnClickListener{
	private TextView back;
	/** 底部工具栏的ImageView布局变量 **/
	private  ImageView index, classify, shop_car, more, search;
	private TextView rule_title;
	private TextView discountRule;
	private Context context;
	private DisplayMetrics dm;
	private ProgressDialog dialog1=null;
	private String type;
	private ImageView shopcar_num;
	Thread t;
	Map<String, String> parameter = new HashMap<String, String>();
	/**
	 * Built with this activity as its argument; its des field is read by the handler after a
	 * successful request.
	 */
	DisconutRuleHandler  disconutrulehandler = new DisconutRuleHandler(this);

	// 字段定义请求数据成功
	private static final int SUCCEED = 888;
	// 字段定义请求数据失败
	private static final int FAILURE = 999;

	//用户标记是否在分线程更新主线程
	boolean flag=true;
	
	// 定义刷新异常和成功信息的Handler对象
	Handler handler =new Handler(){
		// Runs on the main thread; does nothing once flag has been cleared in onDestroy.
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			//如果进行界面转换则不再跟新主线程的信息
			if(flag){
				// 如果收到的数据成功时
				if (msg.what==SUCCEED) {
					// The text is set and the progress dialog dismissed only when des is
					// non-empty; with an empty des both are left as they are.
					if(!"".equals(disconutrulehandler.des)){
						discountRule.setText( disconutrulehandler.des.trim());
						if (dialog1 != null) {
							dialog1.dismiss();
						}
					}
				}else if(msg.what==FAILURE){
					if (dialog1 != null) {
						dialog1.dismiss();
					}
					AlertDialog.Builder adb = new AlertDialog.Builder(DisconutRuleActivity.this);
					adb.setTitle(R.string.errorTitle);
					adb.setMessage(R.string.timeout);
					adb.setPositiveButton("确定", null);
					adb.show();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.disconut_rule);
		//获取屏幕的分辩率
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		context = this;
		discountRule = (TextView) findViewById(R.id.discountRule);
		rule_title = (TextView) findViewById(R.id.rule_title);
		// type is read here and used later by initToolBar and onStop; "lr" gives the first title,
		// any other value the second.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.get("type").toString();
			if (type.equals("lr")) {
				rule_title.setText("抽奖规则");
			}else {
				rule_title.setText("使用规则");
			}
			
		}
		
		initToolBar();
		// Without a network the alert's only button finishes the activity, so no request is made.
		if (Tools.isAccessNetwork(this)) {
			dialog();
			thread();
		}else {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.errorTitle);
			adb.setMessage("您没有网络连接");
			adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			adb.show();
		}
	
		back = (TextView) findViewById(R.id.back);
		shopcar_num = (ImageView) findViewById(R.id.shopcar_num);
		back.setOnClickListener(this);
	
		
	}
	
	private void thread(){
		t=new Thread(new Runnable() {
			@Override
			public  void run() {
					String url = "http://" + android.net.Uri.parse(getString(R.string.serverIP)).getAuthority() + "/v2.0/index.php/yekApi/help";
					parameter.put("authtype", "md5");
					parameter.put("appkey", "YOUR_APP_KEY");
					parameter.put("ver", "2.0");
					parameter.put("method", "index");
					parameter.put("type", type);
					// The timestamp is read once so that the t entry and the sign input use the
					// same value.
					String ts = Tools.getNowTime();
					parameter.put("t", ts);
					parameter.put("sign", Tools.md5("YOUR_APP_KEY" + ts));
					Tools.requestToParse(DisconutRuleActivity.this, url, parameter, 
							disconutrulehandler);
					// Runs after the parse, whatever the outcome, storing the request under the
					// name "lucky".
					Tools.saveXML(DisconutRuleActivity.this, url, "lucky",
							parameter);
				// A failed request always posts FAILURE; netError is called first only when the
				// network is unavailable.
				if (Tools.responseValue == 1) {
					handler.sendMessage(handler.obtainMessage(SUCCEED));
				} else {
					// 网络异常则提示用户开启网络
					if (!Tools.isAccessNetwork(DisconutRuleActivity.this))
						Tools.netError(DisconutRuleActivity.this);
					handler.sendMessage(handler.obtainMessage(FAILURE));
				}
			}
		});
		t.start();
	}
	

	/**
	 * Any earlier progress dialog is cancelled before a new one replaces the reference.
	 */
	private void dialog() {
		if(dialog1!=null){
			dialog1.cancel();
		}
		dialog1 = new ProgressDialog(this);
		String title = getString(R.string.loadTitle)+","+getApplicationContext().getText(R.string.LoadContent);
		dialog1.setMessage(title);
		dialog1.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// Same handling as the other screens: a 1111 result from a child is passed up and this
		// screen finishes.
		if(requestCode==0 && resultCode==1111){
			setResult(1111);
			finish();
		}
	}
	/**
	 * Reads type, so it has to run after type is set from the extras in onCreate.
	 */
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
			if (type.equals("lr")) {
				index.setImageResource(R.drawable.home_menu_home_selected);
			}else {
				more.setImageResource(R.drawable.home_menu_more_selected);
			}
	}
	
	/**
	 * The tabs are reset to normal icons and the type-based highlight is applied again, undoing
	 * highlights set in onClick.
	 */
	@Override
	protected void onStop() {
		index.setImageResource(R.drawable.home_menu_home_normal);
		classify.setImageResource(R.drawable.home_menu_class_normal);
		search.setImageResource(R.drawable.home_menu_search_normal);
		shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
			if (type.equals("lr")) {
				index.setImageResource(R.drawable.home_menu_home_selected);
			}else {
				more.setImageResource(R.drawable.home_menu_more_selected);
			}
		super.onStop();
	}

	/**
	 * Each tab but more sets result 1111 before finishing, so the caller's onActivityResult can
	 * close it as well; back and more only finish.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.index:
			index.setImageResource(R.drawable.home_menu_home_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, IndexActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
			break;
		case R.id.classify:
			classify.setImageResource(R.drawable.home_menu_class_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent2 = new Intent();
			intent2.setClass(this, CategoriesActivity.class);
			startActivityForResult(intent2, 0);
			setResult(1111);
			finish();
			break;
		case R.id.search:
			search.setImageResource(R.drawable.home_menu_search_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent3 = new Intent();
			intent3.setClass(this, ClothesSearchActivity.class);
			startActivityForResult(intent3, 0);
			setResult(1111);
			finish();
			break;
		case R.id.shopcar:
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent4 = new Intent();
			intent4.setClass(this, ShopCarActivity.class);
			startActivityForResult(intent4, 0);
			setResult(1111);
			finish();
			break;
		// Reuses the intent created at the top of the method, which the other branches leave
		// untouched.
		case R.id.more:
			intent.setClass(this, MoreActivity.class);
			startActivityForResult(intent, 0);
			finish();
			break;
		case R.id.back:
			finish();
			break;
		}

	}
	@Override
	protected void onRestart() {
		super.onRestart();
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
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onDestroy() {
		// Clearing flag stops the handler from acting on a message posted after destruction.
		dialog1 =null;
		flag = false;
		super.onDestroy();
	}
}
