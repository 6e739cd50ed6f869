/*
 * Shows the user's orders as a paged list split into three status tabs, loading each page on a
 * worker thread and appending it to one shared adapter. onCreate builds the request parameter map
 * with the user id and two MD5 signatures, then either asks a visitor without a name to log in or
 * loads page 1. thread() requests a page, stores the page count and current page, and posts a
 * result tagged with errorState to the handler, which runs init() to append rows and advance
 * pageNum. Scrolling to the end of the list requests pageNum while isRefresh is true, and
 * switching tabs resets all paging state before loading page 1 again.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.adapter.AddressAdapter;
import com.britenix.android.lining.adapter.OrderAdapter;
import com.britenix.android.lining.handler.OrderHandler;
import com.britenix.android.lining.others.AddressPojo;
import com.britenix.android.lining.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订单列表
 */
public class OrderListActivity extends Activity implements OnClickListener {

	private SharedPreferences pref;
	private DisplayMetrics dm;
	private ImageView index;
	private ImageView classify;
	private ImageView search;
	private ImageView shop_car;
	private ImageView more;
	/**
	 * Request parameters shared by every page request; the worker thread adds "pageindex" to it
	 * before each call, and tab switches overwrite "type".
	 */
	Map<String, String> parameter;
	/**
	 * Selected tab, 1 to 3, used only by onStart to redraw the segment backgrounds after the
	 * activity returns to the screen.
	 */
	private int orderSelected = 1;
	SharedPreferences settings;
	TextView order1;
	TextView order2;
	TextView order3;
	OrderHandler oh;
	/**
	 * Rows of the most recent successful page; ordList accumulates all pages shown so far and
	 * backs the adapter.
	 */
	List<OrderHandler.Order> ordList_;
	OrderHandler.Order order;
	List<OrderHandler.Order> ordList = new ArrayList<OrderHandler.Order>();
	// 物流信息
	TextView content;
	
	TextView back;
	TextView orderNull;
	// 发送错误的信息use
	private static final int ERROR1 = 6661;
	private static final int ERROR2 = 6662;
	private static final int ERROR3 = 6663;

	// 手动alert使用
	private AlertDialog.Builder adb;
	private ArrayList<AddressPojo> addrList;
	private AddressAdapter addressAdapter;
	// 购物车数目
	private ImageView shopcar_num;

	private Thread thread;
	public static final int GETDATA_OK = 111;
	public static final int GETDATA_TIMEOUT = 112;
	public static final int ISNOTNET = 113;
	protected static final int NONET = 0;

	private static final int PROGRESS = 777;

	private static final int SUCCEED = 888;

	private static final int FAILURE = 999;

	/**
	 * Value sent as the "type" parameter: "1" for the first tab, "2" for the second, "0" for the
	 * third, or the intent's "type" extra when one is given.
	 */
	String state = "1";
	
	/**
	 * Next page to request; starts at 1 and init() raises it by one after each non-empty page is
	 * appended.
	 */
	int pageNum = 1;
	
	int sorttype1 = 0, sorttype2 = 1, sorttype3 = 0;
	
