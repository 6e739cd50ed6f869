/*
 * Shows one outfit bundle: it downloads the bundle from the server, fills the image carousel, the
 * product list, the prices and the offer list, and then lets the user add the whole bundle to the
 * cart, save it as a favourite or share it. onCreate binds the views and calls downloadData.
 * downloadData runs two requests on a worker thread and posts the outcome to handler, which fills
 * the page on the UI thread. Only after a successful download does handler call initListener, so
 * every listener that reads suitBean, imageList or suitGoods runs after those fields are set. The
 * favourite and cart actions use the same pattern: a worker thread does the request and handler
 * reports the result.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.britenix.android.lining.adapter.ImageAdapter;
import com.britenix.android.lining.adapter.SuitProductAdapter;
import com.britenix.android.lining.handler.ClothesDetailHandler;
import com.britenix.android.lining.handler.FavoriteHandler;
import com.britenix.android.lining.handler.SuitCompagesBean;
import com.britenix.android.lining.handler.SuitCompagesHandler;
import com.britenix.android.lining.others.CoverFlow;
import com.britenix.android.lining.others.MyListView;
import com.britenix.android.lining.others.ShopCarDbHelper;
import com.britenix.android.lining.tools.SuitListView;
import com.britenix.android.lining.tools.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 套装页面
 */
public class Suit_Activity extends Activity implements OnClickListener {
	// 主页
	private ImageView index;
	// 分类
	private ImageView classify;
	// 搜索页面
	private ImageView search;
	// 购物车
	private ImageView shop_car;
	// 更多页面
	private ImageView more;
	// 返回
	private TextView back;
	// 购物车数量
	private ImageView shopcar_num;
	// 轮播位置指示点
	private ImageView cloPoint;
	// 套装图片轮播
	private CoverFlow suitGallery;
	// 套装产品列表
	private SuitListView suitProduct;
	// 选择件数
	private EditText productSum;
	/**
	 * Shown or hidden together with the discount label in setDataSuccess, depending on whether the
	 * server sent any offer lines.
	 */
	private LinearLayout discountIsShow;
	// 加入购物车
	private TextView rightButton;
	/**
	 * Bottom cart button; it shares the cart path in onClick with rightButton.
	 */
	private TextView shopButton;
	/**
	 * Favourite button; it opens the login screen first when no user name is stored.
	 */
	private TextView favorite;
	// 分享
	private TextView productShare;
	// 原价
	private TextView single_price;
	// 折后价
	private TextView suitPrice;
	// 组合商品名
	private TextView suit_productName;
	// 库存量
	private TextView suit_numberexist;
	// 优惠信息
	private MyListView productoffer;
	// 商品详细按钮布局
	private RelativeLayout productDetailListener;
	// 优惠信息
	private TextView discount;
	/**
	 * Tapping this image opens the bundle's text description, the same as tapping
	 * productDetailListener.
	 */
	private ImageView productDetailTextView;
	/**
	 * Outer scroller; setDataSuccess calls smoothScrollBy(0, 0) on it after the list adapter is
	 * attached.
	 */
	private ScrollView scrollView;
	// 套装文件路径
	private static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/lining/suit/";
	// 从服务端获取套装组合信息
	private SuitCompagesHandler suitGoods;
	// 套装组合Bean
	private SuitCompagesBean suitBean;
	// 套装组合商品列表适配器
	private SuitProductAdapter adapter;
	// 手机信息
	private DisplayMetrics metrics;

	/**
	 * The "user" preferences, read for name, uid and weblogid; the same instance is handed to
	 * ShopCarDbHelper.
	 */
	private SharedPreferences userPref;
	// 库存商品解析处理类
	private ClothesDetailHandler xmlhandler = new ClothesDetailHandler();
	// 图片缓存路径
	private String SDPath = null;
	// 图片按钮启动位置
	private int itemNum = 0;
	// 产品优惠信息
	private List<String> infos;

