/*
 * Shows the shopping cart. Rows are read from the local shopcar SQLite table into carList, then a
 * background thread sends them to the server as a <data> element, and the reply's prices, gifts,
 * suit details and stock-out SKUs are posted back to the UI handler. The handler first swaps suit
 * rows for the server's suit beans (manageSuit), then splits the cart into online and stock-out
 * lists (getOffCarList), sizes both list views to fit all their rows and fills the price and gift
 * sections. Edit mode (submitEdit, then clickEdit) swaps count labels for edit boxes with delete
 * buttons; committing writes the counts back to the table and queries the server again. The cart's
 * total count is kept under shopcartnum in the "user" preferences, and results that arrive while
 * the screen is stopped are held and replayed in onStart.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.adapter.DiscountProductAdapter;
import com.britenix.android.lining.adapter.ShopCarAdapter;
import com.britenix.android.lining.handler.ShopCarHandler;
import com.britenix.android.lining.others.CarSuitBean;
import com.britenix.android.lining.others.FullgiveProduct;
import com.britenix.android.lining.others.MyStockOutListView;
import com.britenix.android.lining.others.OrderdetailsPojo;
import com.britenix.android.lining.others.ShopCarBean;
import com.britenix.android.lining.others.ShopCarDbHelper;
import com.britenix.android.lining.others.ShopCarSuitWrapper;
import com.britenix.android.lining.others.ShopCarWrapper;
import com.britenix.android.lining.tools.Constant;
import com.britenix.android.lining.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 购物车列表
 */
