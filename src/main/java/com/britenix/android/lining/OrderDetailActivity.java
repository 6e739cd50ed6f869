/*
 * Shows one order's details fetched from the server. onCreate builds a signed request map from the
 * stored user name and id plus the "orderid" extra, then thread() runs the request on a worker
 * thread and posts SUCCEED, FAILURE or ERROR to handler. On SUCCEED, init() merges the address and
 * detail rows, fills the four price labels and sizes the three lists from their row counts and the
 * screen density. Fields filled by the worker are read by init() on the UI thread only after the
 * message arrives. Result code 1111 from any child screen is passed back up so the whole chain of
 * screens closes.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.adapter.OrderDetailMoneyAdapter;
import com.britenix.android.lining.adapter.OrderListAdapter;
import com.britenix.android.lining.handler.OrderDetailHandler;
import com.britenix.android.lining.others.KeyValue;
import com.britenix.android.lining.others.MyOrderListView;
import com.britenix.android.lining.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderDetailActivity extends Activity implements View.OnClickListener {

	TextView back;
	MyOrderListView detailLV, list_detail, list_money;
	TextView total1, total3, total4, total6;
	private DisplayMetrics dm;
	private ImageView index, classify, search, shop_car, more;
	private ImageView shopcar_num;
	private SharedPreferences pref;
	/**
	 * Message codes the worker posts to handler; a PROGRESS message only closes the loading
	 * dialog.
	 */
	private static final int SUCCEED = 888;
	private static final int FAILURE = 999;
	private static final int ERROR = 666;
	private static final int PROGRESS = 777;
	
	private String orderid;
	private String time;
	private String status;
	String[] data;
	View deliver;
	View layout1, layout2;
	Map<String, String> parameter;
	Thread t;
	ScrollView scroll;

	/**
	 * Set by the worker thread from the parsed response and read later by init(); each request
	 * overwrites them.
	 */
	KeyValue transport;
	OrderDetailHandler.Item item = null;
	List<KeyValue> addressList = null;
	List<KeyValue> order_detail =null;
	List<KeyValue> detailList = null;
	List<OrderDetailHandler.Item> itemList =null;
	List<KeyValue> totalList = null;
	List<KeyValue> totalListValue = null;
	ProgressDialog dialog = null;
	
	OrderDetailHandler oh;
	OrderDetailMoneyAdapter order_money_adapter1;
	OrderDetailMoneyAdapter order_money_adapter2;
	
	private int listItemHeightForNormal = 55;
	/**
	 * Row and padding heights in scaled pixels; init() multiplies them by dm.scaledDensity to get
	 * real pixel heights.
	 */
	private int listItemHeightForMoney = 18;
	
	private int orderItemHeight = 10;
	private int orderItemHeightForMoney = 20;
	
	/**
	 * Both flags are checked before any message is handled; onDestroy clears them, so a response
	 * that arrives after the screen is gone is ignored.
	 */
	boolean dialogState = true;
	boolean flag = true;
	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views; every branch
	 * closes the loading dialog first.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(flag)
			{
				if(dialogState)
				{
					if(msg.what==PROGRESS)
					{
						if(dialog!=null)
							dialog.cancel();
					}
					else if(msg.what==SUCCEED)
					{
						init();
						if(dialog!=null)
							dialog.cancel();
					}
					else if (msg.what==FAILURE) 
					{
						if(dialog!=null)
							dialog.cancel();
						AlertDialog.Builder adb = new AlertDialog.Builder(OrderDetailActivity.this);
						// A "failure" result means the server answered but no address rows came
						// back, so its own title and text are shown; otherwise a generic timeout
						// message appears.
						if(oh.result!=null&&oh.result.equals("failure")){
							adb.setTitle(oh.title);
							adb.setMessage(oh.des);
						}else{
							adb.setTitle(R.string.errorTitle);
							adb.setMessage(R.string.timeout);
						}
						adb.setPositiveButton("确定", null);
						adb.show();
					}
					else if(msg.what==ERROR)
					{
						if(dialog!=null)
							dialog.cancel();
						AlertDialog.Builder adb = new AlertDialog.Builder(OrderDetailActivity.this);
						adb.setTitle(R.string.errorTitle);
						adb.setMessage(R.string.errorContent);
						// Retry reopens the loading dialog and resends the same parameter map.
						adb.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog();//弹出提示框
								thread();//开始线程
							}
						});
						adb.setNegativeButton(R.string.know, null);
						adb.show();
					}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.orderdetail_more);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);

		total1 = (TextView) findViewById(R.id.total1);
		total3 = (TextView) findViewById(R.id.total3);
		total4 = (TextView) findViewById(R.id.total4);
		total6 = (TextView) findViewById(R.id.total6);
		scroll = (ScrollView) findViewById(R.id.scroll);
		
		detailLV = (MyOrderListView) findViewById(R.id.detailList);
		list_detail = (MyOrderListView) findViewById(R.id.list_detail);
		list_money = (MyOrderListView) findViewById(R.id.list_money);

		layout2 = findViewById(R.id.listing);

		// Missing preferences become empty strings; usersign is the MD5 of name followed by uid.
		SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);

		String name = settings.getString("name", "");
		String uid = settings.getString("uid", "");

		parameter = Tools.getDefaultMap(this);
		parameter.put("api", "getorderdetail");
		parameter.put("method", "getorderdetail");
		parameter.put("username", name);
		parameter.put("userid", uid);
		parameter.put("usersign", Tools.md5(name+uid));
		Bundle extras = getIntent().getExtras();
		time = extras.getString("time");
		status = extras.getString("status");

		// orderid and its sign are added only when the extra exists; sign is the MD5 of orderid,
		// then the "appkey" and "t" entries from the default map.
		if (extras != null) {
			orderid = extras.getString("orderid");
			if(orderid != null){
				parameter.put("orderid", orderid);
				parameter.put("sign", Tools.md5(orderid+parameter.get("appkey")+parameter.get("t")));
			}
		}
		initToolBar();
		shopcar_num = (ImageView) findViewById(R.id.shopcar_num);
		pref = getSharedPreferences("user", MODE_PRIVATE);
		// Kept in a field because onStart and onRestart pass it to drawShopCarNum.
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		listener();
		
		// Without network an error is shown and no request is ever started.
		if(!Tools.isAccessNetwork(this))
			Tools.netError(this);
		else{
			dialog();
			thread();
		}
	}
	
	private void listener()
	{
		// The tapped row's position indexes itemList to find the productcode; request code 0 lets
		// onActivityResult catch 1111 from the product screen.
		detailLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("productcode", itemList.get(position).productcode);
				bundle.putString("productDetailBack", "0");
				Intent in = new Intent();
				in.setClass(OrderDetailActivity.this, ProductDetailActivity.class);
				in.putExtras(bundle);
				
				OrderDetailActivity.this.startActivityForResult(in, 0);
			}
		});
	}
	
	private void dialog()
	{
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.loadTitle)+","+getApplicationContext().getText(R.string.LoadContent));
		dialog.show();
	}
	
	/**
	 * Checks the network again because the retry button calls this directly.
	 */
	private void thread()
	{
		if(!Tools.isAccessNetwork(this)){
			Tools.netError(this);
		}else{
			t = new Thread(new Runnable() 
			{
			
				@Override
				public synchronized void run() 
				{ 
					String url = getResources().getString(R.string.order_list);

					// Blocking network call and parse; running it here keeps the UI thread free.
					oh = (OrderDetailHandler) Tools.requestToParse(OrderDetailActivity.this, url, parameter, new OrderDetailHandler());
					addressList = oh.list_address;
					detailList = oh.list_detail;
					transport = oh.transport;

					itemList = oh.List_item;
					totalList = oh.list_total;
					
					// responseValue 1 means the request itself worked; an empty or null address
					// list still counts as FAILURE.
					if(Tools.responseValue==1)
					{
						if(addressList!=null&&addressList.size()>0)
						{
							handler.sendMessage(handler.obtainMessage(SUCCEED));
						}
						else
						{
							handler.sendMessage(handler.obtainMessage(FAILURE));
						}
					}
					else
						handler.sendMessage(handler.obtainMessage(ERROR));
				}
			});
			t.start();
		}
	}


	private void init() 
	{
		// Rebuilt on every success so a retry does not append rows twice.
		order_detail = new ArrayList();
		totalListValue = new ArrayList();
		
		order_detail.clear();
		totalListValue.clear();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Address rows come first, then detail rows, in one list for list_detail.
		for(int i=0;i<addressList.size();i++)
			order_detail.add(addressList.get(i));
		for(int i=0;i<detailList.size();i++)
			order_detail.add(detailList.get(i));
		
		// totalList must hold at least four entries.
		for(int i=0;i<4;i++)
			totalListValue.add(totalList.get(i));
		
		// Labels are not in index order: total1 gets entry 0, total4 entry 1, total3 entry 2,
		// total6 entry 3.
		total1.setText("￥"+totalListValue.get(0).value);
		total3.setText("￥"+totalListValue.get(2).value);
		total4.setText("￥"+totalListValue.get(1).value);
		total6.setText("￥"+totalListValue.get(3).value);
		
		// Screen width minus 20 scaled pixels of margin.
		list_detail.width = dm.widthPixels-(int)(dm.scaledDensity*20);
		// For 5 rows at density 2 the height is (5*18+20)*2 = 220 px.
		list_detail.height = (int)((order_detail.size()*listItemHeightForMoney+orderItemHeightForMoney)*dm.scaledDensity);
		order_money_adapter2 = new OrderDetailMoneyAdapter(this, order_detail, R.layout.order_detail_money, false);
		list_detail.setAdapter(order_money_adapter2);
		
		list_money.width = dm.widthPixels-(int)(dm.scaledDensity*20);
		list_money.height = (int)((totalListValue.size()*listItemHeightForMoney+orderItemHeightForMoney)*dm.scaledDensity);
		order_money_adapter1 = new OrderDetailMoneyAdapter(this,totalListValue, R.layout.order_detail_money, true);
		list_money.setAdapter(order_money_adapter1);
		
		detailLV.setAdapter(new OrderListAdapter(this, itemList, totalList));
		detailLV.width = dm.widthPixels;
		// Each ordered item gets 60 scaled pixels plus 1; 3 items at density 1.5 give (181)*1.5 =
		// 271 px after truncation.
		detailLV.height = (int)((itemList.size()*60+1)*dm.scaledDensity);
		// Returns to the top once the lists have been resized.
		scroll.smoothScrollTo(0, 0);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// 1111 from a child means close everything: pass it on and finish.
		if (requestCode == 0 && resultCode == 1111) 
		{
			setResult(1111);
			finish();
		}
	}

	// 下面是工具条的代码
	private void initToolBar() {

		index = (ImageView) findViewById(R.id.index);
		classify = (ImageView) findViewById(R.id.classify);
		search = (ImageView) findViewById(R.id.search);
		shop_car = (ImageView) findViewById(R.id.shopcar);
		more = (ImageView) findViewById(R.id.more);
		more.setOnClickListener(this);

		index.setOnClickListener(this);
		classify.setOnClickListener(this);
		search.setOnClickListener(this);
		shop_car.setOnClickListener(this);
		more.setImageResource(R.drawable.home_menu_more_selected);

	}

	@Override
	protected void onStop() {
		// Resets the toolbar to its resting state, with "more" highlighted as the section this
		// screen belongs to.
		index.setImageResource(R.drawable.home_menu_home_normal);
		classify.setImageResource(R.drawable.home_menu_class_normal);
		search.setImageResource(R.drawable.home_menu_search_normal);
		shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
		more.setImageResource(R.drawable.home_menu_more_selected);

		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Each toolbar target highlights its icon, opens its screen, returns 1111 so the caller
		// closes too, and finishes this one.
		if (v.getId() == R.id.index) {

			index.setImageResource(R.drawable.home_menu_home_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// setFlags replaces the earlier value, so only FLAG_ACTIVITY_CLEAR_TOP remains set.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(OrderDetailActivity.this, IndexActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();

		} else if (v.getId() == R.id.classify) {
			classify.setImageResource(R.drawable.home_menu_class_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setClass(OrderDetailActivity.this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.search) {
			search.setImageResource(R.drawable.home_menu_search_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setClass(OrderDetailActivity.this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.shopcar) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setClass(OrderDetailActivity.this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.more) {
			more.setImageResource(R.drawable.home_menu_more_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(OrderDetailActivity.this, MoreActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, 0);
			finish();
		} else if (v.getId() == R.id.back) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws the cart count badge when the screen comes back into view.
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}

	protected void onDestroy() {
		// Makes handler drop any response still in flight.
		dialogState = false;
		flag = false;
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so the analytics session covers only visible time.
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