	/**
	 * Image entries of the bundle; the carousel click reads their big image URLs by position.
	 */
	private List<SuitCompagesBean.Images> imageList;
	/**
	 * Small image URLs in the same order as imageList; its size sets how many carousel dots
	 * drawPoint draws.
	 */
	private List<String> cloImageList;
	// dialog
	private ProgressDialog progressDialog;
	/**
	 * Chooses what the retry button of the ERROR dialog reruns: 1 reruns downloadData and 2 reruns
	 * addFavorite.
	 */
	private int errorState;
	/**
	 * Message codes sent from worker threads to handler; each code selects one branch in
	 * handleMessage.
	 */
	private static final int DOWNLOAD_SUCCESS = 100;
	private static final int DOWNLOAD_FAILURE = 101;
	private static final int DOWNLOAD_ERROR = 102;
	private static final int DOWNLOAD_CLO_OK = 103;
	private static final int FAVORITE = 104;
	private static final int ERROR = 105;
	/**
	 * Filled by the favourite request; handler reads its title and des to build the result dialog.
	 */
	private FavoriteHandler favoriteHandler;
	/**
	 * One builder reused by alertDialog; each call overwrites its title and message before show.
	 */
	private Builder adb;
	// 组合Id
	private String groupid;
	// 购物车数据库
	private ShopCarDbHelper scdb;

	// 组合id及各商品的sku编码
	private String[] sku = null;
	// 购买数量
	private int tempNum;
	// 用户登录名称
	private String uname;
	/**
	 * User id read together with uname whenever a favourite is about to be sent.
	 */
	private String uid;
	/**
	 * Reassigned on every run of downloadData.
	 */
	private SharedPreferences userPreference = null;
	/**
	 * Sum of the single product prices, shown struck through as the price before the bundle
	 * discount.
	 */
	private float sumPrice = 0;
	/**
	 * Colour chosen for each bundle item, filled in addShopCar in adapter order.
	 */
	private String[] colors = null;
	// 各商品选择的尺码
	private String[] sizes = null;
	/**
	 * Stock of each chosen item. It is sorted ascending in addShopCar, so sums[0] is the smallest
	 * stock.
	 */
	private int[] sums = null;

	// 新浪登录名称
	private String userSinaName;
	/**
	 * Share fields, refreshed from suitBean and suitGoods each time the share button is pressed.
	 */
	private String imageUrl;
	private String groupName;
	private String groupPrice;

	/**
	 * Order matters. The toolbar and page views must be bound before the back label is changed,
	 * and downloadData comes last because the listeners are attached only after its data arrives.
	 * The extra productDetailBack must be present; "0" marks a launch from another product screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature is requested before setContentView, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.suit_layout);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		SDPath = Environment.getExternalStorageDirectory() + "/";
		userPref = getSharedPreferences("user", Context.MODE_PRIVATE);
		scdb = new ShopCarDbHelper(this, ShopCarDbHelper.DATABASE_VERSION, userPref);
		groupid = getIntent().getStringExtra("groupid");
		String productDetailBack = getIntent().getExtras().getString("productDetailBack");
		initToolBar();
		initPage();
		if (productDetailBack.equals("0")) {
			back.setText("返回");
		}
		downloadData();
	}

	/**
	 * Binds the page views but attaches no listeners, because most handlers read data that exists
	 * only after the download.
	 */
	private void initPage() {
		cloPoint = (ImageView) findViewById(R.id.selectorImage);
		suitGallery = (CoverFlow) findViewById(R.id.suit_gallery);
		suitProduct = (SuitListView) findViewById(R.id.suitProduct);
		productSum = (EditText) findViewById(R.id.suit_numbershow);
		discountIsShow = (LinearLayout) findViewById(R.id.discountIsShow);
		back = (TextView) findViewById(R.id.back);
		rightButton = (TextView) findViewById(R.id.addFavorite);
		shopButton = (TextView) findViewById(R.id.shopListener);
		favorite = (TextView) findViewById(R.id.favoriteListener);
		productShare = (TextView) findViewById(R.id.suit_share);
		single_price = (TextView) findViewById(R.id.single_priceshow);
		suitPrice = (TextView) findViewById(R.id.suit_priceshow);
		suit_productName = (TextView) findViewById(R.id.suit_productName);
		suit_numberexist = (TextView) findViewById(R.id.suit_numberexist);
		productoffer = (MyListView) findViewById(R.id.productOffer);
		productDetailListener = (RelativeLayout) findViewById(R.id.productDetailListener);
		discount = (TextView) findViewById(R.id.dicount);
		productDetailTextView = (ImageView) findViewById(R.id.productDetailTextView2);
		scrollView = (ScrollView) findViewById(R.id.scro);
		adb = new AlertDialog.Builder(this);
	}