public class ShopCarActivity extends Activity implements View.OnClickListener,
		TextWatcher {
	/**
	 * GETINTEGRATE_OK is the only message that redraws the cart views; SUBMITORDER_ERROR,
	 * GETDATA_ERROR and ISNOTNET all show the same no-network alert in handler.
	 */
	private static final int GETINTEGRATE_OK = 111; // 获取积分成功
	public static final int GETDATA_ERROR = 1122; // 获取积分出错
	public static final int SUBMITDATA_ERROR = 114; // 提交积分出错
	public static final int ISNOTNET = 115; // 网络不稳定
	public static final int SUBMITORDER_ERROR = 118;
	public static final int UPDATE_CAR_DB = 120;
	private TextView total_integral;
	private TextView save_price_tv;
	private TextView total_price;
	private TextView total_num;
	private TextView discount_info;
	private TextView fullgive_info;
	private TextView lackinfo;
	private TextView lackinfo_tishi;
	private MyStockOutListView listView;
	private MyStockOutListView list_lack;
	private MyStockOutListView list_fullgive;
	private LinearLayout discount_layout;
	private LinearLayout totalprice_vvv;
	private DiscountProductAdapter discountProductAdapter;
	private TextView total_discount1;
	// 购物车表适配
	private ShopCarAdapter adapter;
	// 缺货商品适配器
	private ShopCarAdapter adapter_off;
	/**
	 * carList holds every row of the shopcar table in table order, and after manageSuit its suit
	 * rows are CarSuitBean objects. getOffCarList rebuilds offCarList and oncarList from it on
	 * each server reply with the same bean objects, so a count set on a bean in either list is
	 * also seen through carList.
	 */
	private LinkedList<ShopCarBean> carList;
	private LinkedList<ShopCarBean> offCarList;
	private LinkedList<ShopCarBean> oncarList;
	private ArrayList<OrderdetailsPojo> discountList;
	private ShopCarBean shopCarBean;
	/**
	 * The request body built by encapsData and read by the worker thread in getIntegral; it is
	 * rebuilt before each request.
	 */
	private StringBuffer data;
	/**
	 * Number of suit rows in oncarList and offCarList, recounted by getOffCarList and used in the
	 * list height sums.
	 */
	private int suit_product_on = 0;
	private int suit_product_off = 0;
	private TextView commit_now;
	private TextView pay;
	private TextView edit;
	private TextView empty_textFlag;
	private ImageView empty_imageFlag;
	private ImageView shopcar_num;
	/**
	 * True while count edit boxes and delete buttons are shown; checkout is refused and the back
	 * key commits edits while it is set.
	 */
	private boolean isEdit = false;
	/**
	 * One static set shared by every instance and every delete button; it is filled once in the
	 * static block below.
	 */
	private static AnimationSet animation = new AnimationSet(false);
	/**
	 * Key/value price rows from the server reply; the handler picks four of them out by key.
	 */
	private ArrayList<OrderdetailsPojo> orderListTotalPrice;
	private String market_price;
	private String save_price;
	private String totalPrice;
	private String freight_pric;
	private String name;
	private ImageView index;
	private ImageView classify;
	private ImageView search;
	private ImageView more;
	private ImageView shop_car;
	/**
	 * One shared builder for alertDialog, alertDialog2 and alertDialog3; each call overwrites its
	 * title, message and positive button, while a button set by an earlier call stays on it unless
	 * it is overwritten.
	 */
	AlertDialog.Builder adb;
	private ShopCarDbHelper shopCarDbHelper;
	private boolean isShowDialog2 = true;
	private boolean isSubmitOrder = false;
	private ProgressDialog dialog = null;
	private TextView freight_price;
	/**
	 * The "user" preferences: name and uid identify the shopper, and this class also writes
	 * Freight_Pric and shopcartnum there.
	 */
	private SharedPreferences pref;
	private Thread thread1;
	private String result;
	private String title;
	/**
	 * Filled from each reply: suitbeans supplies suit details for manageSuit, and any cart row
	 * whose SKU appears in skus is put in the stock-out list.
	 */
	private ArrayList<CarSuitBean> suitbeans;
	private ArrayList<String> skus;

	/**
	 * Row heights in density-independent units. The handler adds them per row and multiplies the
	 * sum by dm.scaledDensity to get pixels: 118 for a plain row, 204 for a suit row and 265 for a
	 * suit with shoe sizes.
	 */
	private int listItemHeightForNormal = 118;
	private int listItemHeightSuitShoe = 265;
	private int listItemHeightSuit = 204;
	private int hasShoeSizeOn = 0;
	private int hasShoeSizeOff = 0;
	private int listItemOffsetHeight = 0;
	DisplayMetrics dm;
	// 获取软键盘
	InputMethodManager imm;
	ArrayList<FullgiveProduct> fullgivesList;
	/**
	 * Cleared in onDestroy so that replies from a worker thread that is still running are ignored.
	 */
	boolean flag = true;
	/** Results that came while the screen was stopped, in their order. */
	private ArrayList<Message> heldMessages = new ArrayList<Message>();

	/**
	 * Created during construction on the main thread, so every message, including those from the
	 * worker thread, is handled on the UI thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (flag) {
				// The progress dialog is canceled for every message, including ones that are held
				// back.
				if (dialog != null) {
					dialog.cancel();
				}
				// isShowDialog2 is false between onStop and onStart. A result arriving then only
				// cancels the progress dialog and is held; onStart sends it again to refresh the
				// cart views.
				if (isShowDialog2) {
					if (msg.what == GETINTEGRATE_OK) {
						// Order matters: manageSuit swaps suit rows for the server's CarSuitBean
						// objects before getOffCarList casts suit rows to CarSuitBean and splits
						// them into online and stock-out lists.
						manageSuit();
						getOffCarList();
						boolean isOff = false;
						if (offCarList.size() > 0) {
							isOff = true;
						}

						// The four amounts are updated only when the reply holds more than two
						// price rows; otherwise the values from the previous reply stay. Keys are
						// trimmed first, so a key of " 运费 " still matches.
						if (orderListTotalPrice != null
								&& orderListTotalPrice.size() > 2) {
							int totalpricesize = orderListTotalPrice.size();
							for (int i = 0; i < totalpricesize; i++) {
								if (orderListTotalPrice.get(i).getKey().trim()
										.equals("市场价")) {
									market_price = orderListTotalPrice.get(i)
											.getValue();
								} else if (orderListTotalPrice.get(i).getKey()
										.trim().equals("节省")) {
									save_price = orderListTotalPrice.get(i)
											.getValue();
								} else if (orderListTotalPrice.get(i).getKey()
										.trim().equals("金额总计")) {
									totalPrice = orderListTotalPrice.get(i)
											.getValue();
								} else if (orderListTotalPrice.get(i).getKey()
										.trim().equals("运费")) {
									freight_pric = orderListTotalPrice.get(i)
											.getValue();
								}
							}
						}
						total_integral.setText("￥: " + market_price);
						save_price_tv.setText("￥: " + save_price);
						total_price.setText("￥: " + totalPrice);
						freight_price.setText("￥:" + freight_pric);
						// The freight amount is also stored in the user preferences under
						// Freight_Pric.
						pref.edit().putString("Freight_Pric", freight_pric)
								.commit();
						// 在线商品列表
						if (oncarList != null) {
							listView.width = dm.widthPixels;
							// Example: with 5 online rows, 2 of them suits and 1 of those with
							// shoe sizes, and scaledDensity 2.0, the height is (3*118 + 1*204 +
							// 1*265) * 2.0 = 823 * 2.0 = 1646 pixels.
							listView.height = (int) (((oncarList.size() - suit_product_on)
									* listItemHeightForNormal
									+ (suit_product_on - hasShoeSizeOn)
									* listItemHeightSuit + hasShoeSizeOn
									* listItemHeightSuitShoe) * dm.scaledDensity);
							// A new adapter is built on every reply with the current isEdit, so
							// the rows are redrawn from the fresh oncarList.
							adapter = new ShopCarAdapter(ShopCarActivity.this,
									oncarList, isEdit, false, null, listView);
							// The click listener captures this exact list object, so positions
							// from the adapter index the same list.
							setOnItemClickListener(oncarList, listView);
							listView.setAdapter(adapter);
						}
						//赠品列表
						if (discountList != null && discountList.size() > 0) {
							discount_info.setVisibility(View.VISIBLE);
							discount_layout.setVisibility(View.VISIBLE);
							total_discount1.setVisibility(View.VISIBLE);
							total_discount1.setVisibility(View.VISIBLE);
							// Gift names are joined one per line, each followed by a newline.
							StringBuffer discountText = new StringBuffer();
							for (int i = 0; i < discountList.size(); i++) {
								discountText.append(discountList.get(i).getKey()
										+ "\n");
							}
							total_discount1.setText(discountText);
						} else {
							discount_info.setVisibility(View.GONE);
							discount_layout.setVisibility(View.GONE);
						}
						//满赠列表
						if (fullgivesList != null && fullgivesList.size() > 0) {
							list_fullgive.setVisibility(View.VISIBLE);
							fullgive_info.setVisibility(View.VISIBLE);
							list_fullgive.width = dm.widthPixels;
							// Example: 2 gift rows at scaledDensity 1.5 give (2*118 + 0) * 1.5 =
							// 354 pixels.
							list_fullgive.height = (int) ((fullgivesList.size()
									* listItemHeightForNormal + listItemOffsetHeight)
									* dm.scaledDensity);
							discountProductAdapter = new DiscountProductAdapter(
									ShopCarActivity.this, fullgivesList);
							list_fullgive.setAdapter(discountProductAdapter);
						} else {
							list_fullgive.setVisibility(View.GONE);
							fullgive_info.setVisibility(View.GONE);
						}

						if (!isOff) {
							lackinfo_tishi.setVisibility(View.GONE);
							lackinfo.setVisibility(View.GONE);
							list_lack.setVisibility(View.GONE);
						} else {
							lackinfo_tishi.setVisibility(View.VISIBLE);
							lackinfo.setVisibility(View.VISIBLE);
							list_lack.setVisibility(View.VISIBLE);
							list_lack.width = dm.widthPixels;
							// Same sum as the online list plus listItemOffsetHeight. Example: 3
							// stock-out rows, 1 suit without shoe sizes, density 2.0 give (2*118 +
							// 1*204 + 0) * 2.0 = 880 pixels.
							list_lack.height = (int) (((offCarList.size() - suit_product_off)
									* listItemHeightForNormal
									+ (suit_product_off - hasShoeSizeOff)
									* listItemHeightSuit
									+ hasShoeSizeOff
									* listItemHeightSuitShoe
									+ listItemOffsetHeight) * dm.scaledDensity);
							adapter_off = new ShopCarAdapter(
									ShopCarActivity.this, offCarList, isEdit,
									false, null, list_lack);
							setOnItemClickListener(offCarList, list_lack);
							list_lack.setAdapter(adapter_off);
						}

						// The empty-cart image and text show only when carList has no rows; the
						// totals bar and pay button show otherwise.
						if (carList.size() > 0) {
							empty_textFlag.setVisibility(View.GONE);
							empty_imageFlag.setVisibility(View.GONE);
							totalprice_vvv.setVisibility(View.VISIBLE);
							pay.setVisibility(View.VISIBLE);
						} else {
							lackinfo_tishi.setVisibility(View.GONE);
							lackinfo.setVisibility(View.GONE);
							empty_textFlag.setVisibility(View.VISIBLE);
							empty_imageFlag.setVisibility(View.VISIBLE);
							discount_info.setVisibility(View.GONE);
							discount_layout.setVisibility(View.GONE);
							total_discount1.setVisibility(View.GONE);
							total_discount1.setVisibility(View.GONE);
							totalprice_vvv.setVisibility(View.GONE);
							pay.setVisibility(View.GONE);
						}
					} else if (msg.what == SUBMITORDER_ERROR) {
						// The three error codes differ only in which path posted them; the user
						// sees the same alert for each.
						alertDialog2(getString(R.string.errorTitle),
										getString(R.string.nonetwork));
					}else if (msg.what == GETDATA_ERROR) {
						alertDialog2(getString(R.string.errorTitle),
										getString(R.string.nonetwork));
					}else if (msg.what == ISNOTNET) {
						alertDialog2(getString(R.string.errorTitle),
										getString(R.string.nonetwork));
					}
				} else {
					// A copy is held because the Looper recycles msg once handleMessage returns.
					heldMessages.add(Message.obtain(msg));
				}
			}
		}
	};

	// 编辑时删除按钮的出现动画
	static {
		// Delete buttons fade in over 600 ms while sliding in from the parent's right edge to
		// their place over 500 ms; both run together because the set does not share an
		// interpolator.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
		alphaAnimation.setDuration(600L);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
		translateAnimation.setDuration(500L);
		animation.addAnimation(alphaAnimation);
		animation.addAnimation(translateAnimation);
	}

	/**
	 * Replaces each suit row in carList with the first server CarSuitBean whose gsku equals the
	 * row's SKU. The bean gets its count, price, name and SKU copied into the ShopCarBean fields,
	 * and the image URL from the local row. A suit row with no match stays a plain ShopCarBean.
	 * hasShoeSizeOn counts replaced suits with more than two goods.
	 */
	private synchronized void manageSuit() {
		// 购物车中有套餐商品鞋码
		hasShoeSizeOn = 0;
		// The list size is fixed once; each replacement removes one row and inserts one at the
		// same index, so the size and the index stay valid.
		for (int i = 0, size = carList.size(); i < size; i++) {
			ShopCarBean carBean = carList.get(i);
			if (carBean.isSuit()) {
				for (CarSuitBean suitBean : suitbeans) {
					if (suitBean.gsku.equals(carBean.getProduct_sku())) {
						suitBean.setProduct_count(suitBean.num + "");
						suitBean.setProduct_price(suitBean.aamount + "");
						suitBean.setProduct_name(suitBean.name);
						suitBean.setProduct_sku(suitBean.gsku);
						suitBean.setProduct_imageUrl(carBean
								.getProduct_imageUrl());
						suitBean.setSuit(true);
						if (suitBean.goods.size() > 2) {
							hasShoeSizeOn++;
						}
						// remove then add at the same index keeps the suit at its place in the
						// list, which keeps the rows in table order.
						carList.remove(i);
						carList.add(i, suitBean);
						// Stops at the first matching server suit, so a duplicate gsku in the
						// reply is never used.
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dm = new DisplayMetrics();
		// dm is filled before initPages, because the list heights and drawShopCarNum both read it.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setContentView(R.layout.shopcar);
		// pref must be set before initPages, which passes it to ShopCarDbHelper and reads it for
		// the cart count.
		pref = getSharedPreferences("user", MODE_PRIVATE);
		initToolBar();
		initPages();
	}

	private void initPages() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		freight_price = (TextView) findViewById(R.id.freight_price);
		lackinfo = (TextView) findViewById(R.id.lackinfo);
		lackinfo_tishi = (TextView) findViewById(R.id.lackinfo_tishi);
		list_lack = (MyStockOutListView) findViewById(R.id.list_lack);
		edit = (TextView) findViewById(R.id.edit);
		pay = (TextView) findViewById(R.id.pay);
		commit_now = (TextView) findViewById(R.id.commit_now);
		totalprice_vvv = (LinearLayout) findViewById(R.id.totalprice_vvv);
		total_integral = (TextView) findViewById(R.id.total_integral);
		save_price_tv = (TextView) findViewById(R.id.save_price);
		total_price = (TextView) findViewById(R.id.total_price);
		total_num = (TextView) findViewById(R.id.total_num);
		listView = (MyStockOutListView) findViewById(R.id.list);
		empty_textFlag = (TextView) findViewById(R.id.cart_empty);
		empty_imageFlag = (ImageView) findViewById(R.id.cart_empty_pic);
		shopcar_num = (ImageView) findViewById(R.id.shopcar_num);
		discount_layout = (LinearLayout) findViewById(R.id.discount_layout);
		total_discount1 = (TextView) findViewById(R.id.total_discount1);
		list_fullgive = (MyStockOutListView) findViewById(R.id.list_fullgive);
		discount_info = (TextView) findViewById(R.id.discount_info);
		fullgive_info = (TextView) findViewById(R.id.fullgive_info);

		edit.setOnClickListener(this);
		commit_now.setOnClickListener(this);
		pay.setOnClickListener(this);
		adb = new AlertDialog.Builder(this);
		shopCarDbHelper = new ShopCarDbHelper(this, ShopCarDbHelper.DATABASE_VERSION, pref);

		SharedPreferences shareOrder = getSharedPreferences("submit_order", MODE_PRIVATE);
		// onResume empties the online list only when this flag is true, so it is cleared here and
		// the cart starts out shown.
		shareOrder.edit().putBoolean("submitOrder", false).commit();

		// The rows are loaded before the network check, so an offline cart still shows the empty
		// or non-empty state and the stored count.
		getDataFromDb();
		if (!Tools.isAccessNetwork(ShopCarActivity.this)) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage(getString(R.string.nonetwork))
					.setNegativeButton("确定", null).show();
		} else {
			// The server is queried only for a non-empty cart; the progress dialog shown first is
			// canceled by handler when the reply or error message arrives.
			if (carList.size() > 0) {
				dialog();
				getIntegral();
			}
		}
		if (carList.size() > 0) {
			empty_textFlag.setVisibility(View.GONE);
			empty_imageFlag.setVisibility(View.GONE);
			// The total item count from getShopNum is stored before drawShopCarNum is called with
			// shopcar_num.
			pref.edit().putInt("shopcartnum", getShopNum()).commit();
			Tools.drawShopCarNum(ShopCarActivity.this, dm, shopcar_num);
		} else {
			edit.setVisibility(View.GONE);
			commit_now.setVisibility(View.GONE);
			pref.edit().putInt("shopcartnum", 0).commit();
			empty_textFlag.setVisibility(View.VISIBLE);
			empty_imageFlag.setVisibility(View.VISIBLE);
			Tools.drawShopCarNum(ShopCarActivity.this, dm, shopcar_num);
		}
	}

	/**
	 * Splits carList into stock-out rows (SKU listed in skus) and online rows, and recounts suits
	 * for the height sums. Example: rows A(2), B(1), C(3) with skus = [B] give offCarList [B] and
	 * oncarList [A, C], and total_num shows "5件". Only online counts are summed.
	 */
	private void getOffCarList() {
		suit_product_on = 0;
		suit_product_off = 0;
		int count = 0;
		hasShoeSizeOff = 0;
		// New lists are created on every call; adapters and listeners bound earlier keep the old
		// lists until the handler rebinds them.
		offCarList = new LinkedList<ShopCarBean>();
		oncarList = new LinkedList<ShopCarBean>();
		offCarList.clear();
		oncarList.clear();
		boolean is_off = false;
		for (ShopCarBean carBean : carList) {
			is_off = false;
			String listSku = carBean.getProduct_sku();
			for (String sku : skus) {
				if(listSku.equals(sku)){
					is_off = true;
					offCarList.add(carBean);
					if(carBean.isSuit()){
						suit_product_off++;
						// This cast needs manageSuit to have already replaced the suit row; a suit
						// row still holding a plain ShopCarBean would throw ClassCastException.
						if(((CarSuitBean)carBean).goods.size()==3){
							hasShoeSizeOff++;
						}
					}
					break;
				}
			}
			if(!is_off){
				// Counts are stored as strings, so a non-numeric count makes parseInt throw here.
				count += Integer.parseInt(carBean.getProduct_count());
				oncarList.add(carBean);
				if(carBean.isSuit()){
					suit_product_on++;
				}
			}
		}
		total_num.setText(count + "件");
	}
	

	/**
	 * Rebuilds carList from the shopcar table. The column array order fixes the getString indices
	 * 0 to 9, so a column added here must keep that order. An exception during the query leaves
	 * carList with the rows read so far.
	 */
	private void getDataFromDb() {
		carList = new LinkedList<ShopCarBean>();
		SQLiteDatabase db = shopCarDbHelper.getWritableDatabase();
		String[] columns = { "code", "count", "image", "imageUrl", "name",
				"price", "size", "sku", "styles", "save_price" };
		Cursor cursor = null;
		try {
			cursor = db.query("shopcar", columns, null, null, null, null,
					null);
			ShopCarBean shopCarBean;
			while (cursor.moveToNext()) {
				shopCarBean = new ShopCarBean();
				shopCarBean.setProduct_code(cursor.getString(0));
				shopCarBean.setProduct_count(cursor.getString(1));
				shopCarBean.setProduct_image(cursor.getString(2));
				shopCarBean.setProduct_imageUrl(cursor.getString(3));
				shopCarBean.setProduct_name(cursor.getString(4));
				shopCarBean.setProduct_price(cursor.getString(5));
				shopCarBean.setProduct_size(cursor.getString(6));
				shopCarBean.setProduct_sku(cursor.getString(7));
				shopCarBean.setProduct_styles(cursor.getString(8));
				shopCarBean.setSave_price(cursor.getString(9));
				// A row whose code column is empty is marked as a suit; encapsData later sets the
				// suit flag again from the same code field.
				if ("".equals(cursor.getString(0))) {
					shopCarBean.setSuit(true);
				}
				carList.add(shopCarBean);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The database is closed after the cursor, in the finally block, even when reading fails.
		db.close();
	}

	@Override
	public void onClick(View v) {
		// The edit button switches modes: submitEdit shows the edit boxes, clickEdit(false)
		// commits them. A network check runs first because committing starts getIntegral.
		if (v.getId() == R.id.edit) {
			if (!Tools.isAccessNetwork(ShopCarActivity.this)) {
				new AlertDialog.Builder(this).setTitle("温馨提示")
						.setMessage("您的网络不可用!")
						.setPositiveButton("确定", null).show();
				return;
			}
			if (carList.size() > 0 && listView != null) {
				if (!isEdit) {
					submitEdit();
				} else
					clickEdit(false);
			}
		} else if (v.getId() == R.id.pay || v.getId() == R.id.commit_now) {
			if (!Tools.isAccessNetwork(ShopCarActivity.this)) {
				new AlertDialog.Builder(this).setTitle("温馨提示")
						.setMessage("您的网络不可用!")
						.setNegativeButton("确定", null).show();
				return;
			}
			if (isEdit) {
				new AlertDialog.Builder(this).setTitle("温馨提示")
						.setMessage("您正在编辑，请完成编辑再提交，谢谢！")
						.setNegativeButton("确定", null).show();
				return;
			}
			// oncarList is null until the first server reply, so checkout is refused before then;
			// stock-out rows are never sent to the order screen.
			if (oncarList == null || oncarList.size() <= 0) {
				Toast.makeText(ShopCarActivity.this, "对不起，您所选择的商品都缺货！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			name = pref.getString("name", "");
			// An empty name means no logged-in user. The guest may go on anonymously with the same
			// online list, or log in through request code 2222.
			if ("".equals(name)) {
				new AlertDialog.Builder(ShopCarActivity.this)
						.setTitle("提示信息")
						.setMessage("您是游客，是否登录后再购买?")
						.setNegativeButton("匿名购物",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putSerializable("carList",
												oncarList);
										intent.putExtras(bundle);
										intent.setClass(ShopCarActivity.this,
												SubmitOrderActivity.class);
										startActivityForResult(intent, 0);
									}
								})
						.setPositiveButton("去登陆",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										intent.putExtras(bundle);
										intent.putExtra("model", "shopcar");
										intent.setClass(ShopCarActivity.this,
												UserLoginActivity.class);
										startActivityForResult(intent, 2222);
									}
								}).show();
				return;
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Only the online rows are passed, as a Serializable LinkedList under "carList".
			bundle.putSerializable("carList", oncarList);
			intent.putExtras(bundle);
			intent.setClass(ShopCarActivity.this, SubmitOrderActivity.class);
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.index) {
			index.setImageResource(R.drawable.home_menu_home_selected);
			shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, IndexActivity.class);
			this.startActivityForResult(intent, 0);
			this.finish();
		} else if (v.getId() == R.id.classify) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
			classify.setImageResource(R.drawable.home_menu_class_selected);
			Intent intent = new Intent();
			intent.setClass(this, CategoriesActivity.class);
			this.startActivityForResult(intent, 0);
			this.finish();
		} else if (v.getId() == R.id.search) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
			search.setImageResource(R.drawable.home_menu_search_selected);
			Intent intent = new Intent();
			intent.setClass(this, ClothesSearchActivity.class);
			this.startActivityForResult(intent, 0);
			this.finish();
		} else if (v.getId() == R.id.more) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
			more.setImageResource(R.drawable.home_menu_more_selected);
			Intent intent = new Intent();
			intent.setClass(this, MoreActivity.class);
			this.startActivityForResult(intent, 0);
			this.finish();
		} else if (v.getId() == R.id.shopcar) {

		} else {

			if (!Tools.isAccessNetwork(ShopCarActivity.this)) {
				new AlertDialog.Builder(this).setTitle("温馨提示")
						.setMessage("您的网络不可用!")
						.setPositiveButton("确定", null).show();
				return;
			}
			// Copied into a final local so the dialog callback deletes the row that was tapped,
			// even if tags change before the user confirms.
			final ShopCarBean shopCarBean = (ShopCarBean) v.getTag();

			new AlertDialog.Builder(this).setTitle("您确定要删除吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if (Tools.isAccessNetwork(ShopCarActivity.this)) {
						// clickEdit(true) saves the edited counts without hiding the edit views
						// and without querying the server; when it rejects a count, nothing is
						// deleted. The row is then removed from the database and carList, edit
						// mode is restored, and one getIntegral call refreshes everything.
						dialog();
						if (!clickEdit(true)) {
							ShopCarActivity.this.dialog.cancel();
							return;
						}

						deleteData(shopCarBean);

						// The bean is removed only from carList; oncarList and offCarList are
						// rebuilt from carList when the getIntegral reply arrives.
						carList.remove(shopCarBean);

						isEdit = true;
						edit.setText("完成");
						// The stored count is recomputed from the remaining rows; an emptied cart
						// also hides the edit and commit buttons.
						if (carList.size() > 0) {
							pref.edit().putInt("shopcartnum", getShopNum())
									.commit();
							Tools.drawShopCarNum(ShopCarActivity.this, dm,
									shopcar_num);
						} else {
							commit_now.setVisibility(View.GONE);
							edit.setVisibility(View.GONE);
							pref.edit().putInt("shopcartnum", 0)
									.commit();
							Tools.drawShopCarNum(ShopCarActivity.this, dm,
									shopcar_num);
						}

						getIntegral();
					} else {
						new AlertDialog.Builder(ShopCarActivity.this)
								.setTitle("温馨提示").setMessage("您的网络不可用!")
								.setPositiveButton("确定", null).show();
					}
				}
			}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * 更改主工具栏的背景图片
	 */
	private void initToolBar() {

		// The five tab icons share this activity as their click listener; onClick tells them apart
		// by view id.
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

		shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
	}

	/**
	 * Shows an alert whose OK button closes this activity.
	 */
	private void alertDialog3(String title, String des) {
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		adb.show();
	}

	/**
	 * Retry runs getIntegral again when the network is up; otherwise it posts ISNOTNET, which
	 * shows the no-network alert through handler.
	 */
	private void alertDialog(String title, String des, final int whichRequest) {
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton(getString(R.string.retry),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (Tools.isAccessNetwork(ShopCarActivity.this)) {
							dialog();
							getIntegral();
						} else {
							handler.sendMessage(handler
									.obtainMessage(ISNOTNET));
						}
					}
				});
		adb.setNeutralButton(getString(R.string.know),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		adb.show();
	}

	@Override
	protected void onStop() {
		// Holds results back while the activity is not visible and resets the toolbar so the
		// cart tab shows as selected when the user comes back.
		isShowDialog2 = false;
		index.setImageResource(R.drawable.home_menu_home_normal);
		shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
		classify.setImageResource(R.drawable.home_menu_class_normal);
		search.setImageResource(R.drawable.home_menu_search_normal);
		more.setImageResource(R.drawable.home_menu_more_normal);
		super.onStop();
	}

	/**
	 * Clicking a row opens its detail screen: ProductDetailActivity for a plain row, Suit_Activity
	 * for a suit. The suit group id is the SKU up to its first underscore, so "20121207_1003_8"
	 * gives "20121207". A suit SKU without an underscore makes substring throw.
	 */
	public void setOnItemClickListener(final LinkedList<ShopCarBean> arry,
			MyStockOutListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (!Tools.isAccessNetwork(ShopCarActivity.this)) {
					new AlertDialog.Builder(ShopCarActivity.this)
							.setTitle("温馨提示").setMessage("您的网络不可用!")
							.setPositiveButton("确定", null).show();
					return;
				}
				Intent intent = new Intent();
				if (!arry.get(position).isSuit()) {
					intent.setClass(ShopCarActivity.this,
							ProductDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("productcode",
							arry.get(position).getProduct_code());
					bundle.putString("imgurl", Tools
							.GetImgPathByProCode(arry.get(position)
									.getProduct_code()));
					bundle.putString("productDetailBack", "0");
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				} else {
					intent.setClass(ShopCarActivity.this, Suit_Activity.class);
					String gsku = arry.get(position).getProduct_sku();
					String groupId = gsku.substring(0, gsku.indexOf("_"));

					intent.putExtra("groupid", groupId);
					Bundle bundle = new Bundle();
					bundle.putString("productDetailBack", "0");
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	/**
	 * 计算购物车中产商品拥有的积分
	 */
	private void getIntegral() {
		// data is built on the calling thread before the worker starts, so the request reflects
		// carList at the time of the call.
		encapsData();
		// Each call starts a new thread and overwrites thread1. The reply fields set below are
		// shared with handler, which reads them only after the message is posted.
		thread1 = new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				ShopCarHandler xmlhandler = new ShopCarHandler();
				// uid comes from the "Httpheader" preferences, while userid, username and weblogid
				// come from the "user" preferences in pref.
				map.put("uid", getSharedPreferences("Httpheader", MODE_PRIVATE).getString(
						"Uid", ""));
				map.put("api", "getcartinfo");
				map.put("method", "getcartinfo");
				map.put("authtype", "md5");
				map.put("appkey", "YOUR_APP_KEY");
				String t = Tools.getNowTime();
				map.put("t", t);
				map.put("sourceid", Constant.SOURCEIDVALUE);
				map.put("userid", pref.getString("uid", null));
				map.put("username", pref.getString("name", null));
				map.put("weblogid", pref.getString("weblogid", null));
				// usersign is the MD5 of the user name followed by the uid.
				String username_uid = Tools.md5(pref.getString("name", null)
						+ pref.getString("uid", null));
				map.put("usersign", username_uid);
				// sign is the MD5 of the app key text followed by t, so each request's sign
				// changes with its timestamp.
				map.put("sign", Tools.md5("YOUR_APP_KEY" + t));
				map.put("ver", "2.0");
				map.put("data", data.toString());
				Tools.requestToParse(ShopCarActivity.this,
						getString(R.string.shop_car), map, xmlhandler);
				result = xmlhandler.getResult();
				title = xmlhandler.getTitle();
				// Tools.responseValue is read after requestToParse returns. Any value other than 1
				// posts SUBMITORDER_ERROR; with 1, a "failure" result posts GETDATA_ERROR, and
				// anything else stores the parsed lists and posts GETINTEGRATE_OK.
				if (Tools.responseValue == 1) {
					if ("failure".equals(result)) {
						handler.sendMessage(handler
								.obtainMessage(GETDATA_ERROR));
					} else {
						orderListTotalPrice = xmlhandler
								.getorderListTotalPrice();
						discountList = xmlhandler.getDiscounts();
						fullgivesList = xmlhandler.getFullgives();

						suitbeans = xmlhandler.getSuitbeans();
						skus = xmlhandler.getSkus();

						handler.sendMessage(handler.obtainMessage(GETINTEGRATE_OK));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(SUBMITORDER_ERROR));
				}
			}
		});
		thread1.start();
	}

	/**
	 * 获取积分的参数
	 * 自营 商品编号1|数量1|$商品编号2|数量2|$
	 * 套装 套装编号1|数量1|$套装编号2|数量2|$  <data sku="10493168|1|$10541202|1|" gsku="20121207_1003_8|1|$"></data>
	 */
	private void encapsData() {
		// Example: plain rows A (count 1) and B (count 2) plus suit G (count 1) build singlesku
		// "A|1|$B|2|$" and taogsku "G|1|$". After the trailing "$" is cut, the result is <data
		// sku="A|1|$B|2|" gsku="G|1|"></data>.
		data = new StringBuffer("<data ");
		// 自营
		StringBuffer singlesku = new StringBuffer(80);
		// 套装
		StringBuffer taogsku = new StringBuffer(80);
		int carsize = carList.size();
		for (int i = 0; i < carsize; i++) {
			ShopCarBean carBean = carList.get(i);
			// A null or empty product code marks a suit, and the flag is set on the bean here, so
			// isSuit reflects the current code before manageSuit and getOffCarList run.
			if (carBean.getProduct_code() == null
					|| "".equals(carBean.getProduct_code())) {
				// 统计套装
				taogsku.append(carBean.getProduct_sku() + "|"
						+ carBean.getProduct_count() + "|$");
				carBean.setSuit(true);
			} else {
				// 自营
				singlesku.append(carBean.getProduct_sku() + "|"
						+ carBean.getProduct_count() + "|$");
				carBean.setSuit(false);
			}
		}
		if (singlesku.toString().trim().length() > 0) {
			// substring drops the last character, the trailing "$" of the final entry.
			data.append(" sku=\"").append(singlesku.substring(0, singlesku.length() - 1)).append("\"");
		}
		//套装
		if (taogsku.toString().trim().length() > 0) {
			data.append(" gsku=\"").append(taogsku.substring(0, taogsku.length() - 1)).append("\"");
		}
		// The closing "></data>" is appended only when carList has rows.
		if (carList.size() > 0) {
			data.append("></data>");
		}
	}

	/**
	 * 从数据库中删除项
	 * 
	 * @param shopCarBean
	 */
	private void deleteData(ShopCarBean shopCarBean) {
		// Deletes every table row with this SKU; the in-memory lists are changed separately by the
		// caller.
		SQLiteDatabase db = shopCarDbHelper.getWritableDatabase();
		String where = "sku=?";
		String[] args = { shopCarBean.getProduct_sku() };
		db.delete("shopcar", where, args);
		db.close();
	}

	/**
	 * Writes only the count column, one update per bean matched by SKU; the other columns keep
	 * their stored values.
	 */
	private void updateData(LinkedList<ShopCarBean> shops) {
		SQLiteDatabase db = shopCarDbHelper.getWritableDatabase();
		int size = shops.size();
		for (int i = 0; i < size; i++) {
			ContentValues values = new ContentValues();
			String where = "sku=?";
			String[] args = { shops.get(i).getProduct_sku() };
			values.put("count", shops.get(i).getProduct_count());
			db.update("shopcar", values, where, args);
		}
		db.close();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Copies the typed text into the bean held in the shopCarBean field, when one is set.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (shopCarBean != null)
			shopCarBean.setProduct_count(s.toString());
	}

	/**
	 * One ProgressDialog is reused for the whole activity; its message is set again before each
	 * show, and the handler cancels it.
	 */
	private void dialog() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
		}
		dialog.setMessage(getString(R.string.loadTitle) + ","
				+ getString(R.string.LoadContent));
		dialog.show();
	}

	/**
	 * Shows an alert whose OK button only closes it.
	 */
	private void alertDialog2(String title, String des) {
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		adb.show();
	}

	/**
	 * Request code 0 covers the order, detail, suit and tab screens; 2222 is the login screen;
	 * 5555 reopens the order screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0) {
			// Result 1111 is passed on to this activity's own caller, and the cart closes.
			if (resultCode == 1111) {
				setResult(1111);
				finish();
			} else if (resultCode == 3333) {
				dialog();
				getDataFromDb();
				getIntegral();
				if (carList.size() > 0) {
					pref.edit().putInt("shopcartnum", getShopNum()).commit();
					Tools.drawShopCarNum(ShopCarActivity.this, dm, shopcar_num);
				} else {
					edit.setVisibility(View.GONE);
					commit_now.setVisibility(View.GONE);
					pref.edit().putInt("shopcartnum", 0).commit();
					Tools.drawShopCarNum(ShopCarActivity.this, dm, shopcar_num);
				}
			}
		} else if (requestCode == 5555) {

			// Opens the order screen again with the current online rows, but only when there are
			// any.
			if (oncarList.size() > 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("carList", oncarList);
				intent.putExtras(bundle);
				intent.setClass(ShopCarActivity.this, SubmitOrderActivity.class);
				startActivityForResult(intent, 0);
			}
		} else if (requestCode == 2222) {
			if (resultCode == 99999) {
				// After login, the "name" key decides whether to go on to the order screen or
				// reload the cart.
				pref = getSharedPreferences("user", MODE_PRIVATE);
				String userName = pref.getString("name", "");
				// Even without a login name the cart is reloaded, so rows changed by the login
				// screen show.
				if (!"".equals(userName)) {
					// 跳转到提交订单页面
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("carList", oncarList);
					intent.putExtras(bundle);
					intent.setClass(this, SubmitOrderActivity.class);
					startActivityForResult(intent, 0);
				} else {
					// 重新获取购物车数据
					dialog();
					getDataFromDb();
					getIntegral();
				}
			}
		}
	}

	/**
	 * Sums the counts of every row in carList, stock-out rows included. Example: counts "2", "1"
	 * and "3" give 6. A non-numeric count makes parseInt throw.
	 */
	private int getShopNum() {
		int num = 0;
		if (carList != null) {
			for (int i = 0, size = carList.size(); i < size; i++) {
				num += Integer.parseInt(carList.get(i).getProduct_count());
			}
		}
		return num;
	}

	/**
	 * Re-enables the handler and sends the held results again in arrival order; they are handled
	 * after onStart returns, with isShowDialog2 already true. The list is cleared so each result
	 * is replayed once.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		isShowDialog2 = true;
		for (Message held : heldMessages) {
			handler.sendMessage(held);
		}
		heldMessages.clear();
	}

	/**
	 * The analytics agent's onPause here is paired with its onResume call in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When submit_order/submitOrder is true, the online rows are emptied and their list height
		// set to 0. Stock-out rows, if any, stay shown; otherwise the empty-cart state is shown.
		SharedPreferences shareOrder = getSharedPreferences("submit_order", MODE_PRIVATE);
		isSubmitOrder = shareOrder.getBoolean("submitOrder", false);
		if (isSubmitOrder) {
			if (oncarList != null) {
				oncarList.clear();
				listView.width = dm.widthPixels;
				listView.height = 0;
				adapter = new ShopCarAdapter(ShopCarActivity.this, oncarList,
						isEdit, false, null, listView);
				listView.setAdapter(adapter);
			}
			if (offCarList != null && offCarList.size() >= 1) {
				if (adapter_off != null)
					adapter_off.notifyDataSetChanged();
			} else {
				edit.setVisibility(View.GONE);
				commit_now.setVisibility(View.GONE);
				lackinfo_tishi.setVisibility(View.GONE);
				lackinfo.setVisibility(View.GONE);
				empty_textFlag.setVisibility(View.VISIBLE);
				empty_imageFlag.setVisibility(View.VISIBLE);
				discount_info.setVisibility(View.GONE);
				discount_layout.setVisibility(View.GONE);
				total_discount1.setVisibility(View.GONE);
				total_discount1.setVisibility(View.GONE);
				totalprice_vvv.setVisibility(View.GONE);
				pay.setVisibility(View.GONE);
			}
			Tools.drawShopCarNum(ShopCarActivity.this, dm, shopcar_num);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// flag is cleared first so that a reply from a running worker thread is ignored by
		// handler; dismissing the dialog keeps it from outliving the window.
		flag = false;
		if (dialog != null) {
			dialog.dismiss();
		}
		adb = null;
		super.onDestroy();
	}

	/**
	 * 提交编辑
	 */
	private void submitEdit() {
		// Turns on edit mode for both lists. In each row the count label is swapped for an edit
		// box prefilled with the label's text, and its delete button is shown. The button and box
		// are tagged with the row's bean so onClick and clickEdit can find it.
		if (oncarList == null && offCarList == null) {
			new AlertDialog.Builder(ShopCarActivity.this).setTitle("温馨提示")
					.setMessage("您的数据为空!").setNegativeButton("确定", null).show();
			return;
		}
		edit.setText("完成");
		isEdit = true;
		if (oncarList != null && oncarList.size() > 0) {
			TextView delete;
			EditText numEditText;
			ShopCarWrapper shopCarWrapper;
			ShopCarSuitWrapper carSuitWrapper;
			TextView numText;

			// List child i is read as the row for oncarList item i. Suit rows hold a
			// ShopCarSuitWrapper tag and plain rows a ShopCarWrapper, so the cast follows the
			// bean's isSuit flag.
			int listCount = listView.getChildCount();
			for (int i = 0; i < listCount; i++) {
				if (oncarList.get(i).isSuit()) {
					carSuitWrapper = (ShopCarSuitWrapper) listView
							.getChildAt(i).getTag();
					delete = carSuitWrapper.getSuit_delete();
					numEditText = carSuitWrapper.getSuit_edit_num();
					numText = carSuitWrapper.getSuit_num();
				} else {
					shopCarWrapper = (ShopCarWrapper) listView.getChildAt(i)
							.getTag();
					delete = shopCarWrapper.getDelete();
					numEditText = shopCarWrapper.getNum_edit();
					numText = shopCarWrapper.getNum();
				}
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(this);
				delete.setTag(oncarList.get(i));
				// All delete buttons run the same static AnimationSet, so they fade and slide in
				// together.
				delete.startAnimation(animation);
				numText.setVisibility(View.GONE);
				numEditText.setVisibility(View.VISIBLE);
				numEditText.setText(numText.getText());
				numEditText.setTag(oncarList.get(i));
			}
		}
		if (offCarList != null && offCarList.size() > 0) {
			TextView delete;
			EditText numEditText;
			ShopCarWrapper shopCarWrapper;
			ShopCarSuitWrapper carSuitWrapper;
			TextView numText;
			int offCount = list_lack.getChildCount();
			for (int i = 0; i < offCount; i++) {
				if (offCarList.get(i).isSuit()) {
					carSuitWrapper = (ShopCarSuitWrapper) list_lack
							.getChildAt(i).getTag();
					delete = carSuitWrapper.getSuit_delete();
					numEditText = carSuitWrapper.getSuit_edit_num();
					numText = carSuitWrapper.getSuit_num();
				} else {
					shopCarWrapper = (ShopCarWrapper) list_lack.getChildAt(i)
							.getTag();
					delete = shopCarWrapper.getDelete();
					numEditText = shopCarWrapper.getNum_edit();
					numText = shopCarWrapper.getNum();
				}
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(this);
				delete.setTag(offCarList.get(i));
				delete.startAnimation(animation);
				numText.setVisibility(View.GONE);
				numEditText.setVisibility(View.VISIBLE);
				numEditText.setText(numText.getText());
				numEditText.setTag(offCarList.get(i));
			}
		}
	}

	/**
	 * Leaves edit mode and commits typed quantities to the beans, the views and the database. An
	 * empty box counts as 0. Any value of 0 or less shows an alert and returns false; its OK button
	 * goes back into edit mode through submitEdit. Rows before the rejected one already have their
	 * new text and bean count, but the database is written only after a whole list passes.
	 * Non-numeric input makes parseInt throw. Returns true when every count was saved.
	 */
	private boolean clickEdit(boolean isDelete) {
		// isEdit is cleared at once, even if a count is rejected below; the rejection alert's OK
		// runs submitEdit to set it again.
		isEdit = false;
		View view = getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		ArrayList<View> hideList = new ArrayList<View>();
		ArrayList<View> showList = new ArrayList<View>();
		TextView delete;
		EditText numEditText;
		ShopCarWrapper shopCarWrapper;
		ShopCarSuitWrapper carSuitWrapper;
		TextView numText;
		int total_ = 0;
		// 在线商品修改
		if (listView != null && oncarList != null && oncarList.size() > 0) {
			int size = listView.getChildCount();
			for (int j = 0; j < size; j++) {
				if (oncarList.get(j).isSuit()) {
					carSuitWrapper = (ShopCarSuitWrapper) listView
							.getChildAt(j).getTag();
					delete = carSuitWrapper.getSuit_delete();
					numEditText = carSuitWrapper.getSuit_edit_num();
					numText = carSuitWrapper.getSuit_num();
				} else {
					shopCarWrapper = (ShopCarWrapper) listView.getChildAt(j)
							.getTag();
					delete = shopCarWrapper.getDelete();
					numEditText = shopCarWrapper.getNum_edit();
					numText = shopCarWrapper.getNum();
				}
				String num_edit_count = numEditText.getText().toString();
				if (num_edit_count == null || "".equals(num_edit_count.trim())) {
					num_edit_count = "0";
				}
				int num_unit = Integer.parseInt(num_edit_count);
				if (num_unit <= 0) {
					new AlertDialog.Builder(ShopCarActivity.this)
							.setTitle("温馨提示").setMessage("输入的数量必须大于0。")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											submitEdit();
										}
									}).show();
					return false;
				}
				// Only a plain commit queues the edit views to be hidden and the labels to be
				// shown.
				if(!isDelete){
					hideList.add(delete);
					hideList.add(numEditText);
					showList.add(numText);
				}
				delete.setOnClickListener(this);
				delete.setTag(oncarList.get(j));
				numEditText.setTag(oncarList.get(j));
				numText.setText(num_edit_count);
				oncarList.get(j).setProduct_count(num_edit_count);
				// total_ sums the accepted counts of both lists and becomes the new shopcartnum.
				// Example: online boxes "2" and "1" and a stock-out box "3" give 6.
				total_ += num_unit;
			}
			// The table is written only after every online row passes, so a rejected online row
			// leaves the table unchanged.
			updateData(oncarList);
		}
		// 缺货商品修改 All stock out
		if (list_lack != null && offCarList != null && offCarList.size() > 0) {
			int size = list_lack.getChildCount();
			for (int j = 0; j < size; j++) {
				if (offCarList.get(j).isSuit()) {
					carSuitWrapper = (ShopCarSuitWrapper) list_lack
							.getChildAt(j).getTag();
					delete = carSuitWrapper.getSuit_delete();
					numEditText = carSuitWrapper.getSuit_edit_num();
					numText = carSuitWrapper.getSuit_num();
				} else {
					shopCarWrapper = (ShopCarWrapper) list_lack.getChildAt(j)
							.getTag();
					delete = shopCarWrapper.getDelete();
					numEditText = shopCarWrapper.getNum_edit();
					numText = shopCarWrapper.getNum();
				}
				String num_edit_count = numEditText.getText().toString();
				if (num_edit_count == null || "".equals(num_edit_count.trim())) {
					num_edit_count = "0";
				}
				int num_unit = Integer.parseInt(num_edit_count);
				if (num_unit <= 0) {
					new AlertDialog.Builder(ShopCarActivity.this)
							.setTitle("温馨提示").setMessage("输入的数量必须大于0。")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											submitEdit();
										}
									}).show();
					return false;
				}
				
				if(!isDelete){
					hideList.add(numEditText);
					hideList.add(delete);
					showList.add(numText);
				}
				delete.setOnClickListener(this);
				delete.setTag(offCarList.get(j));
				numEditText.setTag(offCarList.get(j));
				numText.setText(num_edit_count);
				offCarList.get(j).setProduct_count(num_edit_count);
				total_ += num_unit;
			}
			updateData(offCarList);
		}
		// The progress dialog is shown before the views change; the reply to getIntegral cancels
		// it. With isDelete, the delete path in onClick calls getIntegral itself after removing
		// the row.
		dialog();
		showView(showList);
		hideView(hideList);
		// The stored count is taken from the typed totals, not from getShopNum.
		pref.edit().putInt("shopcartnum", total_).commit();
		Tools.drawShopCarNum(ShopCarActivity.this, dm, shopcar_num);
		edit.setText("编辑");
		if(!isDelete)
		getIntegral();
		return true;
	}

	private void showView(ArrayList<View> views) {
		for (int i = 0, size = views.size(); i < size; i++) {
			views.get(i).setVisibility(View.VISIBLE);
		}
	}

	private void hideView(ArrayList<View> views) {
		for (int i = 0, size = views.size(); i < size; i++) {
			views.get(i).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// During editing, back commits the edits and skips super.onKeyDown, so the default back
		// handling does not start; otherwise the key is handled as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && isEdit) {
			clickEdit(false);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
