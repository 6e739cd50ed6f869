/*
 * Lets the user narrow a product search by category and by one of four price bands, then returns
 * the choice to the screen that opened it. onCreate restores the keyword, category lists, title
 * stack and price labels from the intent, then wires the listeners. Price taps fill a single
 * shared Price object, and the category row opens SearchByHotCateActivity, whose 56789 result
 * updates the chosen category. Confirming packs cate, price, keyword and titles into a result
 * intent with code 123456789 and finishes. Result code 1111 is passed up so that a whole chain of
 * these screens closes together.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.handler.ProductListHandler;
import com.britenix.android.lining.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClothesChooseActivity extends Activity implements OnClickListener{
	/**
	 * Message codes the handler switches on; FAILURE, PROGRESS and SUCCEED1 each close the
	 * progress dialog, SUCCEED1 also runs init and FAILURE also shows an alert.
	 */
	private static final int FAILURE = 999;
	private static final int PROGRESS = 777;
	private static final int SUCCEED1=8881;
	private static final int SUCCEED2=8882;
	TextView back;
	TextView content;
    TextView text_ok;
    int state = 1;
    /**
     * 品类
     */
    TextView categories;
    private RelativeLayout categories_linear;
    /**
     * 价格
     */
    TextView price1;
	TextView price2;
	TextView price3;
	TextView price4;
    /**
     * Read only on FAILURE, where its result, title and des fields choose the alert text.
     */
    ProductListHandler ch ;
    Thread t;
    public ArrayList<ProductListHandler.Cate>cateList;
    public ArrayList<ProductListHandler.AllCate> allCateList;
    ArrayList<String> catename;
    ListView chooseList;
    ListView choosePrices;
    ArrayList<ProductListHandler.Price> prices;
    /**
     * One entry per level of category lists; init appends the current level and both category
     * listeners hand the whole list to the picker.
     */
    ArrayList<List<ProductListHandler.Cate>> cateAll;
    /**
     * Stack of screen titles: the last entry is shown as this screen's heading and the one before
     * it on the back button.
     */
    ArrayList<String> title;
    ArrayList<String> priceContent;
    String keyword = "";
    ProductListHandler.Cate cate;
    Map<String, String> parameter;
    ProductListHandler.Price price;
    /**
	 * 进度对话框
	 */
	private ProgressDialog dialog = null;
	/**
	 * 是否允许弹出对话框
	 */
	boolean flag = true;
	AlertDialog.Builder adb = null;
	/**
	 * 父分类 id
	 */
	String parentId;
	String cateId;
	  private ImageView index; //首页
	  private ImageView classify; //分类
	  private ImageView search; //搜索
	  private ImageView shop_car; //购物车
	  private ImageView more; //更多
	  private ImageView shopcar_num;//购物车数量
	private DisplayMetrics dm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.chooselist);
		back = (TextView)findViewById(R.id.back);
		content = (TextView)findViewById(R.id.content);
		text_ok = (TextView)findViewById(R.id.text_ok);
		categories = (TextView)findViewById(R.id.categories_data);
		categories_linear = (RelativeLayout)findViewById(R.id.categories_linear);
		price1 = (TextView)findViewById(R.id.price1);
		price2 = (TextView)findViewById(R.id.price2);
		price3 = (TextView)findViewById(R.id.price3);
		price4 = (TextView)findViewById(R.id.price4);
		// The shared default request map is extended for the search-keys call; the sign is the MD5
		// of the map's appkey value joined directly to its t value.
		parameter = Tools.getDefaultMap(this);
		parameter.put("method", "getsearchkeys");
		parameter.put("weblogid", "YOUR_WEBLOG_ID");
		parameter.put("sign", Tools.md5(parameter.get("appkey")+parameter.get("t")));
       // 获取传递进来的值
      Bundle extras = getIntent().getExtras();
      if(extras!=null){
      	keyword = extras.getString("keyword");
      	cateAll = (ArrayList)extras.getSerializable("cateAll");
      	if(cateAll==null){//首次进入
      		cateAll = new ArrayList<List<ProductListHandler.Cate>>();
      	}
      	// On first entry the stack is seeded with the layout's own back and heading texts, so it
      	// holds two entries and the lines below show them unchanged.
      	title = (ArrayList)extras.getSerializable("title");
      	if(title==null){//首次进入
      		title = new ArrayList<String>();
			  title.add(back.getText().toString());
			  title.add(content.getText().toString());
      	}
      	allCateList = (ArrayList)extras.getSerializable("allcatelist");
      	if(extras.getString("cateName")!=null){
      		categories.setText(extras.getString("cateName"));//设置品类
      		cateId = extras.getString("cateId");
      	}
      	// The four price labels are read from indexes 0 to 3, so a passed price list must hold at
      	// least four entries.
      	if(extras.getSerializable("prices")!=null){//设置价格
      		prices = (ArrayList)extras.getSerializable("prices");
      		price1.setText(prices.get(0).name);
			  price2.setText(prices.get(1).name);
			  price3.setText(prices.get(2).name);
			  price4.setText(prices.get(3).name);
      	}
      	// With a two-entry stack such as [A, B], back shows A (index 0) and the heading shows B
      	// (index 1).
      	back.setText(title.get(title.size()-2));
			 	content.setText(title.get(title.size()-1));
      }
      shopcar_num = (ImageView) findViewById(R.id.shopcar_num);
      dm = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(dm);
		 listener();
		 initToolBar();
	}
	/**
	 * Fills both lists from cateList and prices, which must already be set, and records cateList
	 * as a new level in cateAll.
	 */
	public void init(){
		catename = new ArrayList<String>();
		for(int i=0;i<cateList.size();i++){
			ProductListHandler.Cate cate = cateList.get(i);
			catename.add(cate.name);
		}
		chooseList.setAdapter(new ArrayAdapter<String>(this,R.layout.hotwordsitems,catename));
		priceContent = new ArrayList<String>();
		for(int i=0;i<prices.size();i++){
			ProductListHandler.Price price = prices.get(i);
			// Each band is shown as its bounds joined by a tilde, for example minPrice 100 and
			// maxPrice 300 give "100~300".
			priceContent.add(price.minPrice+"~"+price.maxPrice);
		}
		choosePrices.setAdapter(new ArrayAdapter<String>(this,R.layout.hotwordsitems,priceContent));
		cateAll.add(cateList);
	}
	/**
	 * The state argument is not read; the result carries whatever cate and price hold at the
	 * moment of the call.
	 */
	private void forward(int state) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("cate", cate);
		bundle.putSerializable("price", price);
		bundle.putString("keyword", keyword);
		bundle.putSerializable("allcatelist", allCateList);
		bundle.putSerializable("title", title);
		Intent mIntent = new Intent(ClothesChooseActivity.this, ClothesListBySearchActivity.class);
		mIntent.putExtras(bundle);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The caller receives the selection through onActivityResult with result code 123456789,
		// and this screen then closes.
		this.setResult(123456789,mIntent);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1111 means a screen opened from here has asked the whole chain to close, so the same
		// code is returned upward before finishing.
		if (requestCode == 0 && resultCode == 1111) {//子页面要求关闭，直接销毁页面
			setResult(1111);
			finish();
		}else if(resultCode==56789){
			// 获取传递进来的值
		      Bundle extras = data.getExtras();
      		  if(extras!=null){
		      	if(extras.getString("cateName")!=null){
			      		categories.setText(extras.getString("cateName"));//品类
			      		cateId = extras.getString("cateId");
			      	}
		      	// Overwritten whenever extras exist; if the key is absent, Bundle returns null and
		      	// the list becomes null.
		      	allCateList = (ArrayList)extras.getSerializable("allcatelist");
      		  }
			
		}
	}
	private void listener() {
		// A single Price instance is shared by the four band listeners, so each tap overwrites
		// both bounds and the last tap wins.
		price = new ProductListHandler.Price();
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			ClothesChooseActivity.this.finish();
			}
		});
		price1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				setDataTextColor();
				// Opaque red marks the active band after setDataTextColor has turned all four
				// black.
				price1.setTextColor(0xffff0000);
				price.maxPrice = "100";
				price.minPrice = "0";
			}
		});
		price2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				setDataTextColor();
			price2.setTextColor(0xffff0000);
			price.maxPrice = "300";
			price.minPrice = "100";
			}
		});
		price3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				setDataTextColor();
			price3.setTextColor(0xffff0000);
			price.maxPrice = "500";
			price.minPrice = "300";
			}
		});
		price4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				setDataTextColor();
			price4.setTextColor(0xffff0000);
			// The top band sets only the 500 floor and leaves the maximum as an empty string.
			price.maxPrice = "";
			price.minPrice = "500";
			}
		});
		text_ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// cate is rebuilt from the label and cateId only when a category was picked;
				// otherwise it keeps its earlier value, which starts as null.
				if(cateId!=null){//用户选择了品类
					cate = new ProductListHandler.Cate();
					cate.cateId = cateId;
					cate.name = categories.getText().toString();
				}
				forward(1);
			}
		});
		// Request code 0 routes the picker's 1111 and 56789 results into onActivityResult.
		categories_linear.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				//跳转 SearchByHotCateActivity
				Bundle bundle = new Bundle();
				bundle.putSerializable("cate", cate);
				bundle.putSerializable("price", price);
				bundle.putString("keyword", keyword);
				// This path also sends prices. The category list goes under "allCateList", the name
				// the picker reads.
				bundle.putSerializable("cateAll", cateAll);
				bundle.putSerializable("prices", prices);
				bundle.putSerializable("allCateList", allCateList);
				bundle.putSerializable("title", title);
				Intent mIntent = new Intent(ClothesChooseActivity.this,SearchByHotCateActivity.class);
				mIntent.putExtras(bundle);
				startActivityForResult(mIntent, 0);
			
			}
		});
		
		// Opens the same picker with request code 0, but the prices list is not included in this
		// bundle.
		categories.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				//跳转 SearchByHotCateActivity
				Bundle bundle = new Bundle();
				bundle.putSerializable("cate", cate);
				bundle.putSerializable("price", price);
				bundle.putString("keyword", keyword);
				bundle.putSerializable("cateAll", cateAll);
				bundle.putSerializable("allCateList", allCateList);
				bundle.putSerializable("title", title);
				Intent mIntent = new Intent(ClothesChooseActivity.this,SearchByHotCateActivity.class);
				mIntent.putExtras(bundle);
				startActivityForResult(mIntent, 0);
			}
		});
	}
	/**
	 * Resets all four bands to opaque black, so only one band at a time is shown in red.
	 */
	public void setDataTextColor() {
		price1.setTextColor(0xff000000);
		price2.setTextColor(0xff000000);
		price3.setTextColor(0xff000000);
		price4.setTextColor(0xff000000);
	}
	// ********************************************************************************
		// 初始化 底部导航按钮
		// ********************************************************************************
		private void initToolBar() {
			index = (ImageView) findViewById(R.id.index); // 首页
			classify = (ImageView) findViewById(R.id.classify); // 分类
			search = (ImageView) findViewById(R.id.search); // 搜索
			search.setImageResource(R.drawable.home_menu_search_selected);
			shop_car = (ImageView) findViewById(R.id.shopcar); // 购物车
			more = (ImageView) findViewById(R.id.more); // 更多
			shopcar_num = (ImageView) findViewById(R.id.shopcar_num);//购物车数量
			index.setOnClickListener(this);
			classify.setOnClickListener(this);
			search.setOnClickListener(this);
			shop_car.setOnClickListener(this);
			more.setOnClickListener(this);
		}

		@Override
		protected void onStop() {
			super.onStop();
		}

		@Override
		public void onClick(View v) {
			// 首页
			if (v.getId() == R.id.index) {
				index.setImageResource(R.drawable.home_menu_home_selected);
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(this, IndexActivity.class);
				startActivityForResult(intent, 0);
				setResult(1111);
				finish();
			}
			// 分类
			else if (v.getId() == R.id.classify) {
				classify.setImageResource(R.drawable.home_menu_class_selected);
				Intent intent = new Intent();
				intent.setClass(this, CategoriesActivity.class);
				startActivityForResult(intent, 0);
				setResult(1111);
				finish();
			}
			// 搜索
			else if (v.getId() == R.id.search) {
				search.setImageResource(R.drawable.home_menu_search_selected);
				Intent intent = new Intent();
				intent.setClass(this, ClothesSearchActivity.class);
				startActivityForResult(intent, 0);
				setResult(1111);
				finish();
			}
			// 购物车
			else if (v.getId() == R.id.shopcar) {
				shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
				Intent intent = new Intent();
				intent.setClass(this, ShopCarActivity.class);
				startActivityForResult(intent, 0);
				setResult(1111);
				finish();
			}
			// 更多
			else if (v.getId() == R.id.more) {
				more.setImageResource(R.drawable.home_menu_more_selected);
				Intent intent = new Intent();
				intent.setClass(this, MoreActivity.class);
				startActivityForResult(intent, 0);
				setResult(1111);
				finish();
			}
		}
		@Override
		public void onConfigurationChanged(Configuration config) {
			super.onConfigurationChanged(config);
		}
		@Override
		protected void onRestart() {
			super.onRestart();
			// Hands the cart badge view and the screen metrics to Tools.drawShopCarNum, both when
			// the screen returns from the background and on every start.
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
			// MobclickAgent onPause and onResume are called in matching lifecycle methods so that
			// every resume has a matching pause.
			MobclickAgent.onPause(this);
		}

		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
		}

		@Override
		protected void onDestroy() {
			// Clearing flag stops a late FAILURE message from building an alert on a destroyed
			// activity, and the open progress dialog is dismissed before the window goes.
			flag = false;
			adb = null;
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = null;
			super.onDestroy();
		}
	/**
	 * Runs on the main thread, so it can cancel the dialog, run init and show alerts for messages
	 * sent from the worker.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==PROGRESS){
				if (dialog != null) {
                    dialog.cancel();
                }
			}
			else if(msg.what==SUCCEED1){
				if (dialog != null) {
                    dialog.cancel();
                }
				init();
			}  
			else if (msg.what == FAILURE) { // 加载失败，弹出对话框
                if (dialog != null) {
                    dialog.cancel();
                }
                if (flag) {
                    adb = new AlertDialog.Builder(ClothesChooseActivity.this);
                    // A server reply marked "failure" supplies its own title and description; any
                    // other failure falls back to the generic error title and timeout text.
                    if(ch.result!=null&&ch.result.equals("failure")){
                    	adb.setTitle(ch.title);
    					adb.setMessage(ch.des);
                    }else{
                    	adb.setTitle(R.string.errorTitle);
                    	adb.setMessage(R.string.timeout);
                    }
					
                    adb.setPositiveButton("确定", null);
                    adb.show();
                    
                }
        }
		
	}	
	};
	
}