	/**
	 * 添加监听事件
	 */
	private void initListener() {
		findViewById(R.id.call).setOnClickListener(this);
		rightButton.setOnClickListener(this);
		productDetailListener.setOnClickListener(this);
		productDetailTextView.setOnClickListener(this);
		shopButton.setOnClickListener(this);
		favorite.setOnClickListener(this);
		productShare.setOnClickListener(this);
		// Shows the cursor when the quantity field is touched. Returning false lets the EditText
		// still take focus and handle the touch; onClick hides the cursor again.
		productSum.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				productSum.setCursorVisible(true);
				return false;
			}

		});

		// Redraws the dot strip each time the carousel settles on an item, with one dot per small
		// image and the current one highlighted.
		suitGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				cloPoint.setImageBitmap(drawPoint(cloImageList.size(), position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// Sends every big image URL and the tapped position to the full-screen viewer, so it can
		// open on the same picture and page through the rest.
		suitGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				itemNum = position;
				cloPoint.setImageBitmap(drawPoint(cloImageList.size(), position));
				Bundle bundle = new Bundle();
				int len = imageList.size();
				String[] bigImageUrls = new String[len];
				for (int i = 0; i < len; i++) {
					bigImageUrls[i] = imageList.get(i).getBigimageurl();
				}
				bundle.putSerializable("imagelist", bigImageUrls);
				bundle.putInt("num", itemNum);
				bundle.putString("id", groupid);
				bundle.putString("cloName", suitGoods.fits.getTitle());
				Intent intent = new Intent();
				intent.setClass(Suit_Activity.this, BigPicureDisplayActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}

		});

		// 点击suit页面各个产品图片转到相应的产品详细页面
		suitProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String productId = suitBean.getProduct().get(position).getProductcode();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("productcode", productId);
				bundle.putString("productDetailBack", "0");
				intent.putExtras(bundle);
				intent.setClass(Suit_Activity.this, ProductDetailActivity.class);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Result 1111 on request 0 means a child screen asked to unwind: this screen passes 1111 on
	 * and finishes, so the whole chain closes. Request and result 99999 come back from the login
	 * screen; if no name is stored yet, login is opened again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == 1111) {
			setResult(1111);
			finish();
		} else if (requestCode == 99999 && resultCode == 99999) {
			uname = userPref.getString("name", "");
			uid = userPref.getString("uid", "");
			if (!uname.equals("")) {
				addFavorite();
			} else {
				Intent intent = new Intent(this, UserLoginActivity.class);
				intent.putExtra("model", "null");
				startActivityForResult(intent, 99999);
			}
		}
	}

	/**
	 * Every click first hides the quantity cursor and the soft keyboard, so an open keyboard never
	 * stays over the next screen.
	 */
	@Override
	public void onClick(View v) {
		// 操作后取消光标闪烁
		productSum.setCursorVisible(false);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(productSum.getWindowToken(), 0);
		switch (v.getId()) {
		// Each toolbar tab opens its screen, sets result 1111 and finishes, so a caller that
		// honours 1111 closes as well.
		case R.id.index:
			index.setImageResource(R.drawable.home_menu_home_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(Suit_Activity.this, IndexActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
			break;
		case R.id.classify:
			classify.setImageResource(R.drawable.home_menu_class_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			intent = new Intent();
			intent.setClass(Suit_Activity.this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
			break;
		case R.id.search:
			search.setImageResource(R.drawable.home_menu_search_selected);
			intent = new Intent();
			intent.setClass(Suit_Activity.this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
			break;
		case R.id.shopcar:
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			intent = new Intent();
			intent.setClass(Suit_Activity.this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
			break;
		case R.id.more:
			index.setImageResource(R.drawable.home_menu_home_normal);
			more.setImageResource(R.drawable.home_menu_more_selected);
			intent = new Intent();
			intent.setClass(Suit_Activity.this, MoreActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
			break;
		case R.id.back:
			finish();
			break;
		// The size chart is HTML from the product detail request in downloadData. Until that
		// request has filled sizedetail, the tap does nothing.
		case R.id.showSizeDetail:
			if (xmlhandler != null && xmlhandler.sizedetail != null) {
				WebView webView = new WebView(this);
				webView.setKeepScreenOn(true);
				webView.loadDataWithBaseURL(null, xmlhandler.sizedetail, "text/html", "utf-8", null);
				AlertDialog.Builder ab = new AlertDialog.Builder(Suit_Activity.this);
				ab.setTitle("尺码详情");
				ab.setView(webView);
				ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				ab.show();
			}
			break;
		case R.id.chimaTextView:
			if (xmlhandler != null && xmlhandler.sizedetail != null) {
				WebView webView = new WebView(this);
				webView.setKeepScreenOn(true);
				webView.loadDataWithBaseURL(null, xmlhandler.sizedetail, "text/html", "utf-8", null);
				AlertDialog.Builder ab = new AlertDialog.Builder(Suit_Activity.this);
				ab.setTitle("尺码详情");
				ab.setView(webView);
				ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				ab.show();
			}
			break;
		// This id belongs to rightButton, which adds the bundle to the cart just as shopListener
		// does.
		case R.id.addFavorite:
			// 加入购物车 先检测网络
			if (Tools.isAccessNetwork(Suit_Activity.this)) {
				addShopCar();
			} else {
				Tools.netError(Suit_Activity.this);
			}
			break;
		case R.id.productDetailTextView2:
			intent = new Intent();
			intent.putExtra("detail", suitGoods.description.trim());
			intent.setClass(Suit_Activity.this, ProductDescribtionActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.call:
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.help_tel)));
			startActivity(intent);
			break;
		// Views with this id keep their product code under the key R.id.relative, not in the plain
		// tag.
		case R.id.relative:
			String productIds = (String) v.getTag(R.id.relative);
			intent = new Intent();
			Bundle bundles = new Bundle();
			bundles.putString("productcode", productIds);
			bundles.putString("productDetailBack", "0");
			intent.putExtras(bundles);
			intent.setClass(Suit_Activity.this, ProductDetailActivity.class);
			startActivityForResult(intent, 0);
			break;
		// A share starts only when both groupid and the first small image URL are non-empty;
		// otherwise the tap does nothing.
		case R.id.suit_share:
			// 分享套装模块
			if (suitBean.getImageList().size() != 0) {
				imageUrl = suitBean.getImageList().get(0).getSmallimageurl();
			}
			if (suitGoods.fits != null) {
				groupName = suitGoods.fits.getTitle();
				groupPrice = suitGoods.fits.getPrice();
			}
			if (Tools.isAccessNetwork(this)) {
				SharedPreferences weiboPref = getSharedPreferences("weibo", Context.MODE_APPEND);
				userSinaName = weiboPref.getString("sina_username", "");
				if (groupid != null && !"".equals(groupid) && (imageUrl != null) && !"".equals(imageUrl)) {
					intent = new Intent();
					intent.putExtra("data", groupid);
					intent.putExtra("productName", "我觉得这个“" + groupName + "”挺赞的，用#示例网店#，收到货再付款也不迟哦~  ");
					intent.putExtra("vanclWapUrl", "wap.shop.example");
					intent.putExtra("imageUrl", imageUrl);
					intent.putExtra("fromModel", "nomore");
					// 如果sharePreference中存储有用户登录过的sina用户名就直接发布，否则先绑定，绑定后带着同样的数据去发布
					intent.setClass(this, userSinaName != null && !"".equals(userSinaName) ? SinaReleaseActivity.class
							: SinaOAuthActivity.class);
					startActivityForResult(intent, 0);
				}
			} else {
				Tools.netError(this);
			}
			break;
		case R.id.shopListener:
			// 加入购物车 先检测网络
			if (Tools.isAccessNetwork(Suit_Activity.this)) {
				addShopCar();
			} else {
				Tools.netError(Suit_Activity.this);
			}
			break;
		// Without a stored name the login screen opens with request 99999, and onActivityResult
		// resumes the favourite once a name exists.
		case R.id.favoriteListener:
			// 匿名登陆
			uname = userPref.getString("name", "");
			uid = userPref.getString("uid", "");
			if (uname.equals("")) {
				Intent intents = new Intent(this, UserLoginActivity.class);
				intents.putExtra("model", "null");
				startActivityForResult(intents, 99999);
			} else {
				// 实名登录进行收藏的操作
				if (Tools.isAccessNetwork(Suit_Activity.this)) {
					addFavorite();
				} else {
					Tools.netError(Suit_Activity.this);
				}
			}
			break;
		case R.id.productDetailListener:
			intent = new Intent();
			intent.putExtra("detail", suitGoods.description.trim());
			intent.setClass(Suit_Activity.this, ProductDescribtionActivity.class);
			startActivityForResult(intent, 0);
			break;
		// Any other view that uses this listener must carry a product code as its plain tag, which
		// opens that product's detail page.
		default:
			String productId = (String) v.getTag();
			intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("productcode", productId);
			bundle.putString("productDetailBack", "0");
			intent.putExtras(bundle);
			intent.setClass(Suit_Activity.this, ProductDetailActivity.class);
			startActivityForResult(intent, 0);
			break;
		}
	}

	// 弹出提示对话框
	private void alertDialog(String title, String des) {
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		adb.show();
	}

	/**
	 * Joins the values with "_" and adds no trailing separator. For example {"G1", "S1", "S2"}
	 * gives "G1_S1_S2", and an empty array gives "".
	 */
	private String getStringValues(String[] values) {
		String value = "";
		for (int i = 0; i < values.length; i++) {
			if (i != values.length - 1) {
				value = value + values[i] + "_";
			} else {
				value = value + values[i];
			}
		}
		return value;
	}

	// 收藏功能实现
	private void addFavorite() {
		if (!Tools.isAccessNetwork(this)) {
			Tools.netError(this);
		} else {
			dialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = getString(R.string.sendaddress);
					Map<String, String> map = new HashMap<String, String>();
					String t = Tools.getNowTime();
					Tools.setHttpData(map);
					map.put("method", "addfavorite");
					map.put("t", t);
					map.put("username", uname);
					map.put("userid", uid);
					map.put("productcode", groupid);
					map.put("sign", Tools.md5(groupid + "YOUR_APP_KEY" + t));
					map.put("weblogid", userPref.getString("weblogid", null));
					map.put("usersign", Tools.md5(uname + uid));
					favoriteHandler = new FavoriteHandler();
					Tools.requestToParse(Suit_Activity.this, url, map, favoriteHandler);
					if (Tools.responseValue == 1) {
						handler.sendEmptyMessage(FAVORITE);
					} else {
						errorState = 2;
						handler.sendMessage(handler.obtainMessage(ERROR));
					}
				}
			}).start();
		}
	}

	// 添加购物车实现
	private void addShopCar() {
		// 数值输入不合理处理
		String numberText = productSum.getText().toString().trim();
		if ("".equals(numberText)) {
			alertDialog("温馨提示", "数量不能为空");
		} else if (!numberText.startsWith("0")) {
			// sku[0] is the group id and sku[i + 1] is item i's chosen code, so it holds one more
			// slot than there are products.
			if (suitBean.getProduct().size() != 0) {
				sku = new String[suitBean.getProduct().size() + 1];
				sku[0] = groupid;
			}
			// 获得每个产品的颜色 尺码 以及产品id
			colors = new String[adapter.itemList.size()];
			sizes = new String[adapter.itemList.size()];
			sums = new int[adapter.itemList.size()];
			for (int i = 0; i < adapter.itemList.size(); i++) {
				// 判断是否已经选择颜色和尺码
				if (adapter.itemList.get(i).getColorIndex() == -1) {
					alertDialog("温馨提示", "请选择颜色");
					return;
				}
				if (adapter.itemList.get(i).getSizeIndex() == -1) {
					alertDialog("温馨提示", "请选择尺码");
					return;
				} else {
					colors[i] = adapter.itemList.get(i).getColorSelectValue();
					sizes[i] = adapter.itemList.get(i).getSizeSelectValue();
					sku[i + 1] = adapter.itemList.get(i).getSelectCode();
					sums[i] = adapter.itemList.get(i).getSelectSum();
				}
			}
			// Sorting changes only sums; colors, sizes and sku keep adapter order. After sorting
			// only sums[0] is read.
			Arrays.sort(sums);
			tempNum = Integer.parseInt(numberText);
			// Example: stocks {5, 2, 8} sort to {2, 5, 8}. An input of 3 is over 2 and is
			// rejected; an input of 2 passes and the page shows stock 0.
			if (tempNum >= 1 && tempNum <= sums[0]) {
				suit_numberexist.setText("(库存:" + String.valueOf(sums[0] - tempNum) + "件)");
				final String filePath = SDPath + "lining/Suit" + "/";
				Toast.makeText(Suit_Activity.this, "成功添加到购物车中！", Toast.LENGTH_SHORT).show();
				final String imgUrl = suitBean.getImageList().size() != 0 ? suitBean.getImageList().get(0).getSmallimageurl() : null;
				// The row is written before the image exists. It stores the local path the
				// background thread will save to, plus the URL, the joined sizes and the joined
				// sku.
				scdb.insertProduct("", "", "", "", filePath + Tools.getFileName(imgUrl), imgUrl, getStringValues(sizes),
						getStringValues(sku), tempNum + "", "");
				// Called directly so Tools.drawShopCarNum redraws the cart badge with the new row.
				onRestart();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Fetches and saves the thumbnail off the UI thread. If the download gives
						// null, nothing is saved and the row keeps its path.
						Bitmap favImage = Tools.getBitmapFromUrl(imgUrl);
						if (favImage != null) {
							Tools.saveImageToSD(favImage, filePath, Tools.getFileName(imgUrl));
							favImage.recycle();
						}
					}
				}).start();
			} else {
				alertDialog("温馨提示", "您输入的数量超过库存，请重新输入！");
			}
		} else {
			alertDialog("温馨提示", "您输入的数量有误！");
		}
	}

	// 初始化工具条
	private void initToolBar() {
		index = (ImageView) findViewById(R.id.index);
		classify = (ImageView) findViewById(R.id.classify);
		search = (ImageView) findViewById(R.id.search);
		shop_car = (ImageView) findViewById(R.id.shopcar);
		more = (ImageView) findViewById(R.id.more);
		back = (TextView) findViewById(R.id.back);
		shopcar_num = (ImageView) findViewById(R.id.shopcar_num);
		index.setOnClickListener(this);
		classify.setOnClickListener(this);
		search.setOnClickListener(this);
		shop_car.setOnClickListener(this);
		more.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	/**
	 * Cancels any earlier progress dialog first, so only one is ever held in progressDialog.
	 */
	public void dialog() {
		abolishDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loadTitle) + "," + getString(R.string.LoadContent));
		progressDialog.show();
	}

	private void abolishDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	/**
	 * Shows an error-titled dialog asking the user to pick a size.
	 */
	private void showNullCue() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.errorTitle));
		builder.setMessage("请选择您需要的尺寸!");
		builder.setPositiveButton("确定", null);
		builder.show();
	}

	/**
	 * Created on the UI thread when the activity is built, so messages posted from the worker
	 * threads are handled on that thread, where the views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The page is filled before listeners are attached, because the listeners read the
			// lists that setDataSuccess stores.
			case DOWNLOAD_SUCCESS:
				setDataSuccess(suitBean);
				abolishDialog();
				initListener();
				break;
			case DOWNLOAD_FAILURE:
				// The server answered but did not report success; its own title and description
				// are shown.
				Builder builder = new AlertDialog.Builder(Suit_Activity.this);
				builder.setTitle(suitGoods.getTitle());
				builder.setMessage(suitGoods.getDes());
				builder.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.show();
				abolishDialog();
				break;
			case DOWNLOAD_ERROR:
				AlertDialog.Builder errorBuilder = new AlertDialog.Builder(Suit_Activity.this);
				errorBuilder.setTitle(R.string.errorTitle);
				errorBuilder.setMessage(R.string.errorContent);
				errorBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!Tools.isAccessNetwork(Suit_Activity.this)) {
							Tools.netError(Suit_Activity.this);
						} else {
							// downloadData calls dialog() again, which cancels any dialog still
							// open before showing a new one.
							downloadData();
						}
					}
				});
				errorBuilder.setNegativeButton(R.string.know, null);
				errorBuilder.show();
				break;
			case FAVORITE:
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				alertDialog(favoriteHandler.title, favoriteHandler.des);
				break;
			case ERROR:
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				AlertDialog.Builder retry_adb = new AlertDialog.Builder(Suit_Activity.this);
				retry_adb.setTitle(R.string.errorTitle);
				retry_adb.setMessage(R.string.errorContent);
				retry_adb.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!Tools.isAccessNetwork(Suit_Activity.this)) {
							Tools.netError(Suit_Activity.this);
						} else {
							// Shows a progress dialog before rerunning; the rerun calls dialog()
							// itself, which cancels this one.
							dialog();
							if (errorState == 1) {
								downloadData();
							} else if (errorState == 2) {
								addFavorite();
							}
						}
					}
				});
				retry_adb.setNegativeButton(R.string.know, null);
				retry_adb.show();
				break;
			}
		}
	};

	// 绘制商品图片轮播点
	public Bitmap drawPoint(int num, int position) {
		if (num <= 0) {
			num = 1;
		}
		Bitmap normal = ((BitmapDrawable) getResources().getDrawable(R.drawable.product_point_normal)).getBitmap();
		Bitmap select = ((BitmapDrawable) getResources().getDrawable(R.drawable.product_point_selected)).getBitmap();
		Bitmap bitmap = Bitmap.createBitmap(20 * num, 10, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int width = 0;
		for (int i = 0; i < num; i++) {
			if (i == position) {
				canvas.drawBitmap(select, width, 0, null);
			} else {
				canvas.drawBitmap(normal, width, 0, null);
			}
			width += 20;
		}
		return bitmap;
	}

	// 获取套装组合信息
	private void downloadData() {
		if (Tools.isAccessNetwork(this)) {
			dialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					String t = Tools.getNowTime();
					map.put("method", "getgroupgoods");
					map.put("t", t);
					map.put("authtype", "md5");
					map.put("appkey", "YOUR_APP_KEY");
					map.put("ver", "2.0");
					map.put("groupid", groupid);
					userPreference = getSharedPreferences("user", Context.MODE_PRIVATE);
					userPreference.getString("uid", "");
					map.put("sign", Tools.md5("YOUR_APP_KEY" + t));
					suitGoods = new SuitCompagesHandler();
					Tools.requestToParse(Suit_Activity.this, getString(R.string.goods), map, suitGoods);
					// responseValue other than 1 means the request itself failed and gives
					// DOWNLOAD_ERROR with a retry. A reply whose result is not "success" gives
					// DOWNLOAD_FAILURE.
					if (Tools.responseValue == 1) {
						if ("success".equals(suitGoods.getResult())) {
							if (suitGoods.getCompagesBean() != null) {
								suitBean = suitGoods.getCompagesBean();
								// The size chart shown by the last product's row, whose
								// buttons the adapter wires.
								String productcode = suitBean.getProduct()
										.get(suitBean.getProduct().size() - 1).getProductcode();
								Map<String, String> detail = new HashMap<String, String>();
								Tools.setHttpData(detail);
								detail.put("method", "getproductdetail");
								detail.put("t", t);
								detail.put("weblogid", userPref.getString("weblogid", null));
								detail.put("sign", Tools.md5(productcode + "YOUR_SIGN_KEY" + t));
								detail.put("productcode", productcode);
								detail.put("ispoint", "0");
								Tools.requestToParse(Suit_Activity.this, getString(R.string.product), detail, xmlhandler);
							}
							handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
						} else {
							handler.sendEmptyMessage(DOWNLOAD_FAILURE);
						}
					} else {
						handler.sendEmptyMessage(DOWNLOAD_ERROR);
					}

				}
			}).start();
		}
	}

	/**
	 * 购物车中商品数量显示
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Tools.drawShopCarNum(this, metrics, shopcar_num);
	}

	/**
	 * Draws the badge on first show as well, since onRestart does not run then.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Tools.drawShopCarNum(this, metrics, shopcar_num);
	}

	/**
	 * Adds the product prices into sumPrice and shows the total struck through. Example: 199.0
	 * plus 99.5 shows "￥298.5". The list height is (products * 255 + 1) * scaledDensity; two
	 * products at density 2.0 give 1022 px.
	 */
	private void setDataSuccess(SuitCompagesBean suitBean) {
		for (int i = 0; i < suitBean.getProduct().size(); i++) {
			sumPrice += Float.valueOf(suitBean.getProduct().get(i).getPrice());
		}
		single_price.setText("￥" + sumPrice);
		single_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		adapter = new SuitProductAdapter(this, suit_numberexist, productSum, suitBean.getProduct(), suitProduct, metrics);

		suitProduct.setAdapter(adapter);
		scrollView.smoothScrollBy(0, 0);
		int height = (int) (((suitBean.getProduct().size() * 255) + 1) * metrics.scaledDensity);
		suitProduct.height = height;
		suitProduct.width = metrics.widthPixels;
		if (suitGoods.fits != null) {
			suitPrice.setText("￥" + suitGoods.fits.getPrice());
			suit_productName.setText(suitGoods.fits.getTitle());
		}
		imageList = suitBean.getImageList();
		// With no images the carousel gets no adapter and cloImageList stays unset.
		if (imageList != null && imageList.size() > 0) {
			cloImageList = new ArrayList<String>();
			for (int i = 0; i < imageList.size(); i++) {
				cloImageList.add(imageList.get(i).getSmallimageurl());
			}
			cloAdapter = new ImageAdapter(this, cloImageList, metrics, false, suitGallery);
			suitGallery.setAdapter(cloAdapter);
		}
		infos = suitGoods.infos;
		if (infos != null && infos.size() != 0) {
			discount.setVisibility(View.VISIBLE);
			discountIsShow.setVisibility(View.VISIBLE);
			productoffer.setAdapter(new ArrayAdapter<String>(this, R.layout.product_description_textview, infos));
			// Offer list height is (lines * 30 + 1) * scaledDensity, truncated to an int; three
			// lines at density 1.5 give 91 * 1.5 = 136.5, which becomes 136.
			int h = (int) (((infos.size() * 30) + 1) * metrics.scaledDensity);
			productoffer.height = h;
			productoffer.width = metrics.widthPixels;
		} else {
			discount.setVisibility(View.GONE);
			discountIsShow.setVisibility(View.GONE);
		}
	}

	/**
	 * Carousel adapter, created in setDataSuccess only when the bundle has images.
	 */
	private ImageAdapter cloAdapter;

}
