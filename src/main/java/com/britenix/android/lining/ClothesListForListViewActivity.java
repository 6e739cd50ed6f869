/*
 * Shows a product list in a ListView in one of three modes, chosen by the intent's "type" extra:
 * "index" and "group" display a list passed in the intent, while "categorie" downloads pages of a
 * category's products from the network. downloadData starts a thread that builds a signed request,
 * parses the reply into a ProductListHandler and posts a message to handler. On the main thread,
 * handler either calls initPageData, which appends the page to allList and advances pageNum, or
 * shows an error dialog. Scrolling to the bottom asks for the next page, and the sort segments
 * reset the paging and reload. Toolbar buttons open other screens and finish with result 1111,
 * which onActivityResult passes back up so each screen in the chain closes.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.adapter.ClothesAdapter;
import com.britenix.android.lining.adapter.ProductAdapter;
import com.britenix.android.lining.handler.IndexItemBean;
import com.britenix.android.lining.handler.IndexItemPojo;
import com.britenix.android.lining.handler.ProductListHandler;
import com.britenix.android.lining.handler.ProductListHandler.Product;
import com.britenix.android.lining.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 衣物展示界面ListView样式
 * 
 * 首页、分类和套装跳转过来的列表展示界面
 * 
 */
public class ClothesListForListViewActivity extends Activity implements
		OnClickListener {
	
	// ListView对象
	private ListView clothesList = null;
	
	/**
	 * Shows where the user came from, and finishes this screen when tapped.
	 */
	private TextView back = null;
	
	/**
	 * Title text, set from the "title" or "label" extra depending on the mode.
	 */
	private TextView label = null;
	
	/**
	 * Holds the three sort segments; it is hidden in index and group modes, where nothing is
	 * downloaded.
	 */
	private LinearLayout optionLayout = null;
	
	private LinearLayout cateSeg1 = null;
	
	/**
	 * Tapping it switches to the grid view of the same passed-in list.
	 */
	private ImageView suitView;
	
	// 判断下载线程是否执行成功
	private static final int DOWNLOAD_SUCCESS = 100;
	
	/**
	 * Sent when the request completed but the reply held no product list.
	 */
	private static final int DOWNLOAD_FAILURE = 101;
	
	// 进度框对象
	private ProgressDialog progressDialog = null;
	/**
	 * Sent when Tools.responseValue is not 1; its dialog offers a retry.
	 */
	private static final int ERROR = 103;

	// 提示框
	AlertDialog.Builder adb = null;
	
	// 获取分辨率对象
	private DisplayMetrics dm = null;
	
	// 商品列表适配器
	private ProductAdapter productAdapter = null;
	// 下载数据的XML处理器
	private ProductListHandler xmlhandler = null;
	// 当前页下载的商品列表
	private List<Product> productList = null;
	// 全部的商品列表集合
	private List<Product> allList = null;
	// 数据数组转换成listitem对象
	private ClothesAdapter clothesAdapter = null;
	
	//首页传过来的数据
	private String title = null;
	/**
	 * One of "index", "group" or "categorie". It picks the layout, the highlighted toolbar icon,
	 * where item clicks go, and whether data comes from the intent or the network.
	 */
	private String type = null;
	/**
	 * Set only in categorie mode; it is sent as a parameter and is also part of the signature.
	 */
	private String cateid;
	/**
	 * Next page index to request, starting at 1. It only grows after a non-empty page has been
	 * appended.
	 */
	private int pageNum = 1;
	/**
	 * Sent as sorttype: 1 for the first segment and 2 for the third, while the second segment
	 * alternates between 3 and 4.
	 */
	private int sortNum = 1;
	/**
	 * Total page count from the latest reply. It stays 0 until the first reply, so onScroll does
	 * nothing before then.
	 */
	private int pageCount;
	/**
	 * Set to 1 in group mode, so the grid view is opened with type "group"; otherwise it stays -1.
	 */
	private int status = -1;
	private String sdPath;
	private SharedPreferences userPref;
	private ArrayList<IndexItemPojo> list;
	private ArrayList<IndexItemBean> listFrom;
	/**
	 * Not used here except to pass it on to the grid view.
	 */
	private String style;
	
	// 底部toolbar变量
	private ImageView index;
	private ImageView classify;
	private ImageView search;
	private ImageView shop_car;
	private ImageView more;
	/**
	 * Cart badge, redrawn by Tools.drawShopCarNum whenever the screen becomes visible.
	 */
	private ImageView shopcar_num;

	//首页toolbar变量	
	private ImageView suitList;
	
	private TextView cate_segment1;
	private TextView cate_segment2;
	private TextView cate_segment3;
	
	//判断是否刷新商品列表
	private boolean isRefresh = true;

	/**
	 * Cleared in onDestroy, so a message arriving from a download thread after the screen is gone
	 * touches no views and shows no dialog.
	 */
	boolean flag = true;
	
	// 消息处理器
	private Handler handler = new Handler() {
		// Runs on the main thread, because the Handler is built during field setup on that thread.
		// The download thread only stores its results in fields and posts a message code.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(flag){
				// 下载衣物信息数据完成后，则隐藏进度条
				if (msg.what == DOWNLOAD_SUCCESS) {
					// Appends the page before the progress box closes, so the list is already
					// updated when it disappears.
					initPageData();
					if (progressDialog != null) {
						progressDialog.cancel();
					}
				} else if (msg.what == DOWNLOAD_FAILURE) {
					// 否则就提示错误信息
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					// The failed page may be asked for again by scrolling.
					isRefresh = true;
					// A "failure" result from the server supplies its own title and message; any
					// other missing list falls back to the timeout text.
					adb = new AlertDialog.Builder(ClothesListForListViewActivity.this);
					if (xmlhandler.result != null
							&& xmlhandler.result.equals("failure")) {
						adb.setTitle(xmlhandler.title);
						adb.setMessage(xmlhandler.des);
					} else {
						adb.setTitle(R.string.errorTitle);
						adb.setMessage(R.string.timeout);
					}
					adb.setPositiveButton("确定", null);
					adb.show();
				} else if (msg.what == ERROR) {
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					isRefresh = true;
					// 否则就提示错误信息
					adb = new AlertDialog.Builder(ClothesListForListViewActivity.this);
					adb.setTitle(R.string.errorTitle);
					adb.setMessage(R.string.errorContent);
					// Retry shows the progress box and calls downloadData again with unchanged
					// pageNum and sortNum, so the same page is asked for.
					adb.setPositiveButton(R.string.retry,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									if (progressDialog == null) {
										progressDialog = new ProgressDialog(
												ClothesListForListViewActivity.this);
									}
									progressDialog.setMessage(getString(R.string.loadTitle)+","+getString(R.string.LoadContent));
									progressDialog.show();
									// 再重新从网络上下载数据
									downloadData();
								}
	
							});
					adb.setNegativeButton(R.string.know,
							new DialogInterface.OnClickListener() {
	
								public void onClick(DialogInterface dialog,
										int which) {
	
								}
	
							});
					adb.show();
				}
			}
		}
	};
	/*
	 * 初始化界面的方法
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	    // The extras must carry "type", because both the layout choice and initToolBar read it.
	    Bundle bundle = this.getIntent().getExtras();
	    this.type = bundle.getString("type");
	    if("index".equals(type) || type.equals("group")){
		    setContentView(R.layout.clotheslist_for_listview_index);
	    }else{
	    	setContentView(R.layout.clotheslist_for_listview_categorie);
	    }
	    
	    
		// Display metrics used by Tools.drawShopCarNum to draw the cart badge.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.userPref = getSharedPreferences("user", Context.MODE_PRIVATE);
		// Looks up the views of the layout just set, so setContentView must come first. The text
		// and visibility changes below depend on these lookups.
		initPages();
		
		// Index mode downloads nothing: productAdapter shows the passed list directly, and the
		// sort options are hidden.
		if(type.equals("index")){
			//首页跳转过来的活动
			this.style = bundle.getString("style");
			this.listFrom = (ArrayList<IndexItemBean>) bundle
			.getSerializable("list");
			this.title = bundle.getString("title");
		    cateSeg1.setVisibility(View.VISIBLE);
		    label.setText(title);
		    optionLayout.setVisibility(View.GONE);
		    back.setText("首页");
		    productAdapter = new ProductAdapter(this,listFrom,clothesList,false,0);
	        clothesList.setAdapter(productAdapter);
		}else if(type.equals("categorie"))
		{
			// Categorie mode takes the back and title texts from the extras and downloads the
			// first page at once.
			String backValue = bundle.getString("back");
			String labelValue = bundle.getString("label");
			back.setText(backValue);
			label.setText(labelValue);
			cateid = bundle.getString("cateid");
			downloadData();
		}else if(!type.equals("")){
			if(type.equals("group")){
				this.style = bundle.getString("style");
				this.listFrom = (ArrayList<IndexItemBean>) bundle
				.getSerializable("list");
				this.title = bundle.getString("title");
			    cateSeg1.setVisibility(View.VISIBLE);
			    optionLayout.setVisibility(View.GONE);
			    back.setText("首页");
			    status = 1;
			    // Group mode differs from index mode in the last ProductAdapter argument (1
			    // instead of 0), and it does not set the title text.
			    productAdapter = new ProductAdapter(this,listFrom,clothesList,false,1);
		        clothesList.setAdapter(productAdapter);
			} 
		}
		
	}
	
	protected void onPause() {
		super.onPause();
		// Reports the pause and resume of this screen to MobclickAgent.
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	protected void onRestart(){
		super.onRestart();
		// Refreshes the cart badge on return from another screen, for example after items were
		// added to the cart.
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}
	
	/**
	 *	初始化页面方法
	 */
	private void initPages() {
		// Runs before the other lookups, and reads type to pick the highlighted icon.
		initToolBar();
		back = (TextView)findViewById(R.id.back);
		suitView = (ImageView)findViewById(R.id.suit_top_view);
		suitView.setOnClickListener(this);
		cateSeg1 = (LinearLayout)findViewById(R.id.cate_seg1);
		clothesList = (ListView) findViewById(R.id.cloList);
		label = (TextView)findViewById(R.id.top_label);
		optionLayout = (LinearLayout)findViewById(R.id.layout2);
		
		//设置切换页的选项的开始颜色
		cate_segment1 = (TextView)findViewById(R.id.cate_segment1);
		// The starting segment colours match the initial sortNum of 1.
		cate_segment1.setTextColor(Color.WHITE);
		cate_segment2 = (TextView)findViewById(R.id.cate_segment2);
		cate_segment2.setTextColor(Color.BLACK);
		cate_segment3 = (TextView)findViewById(R.id.cate_segment3);
		cate_segment3.setTextColor(Color.BLACK);
		cate_segment1.setBackgroundResource(R.drawable.categories3_segment_selected_1_bg);
		cate_segment2.setBackgroundResource(R.drawable.categories3_segment_normal_2_bg);
		cate_segment3.setBackgroundResource(R.drawable.categories3_segment_normal_3_bg);
		back.setOnClickListener(this);
		cate_segment1.setOnClickListener(this);
		cate_segment2.setOnClickListener(this);
		cate_segment3.setOnClickListener(this);
		// The position indexes listFrom in index and group modes and allList in categorie mode.
		// Every target is started with request code 0, so a 1111 result closes this screen as
		// well.
		clothesList.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick (AdapterView<?> arg0, View arg1, int position, long arg3) {
				Bundle bundle = new Bundle();
				if(type.equals("index")){
					{
						bundle.putString("productcode", listFrom.get(position).productcode);
						bundle.putString("imgurl", listFrom.get(position).image);
						bundle.putString("productDetailBack", "1");
						Intent intent = new Intent();
						intent.setClass(ClothesListForListViewActivity.this,
								ProductDetailActivity.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					}
				}else if(type.equals("categorie")){
					bundle.putString("productcode", allList.get(position).productCode);
					bundle.putString("imgurl", allList.get(position).imgUrl);
					bundle.putString("productDetailBack", "1");
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(ClothesListForListViewActivity.this, ProductDetailActivity.class);
					startActivityForResult(intent, 0);
				}else{
					if(type.equals("group")){
						// A group entry opens the suit screen by its groupid instead of a product
						// detail.
						bundle.putString("groupid", listFrom.get(position).groupid);
						bundle.putString("productDetailBack", "1");
						Intent intent = new Intent();
						intent.setClass(ClothesListForListViewActivity.this,
								Suit_Activity.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					}
				}
			}
		});
		clothesList.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// pageNum is the next page to fetch, so once the last page is in, pageNum - 1
				// equals pageCount. With pageCount 3, pages 1 to 3 push pageNum to 4 and 4 - 1 ==
				// 3 stops further loads. An empty list (a layout before the page is shown) is not
				// a list scrolled to its end.
				if (productList == null || pageCount == 0
						|| pageNum - 1 == pageCount || totalItemCount == 0) {
					return;
				}
				// onScroll fires repeatedly while the list bottom stays visible. isRefresh goes
				// false here and is set back when a later page arrives or the request fails, so
				// each page is requested once at a time.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& isRefresh) {
					isRefresh = false;
					downloadData();
				}
			}
		});
		
	}

	/**
	 * Finds the bottom toolbar views and highlights home for index and group modes, or classify
	 * otherwise.
	 */
	private void initToolBar(){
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
		if("index".equals(type) || "group".equals(type)){
			index.setImageResource(R.drawable.home_menu_home_selected);
		}else{
			classify.setImageResource(R.drawable.home_menu_class_selected);
		}
	}
	
	/**
	 * 访问网络，下载数据
	 */

	private void downloadData() {
		// Without network access only Tools.netError runs; no thread starts and no message is
		// posted.
		if (!Tools.isAccessNetwork(this)) {
			Tools.netError(this);
		} else {
			// A single progress box is reused for every request, including retries.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setMessage(getString(R.string.loadTitle)+","+getString(R.string.LoadContent));
			progressDialog.show();
			// 启动线程来加载返回的XML数据
			new Thread(new Runnable() {

				public void run() {
					//获取webservice地址
					String url = getString(R.string.searchurl);
					Map<String,String> map = new HashMap<String,String>();
					//获取当前时间
					String t = Tools.getNowTime();
					//获取http必须传递的数据
					Tools.setHttpData(map);
					map.put("method", "getproductlistbycategory");
					map.put("t", t);
					map.put("cateid", cateid);
					map.put("sorttype", String.valueOf(sortNum));
					map.put("pageindex", String.valueOf(pageNum));
					// Falls back to an empty weblogid when the "user" preferences hold none.
					map.put("weblogid", userPref.getString("weblogid", ""));
					//对分类id和当前时间生成数字签名
					map.put("sign", Tools.md5(cateid + "YOUR_SIGN_KEY" + t));
					// 创建一个下载商品列表数据的XML处理器
					xmlhandler = new ProductListHandler();
					Tools.requestToParse(ClothesListForListViewActivity.this,url, map, xmlhandler);
					// responseValue 1 marks a completed request, and one without a product list
					// (a failure result) produces the DOWNLOAD_FAILURE dialog. Any other value
					// produces the ERROR dialog with a retry.
					if (Tools.responseValue == 1) {
						if (xmlhandler.productList != null) {
							productList = xmlhandler.productList;
							// Both fields are stored before the message is posted, so initPageData
							// sees them. pageCount must be numeric text for parseInt to succeed.
							pageCount = Integer.parseInt(xmlhandler.pageCount);
							handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
						} else {
							handler.sendEmptyMessage(DOWNLOAD_FAILURE);
						}
					} else {
						handler.sendEmptyMessage(ERROR);
					}
				}
			}).start();
		}
	}
	
	/**
	 * 将商品数据放到界面上
	 */
	private void initPageData() {
		// Appends the latest page to allList. Since the adapter holds allList itself, the list is
		// cleared on a sort change and never replaced.
		if (productList != null) {
			if (allList == null) {
				allList = new ArrayList<Product>();
			}
			if (productList.size() > 0) {
				for (int i = 0; i < productList.size(); i++) {
					allList.add(productList.get(i));
				}
				//首次进入该模块的话
				if (pageNum == 1) {
					// Page 1, whether first load or after a sort change reset pageNum, builds a
					// new adapter. Later pages only notify it. Example: pageCount 3 gives an
					// adapter at page 1, then two notifies, with pageNum ending at 4.
					clothesAdapter = new ClothesAdapter(this,allList,clothesList);
					clothesList.setAdapter(clothesAdapter);
				} else {
					if (clothesAdapter == null) {
						return;
					}
					clothesAdapter.notifyDataSetChanged();
					// Reopens scroll loading for the next page. For page 1 isRefresh already holds
					// its initial true.
					isRefresh = true;
				}
				pageNum++;
			} else {
				// An empty page leaves pageNum unchanged and tells the user no matching products
				// were found.
				adb = new AlertDialog.Builder(ClothesListForListViewActivity.this);
				adb.setTitle("抱歉！");
				adb.setMessage("没有找到符合您要求的商品");
				adb.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
							}

						});
				adb.show();
			}
		}
	}

	/**
	 * Dispatches on the tapped view's id. Each toolbar target is started with request code 0, and
	 * this screen then finishes.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.index) {
			index.setImageResource(R.drawable.home_menu_home_selected);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(ClothesListForListViewActivity.this,
					IndexActivity.class);
			startActivityForResult(intent, 0);
			// Result 1111 tells the screen that started this one to finish too, through its own
			// onActivityResult.
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.classify) {
			classify.setImageResource(R.drawable.home_menu_class_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(ClothesListForListViewActivity.this,
					CategoriesActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.search) {
			search.setImageResource(R.drawable.home_menu_search_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(ClothesListForListViewActivity.this,
					ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.shopcar) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(ClothesListForListViewActivity.this,
					ShopCarActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.more) {
			more.setImageResource(R.drawable.home_menu_more_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(ClothesListForListViewActivity.this,
					MoreActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.back) {
			// Back finishes without result 1111, so only this screen closes.
			finish();
		} else if (v.getId() == R.id.suit_top_view){
			// Switches to the grid layout with the same style, title and list, then finishes so
			// only one of the two views stays open.
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			Bundle mBundle = new Bundle();
			if(status == 1 ){
				mBundle.putString("type", "group");
			}else{
				mBundle.putString("type", "");
			}
			mBundle.putString("style",style);
			mBundle.putString("title", title);
			mBundle.putSerializable("list", listFrom);
			intent.putExtras(mBundle);
			intent.setClass(ClothesListForListViewActivity.this,ClothesListForGridViewActivity.class);
			startActivityForResult(intent, 0);
			finish();
		}else if(v.getId() == R.id.cate_segment1){
			// Reloads only when the first segment is not already the active sort.
			if(sortNum != 1)
			{
				sortNum = 1;
				cate_segment1.setBackgroundResource(R.drawable.categories3_segment_selected_1_bg);
				cate_segment1.setTextColor(Color.WHITE);
				cate_segment2.setBackgroundResource(R.drawable.categories3_segment_normal_2_bg);
				cate_segment2.setTextColor(Color.BLACK);
				cate_segment3.setBackgroundResource(R.drawable.categories3_segment_normal_3_bg);
				cate_segment3.setTextColor(Color.BLACK);
				pageNum = 1;
				if (allList == null) {
					allList = new ArrayList<Product>();
				}
				allList.clear();
				downloadData();
			}
		}else if(v.getId() == R.id.cate_segment2){
			cate_segment1.setBackgroundResource(R.drawable.categories3_segment_normal_1_bg);
			cate_segment1.setTextColor(Color.BLACK);
			cate_segment2.setBackgroundResource(R.drawable.categories3_segment_selected_2_bg);
			cate_segment2.setTextColor(Color.WHITE);
			cate_segment3.setBackgroundResource(R.drawable.categories3_segment_normal_3_bg);
			cate_segment3.setTextColor(Color.BLACK);
			// The price segment always reloads and toggles its order. From sortNum 1 or 2 a tap
			// gives 3 (low to high), the next gives 4 (high to low), and the one after gives 3
			// again.
			if(sortNum == 3){
				cate_segment2.setText("价格从高到低");
				sortNum = 4;
			}else{
				cate_segment2.setText("价格从低到高");
				sortNum = 3;
			}
			// Restarting at page 1 with an emptied allList makes the next successful reply build a
			// fresh adapter.
			pageNum = 1;
			if (allList == null) {
				allList = new ArrayList<Product>();
			}
			allList.clear();
			downloadData();
		}else if(v.getId() == R.id.cate_segment3){
			// Reloads only when the third segment is not already the active sort.
			if(sortNum != 2)
			{
				sortNum = 2;
				cate_segment1.setBackgroundResource(R.drawable.categories3_segment_normal_1_bg);
				cate_segment1.setTextColor(Color.BLACK);
				cate_segment2.setBackgroundResource(R.drawable.categories3_segment_normal_2_bg);
				cate_segment2.setTextColor(Color.BLACK);
				cate_segment3.setBackgroundResource(R.drawable.categories3_segment_selected_3_bg);
				cate_segment3.setTextColor(Color.WHITE);
				pageNum = 1;
				if (allList == null) {
					allList = new ArrayList<Product>();
				}
				allList.clear();
				downloadData();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes result 1111 from a child screen up the chain, closing this screen as well.
		if (requestCode == 0) {
			if (resultCode == 1111) {
				setResult(1111);
				finish();
			}
		}

	}

	@Override
	protected void onDestroy() {

		// Cleared first, so any handler message delivered from here on is ignored.
		flag = false;
		
		this.adb=null;
		
		if(progressDialog!=null){
			// Dismisses an open progress box so it does not outlive the activity's window.
			progressDialog.dismiss();
		}
		
		super.onDestroy();
	}	
}
