/*
 * Lists the signed-in user's saved addresses fetched from the server and lets the user either pick
 * one or open an editor for it. onCreate reads the address type and current address id from the
 * intent and the stored name from preferences. With no name it starts the login screen under
 * request 999; otherwise it shows a progress dialog and calls getOnLineData. That method runs a
 * worker thread that sends a signed request, parses the XML reply into addrList, and posts
 * GETDATA_OK or GETDATA_TIMEOUT to handler, which fills the list on the main thread. Child screens
 * report back through onActivityResult, which reloads or closes.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.adapter.AddressAdapter;
import com.britenix.android.lining.handler.CartOrderSubmitHandler;
import com.britenix.android.lining.others.AddressPojo;
import com.britenix.android.lining.tools.Constant;
import com.britenix.android.lining.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.helpers.DefaultHandler;

public class AddressActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ListView listView;
	private TextView back, add_addr;
	private TextView backText;
	/**
	 * Id of the address to mark in the list, taken from the intent and handed to AddressAdapter;
	 * getStringExtra yields null when the extra is absent.
	 */
	private String addrid;
	/**
	 * 1 selects pick-and-return mode with the cart icon highlighted; any other value, including
	 * the default 0 when the extra is missing, selects edit mode.
	 */
	private int type;
	/**
	 * Written by the worker thread and read on the main thread once GETDATA_OK arrives.
	 */
	private ArrayList<AddressPojo> addrList;
	private Thread thread;
	private TextView addr_tip;
	private LinearLayout buttom;
	private ImageView index,classify,search,shop_car,more;

	String name,uid;
	SharedPreferences settings;
	/**
	 * Message codes for handler: success, failed request, and no network found on retry.
	 */
	public static final int GETDATA_TIMEOUT = 112;
	public static final int GETDATA_OK = 199;
	public static final int ISNOTNET = 113;
	/**
	 * True between onStart and onStop; handler cancels the progress dialog only while it is true.
	 */
	private boolean isShowDialog = true;
	private SharedPreferences pref;
	
	private ProgressDialog dialog;
	private AddressAdapter addressAdapter;
	private DisplayMetrics dm;
	private ImageView shopcar_num;
	/**
	 * A single builder shared by both alert methods, so each call overwrites the title and message
	 * set by the previous one.
	 */
	private AlertDialog.Builder adb;
	/**
	 * Cleared in onDestroy so messages arriving from a worker after destruction raise no alert.
	 */
	boolean flag = true;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.address_more);

		addrid = getIntent().getStringExtra("addrid");
		pref = getSharedPreferences("user", MODE_PRIVATE);
		type = getIntent().getIntExtra("type", 0);//地址类型
		
		adb = new AlertDialog.Builder(AddressActivity.this);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		settings = getSharedPreferences("user", MODE_PRIVATE);
		name = settings.getString("name", "");
		uid = settings.getString("uid", "");
		initPages();
		// An empty stored name means no login; the outcome comes back in onActivityResult under
		// request 999.
		if("".equals(name)){
			Intent intent = new Intent(this,UserLoginActivity.class);
			intent.putExtra("model", "more");
			startActivityForResult(intent, 999);
		}else{
			if(Tools.isAccessNetwork(this)){
				dialog();
				getOnLineData();
			}else{
				// With no network the only button closes the screen, since nothing can be listed.
				new AlertDialog.Builder(this)
				.setTitle("温馨提示!")
				.setMessage("您的网络不可用!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
			}
		}
	}


	private void getOnLineData() {
		thread = new Thread(new Runnable() {
			public void run() {
				// Both userid and username carry the stored name.
				Map<String, String> map = new HashMap<String, String>();

				map.put("api", "getaddresslist");
				map.put("method", "getaddresslist");
				map.put("authtype", "md5");
				map.put("appkey", "YOUR_APP_KEY");
				// The same timestamp goes into both the t field and the sign hash, so the two
				// agree within one request.
				String t = Tools.getNowTime();
				map.put("t", t);
				map.put("sourceid", Constant.SOURCEIDVALUE);
				map.put("userid", pref.getString("name", ""));
				map.put("username", pref.getString("name", ""));
				map.put("weblogid", pref.getString("weblogid", ""));
				// usersign is the MD5 of name followed by uid; for name "a" and uid "1" it hashes
				// the string "a1".
				map.put("usersign", Tools.md5(pref.getString("name", "")+pref.getString("uid", "")));
				map.put("sign", Tools.md5(pref.getString("name", "")+"YOUR_APP_KEY"+t));
				map.put("ver", "2.0");

				DefaultHandler xmlhandler = new CartOrderSubmitHandler();
				// This call runs on the worker thread and fills xmlhandler, so addrList is read
				// from it only after the reply has been parsed.
				Tools.requestToParse(AddressActivity.this, getString(R.string.sendaddress), map, xmlhandler);

				addrList = ((CartOrderSubmitHandler) xmlhandler).getAddrList();

				// Tools.responseValue is a static field; 1 counts as success and every other value
				// is reported as a timeout.
				if (Tools.responseValue == 1) {
					// handler is built while the activity is being created on the main thread, so
					// handleMessage runs there and may touch views.
					handler.sendMessage(handler.obtainMessage(GETDATA_OK));
				} else {
					handler.sendMessage(handler.obtainMessage(GETDATA_TIMEOUT));
				}
			}

		});
		thread.start();
	}


	private void initPages() {
		// back and backText both point at the R.id.wovancl view, so the label set below is the
		// text of the back control.
		back = (TextView) findViewById(R.id.wovancl);
		add_addr = (TextView) findViewById(R.id.add_addr);
		backText = (TextView) findViewById(R.id.wovancl);
		buttom = (LinearLayout) findViewById(R.id.buttom);
		shopcar_num=(ImageView)findViewById(R.id.shopcar_num);
		addr_tip = (TextView) findViewById(R.id.addr_tip);

		back.setOnClickListener(this);
		add_addr.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.addrlist);
		listView.setOnItemClickListener(this);
		// Both branches call initToolBar and show the bottom bar; only the label differs.
		if(type == 1){
			backText.setText("结算中心");
			initToolBar();
			buttom.setVisibility(View.VISIBLE);
		}else{
			backText.setText("更多");
			initToolBar();
			buttom.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if(type == 1){


				// Rebuilds the adapter with the tapped address as the marked one just before the
				// screen closes.
				addressAdapter = new AddressAdapter(this, addrList, addrList.get(position).getUid(), type);
				listView.setAdapter(addressAdapter);

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("addbean", addrList.get(position));
				intent.putExtras(bundle);
				// Returns the tapped AddressPojo under "addbean" with result 501; the result is
				// set before finish so the caller receives it.
				setResult(501, intent);
				this.finish();


		}else{
			// Edit mode copies each field of the tapped address into extras for
			// Add_AddressActivity, with "type" as the int 1 and "types" as this screen's type in
			// text, for example "0".
			Intent intent = new Intent();
			intent.setClass(this, Add_AddressActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("types", type+"");
			intent.putExtra("consigneeValue", addrList.get(position).getFullname());
			intent.putExtra("teleValue", addrList.get(position).getMobile());
			intent.putExtra("provinceValue", addrList.get(position).getProvince());
			intent.putExtra("cityValue", addrList.get(position).getCity());
			intent.putExtra("areaValue", addrList.get(position).getArea());
			intent.putExtra("postcodeValue", addrList.get(position).getPost());
			intent.putExtra("addrValue", addrList.get(position).getAddressdetail());
			intent.putExtra("addressid", addrList.get(position).getUid());
			intent.putExtra("phoneValue", addrList.get(position).getPhone());

			// Under request 500 the editor's reply is handled in onActivityResult, which reloads
			// the list when the returned intent carries "refresh" set to true.
			startActivityForResult(intent, 500);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.wovancl) {
			finish();
		}else if (v.getId()==R.id.add_addr) {
			// Opens the editor empty, with only "types" and no "type" extra, under the same
			// request 500 as editing.
			Intent intent = new Intent();
			intent.putExtra("types", type+"");
			intent.setClass(this, Add_AddressActivity.class);
			startActivityForResult(intent,500);
		}else if (v.getId()==R.id.index) {
			more.setImageResource(R.drawable.home_menu_more_normal);
			index.setImageResource(R.drawable.home_menu_home_selected);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(this, IndexActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);	            
			finish();

		}else if (v.getId()==R.id.classify) {
			more.setImageResource(R.drawable.home_menu_more_normal);
			classify.setImageResource(R.drawable.home_menu_class_selected);
			Intent intent = new Intent();
			intent.setClass(this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);  	            
			finish();
		}else if (v.getId()==R.id.search) {
			more.setImageResource(R.drawable.home_menu_more_normal);
			search.setImageResource(R.drawable.home_menu_search_selected);
			Intent intent = new Intent();
			intent.setClass(this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);	            
			finish();
		}else if (v.getId()==R.id.shopcar) {
			more.setImageResource(R.drawable.home_menu_more_normal);
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			Intent intent = new Intent();
			intent.setClass(this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		}else if(v.getId()==R.id.more){
			more.setImageResource(R.drawable.home_menu_more_selected);
			index.setImageResource(R.drawable.home_menu_home_normal); 
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(this, MoreActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);       
			finish();
		}
	}

	
	private void initToolBar(){
		index=(ImageView)findViewById(R.id.index);
		classify=(ImageView)findViewById(R.id.classify);
		search=(ImageView)findViewById(R.id.search);
		shop_car=(ImageView)findViewById(R.id.shopcar);
		more=(ImageView)findViewById(R.id.more);

		index.setOnClickListener(this);
		classify.setOnClickListener(this);
		search.setOnClickListener(this);
		shop_car.setOnClickListener(this);		
		more.setOnClickListener(this);
		// Highlights the cart icon in pick mode and the more icon otherwise.
		if(type ==1){
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
		}else{
			more.setImageResource(R.drawable.home_menu_more_selected);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Outside pick mode the toolbar is reset on stop so that only the more icon stays
		// highlighted, undoing any icon a toolbar click lit before leaving.
		if(type !=1){//底栏变色
			index.setImageResource(R.drawable.home_menu_home_normal);
			shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
			classify.setImageResource(R.drawable.home_menu_class_normal);
			search.setImageResource(R.drawable.home_menu_search_normal);
			more.setImageResource(R.drawable.home_menu_more_selected);
		}
		// Keeps handler from cancelling the progress dialog while the screen is stopped.
		isShowDialog=false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clears a progress dialog still showing from before the child screen opened.
		if(dialog!=null){//防止未捕获异常
			dialog.cancel();
		}
		// If the result carries data, the list reloads only when "refresh" is true. Without data,
		// only the login request 999 matters: a login (99999, or 1111) rereads the stored user, and
		// any other code closes the screen.
		if(data!=null){
			if(data.getBooleanExtra("refresh", false)){
				if(Tools.isAccessNetwork(this)){
					dialog();
					getOnLineData();
				}else{
					alertDialog(getString(R.string.errorTitle),getString(R.string.nonetwork));
				}
			}
		}else{
			if(requestCode == 999){
				if(resultCode == 1111 || resultCode == 99999){
					// Rereads preferences because the login screen may have stored a new name and
					// uid; a still empty name reopens login.
					settings = getSharedPreferences("user", MODE_PRIVATE);
					name = settings.getString("name", "");
					uid = settings.getString("uid", "");
					if("".equals(name)){
						Intent intent = new Intent(this,UserLoginActivity.class);
						intent.putExtra("model", "more");
						startActivityForResult(intent, 999);
					}else{
						if(Tools.isAccessNetwork(this)){
							dialog();
							getOnLineData();
						}else{
							alertDialog(getString(R.string.errorTitle),getString(R.string.nonetwork));
						}
					}
				}else{
					finish();
				}
			}
		}
	}

	final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(isShowDialog){
				if(dialog!=null){
					dialog.cancel();
				}
			}
			// 获得数据成功
			if (msg.what == GETDATA_OK) {
				dialog.dismiss();
				addressAdapter = new AddressAdapter(AddressActivity.this, addrList, addrid, type);
				listView.setAdapter(addressAdapter);
				// The tip stays visible when the list is null or empty.
				if(addrList != null && addrList.size() > 0){
					addr_tip.setVisibility(View.GONE);
				}else{
					addr_tip.setVisibility(View.VISIBLE);
				}

			} else if(msg.what == GETDATA_TIMEOUT){
				// Skipped once flag has been cleared in onDestroy, since the screen is gone.
				if(flag){
					alertDialog(getString(R.string.errorTitle),getString(R.string.timeout));
				}
			}else if(msg.what==ISNOTNET){
				if(flag){
					alertDialog2(getString(R.string.errorTitle),getString(R.string.nonetwork));
				}
			}
		}
	};

	private void dialog(){
		// Each call replaces the field, so later cancel and dismiss calls act on the newest
		// dialog.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.loadTitle)+","+getString(R.string.LoadContent));
		dialog.show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Turns dialog cancelling back on after onStop turned it off.
		isShowDialog=true;
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}

	/**
	 * Retry refetches when the network is reachable; otherwise it posts ISNOTNET, which handler
	 * shows through alertDialog2. The other button only closes the alert.
	 */
	private void  alertDialog(String title,String des){
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(Tools.isAccessNetwork(AddressActivity.this)){
					dialog();
					getOnLineData();
				}else{
					handler.sendMessage(handler.obtainMessage(ISNOTNET));
				}
			}
		});
		adb.setNeutralButton(getString(R.string.know), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		adb.show();
	}

	/**
	 * Shows the same shared builder with a single dismiss-only button.
	 */
	private void  alertDialog2(String title,String des){
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		adb.show();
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
		// Cleared before the activity is torn down so that later worker messages are ignored.
		flag = false;
		adb = null;
		super.onDestroy();
	}
}