	View layout;
	/**
	 * totalPages and currentPage are parsed from the response; a currentPage of 0 means no page
	 * has been reported yet, so onScroll will not load more.
	 */
	public int totalPages = 0;
	public int currentPage = 0;
	public int totalCount = 0;
	/**
	 * Cleared when a load-more request starts and set again on success or error, so repeated
	 * scroll callbacks at the list end start only one request.
	 */
	boolean isRefresh = true;
	boolean isFirstRun =  true;
	private ProgressDialog dialog = null;
	/**
	 * Tab (1 to 3) whose results are currently wanted; each worker result carries the value it was
	 * sent under, and the handler compares it with the current value.
	 */
	int errorState = 1;
	/**
	 * Both flags are cleared in onDestroy so that results arriving after the activity is gone
	 * change no views and open no dialogs.
	 */
	boolean dialogState = true;
	boolean flag = true;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			// Every message is dropped once the activity is destroyed, since it would touch views
			// and dialogs of a finished activity.
			if(flag && dialogState){
				if (msg.what == PROGRESS) {
					if (null != dialog) {
						dialog.cancel();
					}
				}else if (msg.what == SUCCEED && msg.arg1 == errorState) {
					// listener() registers the same listeners again, which replaces the earlier
					// ones on the list and buttons before init() appends the page.
					listener();
					init();
					if (null != dialog) {
						dialog.cancel();
					}
				}else if (msg.what == FAILURE && msg.arg1 == errorState) {
					// FAILURE means the request succeeded but held no order list, so the
					// placeholder text is shown and any rows already in the adapter are removed.
					orderNull.setVisibility(View.VISIBLE);
					if (null != dialog) {
						dialog.cancel();
					}
					if(oa != null){
						oa.clear();
						oa.notifyDataSetChanged();
					}
				}else if (msg.what == ERROR1) {
					if (null != dialog) {
						dialog.cancel();
					}
					// isRefresh is restored before the tab check so that a later scroll to the end
					// can retry, even when the failed request belonged to a tab the user has left.
					isRefresh = true;
					// errorState is read again here, so a request sent for tab 1 shows its retry
					// dialog only if tab 1 is still selected; retry requests the same pageNum
					// again.
					if(errorState == 1){
						AlertDialog.Builder adb = new AlertDialog.Builder(OrderListActivity.this);
						adb.setTitle(R.string.errorTitle);
						adb.setMessage(R.string.errorContent);
						adb.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog();
								thread(pageNum);
							}
						});
						adb.setNegativeButton(R.string.know, null);
						adb.show();	
					}
				}else if (msg.what == ERROR2) {
					if (null != dialog) {
						dialog.cancel();
					}
					isRefresh = true;
					if(errorState == 2){
						AlertDialog.Builder adb = new AlertDialog.Builder(OrderListActivity.this);
						adb.setTitle(R.string.errorTitle);
						adb.setMessage(R.string.errorContent);
						adb.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog();
								thread(pageNum);
							}
						});
						adb.setNegativeButton(R.string.know, null);
						adb.show();	
					}
				}else if (msg.what == ERROR3) {
					if (null != dialog) {
						dialog.cancel();
					}
					isRefresh = true;
					if(errorState == 3){
						AlertDialog.Builder adb = new AlertDialog.Builder(OrderListActivity.this);
						adb.setTitle(R.string.errorTitle);
						adb.setMessage(R.string.errorContent);
						adb.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog();
								thread(pageNum);
							}
						});
						adb.setNegativeButton(R.string.know, null);
						adb.show();	
					}
				} else if (msg.what == NONET) {
					// Without a network the only choice closes the activity.
					AlertDialog.Builder adb = new AlertDialog.Builder(OrderListActivity.this);
					adb.setTitle(R.string.errorTitle);
					adb.setMessage(R.string.nonetwork);
					adb.setPositiveButton("确定",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					adb.show();
				}
			}

		}
	};
	/**
	 * 加载底部视图
	 */
	View loadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.order_more);
		
		settings = getSharedPreferences("user", MODE_PRIVATE);
		String name = settings.getString("name", "");
		content = (TextView) findViewById(R.id.content);
		adb = new AlertDialog.Builder(OrderListActivity.this);
		// A single footer view is inflated once and added to or removed from the list as paging
		// requires.
		loadView = getLayoutInflater().inflate(R.layout.loading_more, null);
		String type = getIntent().getStringExtra("type");
		// An intent with a "type" extra opens a fixed order type: the title changes and the tab
		// bar is hidden, so state is never changed by the tabs.
		if(type != null){
			state = type;
			content.setText("查询物流状态");
			layout = findViewById(R.id.layout2);
			layout.setVisibility(View.GONE);
		}
		orderList = (ListView) findViewById(R.id.orderList);
		back = (TextView) findViewById(R.id.back);
		order1 = (TextView) findViewById(R.id.order1);
		order2 = (TextView) findViewById(R.id.order2);
		order3 = (TextView) findViewById(R.id.order3);
		orderNull = (TextView) findViewById(R.id.orderNull);
		String uid = settings.getString("uid", "");
		String udid = settings.getString("udid", "");
		parameter = Tools.getDefaultMap(this);
		parameter.put("api","getorderlist");//执行的操作名称
		parameter.put("method", "getorderlist");//执行的操作名称
		parameter.put("type",state);
		// A device-only visitor (no uid but a udid) is identified by udid and sends no username;
		// both signatures are then built from empty name and uid.
		if("".equals(uid) && !"".equals(udid)){
			parameter.put("userid",udid);
		}else{
			parameter.put("userid",uid);
			parameter.put("username",name);
			if(Tools.isAccessNetwork(this)){
				if(orderList != null){
					ordList.clear();//重置内容
				}
				
			}
		}
		// usersign hashes name followed by uid; sign hashes uid, then the "appkey" and "t" values
		// that Tools.getDefaultMap put in the map.
		parameter.put("usersign",Tools.md5(name+uid));//用户签名，按照成员规则，使用md5加密
		parameter.put("sign",Tools.md5(uid+parameter.get("appkey")+parameter.get("t")));//请求签名，按照成员规则，使用md5加密
		initToolBar();
		shopcar_num = (ImageView) findViewById(R.id.shopcar_num);
		pref = getSharedPreferences("user", MODE_PRIVATE);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		/* 侦听所有事件 */
		listener();
		//无网络
		if(!Tools.isAccessNetwork(this)){		
			handler.sendEmptyMessage(NONET);
		}else if("".equals(name)){//未登陆
			// A visitor without a name is asked to log in; "去登录" starts the login screen with
			// request code 999, handled in onActivityResult, while "不登录" loads the list with the
			// current parameters.
			new AlertDialog.Builder(OrderListActivity.this)
			.setTitle("提示")
			.setMessage("您是游客，是否要登录？")
	        .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	setResult(RESULT_OK);//确定按钮事件
	            	Intent intent = new Intent(OrderListActivity.this, UserLoginActivity.class);  
	            	intent.putExtra("model", "more");	       
					startActivityForResult(intent, 999);
	            }
	        })
	        .setNegativeButton("不登录", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	if(!Tools.isAccessNetwork(OrderListActivity.this)){
						Tools.netError(OrderListActivity.this);
					}else{
						initOrder1Data();
					}
	            }
	        }).show();
		}else{//已登陆初始化数据
			initOrder1Data();
		}
		
		
	}


	/**
	 * 初始化数据
	 */
	private void initOrder1Data() {
		// Resets paging to page 1 of the current state; errorState 1 makes results match the first
		// tab's tag whatever state holds.
		currentPage = 0;
		errorState = 1;
		parameter.put("type",state);
		pageNum = 1;
		isFirstRun = true;
		ordList = new ArrayList<OrderHandler.Order>();
		ordList_ = null;
		dialog();
		orderNull.setVisibility(View.GONE);
		thread(pageNum);
	}
	
		/**
	 * 加载的对话框
	 */
	private void dialog() {
		// Any progress dialog still open is cancelled first, so at most one is on screen.
		if (null != dialog) {
			dialog.cancel();
			dialog = null;
		}
		dialog = new ProgressDialog(OrderListActivity.this);
		dialog.setMessage(getString(R.string.loadTitle)+","+ getApplicationContext().getText(R.string.LoadContent));
		dialog.show();
	}
	
	//子线程
	Thread t;
	/**
	 * The lock only covers creating and starting the worker; the request itself runs outside it,
	 * so two workers can overlap if this is called twice quickly.
	 */
	private synchronized void thread(final int page) {
		if(!Tools.isAccessNetwork(OrderListActivity.this)){
			Tools.netError(OrderListActivity.this);
		}else{
			t = new Thread(new Runnable() {
				public void run() {
					String url = getResources().getString(R.string.order_list);
					// pageindex is written into the shared map on the worker thread just before
					// the request, so the page sent is the one passed in, not a later pageNum.
					parameter.put("pageindex",page+"");
					oh = (OrderHandler) Tools.requestToParse(OrderListActivity.this, url,parameter, new OrderHandler());
					// A failed request keeps the last page's list, so that reaching the end of
					// the list asks for the next page again.
					if(Tools.responseValue == 1){
						ordList_ = oh.orderList;
					}
					//总页数
					if(oh.pageCount != null){
						// The page counts arrive as strings; a value that is not a plain integer
						// throws NumberFormatException on this worker thread.
						totalPages = Integer.parseInt(oh.pageCount);
					}
					//当前页码
					if(oh.curPage != null){
						currentPage = Integer.parseInt(oh.curPage);
					}
					//正常返回
					// Success and failure carry the tab they came for (errorState), and the
					// handler drops a result for a tab the user has left.
					if(Tools.responseValue == 1) {
						if (ordList_!=null){							
							handler.sendMessage(handler.obtainMessage(SUCCEED, errorState, 0));
						}else{
							handler.sendMessage(handler.obtainMessage(FAILURE, errorState, 0));
						}
					}else{
						// A failed request posts the error code of the tab it was sent for (ERROR1
						// for tab 1, and so on); any other errorState posts nothing.
						switch (errorState) {
						case 1:
							handler.sendMessage(handler.obtainMessage(ERROR1));
							break;
						case 2:
							handler.sendMessage(handler.obtainMessage(ERROR2));
							break;
						case 3:
							handler.sendMessage(handler.obtainMessage(ERROR3));
							break;
						default:
							break;
						}
					}
				}
			});
			t.start();
		}
	}

	/**
	 * 物流状态数据
	 */
	ListView orderList;
	OrderAdapter oa;
	/**
	 * Runs on the main thread after SUCCEED. totalPages 0 shows the empty text; otherwise the page
	 * is appended and, for page 1, a new adapter is attached with the footer only when more pages
	 * exist. Example: totalPages 3, page 1 with 10 rows gives 10 rows, a footer and pageNum 2.
	 */
	public void init() {
		if(totalPages == 0){
			orderNull.setVisibility(View.VISIBLE);
			findViewById(R.id.loadtext).setVisibility(View.GONE);
		}else{
			if(ordList_.size() != 0){
				for (int i = 0; i < ordList_.size(); i++) {
					ordList.add(ordList_.get(i));
				}
				if (pageNum == 1) {
					oa = new OrderAdapter(this,ordList);
					if(totalPages > 1){
						orderList.addFooterView(loadView);
					}					
					orderList.setAdapter(oa);
				}else {
					// Returning here leaves pageNum unchanged, so the same page is requested on
					// the next load.
					if(oa == null){
						return;
					}
					oa.notifyDataSetChanged();
					findViewById(R.id.loadtext).setVisibility(View.GONE);
					isRefresh = true;
				}
				pageNum ++;
			}else{
				// An empty page hides the loading text and does not advance pageNum.
				findViewById(R.id.loadtext).setVisibility(View.GONE);
			}
			
		}
		
	}

	/**
	 * 侦听所有
	 */
	private void listener() {
		orderList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 底部加载视图不对应订单
				if(position >= ordList.size()){
					return;
				}
				// Opening a row needs the network; the detail screen gets the order's time, status
				// and id, and its result comes back with request code 0.
				if(!Tools.isAccessNetwork(OrderListActivity.this)){
					Tools.netError(OrderListActivity.this);
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("time", ordList.get(position).time);
					bundle.putString("status", ordList.get(position).status);
					bundle.putString("orderid", ordList.get(position).orderId);
					Intent mIntent = new Intent(OrderListActivity.this,OrderDetailActivity.class);
					mIntent.putExtras(bundle);
					startActivityForResult(mIntent, 0);
				}
				
			
			}

		});
		
		orderList.setOnScrollListener(new OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Nothing is loaded until a page with rows has arrived.
				if (null == ordList_ || ordList_.size() == 0 || totalItemCount == 0) {
					return;
				}
				
				// The first scroll callback after a reset is skipped, so setting a new adapter
				// does not at once request page 2 before the user scrolls. An empty list (a
				// layout before the page is shown) is not a list scrolled to its end.
				if (isFirstRun) {
					isFirstRun  = !isFirstRun ;
				} else {
					// More pages exist while the reported page is below the total. Example:
					// totalPages 3 and currentPage 1 at the list end requests pageNum 2; once
					// currentPage reaches 3 the next scroll removes the footer instead.
					if(currentPage != 0 && currentPage < totalPages){
						           
			            if ((firstVisibleItem + visibleItemCount == totalItemCount) && isRefresh) {	//滑到底部后自动加载，判断是否有数据
				             //加载更多功能的代码
			            	isRefresh = false;
			            	thread(pageNum);				            
			             }
					}else{
						orderList.removeFooterView(loadView);
					}
					
				}// 加载

			}
		});
		
		back.setOnClickListener(this);
		
		order1.setOnClickListener(this);
		order2.setOnClickListener(this);
		order3.setOnClickListener(this);
	}
	/**
	 * onActivityResult处理
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 covers the detail screen and the screens opened from the bottom menu;
		// request code 999 is the login screen.
		if (requestCode == 0) {
			// 1111 from the detail screen is passed back up and this screen closes too; the bottom
			// menu sets the same code when it leaves.
			if (resultCode == 1111) {
				setResult(1111);
				finish();
			}
		} else if (requestCode == 999) {
			// After login returns 99999 (or 1111), a still empty name reopens login; otherwise the user
			// fields and both signatures are rebuilt before reloading the current page.
			if (resultCode == 1111 || resultCode == 99999) {
				settings = getSharedPreferences("user", MODE_PRIVATE);
				String name = settings.getString("name", "");
				String uid = settings.getString("uid", "");
				if ("".equals(name)) {
					Intent intent = new Intent(OrderListActivity.this,UserLoginActivity.class);
					intent.putExtra("model", "more");
					startActivityForResult(intent, 999);
				} else if (Tools.isAccessNetwork(OrderListActivity.this)) {
					parameter.put("userid",uid);
					parameter.put("username",name);
					parameter.put("api","getorderlist");//执行的操作名称
					parameter.put("method", "getorderlist");//执行的操作名称
					parameter.put("type",state);
					parameter.put("usersign",Tools.md5(name+uid));//用户签名，按照成员规则，使用md5加密
					parameter.put("sign",Tools.md5(uid+parameter.get("appkey")+parameter.get("t")));//请求签名，按照成员规则，使用md5加密
					dialog();
					thread(pageNum);
				} else {
					alertDialog(getString(R.string.errorTitle),getString(R.string.nonetwork));
				}
			} else {
				// Any other login result, such as cancelling, closes this screen as well.
				finish();
			}
		}
	}

	/**
	 * 提示对话框
	 * 
	 * @param title
	 *            标题
	 * @param des
	 *            详细信息
	 */
	private void alertDialog(String title, String des) {
		// The shared builder from onCreate is reused, so each call replaces its title, message and
		// buttons.
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton(getString(R.string.retry),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// With a network, retry only shows the progress dialog; without one it
						// posts ISNOTNET to the handler.
						if (Tools.isAccessNetwork(OrderListActivity.this)) {
							dialog();	
						} else {
							handler.sendMessage(handler
									.obtainMessage(ISNOTNET));
						}
					}
				});
		adb.setNeutralButton(getString(R.string.know),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		adb.show();
	}

	/**
	 * 为了初始化菜单
	 */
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
		// The "more" entry is shown as selected because this screen is reached from it.
		more.setImageResource(R.drawable.home_menu_more_selected);
	}
	
	protected void onStop() {
		// The menu icons are reset on stop so that a menu entry touched before leaving does not
		// stay highlighted when the user comes back.
		index.setImageResource(R.drawable.home_menu_home_normal);
		classify.setImageResource(R.drawable.home_menu_class_normal);
		search.setImageResource(R.drawable.home_menu_search_normal);
		shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
		more.setImageResource(R.drawable.home_menu_more_selected);
		super.onStop();
	}

	/**
	 * 点击下面的菜单
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.index) {
			index.setImageResource(R.drawable.home_menu_home_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			// Each bottom menu entry shows its icon as selected, opens its screen and finishes
			// this one; all but "more" also set result 1111 for the screen below.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
	        intent.setClass(this, IndexActivity.class);
	        startActivityForResult(intent,0);
	        setResult(1111);
	        finish();
		} else if (v.getId() == R.id.classify) {
			classify.setImageResource(R.drawable.home_menu_class_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent1 = new Intent();
			intent1.setClass(this, CategoriesActivity.class);
			startActivityForResult(intent1, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.search) {
			search.setImageResource(R.drawable.home_menu_search_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent2 = new Intent();
			intent2.setClass(this, ClothesSearchActivity.class);
			startActivityForResult(intent2, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.shopcar) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent3 = new Intent();
			intent3.setClass(this, ShopCarActivity.class);
			startActivityForResult(intent3, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.more) {
			more.setImageResource(R.drawable.home_menu_more_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent4 = new Intent();
			intent4.setClass(this, MoreActivity.class);
			intent4.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent4, 0);
			finish();
		} else if (v.getId() == R.id.back){
			finish();
		} else if (v.getId() ==R.id.order1){
			if(!Tools.isAccessNetwork(OrderListActivity.this)){
				Tools.netError(OrderListActivity.this);
			}else{
				orderSelected = 1;
				order1.setTextColor(Color.WHITE);
				order2.setTextColor(Color.BLACK);
				order3.setTextColor(Color.BLACK);
				order1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.categories3_segment_selected_1_bg));
				order2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.categories3_segment_normal_2_bg));
				order3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.categories3_segment_normal_3_bg));
				// Touching the tab that is already selected only recolors it; a different tab
				// reloads from page 1.
				if(!state.equals("1")){	
					// The footer is still attached while pages remain (onScroll removes it once
					// the last page is reached), so it is removed before the list is reset.
					if(totalPages == 0 || currentPage < totalPages){
						orderList.removeFooterView(loadView);
					}
					currentPage = 0;
					errorState = 1;
					state = "1";
					parameter.put("type",state);
					pageNum = 1;
					isFirstRun = true;
					isRefresh = true;
					// The old adapter is emptied at once so stale rows vanish while the new first
					// page loads; init() then builds a new adapter over the fresh ordList.
					if(oa != null){
						oa.clear();
					}
					ordList = new ArrayList<OrderHandler.Order>();
					ordList_ = null;
					dialog();
					orderNull.setVisibility(View.GONE);
					thread(pageNum);
				}
			}		
		}else if (v.getId() ==R.id.order2){
			if(!Tools.isAccessNetwork(OrderListActivity.this)){
				Tools.netError(OrderListActivity.this);
			}else{
				orderSelected = 2;
				order2.setTextColor(Color.WHITE);
				order1.setTextColor(Color.BLACK);
				order3.setTextColor(Color.BLACK);
				order1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.categories3_segment_normal_1_bg));
				order2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.categories3_segment_selected_2_bg));
				order3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.categories3_segment_normal_3_bg));
				if(!state.equals("2")){	
					if(totalPages == 0 || currentPage < totalPages){
						orderList.removeFooterView(loadView);
					}
					currentPage = 0;
					errorState = 2;
					state = "2";
					parameter.put("type",state);
					pageNum = 1;
					isFirstRun = true;
					isRefresh = true;
					if(oa != null){
						oa.clear();
					}
					ordList = new ArrayList<OrderHandler.Order>();
					ordList_ = null;
					orderNull.setVisibility(View.GONE);
					dialog();
					thread(pageNum);
				}
			}		
		}else if (v.getId() ==R.id.order3){
			if(!Tools.isAccessNetwork(OrderListActivity.this)){
				Tools.netError(OrderListActivity.this);
			}else{
				orderSelected =3;
				order3.setTextColor(Color.WHITE);
				order1.setTextColor(Color.BLACK);
				order2.setTextColor(Color.BLACK);
				order1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.categories3_segment_normal_1_bg));
				order2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.categories3_segment_normal_2_bg));
				order3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.categories3_segment_selected_3_bg));
				// The third tab sends type "0", not "3", while errorState and orderSelected use 3.
				if(!state.equals("0")){
					if(totalPages == 0 || currentPage < totalPages){
						orderList.removeFooterView(loadView);
					}	
					currentPage = 0;
					errorState = 3;
					state = "0";
					isFirstRun = true;
					parameter.put("type",state);
					pageNum = 1;
					isRefresh = true;
					if(oa != null){
						oa.clear();
					}
					ordList = new ArrayList<OrderHandler.Order>();
					ordList_ = null;
					dialog();
					orderNull.setVisibility(View.GONE);
					thread(pageNum);	
				}
			}		
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onRestart() {
		super.onRestart();
		// The cart badge is redrawn whenever the activity comes back, since the cart may have
		// changed on another screen.
		Tools.drawShopCarNum(OrderListActivity.this, dm, shopcar_num);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Tools.drawShopCarNum(OrderListActivity.this, dm, shopcar_num);
		// Restores the segment backgrounds for the selected tab; any other value falls back to the
		// first tab's look.
		switch (orderSelected) {
		case 1:
			order1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.categories3_segment_selected_1_bg));
			order2.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.categories3_segment_normal_2_bg));
			order3.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.categories3_segment_normal_3_bg));
			break;
		case 2:
			order1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.categories3_segment_normal_1_bg));
			order2.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.categories3_segment_selected_2_bg));
			order3.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.categories3_segment_normal_3_bg));
			break;
		case 3:
			order1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.categories3_segment_normal_1_bg));
			order2.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.categories3_segment_normal_2_bg));
			order3.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.categories3_segment_selected_3_bg));
			break;
		default:
			order1.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.categories3_segment_selected_1_bg));
			order2.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.categories3_segment_normal_2_bg));
			order3.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.categories3_segment_normal_3_bg));
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Late worker results check these flags in the handler and are ignored from here on.
		dialogState =false;
		flag = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pause is reported to MobclickAgent, paired with onResume below.
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
