/*
 * Builds and runs an order-checkout screen: the cart list from the intent is encoded as an XML
 * data string, sent to the server on a worker thread, and the parsed reply (prices, addresses,
 * delivery times, stockouts, split orders, gifts, discounts) is shown once the worker posts a
 * message code to handler. A non-empty killid extra selects the seckill flow (EncapsCart_updateXMl
 * then checkIsKill); otherwise the cart flow runs (EncapsCartXMl then SubmitCartData, with
 * SubmitCartUpdateData after changes). Address, pay-method, invoice and coupon screens report back
 * through onActivityResult, which updates fields and may rebuild and resend the payload. The
 * submit button builds the final payload with encapsSubmitData and sends it with SubmitOrderData;
 * on success the cart rows are deleted and the result screen opens. Many fields are written by
 * worker threads and read on the main thread, and handler holds messages while the page is
 * stopped.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.adapter.DiscountProductAdapter;
import com.britenix.android.lining.adapter.SubmiteCarAdapter;
import com.britenix.android.lining.handler.CartOrderSubmitHandler;
import com.britenix.android.lining.handler.OrderResultXMLHandler;
import com.britenix.android.lining.others.AddressPojo;
import com.britenix.android.lining.others.FullgiveProduct;
import com.britenix.android.lining.others.MyListView;
import com.britenix.android.lining.others.MyStockOutListView;
import com.britenix.android.lining.others.OrderdetailsPojo;
import com.britenix.android.lining.others.SendTimePojo;
import com.britenix.android.lining.others.ShopCarBean;
import com.britenix.android.lining.others.ShopCarDbHelper;
import com.britenix.android.lining.others.SplitOrderDetailAdapter;
import com.britenix.android.lining.others.SplitorderPojo;
import com.britenix.android.lining.tools.Constant;
import com.britenix.android.lining.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.helpers.DefaultHandler;

/**
 * 提交订单页面
 */
public class SubmitOrderActivity extends Activity implements View.OnClickListener {
	/**
	 * Summary fields filled by showTotalPrice; back is the rshopcar view, whose text becomes the
	 * return label in the seckill flow.
	 */
	private TextView total_num, total_price, total_integral, save_price,
			freight_price, back, split_tipText,
			stockout_tipText, stockout_detail_tip;
	/**
	 * Bottom toolbar icons found by initToolBar; onClick and onStop switch them between selected
	 * and normal images, and shopcar_num is redrawn with the stored cart count.
	 */
	private ImageView index, classify, search, shop_car, more,
			shopcar_num;
	/**
	 * Copied from the carList extra in onCreate; every sku payload, the item count and
	 * deleteCartData read it, and checkIsKill reads only its first item.
	 */
	private ArrayList<ShopCarBean> carList;// 订单列表
	private MyListView listView; // 订单产品列表
	private MyStockOutListView stockoutListView; // 缺货产品列表
	/**
	 * Address sent with the order. encapsSubmitData reads its fields, so onClick refuses to submit
	 * while it is null or its full name is blank. It is filled from the first addrList entry, the
	 * address screen's result, the stored form values or getOnLineData.
	 */
	private AddressPojo r_address;// 订单送货地址
	/**
	 * addrList comes from the cart reply and is handed to the address list screen; addrListKill
	 * comes from getOnLineData, whose first entry becomes r_address.
	 */
	private ArrayList<AddressPojo> addrList, addrListKill;// 送货地址集合
	/**
	 * Delivery options from either the cart reply or the seckill reply; the pay-method screen is
	 * not opened while this is null or empty.
	 */
	private ArrayList<SendTimePojo> sendTimeList;// 送货方式集合
	/**
	 * Address form values read from the ADD_ADDRESS preferences when Constant.IS_MORE is 2; the
	 * GETADDRESS_SUCCESS branch of handler overwrites them from r_address.
	 */
	private String postcodeValue, addrValue, areaValue, provinceValue,
			cityValue, villageValue, teleValue, phoneValue, consigneeValue;
	private TextView city_addr, detail_addr, outstand, pay_cash, pay_cash2,
			invoice1, invoice2, invoice3, invoice4, price_text, fullgive_info,
			discount_info, total_discount1;
	/**
	 * Sent as the splittype attribute by EncapsCart_updateXMl and encapsSubmitData; no code in
	 * this class assigns it another value.
	 */
	private String splittype = "1";// 订单拆分标示
	/**
	 * name is the stored user name whose emptiness picks Constant.IS_MORE; value holds the
	 * userbank text of the cart reply and is passed to the pay-method screen.
	 */
	private String name, value = "";
	/**
	 * One progress dialog shared by dialog(), dialog2() and handler; handled results cancel it.
	 */
	private ProgressDialog dialog = null;
	private Thread thread1, thread2, thread3, thread5;
	/**
	 * result and title hold the latest reply's status and message for handler's alerts. kill and
	 * killId come from intent extras, and a non-empty killId selects the seckill flow throughout
	 * the class.
	 */
	private String result, kill, killId;
	/**
	 * dataSend is the XML payload rebuilt by each Encaps method and read by whichever worker runs
	 * next; addrid_to_server holds the address attributes spliced into it, and addrid_to_kill the
	 * element sent as shippingdata.
	 */
	private StringBuffer dataSend, addrid_to_server, addrid_to_kill;
	private View addresslaout, paymethodlayout, make_invoicelayout;
	/**
	 * One builder shared by every alert; each alertDialog variant sets its title, message and
	 * buttons on it before show().
	 */
	private AlertDialog.Builder adb;
	private TextView pay;
	private String city_address, city_address_detail, title, addrid;
	private SharedPreferences pref, pref_sendTime, pref_address;
	/**
	 * Set once an address change has started a reload; from then on GETDATA_OK no longer replaces
	 * r_address with the first addrList entry.
	 */
	private boolean isUpdateAddr = false;
	/**
	 * isupdatePayMethod stops GETDATA_OK from setting cashType; isuseinvoice, isusergiftcard,
	 * ispaybyvirtualaccount and isuse are written into the payload as true or false; isShowDialog
	 * gates handler and is switched by onStop and onStart.
	 */
	private boolean isupdatePayMethod, isuseinvoice, isusergiftcard,
			ispaybyvirtualaccount, isuse, isShowDialog = true;
	/**
	 * The delivery strings are read from the user preferences in onStart and onRestart, and
	 * summary copies deliverRequest into the order comment. cashType starts at 0 and the first
	 * GETDATA_OK makes it 1 unless a pay method came back. couponid and coupon_price are read from
	 * preferences after the coupon screen.
	 */
	private String deliverRequest, deliverTimeId, deliverTimeStr, summary,
			cashType = "0", order_id, cardNum, cardPwd, invoicetitle,
			coupon_price, totalprice, couponid = "";
	private String invoice_content;
	/**
	 * Gift list view filled from fullgivesList by handler, 15 units per row times scaledDensity.
	 */
	private MyStockOutListView list_fullgive;// 满赠商品列表
	private DiscountProductAdapter discountProductAdapter;
	TextView backDetail;
	/**
	 * Item count summed by showTotalPrice and subtracted from the stored shopcartnum in
	 * deleteCartData.
	 */
	private int car_num;
	private TextView coupon, amount_price;// 优惠券显示
	private RelativeLayout coupon_layout, totalprice8;// 优惠券切换布局
	ScrollView scrollview;
	DisplayMetrics dm;

	/**
	 * Launch state from the state extra; 1 relabels the back view with the product detail text.
	 */
	int state = 0;

	/**
	 * Freight kept as text. checkIsKill sets it from the reply, using 0 when missing or empty, and
	 * showTotalPrice parses it, so it must stay a number string.
	 */
	private String freight_pric = "0";// 运费

	// 缺货商品和常规商品的处理
	private ArrayList<ShopCarBean> stockoutList, normalList;// 缺货商品列表和常规商品列表
	// 定义结果常量
	protected static final int GETADDRESS_SUCCESS = 0, GETDATA_TIMEOUT = 0,
			ISKILL = 0;
	/**
	 * These are the message codes that worker threads post to handler. The three protected
	 * constants above all equal 0, and that value is the code getOnLineData posts when it has an
	 * address. The handler's GETADDRESS_SUCCESS branch therefore serves all three names.
	 */
	public static final int GETDATA_OK = 111, SUBMITDATA_OK = 113;
	public static final int UPDATEDATA_ERROR = 1121;
	public static final int GETDATA_ERROR = 1122;
	public static final int ISNOTNET = 115;
	/**
	 * These three mark a request whose Tools response flag was not 1, and handler answers each
	 * with a retry alert for request kind 1, 2 or 3. SUBMITORDER_ERROR differs from
	 * SUBMITDATA_ERROR, which means the server answered with a failure result.
	 */
	public static final int SHOPCARTDATA_ERROR = 116,
			SHOPCARTUPDATE_ERROR = 117, SUBMITORDER_ERROR = 118;
	public static final int SUBMITDATA_ERROR = 114, NOADDRESS = 119;
	/**
	 * Split-order result from the order reply, passed on to OrderSubmitOkActivity.
	 */
	private ArrayList<SplitorderPojo> splitorderResult;
	/**
	 * getList_splitorder and stockouts decide handler's layout case and the submit checks;
	 * priceinfo holds key/value rows that showTotalPrice matches by their label text.
	 */
	private ArrayList<OrderdetailsPojo> getList_splitorder, priceinfo, stockouts;// priceinfo是底部的结算信息
	private SplitOrderDetailAdapter splitOrderDetailAdapter;
	private ArrayList<OrderdetailsPojo> discountList;// 购物打折产品列表
	private ArrayList<FullgiveProduct> fullgivesList;// 满赠商品集合
	/**
	 * Gift payload built by encapsSubmitData as v|num pairs joined by |$.
	 */
	private StringBuffer fullgive_data;
	private SubmiteCarAdapter adapter;

	private ShopCarDbHelper shopCarDbHelper;

	/**
	 * Multiplied by a list's size and dm.scaledDensity to set that list's height; 3 items at
	 * scaledDensity 2.0 give 3 × 32 × 2.0 = 192.
	 */
	private int listItemHeightForNormal = 32; // listview每一行(单个订单式)高度
	/**
	 * Added once to the stockout list's height; 2 stockout items at 1.5 give (2 × 32 + 10) × 1.5 =
	 * 111.
	 */
	private int orderItemHeight = 10; // listview每一行(多个订单式)高度

	/**
	 * Reads the extras, sets Constant.IS_MORE from the stored name and calls initPages, which also
	 * starts the first request. The carList extra must be present, because the ArrayList copy
	 * constructor is given it as is.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window settings must come before setContentView for the no-title feature to take
		// effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		kill = getIntent().getStringExtra("kill");
		if (kill == null) {
			kill = "";
		}
		// Shallow copy: the list is new, but its ShopCarBean elements are the same objects the
		// sender put in.
		carList = new ArrayList<ShopCarBean>((java.util.Collection<ShopCarBean>) getIntent().getSerializableExtra("carList"));
		killId = getIntent().getStringExtra("killid");
		if (killId == null) {
			killId = "";
		} else {
			killId = killId.trim();
		}
		// Read before initPages, which checks state == 1 to relabel the back view.
		state = getIntent().getIntExtra("state", 0);

		// 注册DisplayMetrics实例对象，获得当前的屏幕信息
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setContentView(R.layout.submit_order);
		pref = getSharedPreferences("user", Context.MODE_PRIVATE);
		name = pref.getString("name", "");
		// An empty stored name sets the static Constant.IS_MORE to 2, which selects the locally
		// stored address and the address form; any name sets 0, which selects server addresses.
		if ("".equals(name)) {
			Constant.IS_MORE = 2;
		} else {
			Constant.IS_MORE = 0;
		}
		// Runs after killId, state and IS_MORE are set, since it branches on all three and may
		// start requests.
		initPages();

		// Seckill layout: stockout, split and coupon views are hidden here, after initPages has
		// looked them up.
		if (!killId.equals("")) {
			split_tipText.setVisibility(View.GONE);
			stockout_tipText.setVisibility(View.GONE);
			stockout_detail_tip.setVisibility(View.GONE);
			stockoutListView.setVisibility(View.GONE);
			coupon_layout.setVisibility(View.GONE);
			totalprice8.setVisibility(View.GONE);
			price_text.setText("秒杀价:");
			back.setText("返回");
		} else {
			price_text.setText("市场价:");
		}
		// Created after initPages has started its requests; handler runs on this main thread only
		// after onCreate returns, so adb exists before any alert those requests trigger.
		adb = new AlertDialog.Builder(this);
	}

	/**
	 * Looks up the views, loads a stored address when IS_MORE is 2, wires the click listeners and
	 * ends by starting the first load, or posting ISNOTNET without a network.
	 */
	private void initPages() {
		initToolBar();
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		freight_price = (TextView) findViewById(R.id.freight_price);
		save_price = (TextView) findViewById(R.id.save_price);
		total_integral = (TextView) findViewById(R.id.total_integral);
		total_num = (TextView) findViewById(R.id.total_num);
		total_price = (TextView) findViewById(R.id.total_price);
		paymethodlayout = findViewById(R.id.paymethodlayout);
		city_addr = (TextView) findViewById(R.id.city_addr);
		detail_addr = (TextView) findViewById(R.id.detail_addr);
		outstand = (TextView) findViewById(R.id.outstand);
		pay_cash2 = (TextView) findViewById(R.id.pay_cash2);
		pay_cash = (TextView) findViewById(R.id.pay_cash1);
		invoice1 = (TextView) findViewById(R.id.invoice1);
		invoice2 = (TextView) findViewById(R.id.invoice2);
		invoice3 = (TextView) findViewById(R.id.invoice3);
		invoice4 = (TextView) findViewById(R.id.invoice4);
		price_text = (TextView) findViewById(R.id.price_text);
		discount_layout = (LinearLayout) findViewById(R.id.discount_layout);
		total_discount1 = (TextView) findViewById(R.id.total_discount1);
		list_fullgive = (MyStockOutListView) findViewById(R.id.list_fullgive);
		discount_info = (TextView) findViewById(R.id.discount_info);
		fullgive_info = (TextView) findViewById(R.id.fullgive_info);
		shopcar_num = (ImageView) findViewById(R.id.shopcar_num);
		split_tipText = (TextView) findViewById(R.id.split_tip);
		stockout_tipText = (TextView) findViewById(R.id.stockout_tip);
		stockout_detail_tip = (TextView) findViewById(R.id.stockout_detail_tip);
		back = (TextView) findViewById(R.id.rshopcar);
		pay = (TextView) findViewById(R.id.submit);
		addresslaout = findViewById(R.id.addresslaout);
		make_invoicelayout = findViewById(R.id.make_invoicelayouts);
		// state 1 relabels the same rshopcar view that back refers to.
		if (state == 1) {
			backDetail = (TextView) findViewById(R.id.rshopcar);
			backDetail.setText("产品详情");
		}
		// With IS_MORE 2 the address comes from the ADD_ADDRESS preferences and is shown only when
		// every field except teleValue is non-empty.
		if (Constant.IS_MORE == 2) {
			pref_address = getSharedPreferences("ADD_ADDRESS",
					Context.MODE_PRIVATE);
			consigneeValue = pref_address.getString("consigneeValue", "")
					.toString().trim();
			postcodeValue = pref_address.getString("postcodeValue", "")
					.toString().trim();
			addrValue = pref_address.getString("addrValue", "").toString()
					.trim();
			areaValue = pref_address.getString("areaValue", "").toString()
					.trim();
			teleValue = pref_address.getString("teleValue", "").toString()
					.trim();
			phoneValue = pref_address.getString("phoneValue", "").toString()
					.trim();
			provinceValue = pref_address.getString("provinceValue", "")
					.toString().trim();
			cityValue = pref_address.getString("cityValue", "").toString()
					.trim();
			villageValue = pref_address.getString("villageValue", "").toString()
					.trim();
			if (!consigneeValue.equals("") && !postcodeValue.equals("")
					&& !addrValue.equals("") && !areaValue.equals("")
					&& !phoneValue.equals("") && !provinceValue.equals("")
					&& !cityValue.equals("") && !villageValue.equals("")) {
				city_addr.setTextColor(0xFF507FD8);
				detail_addr.setVisibility(View.VISIBLE);
				detail_addr.setTextColor(0xFF507FD8);
				// Display text: the consignee on the first line, then province, city and area
				// joined without separators.
				city_address = consigneeValue + "\n" + provinceValue
						+ cityValue + areaValue;
				city_address_detail = addrValue;
				city_addr.setText(city_address);
				detail_addr.setText(city_address_detail);
			} else {
				city_addr.setText("您还未添加地址！");
				detail_addr.setText("请点击此处添加您的地址信息。");
			}
		} else {
			// 联网
			if (!killId.equals("")) {
				// Logged-in seckill also fetches the server address list; a non-empty result posts
				// GETADDRESS_SUCCESS, which reruns the seckill check with that address.
				dialog();
				getOnLineData();
			}
		}
		amount_price = (TextView) findViewById(R.id.amount_price);
		coupon = (TextView) findViewById(R.id.coupon1);
		totalprice8 = (RelativeLayout) findViewById(R.id.totalprice8);
		coupon_layout = (RelativeLayout) findViewById(R.id.make_coupon);

		coupon_layout.setOnClickListener(this);
		pay.setOnClickListener(this);
		addresslaout.setOnClickListener(this);
		make_invoicelayout.setOnClickListener(this);
		paymethodlayout.setOnClickListener(this);
		city_addr.setOnClickListener(this);
		detail_addr.setOnClickListener(this);
		outstand.setOnClickListener(this);
		pay_cash2.setOnClickListener(this);
		invoice1.setOnClickListener(this);
		invoice2.setOnClickListener(this);
		invoice3.setOnClickListener(this);
		invoice4.setOnClickListener(this);
		listView = (MyListView) findViewById(R.id.list);
		// Database helper kept for deleteCartData after a successful submit.
		shopCarDbHelper = new ShopCarDbHelper(this, ShopCarDbHelper.DATABASE_VERSION, pref);
		stockoutListView = (MyStockOutListView) findViewById(R.id.stockout_list);
		// Default payment text; onStart later adds the delivery time to pay_cash2.
		pay_cash.setText("货到付款:");
		pay_cash2.setVisibility(View.VISIBLE);
		pay_cash2.setTextColor(0xFF507FD8);
		outstand.setVisibility(View.GONE);
		invoice1.setText("如需开发票，请填写抬头");
		invoice2.setVisibility(View.GONE);
		invoice3.setVisibility(View.GONE);
		invoice4.setVisibility(View.GONE);

		// Tapping a stockout row opens that product's detail page; request code 0 returns through
		// onActivityResult, where results 1111 and 3333 close this page too.
		stockoutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				intent.setClass(SubmitOrderActivity.this,
						ProductDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("productcode",
						stockoutList.get(position).getProduct_code());
				bundle.putString("imgurl", Tools.GetImgPathByProCode(stockoutList
						.get(position).getProduct_code()));
				bundle.putString("productDetailBack", "0");
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});

		back.setOnClickListener(this);
		pay.setOnClickListener(this);
		// First load: the progress dialog stays up until handler gets a result. Seckill builds the
		// shipping element and then checks the seckill; the cart flow builds the cart payload and
		// then posts it.
		dialog();
		if (Tools.isAccessNetwork(SubmitOrderActivity.this)) {
			if (!"".equals(killId)) {
				EncapsCart_updateXMl();
				checkIsKill();
			} else {
				EncapsCartXMl();
				SubmitCartData();
			}
		} else {
			handler.sendMessage(handler.obtainMessage(ISNOTNET));
		}

	}

	/**
	 * Builds the first cart payload. Suit items go to gsku and the others to sku, each entry
	 * written as sku|count|$, and the last two characters are cut off. Single items A×2 and C×1
	 * with suit B×1 give <data sku="A|2|$C|1" gsku="B|1" userid=... websource="mobileapp"
	 * username=... ></data>.
	 */
	private void EncapsCartXMl() {
		dataSend = new StringBuffer();
		StringBuffer singlesku = new StringBuffer();
		StringBuffer taogsku = new StringBuffer();
		dataSend.append("<data");
		for (int i = 0; i < carList.size(); i++) {
			ShopCarBean carBean = carList.get(i);
			if (carBean.isSuit()) {
				taogsku.append(carBean.getProduct_sku() + "|"
						+ carBean.getProduct_count() + "|$");
			} else {
				singlesku.append(carBean.getProduct_sku() + "|"
						+ carBean.getProduct_count() + "|$");
			}
		}
		// The length check leaves out an attribute when no item is of that kind; on an empty
		// buffer substring would get an end index of -2 and throw.
		if (singlesku.toString().trim().length() > 0) {
			dataSend.append(" sku=\"").append(
					singlesku.substring(0, singlesku.length() - 2)).append(
					"\"");
		}

		if (taogsku.toString().trim().length() > 0) {
			dataSend.append(" gsku=\"").append(
					taogsku.substring(0, taogsku.length() - 2)).append("\"");
		}
		dataSend.append(" userid=\"" + escapeXml(pref.getString("name", ""))
				+ "\" websource=\"mobileapp\" username=\""
				+ escapeXml(pref.getString("name", "")) + "\" ></data>");
	}

	/**
	 * Rebuilds the payload after a load, address, coupon or login change, and in seckill also
	 * builds addrid_to_kill. The address comes from r_address when IS_MORE is 0 and from the form
	 * fields when it is 2. The cart entries are encoded as in EncapsCartXMl, and the data element
	 * takes pay and cou children.
	 */
	private void EncapsCart_updateXMl() {
		addrid_to_server = new StringBuffer();
		// addrid_to_kill is created only for seckill, and checkIsKill sends it, so this method
		// must run before checkIsKill in that flow.
		if (!"".equals(killId)) {
			addrid_to_kill = new StringBuffer();
		}
		// 联网
		if (Constant.IS_MORE == 0) {
			// With IS_MORE 0 and no r_address yet, the seckill element is sent with isCheck false
			// and blank place attributes.
			if (r_address != null) {
				if (!"".equals(killId)) {
					addrid_to_kill.setLength(0);
					addrid_to_kill.append("<data  isCheck=\"true\"  province=\""
							+ escapeXml(r_address.getProvince()) + "\"  city=\""
							+ escapeXml(r_address.getCity()) + "\"  area=\""
							+ escapeXml(r_address.getArea()) + "\"/>");
				} else {
					addrid_to_server.setLength(0);
					// The fragment ends inside the mobile value; the splice below adds the closing
					// quote before splittype, so mobile M becomes mobile="M" splittype="1">.
					addrid_to_server.append(" fullname=\""
							+ escapeXml(r_address.getFullname()) + "\"  province=\""
							+ escapeXml(r_address.getProvince()) + "\"  city=\""
							+ escapeXml(r_address.getCity()) + "\"  area=\""
							+ escapeXml(r_address.getArea()) + "\"  addressdetail=\""
							+ escapeXml(r_address.getAddressdetail()) + "\"  post=\""
							+ escapeXml(r_address.getPost()) + "\"  mobile=\""
							+ escapeXml(r_address.getMobile()));
				}
			} else {
				if (!"".equals(killId)) {
					addrid_to_kill.setLength(0);
					addrid_to_kill
							.append("<data  isCheck=\"false\"  province=\" \"  city=\" \"  area=\" \"/>");
				}

			}
		} else if (Constant.IS_MORE == 2) {
			if (!"".equals(killId)) {
				// isCheck is true only when every form field except teleValue and phoneValue is
				// non-empty; province, city and area are sent in both cases.
				if (!consigneeValue.equals("") && !postcodeValue.equals("")
						&& !addrValue.equals("") && !areaValue.equals("")
						&& !provinceValue.equals("") && !cityValue.equals("")
						&& !villageValue.equals("")) {
					addrid_to_kill.setLength(0);
					addrid_to_kill.append("<data isCheck=\"true\"  province=\""
							+ escapeXml(provinceValue) + "\"  city=\"" + escapeXml(cityValue)
							+ "\"  area=\"" + escapeXml(areaValue) + "\"/>");
				} else {
					addrid_to_kill.setLength(0);
					addrid_to_kill.append("<data isCheck=\"false\"  province=\""
							+ escapeXml(provinceValue) + "\"  city=\"" + escapeXml(cityValue)
							+ "\"  area=\"" + escapeXml(areaValue) + "\"/>");
				}
			} else {
				// Form-address fragment for the cart flow; XML allows the space written between
				// each = and its quote.
				addrid_to_server.setLength(0);
				addrid_to_server.append("  fullname= \"" + escapeXml(consigneeValue)
						+ "\"  province= \"" + escapeXml(provinceValue) + "\"  city= \""
						+ escapeXml(cityValue) + "\"  area= \"" + escapeXml(areaValue)
						+ "\"  addressdetail= \"" + escapeXml(addrValue) + "\"  post= \""
						+ escapeXml(postcodeValue) + "\"  mobile= \"" + escapeXml(teleValue));

			}
		}

		dataSend = new StringBuffer();
		StringBuffer singlesku = new StringBuffer();
		StringBuffer taogsku = new StringBuffer();
		dataSend.append("<data");
		for (int i = 0; i < carList.size(); i++) {
			ShopCarBean carBean = carList.get(i);
			if (carBean.isSuit()) {
				taogsku.append(carBean.getProduct_sku() + "|"
						+ carBean.getProduct_count() + "|$");
			} else {
				singlesku.append(carBean.getProduct_sku() + "|"
						+ carBean.getProduct_count() + "|$");
			}
		}
		if (singlesku.toString().trim().length() > 0) {
			dataSend.append(" sku=\"").append(
					singlesku.substring(0, singlesku.length() - 2)).append(
					"\"");
		}

		if (taogsku.toString().trim().length() > 0) {
			dataSend.append(" gsku=\"").append(
					taogsku.substring(0, taogsku.length() - 2)).append("\"");
		}
		// hdfktype="1" appears only in this update payload. addrid_to_server, when there is an
		// address, is spliced in raw between username and splittype.
		dataSend.append(" userid=\"" + escapeXml(pref.getString("name", ""))
				+ "\" hdfktype=\"1\" websource=\"mobileapp\" username=\""
				+ escapeXml(pref.getString("name", ""))
				+ (addrid_to_server.length() > 0 ? "\"" + addrid_to_server : "")
				+ "\" splittype=\"" + escapeXml(isNull(splittype)) + "\">");
		// Gift-card and virtual-account choices; the booleans print as true or false.
		dataSend.append("<pay isuseva=\""+ispaybyvirtualaccount+"\" isusergiftcard=\""+isusergiftcard+"\" cardid=\""+escapeXml(isNull(cardNum))+"\" cardpwd=\""+escapeXml(isNull(cardPwd))+"\"/>");
		// Coupon child element; isNull keeps escapeXml from writing the text null when couponid or
		// coupon_price is missing.
		dataSend.append("<cou isuse=\"" + isuse + "\" cardid=\""
				+ escapeXml(isNull(couponid)) + "\" amount=\"" + escapeXml(isNull(coupon_price))
				+ "\"/>");
		dataSend.append("</data>");

	}

	/**
	 * Builds the order payload. r_address must be non-null, and in the cart flow normalList,
	 * getList_splitorder and stockouts must be set by an earlier GETDATA_OK and stockOutManage.
	 * Only normalList items are encoded, so stockout items stay out of the order; gift pairs,
	 * killid, address, delivery time, comment, invoice, pay and coupon parts follow.
	 */
	private void encapsSubmitData() {
		addrid_to_server = new StringBuffer();
		addrid_to_server.setLength(0);
		// The fragment ends inside payment_type's value; the splice below writes a quote before
		// it, closing username, and one after it, closing COD.
		addrid_to_server.append(" fullname=\"" + escapeXml(r_address.getFullname())
				+ "\" province=\"" + escapeXml(r_address.getProvince()) + "\" city=\""
				+ escapeXml(r_address.getCity()) + "\" area=\"" + escapeXml(r_address.getArea())
				+ "\" addressdetail=\"" + escapeXml(r_address.getAddressdetail())
				+ "\" post=\"" + escapeXml(r_address.getPost()) + "\" mobile=\""
				+ escapeXml(r_address.getMobile()) + "\" sendtime=\"" + escapeXml(deliverTimeId)
				+ "\" tel_confirm=\"Y\" payment_type=\"COD");

		dataSend = new StringBuffer();
		dataSend.append("<data");
		fullgive_data = new StringBuffer();
		// 根据killId是否为空来判断
		if (!"".equals(killId)) {
			StringBuffer singlesku = new StringBuffer();
			StringBuffer taogsku = new StringBuffer();
			for (int i = 0; i < normalList.size(); i++) {
				ShopCarBean carBean = normalList.get(i);
				if (carBean.isSuit()) {
					taogsku.append(carBean.getProduct_sku() + "|"
							+ carBean.getProduct_count() + "|$");
				} else {
					singlesku.append(carBean.getProduct_sku() + "|"
							+ carBean.getProduct_count() + "|$");
				}
			}
			if (singlesku.toString().trim().length() > 0) {
				dataSend.append(" sku=\"").append(
						singlesku.substring(0, singlesku.length() - 2))
						.append("\"");
			}

			if (taogsku.toString().trim().length() > 0) {
				dataSend.append(" gsku=\"").append(
						taogsku.substring(0, taogsku.length() - 2)).append(
						"\"");
			}
		} else {
			// Cart flow cases: with split and stockout data both present, normalList is encoded if
			// it is non-empty; with only stockouts an alert is shown and nothing is encoded; with
			// only split data normalList is encoded; with neither, sku and gsku are left out.
			if (getList_splitorder.size() > 0 && stockouts.size() > 0) {
				// 有拆单和缺货数据
				if (normalList.size() > 0) {
					StringBuffer singlesku = new StringBuffer();
					StringBuffer taogsku = new StringBuffer();
					for (int i = 0; i < normalList.size(); i++) {
						ShopCarBean carBean = normalList.get(i);
						if (carBean.isSuit()) {
							taogsku.append(carBean.getProduct_sku() + "|"
									+ carBean.getProduct_count() + "|$");
						} else {
							singlesku.append(carBean.getProduct_sku() + "|"
									+ carBean.getProduct_count() + "|$");
						}
					}
					if (singlesku.toString().trim().length() > 0) {
						dataSend.append(" sku=\"").append(
								singlesku.substring(0, singlesku.length() - 2))
								.append("\"");
					}

					if (taogsku.toString().trim().length() > 0) {
						dataSend.append(" gsku=\"").append(
								taogsku.substring(0, taogsku.length() - 2))
								.append("\"");
					}
				}
			} else if (getList_splitorder.size() < 1 && stockouts.size() > 0) { // 只有缺货数据
				// The alert does not stop the build; onClick then finds normalList empty and sends
				// nothing.
				alertDialog2("订单无法提交！", "抱歉！您所购买的商品全部缺货");
			} else if (getList_splitorder.size() > 0 && stockouts.size() < 1) {
				// 只有拆单数据
				StringBuffer singlesku = new StringBuffer();
				StringBuffer taogsku = new StringBuffer();
				for (int i = 0; i < normalList.size(); i++) {
					ShopCarBean carBean = normalList.get(i);
					if (carBean.isSuit()) {
						taogsku.append(carBean.getProduct_sku() + "|"
								+ carBean.getProduct_count() + "|$");
					} else {
						singlesku.append(carBean.getProduct_sku() + "|"
								+ carBean.getProduct_count() + "|$");
					}
				}
				if (singlesku.toString().trim().length() > 0) {
					dataSend.append(" sku=\"").append(
							singlesku.substring(0, singlesku.length() - 2))
							.append("\"");
				}

				if (taogsku.toString().trim().length() > 0) {
					dataSend.append(" gsku=\"").append(
							taogsku.substring(0, taogsku.length() - 2))
							.append("\"");
				}
			}
		}
		// Gift pairs are joined as v|num with |$ between entries and no trailing separator, so
		// gifts G1×1 and G2×2 give G1|1|$G2|2.
		if (fullgivesList != null && fullgivesList.size() > 0) {
			for (int i = 0; i < fullgivesList.size(); i++) {

				if (i == 0) {
					fullgive_data
							.append(fullgivesList.get(i).v
									+ "|"
									+ fullgivesList.get(i).num);
				} else {
					fullgive_data.append("|$" + fullgivesList.get(i).v + "|"
							+ fullgivesList.get(i).num);
				}
			}
		}

		// killid is written only in seckill, ahead of userid.
		if (killId != null && !"".equals(killId)) {
			dataSend.append(" killid=\"" + escapeXml(killId) + "\"");
		}
		dataSend.append(" userid=\"" + escapeXml(pref.getString("name", ""))
				+ "\" websource=\"mobileapp\" username=\""
				+ escapeXml(pref.getString("name", "")) + "\"" + addrid_to_server
				+ "\" splittype=\"" + escapeXml(isNull(splittype)) + "\" deliverytime=\""
				+ escapeXml(isNull(deliverTimeId)) + "\" fullgive=\"" + escapeXml(fullgive_data.toString())
				+ "\">");
		// The comment goes in a CDATA section; each ]]> in summary becomes ]]]]><![CDATA[> so it
		// cannot end the section early, and x]]>y is sent as x]]]]><![CDATA[>y.
		dataSend.append("<comment><![CDATA[" + isNull(summary).replace("]]>", "]]]]><![CDATA[>") + " ]]></comment>");
		dataSend.append("<invoice isuse=\"" + isuseinvoice + "\" type=\""
				+ escapeXml(isNull(invoice_content)) + "\" title=\"" + escapeXml(isNull(invoicetitle))
				+ "\"/>");
		dataSend.append("<pay isuseva=\""+ispaybyvirtualaccount+"\" isusergiftcard=\""+isusergiftcard+"\" cardid=\""+escapeXml(isNull(cardNum))+"\" cardpwd=\""+escapeXml(isNull(cardPwd))+"\"/>");
		dataSend.append("<cou isuse=\"" + isuse + "\" cardid=\""
				+ escapeXml(isNull(couponid)) + "\" amount=\"" + escapeXml(isNull(coupon_price))
				+ "\"/>");
		dataSend.append("</data>");

	}

	/**
	 * 计算结算费用
	 */
	public void showTotalPrice() {
		// Cart flow: the item count is the sum of the product_count strings, which must parse as
		// integers, so counts 2 and 3 show 5件. Price rows are matched by trimmed key label, and
		// each value is printed with two decimals.
		if ("".equals(killId)) {
			// 计算产品数量
			int num = 0;
			for (int i = 0; i < carList.size(); i++) {
				num += Integer.parseInt(carList.get(i).getProduct_count());
			}
			car_num = num;
			total_num.setText(num + "件");
			// With no price rows, loading placeholders are shown instead.
			if (priceinfo.size() != 0) {

				for (int i = 0; i < priceinfo.size(); i++) {
					String key = priceinfo.get(i).getKey();
					String value = priceinfo.get(i).getValue();
					if (key.toString().trim().equals("节省")) {
						save_price.setText("￥: "
								+ String.format("%.2f", Float
										.parseFloat(value)));
					} else if (key.toString().trim().equals("市场价")) {
						total_integral.setText("￥: "
								+ String.format("%.2f", Float
										.parseFloat(value)));
					} else if (key.toString().trim().equals("订单金额")) {
						total_price.setText("￥: "
								+ String.format("%.2f", Float
										.parseFloat(value)));
						// Raw order amount kept for the coupon screen, which is given 0 when none
						// has arrived.
						totalprice = value;
					} else if (key.toString().trim().equals("运费")) {
						freight_price.setText("￥: "
								+ String.format("%.2f", Float
										.parseFloat(value)));

						// Freight is also stored under Freight_Pric in the user preferences.
						freight_pric = value;
						pref.edit().putString("Freight_Pric", freight_pric)
								.commit();

					} else if (key.toString().trim().equals("使用优惠券金额")) {
						amount_price.setText("￥: "
								+ String.format("%.2f", Float
										.parseFloat(value)));
						coupon.setText("您选择好的优惠券金额为： ￥: "
								+ String.format("%.2f", Float
										.parseFloat(value)));
					}
				}
			} else {
				save_price.setText("￥loading..");
				total_integral.setText("￥loading..");
				total_price.setText("￥loading..");
			}
		} else {
			// 秒杀商品
			total_num.setText("1");
			// Seckill: one item priced from carList's first bean. The saving is save_price minus
			// product_price, and the total adds freight; save_price 199, product_price 99 and
			// freight 10 show 100.00 and 109.00.
			save_price.setText("￥:"
					+ String.format("%.2f", (Float.parseFloat(carList.get(0)
							.getSave_price()) - Float.parseFloat(carList.get(0)
							.getProduct_price()))));
			total_integral.setText("￥:"
					+ String.format("%.2f", Float.parseFloat(carList.get(0)
							.getProduct_price())));
			// The exact text 0 prints 0.00 without parsing; any other freight text must parse as a
			// float.
			if (!freight_pric.equals("0")) {

				freight_price.setText("￥:"
						+ String
								.format("%.2f", Float.parseFloat(freight_pric)));
			} else {
				freight_price.setText("￥: 0.00");
			}

			total_price
					.setText("￥:"
							+ String
									.format(
											"%.2f",
											(Float
													.parseFloat(carList.get(0)
															.getProduct_price()) + Float
													.parseFloat(freight_pric))));
			pref.edit().putString("Freight_Pric", freight_pric).commit();
		}

	}

	/**
	 * 如果提交订单成功，把购物车中的数据删除
	 */
	private void deleteCartData() {
		// One placeholder per cart item lets the skus bind as arguments; 3 items give sku in
		// (?,?,?) once the trailing comma is removed.
		SQLiteDatabase db = shopCarDbHelper.getWritableDatabase();
		StringBuilder infoBuilder = new StringBuilder("sku in (");
		int size = carList.size();
		String[] skus = new String[size];
		for (int i = 0; i < size; i++) {
			infoBuilder.append("?,");
			skus[i] = String.valueOf(carList.get(i).getProduct_sku());
		}
		infoBuilder.deleteCharAt(infoBuilder.length() - 1);
		infoBuilder.append(")");
		db.delete("shopcar", infoBuilder.toString(), skus);
		db.close();

		// 更新购物车数量
		SharedPreferences pref = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// The stored count drops by car_num, so 5 stored and 3 ordered leave 2, and the toolbar
		// badge is then redrawn from it.
		int num = pref.getInt("shopcartnum", 0);
		pref.edit().putInt("shopcartnum", num - car_num).commit();
		Tools.drawShopCarNum(SubmitOrderActivity.this, dm,shopcar_num);
		// Marks an order as submitted in the submit_order preferences and clears the chosen
		// coupon, so the next checkout starts without one.
		getSharedPreferences("submit_order", MODE_PRIVATE).edit()
				.putBoolean("submitOrder", true).commit();
		pref.edit().putString("couponid", "").commit();
		pref.edit().putString("couponprice", "").commit();

	}

	/**
	 * Splits carList by matching each item's sku against the stockout keys. Matched items go into
	 * stockoutList as fresh copies, and unmatched ones go into normalList as the same objects; an
	 * item matching two keys is copied twice. With stockouts null both lists stay empty.
	 */
	private void stockOutManage() {
		stockoutList = new ArrayList<ShopCarBean>();
		normalList = new ArrayList<ShopCarBean>();
		normalList.clear();
		stockoutList.clear();
		if (stockouts != null) {
			for (int i = 0; i < carList.size(); i++) {
				boolean flag = false;
				for (int j = 0; j < stockouts.size(); j++) {
					if (carList.get(i).getProduct_sku().equals(
							stockouts.get(j).getKey())) {
						flag = true;
						ShopCarBean shopCarBean = carList.get(i);
						ShopCarBean shopCarBean2 = new ShopCarBean();
						shopCarBean2 = CopyAToB(shopCarBean2, shopCarBean);
						stockoutList.add(shopCarBean2);
					}
				}
				if (!flag) {
					normalList.add(carList.get(i));
				}
			}
		}

	}

	/**
	 * 将shopCarBean的值赋给新的shopCarBean2
	 * 
	 * @param shopCarBean2
	 * @param shopCarBean
	 */
	private ShopCarBean CopyAToB(ShopCarBean shopCarBean2,
			ShopCarBean shopCarBean) {
		// Copies nine fields; any other field of the copy keeps whatever a new ShopCarBean holds.
		shopCarBean2.setProduct_count(shopCarBean.getProduct_count());
		shopCarBean2.setSave_price(shopCarBean.getSave_price());
		shopCarBean2.setProduct_code(shopCarBean.getProduct_code());
		shopCarBean2.setProduct_image(shopCarBean.getProduct_image());
		shopCarBean2.setProduct_name(shopCarBean.getProduct_name());
		shopCarBean2.setProduct_price(shopCarBean.getProduct_price());
		shopCarBean2.setProduct_size(shopCarBean.getProduct_size());
		shopCarBean2.setProduct_sku(shopCarBean.getProduct_sku());
		shopCarBean2.setProduct_styles(shopCarBean.getProduct_styles());
		
		return shopCarBean2;
	}
	
	
	/**
	 * 获得购物车数据信息
	 */
	private void SubmitCartData() {
		// 开启线程连网获得数据
		thread1 = new Thread(new Runnable() {

			// Runs off the main thread, so results are only stored in fields and handed on by
			// message; the payload sent is whatever dataSend holds when the thread reads it.
			public void run() {
				String url = getString(R.string.ordersubmit);
				Map<String, String> map = new HashMap<String, String>();
				CartOrderSubmitHandler xmlhandler = new CartOrderSubmitHandler();
				SharedPreferences httpHeader = getSharedPreferences("Httpheader",
						MODE_PRIVATE);
				String uid = httpHeader.getString("Uid", "");
				map.put("uid", uid);
				map.put("api", "dealcart");
				map.put("method", "dealcart");
				map.put("authtype", "md5");
				map.put("appkey", "YOUR_APP_KEY");
				String t = Tools.getNowTime();
				map.put("t", t);
				map.put("kill", kill);
				map.put("sourceid", Constant.SOURCEIDVALUE);
				map.put("userid", pref.getString("name", ""));
				map.put("username", pref.getString("name", ""));
				map.put("weblogid", pref.getString("weblogid", ""));
				// usersign hashes the name plus the stored uid; sign hashes the name, the appkey
				// and t, so t must be the same string sent as the t parameter.
				map.put("usersign", Tools.md5(pref.getString("name", "")
						+ pref.getString("uid", "")));
				map.put("sign", Tools.md5(pref.getString("name", "") + "YOUR_APP_KEY"
						+ t));
				map.put("ver", "2.0");
				map.put("data", dataSend.toString());
				map.put("os", "os");
				// Blocks until the reply is parsed into xmlhandler, whose getters are read right
				// after.
				Tools.requestToParse(SubmitOrderActivity.this, url, map,
						xmlhandler);
				title = xmlhandler.getTitle();
				result = xmlhandler.getResult();
				addrList = xmlhandler.getAddrList();
				sendTimeList = xmlhandler.getSendTimeList();
				priceinfo = xmlhandler.getPriceinfo();
				value = xmlhandler.getUserbank();
				// 拆单和缺货开始
				stockouts = xmlhandler.getStockouts();
				getList_splitorder = xmlhandler.getList_splitorder();
				fullgivesList = xmlhandler.getFullgives();
				discountList = xmlhandler.getDiscounts();

				// 拆单和缺货结束
				if (Tools.responseValue == 1) {
					// A failure result posts GETDATA_ERROR, whose alert closes the page.
					if ("failure".equals(result)) {
						handler.sendMessage(handler
								.obtainMessage(GETDATA_ERROR));
					} else {
						handler.sendMessage(handler
								.obtainMessage(GETDATA_OK));
					}
				} else {
					// Any response flag other than 1 posts SHOPCARTDATA_ERROR, whose alert offers
					// a retry of this load.
					handler.sendMessage(handler.obtainMessage(SHOPCARTDATA_ERROR));
				}
			}
		});

		thread1.start();
	}

	/**
	 * 更新购物车数据信息
	 */
	private void SubmitCartUpdateData() {
		// 开启线程连网获得数据
		thread2 = new Thread(new Runnable() {

			public void run() {
				String url = getString(R.string.ordersubmit);
				Map<String, String> map = new HashMap<String, String>();
				CartOrderSubmitHandler xmlhandler = new CartOrderSubmitHandler();
				// This local pref is the Httpheader file; SubmitOrderActivity.this.pref below is
				// the user file.
				SharedPreferences pref = getSharedPreferences("Httpheader",
						MODE_PRIVATE);
				String uid = pref.getString("Uid", "");
				map.put("uid", uid);
				map.put("api", "dealcart");
				map.put("method", "dealcart");
				map.put("authtype", "md5");
				map.put("appkey", "YOUR_APP_KEY");
				String t = Tools.getNowTime();
				map.put("t", t);

				map.put("kill", kill);
				map.put("sourceid", Constant.SOURCEIDVALUE);
				map.put("userid", SubmitOrderActivity.this.pref
						.getString("name", ""));
				map.put("username", SubmitOrderActivity.this.pref.getString(
						"name", ""));
				map.put("weblogid", SubmitOrderActivity.this.pref.getString(
						"weblogid", ""));
				map.put("usersign", Tools.md5(SubmitOrderActivity.this.pref
						.getString("name", "")
						+ SubmitOrderActivity.this.pref.getString("uid", "")));
				map.put("sign", Tools.md5(SubmitOrderActivity.this.pref
						.getString("name", "")
						+ "YOUR_APP_KEY" + t));
				map.put("ver", "2.0");
				map.put("data", dataSend.toString());
				Tools.requestToParse(SubmitOrderActivity.this, url, map,
						xmlhandler);
				Tools.saveXML(SubmitOrderActivity.this,
						getString(R.string.ordersubmit), "jiaija", map);
				title = xmlhandler.getTitle();
				result = xmlhandler.getResult();
				priceinfo = xmlhandler.getPriceinfo();
				// 解析可以购买和缺货商品列表
				stockouts = xmlhandler.getStockouts();
				getList_splitorder = xmlhandler.getList_splitorder();
				// Unlike the first load, an update failure posts UPDATEDATA_ERROR, whose alert
				// leaves the page open. This request does not refresh addrList, sendTimeList,
				// fullgivesList, discountList or value, so earlier ones stay in place.
				if (Tools.responseValue == 1) {
					if ("failure".equals(result)) {
						handler.sendMessage(handler
								.obtainMessage(UPDATEDATA_ERROR));
					} else {
						handler.sendMessage(handler.obtainMessage(GETDATA_OK));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(SHOPCARTUPDATE_ERROR));
				}
			}
		});
		thread2.start();
	}

	/**
	 * 提交订单数据
	 */
	private void SubmitOrderData() {
		// Sends the order payload. Seckill uses the killordersubmit url with method
		// createseckillorder, and the cart flow uses ordersubmit with createorder. Here userid is
		// the stored uid and sign hashes the uid, not the name.
		thread3 = new Thread(new Runnable() {

			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				DefaultHandler xmlhandler = new OrderResultXMLHandler();
				SharedPreferences httpHeader = getSharedPreferences("Httpheader",
						MODE_PRIVATE);
				String uid = httpHeader.getString("Uid", "");
				map.put("uid", uid);
				String url;
				if (killId != null && !"".equals(killId)) {
					map.put("method", "createseckillorder");
					url = getString(R.string.killordersubmit);
				} else {
					url = getString(R.string.ordersubmit);
					map.put("method", "createorder");
				}
				map.put("authtype", "md5");
				map.put("appkey", "YOUR_APP_KEY");
				String t = Tools.getNowTime();
				map.put("t", t);
				map.put("sourceid", Constant.SOURCEIDVALUE);
				map.put("userid", pref.getString("uid", ""));
				map.put("username", pref.getString("name", ""));
				map.put("weblogid", pref.getString("weblogid", ""));
				map.put("usersign", Tools.md5(pref.getString("name", "")
						+ pref.getString("uid", "")));
				map.put("sign", Tools.md5(pref.getString("uid", "") + "YOUR_APP_KEY"
						+ t));
				map.put("ver", "2.0");
				map.put("data", dataSend.toString());
				Tools.requestToParse(SubmitOrderActivity.this, url, map,
						xmlhandler);
				// The casts are needed because xmlhandler is typed as DefaultHandler.
				result = ((OrderResultXMLHandler) xmlhandler).getResult();
				title = ((OrderResultXMLHandler) xmlhandler).getDes();
				order_id = ((OrderResultXMLHandler) xmlhandler).getOrderId();
				splitorderResult = ((OrderResultXMLHandler) xmlhandler)
						.getSplitorderResult();
				// 处理返回结果
				if (Tools.responseValue == 1) {
					// A failure result posts SUBMITDATA_ERROR, which only shows an alert.
					if ("failure".equals(result)) {
						handler.sendMessage(handler
								.obtainMessage(SUBMITDATA_ERROR));
					} else {
						handler.sendMessage(handler
								.obtainMessage(SUBMITDATA_OK));
					}
				} else {
					// A response flag other than 1 posts SUBMITORDER_ERROR, whose retry resends
					// the payload still held in dataSend.
					handler.sendMessage(handler
							.obtainMessage(SUBMITORDER_ERROR));
				}

			}
		});
		thread3.start();
	}

	/**
	 * Request codes: 501 address, 502 pay method, 506 invoice, 508 coupon, and 0 for pages that
	 * may ask this one to close or reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 501) {// 如果是添加地址
			// Form-address path: rebuilds r_address from the ADD_ADDRESS preferences and reloads
			// when any field is non-empty.
			if (Constant.IS_MORE == 2) {
				pref_address = getSharedPreferences("ADD_ADDRESS",
						Context.MODE_PRIVATE);
				consigneeValue = pref_address.getString("consigneeValue", "")
						.toString().trim();
				postcodeValue = pref_address.getString("postcodeValue", "")
						.toString().trim();
				addrValue = pref_address.getString("addrValue", "").toString()
						.trim();
				areaValue = pref_address.getString("areaValue", "").toString()
						.trim();
				teleValue = pref_address.getString("teleValue", "").toString()
						.trim();
				phoneValue = pref_address.getString("phoneValue", "").toString()
						.trim();
				provinceValue = pref_address.getString("provinceValue", "")
						.toString().trim();
				cityValue = pref_address.getString("cityValue", "").toString()
						.trim();
				villageValue = pref_address.getString("villageValue", "")
						.toString().trim();
				r_address = new AddressPojo();
				r_address.setFullname(consigneeValue);
				r_address.setProvince(provinceValue);
				r_address.setCity(cityValue);
				r_address.setArea(areaValue);
				r_address.setAddressdetail(addrValue);
				r_address.setMobile(teleValue);
				r_address.setPhone(phoneValue);
				r_address.setPost(postcodeValue);
				// One non-empty field is enough here, unlike initPages, which needs every field
				// except teleValue.
				if (!consigneeValue.equals("") || !postcodeValue.equals("")
						|| !addrValue.equals("") || !areaValue.equals("")
						|| !phoneValue.equals("") || !provinceValue.equals("")
						|| !cityValue.equals("") || !villageValue.equals("")) {
					city_addr.setTextColor(0xFF507FD8);
					detail_addr.setVisibility(View.VISIBLE);
					detail_addr.setTextColor(0xFF507FD8);
					city_address = consigneeValue + "\n" + provinceValue
							+ cityValue + areaValue;
					city_address_detail = addrValue;
					city_addr.setText(city_address);
					detail_addr.setText(city_address_detail);
					// The payload is rebuilt before the request starts, so the worker reads the
					// new address.
					EncapsCart_updateXMl();
					dialog();
					if (Tools.isAccessNetwork(this)) {
						// isUpdateAddr stops the next GETDATA_OK from replacing this address with
						// the first addrList entry.
						isUpdateAddr = true;
						if (!"".equals(killId)) {
							checkIsKill();
						} else {
							SubmitCartUpdateData();
						}
					} else {
						handler.sendMessage(handler.obtainMessage(ISNOTNET));
					}
				}
			} else if (Constant.IS_MORE == 0 && data != null) {
				// Server-address path: the returned addbean replaces r_address, and a reload
				// happens only when its uid differs from addrid, so picking the same address
				// changes nothing more.
				r_address = (AddressPojo) data.getExtras().get("addbean");
				if (!r_address.getUid().equals(addrid)) {
					city_addr.setTextColor(0xFF507FD8);
					detail_addr.setVisibility(View.VISIBLE);
					detail_addr.setTextColor(0xFF507FD8);
					city_address = r_address.getFullname() + "\n"
							+ r_address.getProvince() + r_address.getCity()
							+ r_address.getArea();
					city_address_detail = r_address.getAddressdetail();
					city_addr.setText(city_address);
					addrid = r_address.getUid();
					detail_addr.setText(city_address_detail);
					EncapsCart_updateXMl();
					dialog();
					if (Tools.isAccessNetwork(this)) {
						isUpdateAddr = true;
						if (!"".equals(killId)) {
							checkIsKill();
						} else {
							SubmitCartUpdateData();
						}
					} else {
						handler.sendMessage(handler.obtainMessage(ISNOTNET));
					}
				}

			}
		} else if (requestCode == 502) {// 配送方式
			pay_cash2.setVisibility(View.VISIBLE);
			pay_cash.setText("货到付款：");
			pay_cash2.setVisibility(View.VISIBLE);
			pay_cash2.setTextColor(0xFF507FD8);
			// deliverRequest is read in onStart, which runs before this callback when the page
			// comes back from being stopped.
			if (deliverRequest.toString().trim().equals("")) {
				pay_cash2.setTextColor(0xFF507FD8);
				pay_cash2.setText("现金支付");
			} else {
				pay_cash2.setTextColor(0xFF507FD8);
				pay_cash2.setText("现金支付" + "(" + deliverRequest + ")");
			}
			// Any returned intent counts as a pay-method choice and stops GETDATA_OK from setting
			// cashType.
			if (data != null) {
				isupdatePayMethod = true;
			}

		} else if (requestCode == 503) {

		} else if (requestCode == 504) {

		} else if (requestCode == 506) {
			// 添加发票
			if (data != null) {
				invoice2.setVisibility(View.VISIBLE);
				invoice3.setVisibility(View.VISIBLE);
				invoice4.setVisibility(View.VISIBLE);
				invoice1.setText("发票抬头：");
				invoice2.setTextColor(0xFF507FD8);
				invoice2.setText(data.getStringExtra("title"));
				invoice3.setText("发票内容：");
				invoice4.setTextColor(0xFF507FD8);
				invoice4.setText(data.getStringExtra("classify"));
				// Invoice title and type are kept for the invoice element, and isuseinvoice makes
				// its isuse attribute true.
				invoicetitle = data.getStringExtra("title");
				isuseinvoice = true;
				invoice_content = data.getStringExtra("classify").toString()
						.trim();
			}
		}
		// 优惠券回调
		else if (requestCode == 508) {
			// The coupon screen's choice is read from preferences; an empty couponid keeps the
			// earlier coupon state and sends no update.
			couponid = pref.getString("couponid", "");
			coupon_price = pref.getString("couponprice", "");
			if (!"".equals(couponid)) {
				isuse = true;
				dialog();
				EncapsCart_updateXMl();
				SubmitCartUpdateData();

			}

		} else if (requestCode == 0) {
			// 1111 and 3333 are passed up as this page's result before it closes; 99999 rereads
			// the stored name, resets IS_MORE and repeats the first load.
			if (resultCode == 1111) {
				setResult(1111);
				finish();
			}
			else if (resultCode == 3333) {
				setResult(3333);
				finish();
			}
			else if (resultCode == 99999) {
				pref = this.getSharedPreferences("user", Context.MODE_PRIVATE);
				name = pref.getString("name", "");
				if ("".equals(name)) {
					Constant.IS_MORE = 2;
				} else {
					Constant.IS_MORE = 0;
				}
				dialog();
				if (Tools.isAccessNetwork(this)) {
					if (!"".equals(killId)) {
						EncapsCart_updateXMl();
						checkIsKill();
					} else {
						EncapsCartXMl();
						SubmitCartData();
					}
				} else {
					handler.sendMessage(handler.obtainMessage(ISNOTNET));
				}
			}
		}
	}

	/** Results that came while the page was stopped, in their order. */
	private ArrayList<Message> heldMessages = new ArrayList<Message>();

	/**
	 * Created on the main thread, so worker results are applied to the views here.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While the page is stopped, onStop clears isShowDialog, so every message is held
			// until onStart sends it again. Only the scroll call below still runs.
			if (isShowDialog) {
				if (dialog != null) {
					dialog.cancel();
				}
				// Main result path for both flows: the cart flow splits the cart first, then
				// totals are shown, the layout case is chosen, discounts and gifts are drawn, and
				// the default address and cash type are applied.
				if (msg.what == GETDATA_OK) {
					if ("".equals(killId)) {
						// 缺货商品和常规商品的处理
						stockOutManage();
					}
					showTotalPrice();
					// remark stays -1 when both stockouts and split data are empty, so the whole
					// cart is shown as buyable.
					int remark = -1;
					if ("".equals(killId)) {
						// 根据情况自动处理
						int stockout = stockouts.size();// 0表示订单正常（产品都有货）
						int splitorder = getList_splitorder.size();// 0表示都是缺货商品

						if (stockout == 0 && splitorder != 0) {
							remark = -1;
						} else if (stockout != 0 && splitorder == 0) {
							remark = 0;
						} else if (stockout != 0 && splitorder != 0) {
							remark = 1;
						}
					} else {
						// Seckill always takes case 1 with the whole cart as normalList, which
						// encapsSubmitData later encodes.
						remark = 1;
						normalList = carList;
					}

					// 下面是折扣处理
					if (discountList != null && discountList.size() > 0) {
						// Discount labels are joined one per line.
						discount_info.setVisibility(View.VISIBLE);
						discount_layout.setVisibility(View.VISIBLE);
						total_discount1.setVisibility(View.VISIBLE);
						StringBuffer discountText = new StringBuffer();
						for (int i = 0; i < discountList.size(); i++) {
							discountText.append(discountList.get(i).getKey() + "\n");
						}
						total_discount1.setText(discountText);
					}
					if (fullgivesList != null && fullgivesList.size() > 0) {
						discount_info.setVisibility(View.VISIBLE);
						discount_layout.setVisibility(View.VISIBLE);
						total_discount1.setVisibility(View.VISIBLE);
						list_fullgive.setVisibility(View.VISIBLE);
						fullgive_info.setVisibility(View.VISIBLE);
						// Gift list height is size × 15 × scaledDensity, so 2 gifts at 2.0 give
						// 60.
						list_fullgive.width = dm.widthPixels;
						list_fullgive.height = (int) ((fullgivesList.size()
								* 15 * dm.scaledDensity));
						discountProductAdapter = new DiscountProductAdapter(
								SubmitOrderActivity.this, fullgivesList);
						list_fullgive.setAdapter(discountProductAdapter);
					}
					/**
					 * remark = -1 代表 只有可以购买商品（全部有货）
					 * 
					 * remark = 0 代表 只有缺货商品（全部缺货）
					 * 
					 * remark = 1 代表 无货商品 和 有货商品 都有
					 */
					if (remark == -1) {// 常规下单
						listView.setVisibility(View.VISIBLE);
						listView.width = dm.widthPixels;
						listView.height = (int) ((carList.size()
								* listItemHeightForNormal * dm.scaledDensity));
						adapter = new SubmiteCarAdapter(SubmitOrderActivity.this, carList,
								false, true, priceinfo, "", "", null,
								R.layout.shopcaritem2, listView);
						listView.setAdapter(adapter);

					} else if (remark == 0) {// 全部缺货
						split_tipText.setVisibility(View.GONE);
						stockout_tipText.setVisibility(View.VISIBLE);
						stockout_detail_tip.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						stockoutListView.setVisibility(View.VISIBLE);
						stockoutListView.width = dm.widthPixels;
						stockoutListView
								.height = (int) ((stockoutList.size()
								* (listItemHeightForNormal) + orderItemHeight) * dm.scaledDensity);
						splitOrderDetailAdapter = new SplitOrderDetailAdapter(
								SubmitOrderActivity.this, stockoutList, true,
								false, null, R.layout.split_order_detail_item2,
								stockoutListView);
						stockoutListView.setAdapter(splitOrderDetailAdapter);
					} else if (remark == 1) {// 一部分无货，一部分有货（两种都要显示）
						listView.setVisibility(View.VISIBLE);
						listView.width = dm.widthPixels;
						// 列表形式显示
						stockout_tipText.setVisibility(View.VISIBLE);
						stockout_detail_tip.setVisibility(View.VISIBLE);
						stockoutListView.setVisibility(View.VISIBLE);
						if ("".equals(killId)) {
							if (stockouts.size() > 0) {
							
								// The later assignments replace this height and adapter, so the
								// stockout list ends with SplitOrderDetailAdapter and a height of
								// size × 32 × scaledDensity.
								stockoutListView.height = (int) ((stockoutList.size()
										* listItemHeightForNormal + orderItemHeight)*dm.scaledDensity);
								adapter = new SubmiteCarAdapter(SubmitOrderActivity.this,
										stockoutList, false, true, priceinfo,
										"", "", null, R.layout.shopcaritem2,
										stockoutListView);
								stockoutListView.setAdapter(adapter);
								stockoutListView.width = dm.widthPixels;
								stockoutListView.height = (int) ((stockoutList
										.size() * listItemHeightForNormal) * dm.scaledDensity);
								splitOrderDetailAdapter = new SplitOrderDetailAdapter(
										SubmitOrderActivity.this,
										stockoutList, false, false, null,
										R.layout.split_order_detail_item2,
										stockoutListView);
								stockoutListView
										.setAdapter(splitOrderDetailAdapter);
							}
						} else {
							// Seckill hides the stockout part and shows only normalList.
							stockout_tipText.setVisibility(View.GONE);
							stockout_detail_tip.setVisibility(View.GONE);
							stockoutListView.setVisibility(View.GONE);
						}
						// 可以购买商品
						if (normalList.size() > 0) {
							listView.height = (int) ((normalList.size()
									* listItemHeightForNormal *dm.scaledDensity));
							adapter = new SubmiteCarAdapter(SubmitOrderActivity.this, normalList,
									false, true, priceinfo, "", "", null,
									R.layout.shopcaritem2, listView);
							listView.setAdapter(adapter);
						}
					}

					// Only before any address change: the first addrList entry fills r_address,
					// and with IS_MORE 0 it is also shown and its uid becomes addrid.
					if (!isUpdateAddr) {
						if (addrList != null && addrList.size() > 0) {
							String fullName_ = addrList.get(0).getFullname();
							String city_ = addrList.get(0).getCity();
							String province_ = addrList.get(0).getProvince();
							String area_ = addrList.get(0).getArea();
							String uid_ = addrList.get(0).getUid();
							String addr_ = addrList.get(0).getAddressdetail();
							String phone_ = addrList.get(0).getMobile();
							String telphone_ = addrList.get(0).getPhone();
							String postCode = addrList.get(0).getPost();
							detail_addr.setVisibility(View.VISIBLE);
							city_addr.setTextColor(0xFF507FD8);
							detail_addr.setTextColor(0xFF507FD8);
							if (Constant.IS_MORE == 0) {
								city_address = fullName_
										+ "\n"
										+ province_
										+ addrList.get(0).getCity()
										+ area_;
								city_address_detail = addr_;
								city_addr.setText(city_address);
								addrid = uid_;
								detail_addr.setText(city_address_detail);
							}
							if (r_address == null) {
								r_address = new AddressPojo();
							}
							r_address.setFullname(fullName_);
							r_address.setProvince(province_);
							r_address.setCity(city_);
							r_address.setArea(area_);
							r_address.setAddressdetail(addr_);
							r_address.setMobile(phone_);
							r_address.setPhone(telphone_);
							r_address.setUid(uid_);
							r_address.setPost(postCode);
						}
					}
					// cashType becomes 1 unless the pay-method screen has already returned a
					// choice.
					if (!isupdatePayMethod) {
						cashType = "1";
					}
					if (dialog != null) {
						dialog.cancel();
					}
				} else if (msg.what == UPDATEDATA_ERROR) {
					if (dialog != null) {
						dialog.cancel();
					}
					// An update failure shows the reply's message and keeps the page open.
					alertDialog2(getString(R.string.errorTitle), title);
				} else if (msg.what == GETDATA_ERROR) {
					if (dialog != null) {
						dialog.cancel();
					}
					// A load failure shows the reply's message, and OK closes the page.
					alertDialog3("温馨提示", title);
				} else if (msg.what == SUBMITDATA_OK) {// 提交订单返回
					// Cart rows are deleted first, then the result screen opens with the split
					// result, address and order id, and result 1111 is set before this page
					// finishes.
					deleteCartData();
					if (dialog != null) {
						dialog.cancel();
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("splitorderResult", splitorderResult);
					bundle.putSerializable("r_address", r_address);
					bundle.putString("order_id", order_id);
					intent.putExtras(bundle);
					intent.setClass(SubmitOrderActivity.this,
							OrderSubmitOkActivity.class);
					startActivityForResult(intent, 0);
					SubmitOrderActivity.this.setResult(1111);
					finish();
				} else if (msg.what == SUBMITDATA_ERROR) {
					if (dialog != null) {
						dialog.cancel();
					}
					alertDialog2(getString(R.string.errorTitle), title);
				} else if (msg.what == ISNOTNET) {
					if (dialog != null) {
						dialog.cancel();
					}
					alertDialog2(getString(R.string.errorTitle),
							getString(R.string.nonetwork));
				} else if (msg.what == SHOPCARTDATA_ERROR) {
					// Retry alerts; the number tells alertDialog which request a retry repeats.
					alertDialog(getString(R.string.errorTitle),
							getString(R.string.timeout), 1);
				} else if (msg.what == SHOPCARTUPDATE_ERROR) {
					alertDialog(getString(R.string.errorTitle),
							getString(R.string.timeout), 2);
				} else if (msg.what == SUBMITORDER_ERROR) {

					alertDialog(getString(R.string.errorTitle),
							getString(R.string.timeout), 3);
				} else if (msg.what == NOADDRESS) {

					alertDialog2(getString(R.string.errorTitle), "请添加您的收货地址");
				} else if (msg.what == GETADDRESS_SUCCESS) {
					if (dialog != null) {
						dialog.cancel();
					}
					// Shows the fetched address when its uid differs from addrid, or the
					// add-address prompt otherwise; either way the shipping element is rebuilt and
					// the seckill check runs again.
					if (!r_address.getUid().equals(addrid)) {
						city_addr.setTextColor(0xFF507FD8);
						detail_addr.setVisibility(View.VISIBLE);
						detail_addr.setTextColor(0xFF507FD8);
						consigneeValue = r_address.getUid();
						postcodeValue = r_address.getPost();
						addrValue = r_address.getAddressdetail();
						areaValue = r_address.getArea();
						teleValue = r_address.getMobile();
						phoneValue = r_address.getPhone();
						provinceValue = r_address.getProvince();
						cityValue = r_address.getCity();
						villageValue = r_address.getFullname();
						city_address = r_address.getFullname() + "\n"
								+ r_address.getProvince()
								+ r_address.getCity() + r_address.getArea();
						city_address_detail = r_address.getAddressdetail();
						city_addr.setText(city_address);
						addrid = r_address.getUid();
						detail_addr.setText(city_address_detail);
					} else {
						city_addr.setText("您还未添加地址！");
						detail_addr.setText("请点击此处添加您的地址信息。");
					}
					EncapsCart_updateXMl();
					checkIsKill();
				}
			} else {
				// Message.obtain copies the message, because the original is recycled once
				// handleMessage returns.
				heldMessages.add(Message.obtain(msg));
			}
			// This runs even when the message was held above.
			scrollview.smoothScrollBy(0, 0);
		}
	};

	/**
	 * 错误警告框(点击确定不做处理)
	 * 
	 */
	private void alertDialog2(String title, String des) {
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// 什么都不做
			}
		});
		adb.show();
	}

	/**
	 * 提示框(点击确定关闭当前页面)
	 * 
	 */
	private void alertDialog3(String title, String des) {
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				SubmitOrderActivity.this.finish();
			}
		});
		adb.show();
	}

	/** 弹出警告对话框 */
	private void alertDialog4(String title, String des) {
		adb.setTitle(title);
		adb.setMessage(des);
		// OK only closes the alert; the second button opens login with model shopcar, whose result
		// comes back under request code 0.
		adb.setPositiveButton("确定", null);
		adb.setNegativeButton("去登陆", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(SubmitOrderActivity.this,
						UserLoginActivity.class);
				intent.putExtra("model", "shopcar");
				startActivityForResult(intent, 0);
			}
		});
		adb.show();
	}

	/**
	 * Retry alert for requests whose response flag was not 1. whichRequest 1 repeats the load (or
	 * the seckill check), 2 resends the update, and 3 resends the order with the payload already
	 * in dataSend. The neutral button closes the page only for 1.
	 */
	private void alertDialog(String title, String des, final int whichRequest) {
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton(getString(R.string.retry),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The network is checked again on each retry; without it ISNOTNET is
						// posted instead.
						if (Tools.isAccessNetwork(SubmitOrderActivity.this)) {
							

							if (whichRequest == 1) {
								dialog();
								if (!"".equals(killId)) {
									checkIsKill();
								} else {
									SubmitCartData();
								}
							} else if (whichRequest == 2) {
								dialog();
								if (!"".equals(killId)) {
									checkIsKill();
								} else {
									SubmitCartUpdateData();
								}
							} else if (whichRequest == 3) {
								dialog();
								SubmitOrderData();
							}
						} else {
							handler.sendMessage(handler
									.obtainMessage(ISNOTNET));
						}
					}
				});
		adb.setNeutralButton(getString(R.string.know),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (whichRequest == 1) {
							finish();
						}
					}
				});
		adb.show();
	}

	/**
	 * Dispatches by view id; each screen started here reports back through onActivityResult under
	 * the request code given here.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		if (v.getId() == R.id.addresslaout || v.getId() == R.id.city_addr
				|| v.getId() == R.id.detail_addr) {// 跳到设置收货地址界面
			intent = new Intent();
			// IS_MORE 2 opens the address form; IS_MORE 0 opens the address list with the current
			// addrList and addrid.
			if (Constant.IS_MORE == 2) {
				Constant.ISADD_SUBMIT = 0;
				intent.putExtra("types", "1");
				intent.setClass(this, Add_AddressActivity.class);
				startActivityForResult(intent, 501);
			} else if (Constant.IS_MORE == 0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("addrList", addrList);
				bundle.putInt("type", 1);
				bundle.putString("addrid", addrid);
				intent.putExtras(bundle);
				intent.setClass(this, AddressActivity.class);
				startActivityForResult(intent, 501);
			}
		} else if (v.getId() == R.id.make_invoicelayouts
				|| v.getId() == R.id.invoice1 || v.getId() == R.id.invoice2
				|| v.getId() == R.id.invoice3 || v.getId() == R.id.invoice4) {// 跳到设置发票界面

			intent = new Intent();
			intent.putExtra("invoicetitle", invoicetitle);
			intent.setClass(this, InvoiceActivity.class);
			startActivityForResult(intent, 506);

		} else if (v.getId() == R.id.make_coupon) {// 优惠劵
			name = pref.getString("name", "");
			if ("".equals(name)) {
				alertDialog4("温馨提示", "您是游客，不能使用优惠券！");
			} else {
				intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("type", "1");
				// A missing order amount is sent as 0.
				if (totalprice == null) {
					totalprice = "0";
				}
				bundle.putString("totalprice", totalprice);
				bundle.putString("couponid", couponid);
				intent.putExtras(bundle);
				intent.setClass(this, MyDisconutActivity.class);
				startActivityForResult(intent, 508);
			}

		}

		else if (v.getId() == R.id.paymethodlayout || v.getId() == R.id.pay_cash1
				|| v.getId() == R.id.pay_cash2 || v.getId() == R.id.outstand) {// 配送方式
			// sendTimeList must hold at least one option before the pay-method screen opens.
			if (sendTimeList == null || sendTimeList.size() < 1) {
				new AlertDialog.Builder(this).setTitle("温馨提示!").setMessage(
						"数据为空，不能设置配送方式").setNegativeButton(
						"确定", null).show();
				return;
			}
			intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("value", value);
			bundle.putString("cashType", cashType);
			bundle.putSerializable("sendTimeList", sendTimeList);
			// 是否使用虚拟账户支付
			bundle.putBoolean("ispaybyvirtualaccount", ispaybyvirtualaccount);
			intent.putExtras(bundle);
			intent.setClass(this, PayMethodActivity.class);
			startActivityForResult(intent, 502);

		} else if (v.getId() == R.id.shopcar) {
			// In seckill the cart screen is opened; in both flows this page then finishes.
			if (!"".equals(killId)) {
				Intent intent_ = new Intent();
				intent_.setClass(SubmitOrderActivity.this, ShopCarActivity.class);
				startActivityForResult(intent_, 502);
			}
			finish();
		}

		else if (v.getId() == R.id.rshopcar) {
			finish();
		} else if (v.getId() == R.id.submit) {// 提交订单
			if (Tools.isAccessNetwork(this)) {
				// Submit needs an address with a non-blank full name, because encapsSubmitData
				// reads r_address fields.
				if (r_address == null
						|| "".equals(r_address.getFullname().toString().trim())) {
					alertDialog2("订单无法提交", "您的配送地址信息为空！");
				} else {
					if ("".equals(killId)) {
						// The cart flow splits the cart again from the latest stockouts before
						// encoding; seckill keeps the normalList set in handler.
						stockOutManage();
					}
					encapsSubmitData();
					// The order is sent only when at least one item can be bought.
					if (normalList != null && normalList.size() > 0) {
						dialog2("提交订单");
						if (Tools.isAccessNetwork(this)) {
							SubmitOrderData();
						} else {
							handler.sendMessage(handler.obtainMessage(ISNOTNET));
						}
					} else {
						if (normalList.size() < 1 && stockoutList.size() > 0) { // 只有缺货数据
							alertDialog2("订单无法提交！", "抱歉！您所购买的商品全部缺货");
						} else {
							// 购物车无产品
							alertDialog2(getString(R.string.errorTitle),
									"抱歉！您所购买的商品全部缺货");
						}
					}

				}
			} else {
				new AlertDialog.Builder(this).setTitle("温馨提示!").setMessage(
						"您的网络不可用!").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								finish();
							}
						}).show();
			}
		}

		else if (v.getId() == R.id.index) {
			// 首页
			index.setImageResource(R.drawable.home_menu_home_selected);
			shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
			intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, IndexActivity.class);
			startActivityForResult(intent, 0);
			// Each toolbar jump starts its target, sets result 1111 and closes this page.
			setResult(1111);
			finish();

		} else if (v.getId() == R.id.classify) {
			// 分类入口
			shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
			classify.setImageResource(R.drawable.home_menu_class_selected);
			intent = new Intent();
			intent.setClass(this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();

		} else if (v.getId() == R.id.search) {
			// 搜索入口
			shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
			search.setImageResource(R.drawable.home_menu_search_selected);
			intent = new Intent();
			intent.setClass(this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();

		} else if (v.getId() == R.id.more) {
			// 更多入口
			shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
			more.setImageResource(R.drawable.home_menu_more_selected);
			intent = new Intent();
			intent.setClass(this, MoreActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		}
	}

	// 验证是否是秒杀产品
	public void checkIsKill() {
		// Seckill check. It posts the product SKU of the first cart item and the shipping fragment
		// in addrid_to_kill, which EncapsCart_updateXMl must have built with killId non-empty. A
		// failure posts GETDATA_ERROR, whose alert closes the page.
		thread5 = new Thread(new Runnable() {

			@Override
			public void run() {
				String url = getString(R.string.killordersubmit);
				// 进入秒杀流程
				Map<String, String> map = new HashMap<String, String>();
				DefaultHandler xmlhandler = new OrderResultXMLHandler();
				getSharedPreferences("Httpheader", MODE_PRIVATE);
				map.put("method", "startsec");
				map.put("authtype", "md5");
				map.put("appkey", "YOUR_APP_KEY");
				String t = Tools.getNowTime();
				map.put("t", t);
				map.put("sourceid", Constant.SOURCEIDVALUE);
				map.put("weblogid", SubmitOrderActivity.this.pref.getString(
						"weblogid", ""));
				// sign hashes the first item's sku with the appkey and t.
				map.put("sign", Tools.md5(carList.get(0).getProduct_sku()
						+ "YOUR_APP_KEY" + t));
				map.put("ver", "2.0");
				map.put("productcode", carList.get(0).getProduct_sku());
				// shippingdata is the data element with isCheck built by EncapsCart_updateXMl.
				map.put("shippingdata", addrid_to_kill.toString());
				map.put("killid", killId);// 加上秒杀id
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// getDeviceId needs the phone-state permission; its value is sent as
				// phoneserialno.
				String deviceid = tm.getDeviceId();
				map.put("phoneserialno", deviceid);
				Tools.requestToParse(SubmitOrderActivity.this, url, map,
						xmlhandler);
				Tools.saveXML(SubmitOrderActivity.this, url, "kill", map);
				result = ((OrderResultXMLHandler) xmlhandler).getResult();
				title = ((OrderResultXMLHandler) xmlhandler).getTitle();
				freight_pric = ((OrderResultXMLHandler) xmlhandler)
						.getShippingamount();
				sendTimeList = ((OrderResultXMLHandler) xmlhandler).sendTimeList;
				// A missing shipping amount becomes 0 so showTotalPrice can parse it.
				if (freight_pric == null || freight_pric.equals("")) {
					freight_pric = "0";
				}
				if (dialog != null) {
					dialog.cancel();
					dialog = null;
				}
				if ("failure".equals(result)) {// 秒杀失败
					handler.sendMessage(handler.obtainMessage(GETDATA_ERROR));
				} else {
					handler.sendMessage(handler.obtainMessage(GETDATA_OK));
				}
			}
		});
		thread5.start();
	}

	/**
	 * Finds the five toolbar icons, routes their taps to onClick and marks the cart icon selected.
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
		shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
	}

	@Override
	protected void onStop() {
		// This makes handleMessage hold results until onStart sets the flag again.
		isShowDialog = false;
		// The icons go back to normal with the cart icon selected, undoing any highlight set in
		// onClick.
		index.setImageResource(R.drawable.home_menu_home_normal);
		shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
		classify.setImageResource(R.drawable.home_menu_class_normal);
		search.setImageResource(R.drawable.home_menu_search_normal);
		more.setImageResource(R.drawable.home_menu_more_normal);
		super.onStop();
	}

	/**
	 * Cancels a progress dialog already shown before making a new one, so the field refers to the
	 * visible dialog.
	 */
	private void dialog() {
		if (dialog != null) {
			dialog.cancel();
		}
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.loadTitle) + ","
				+ getString(R.string.LoadContent));
		dialog.show();
	}

	/**
	 * Progress dialog whose message names the action, such as submitting the order.
	 */
	private void dialog2(String action) {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在" + action + "," + getString(R.string.LoadContent));
		dialog.show();
	}

	/**
	 * Maps null to the empty string so escapeXml and the payloads never contain the text null.
	 */
	private String isNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Replaces the five XML special characters with entities so values stay inside their quoted
	 * attributes; a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. String.valueOf turns null into the
	 * text null, which is why callers wrap optional values in isNull.
	 */
	private String escapeXml(String str) {
		String s = String.valueOf(str);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Redraws the cart badge and reloads the delivery choice; DeliverTimeId falls back to 3 when
	 * none was saved.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Tools.drawShopCarNum(SubmitOrderActivity.this, dm,shopcar_num);
		pref_sendTime = getSharedPreferences("user", Context.MODE_PRIVATE);
		deliverRequest = pref_sendTime.getString("DeliverRequest", "");
		deliverTimeId = pref_sendTime.getString("DeliverTimeId", "3");
		deliverTimeStr = pref_sendTime.getString("DeliverTimeStr", "两者皆可");
		pay_cash2.setText("现金支付" + "\n" + deliverTimeStr);
		summary = deliverRequest;
		if (!deliverRequest.toString().trim().equals("")) {
			pay_cash2.setVisibility(View.VISIBLE);
			pay_cash2.setTextColor(0xFF507FD8);
			pay_cash2.setText("现金支付" + "\n" + deliverTimeStr + "("
					+ deliverRequest + ")");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Turns message handling back on and sends the held results again. It also reloads the
		// delivery choice and the guest address, which may have changed on another screen.
		isShowDialog = true;
		// Held messages are resent in arrival order; the list can be cleared right after the loop,
		// because sendMessage only queues them for later handling on this thread.
		for (Message held : heldMessages) {
			handler.sendMessage(held);
		}
		heldMessages.clear();
		Tools.drawShopCarNum(SubmitOrderActivity.this, dm,shopcar_num);
		pref_sendTime = getSharedPreferences("user", Context.MODE_PRIVATE);
		deliverRequest = pref_sendTime.getString("DeliverRequest", "");
		deliverTimeId = pref_sendTime.getString("DeliverTimeId", "3");
		deliverTimeStr = pref_sendTime.getString("DeliverTimeStr", "两者皆可");
		pay_cash2.setVisibility(View.VISIBLE);
		pay_cash2.setText("现金支付" + "\n" + deliverTimeStr);
		summary = deliverRequest;
		if (!deliverRequest.toString().trim().equals("")) {
			pay_cash2.setTextColor(0xFF507FD8);
			pay_cash2.setText("现金支付" + "\n" + deliverTimeStr + "("
					+ deliverRequest + ")");
		}
		// With IS_MORE 2, r_address is rebuilt from the form values on every start, replacing
		// whatever r_address held before.
		if (Constant.IS_MORE == 2) {
			pref_address = getSharedPreferences("ADD_ADDRESS",
					Context.MODE_PRIVATE);
			consigneeValue = pref_address.getString("consigneeValue", "")
					.toString().trim();
			postcodeValue = pref_address.getString("postcodeValue", "")
					.toString().trim();
			addrValue = pref_address.getString("addrValue", "").toString()
					.trim();
			areaValue = pref_address.getString("areaValue", "").toString()
					.trim();
			teleValue = pref_address.getString("teleValue", "").toString()
					.trim();
			phoneValue = pref_address.getString("phoneValue", "").toString()
					.trim();
			provinceValue = pref_address.getString("provinceValue", "")
					.toString().trim();
			cityValue = pref_address.getString("cityValue", "").toString()
					.trim();
			villageValue = pref_address.getString("villageValue", "").toString()
					.trim();
			r_address = new AddressPojo();
			r_address.setFullname(consigneeValue);
			r_address.setProvince(provinceValue);
			r_address.setCity(cityValue);
			r_address.setArea(areaValue);
			r_address.setAddressdetail(addrValue);
			r_address.setMobile(teleValue);
			r_address.setPhone(phoneValue);
			r_address.setPost(postcodeValue);
			if (!consigneeValue.equals("") || !postcodeValue.equals("")
					|| !addrValue.equals("") || !areaValue.equals("")
					|| !phoneValue.equals("") || !provinceValue.equals("")
					|| !cityValue.equals("") || !villageValue.equals("")) {
				city_addr.setTextColor(0xFF507FD8);
				detail_addr.setVisibility(View.VISIBLE);
				detail_addr.setTextColor(0xFF507FD8);
				city_address = consigneeValue + "\n" + provinceValue
						+ cityValue + areaValue;
				city_address_detail = addrValue;
				city_addr.setText(city_address);
				detail_addr.setText(city_address_detail);
			}
		}
	}

	/**
	 * Reports the pause to the analytics agent.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Dismisses the progress dialog so it does not outlive the window.
	 */
	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		adb = null;
		super.onDestroy();
	}

	/**
	 * Container shown by handler when discounts or gifts exist.
	 */
	private LinearLayout discount_layout;

	/**
	 * 获得在线地址信息
	 */
	private void getOnLineData() {
		// 开启线程连网获得数据
		Thread thread6 = new Thread(new Runnable() {
			// Fetches the address list from the sendaddress url; only a non-empty list sets
			// r_address to its first entry and posts GETADDRESS_SUCCESS.
			public void run() {

				Map<String, String> map = new HashMap<String, String>();
				map.put("api", "getaddresslist");
				map.put("method", "getaddresslist");
				map.put("authtype", "md5");
				map.put("appkey", "YOUR_APP_KEY");
				String t = Tools.getNowTime();
				map.put("t", t);
				map.put("sourceid", Constant.SOURCEIDVALUE);
				map.put("userid", SubmitOrderActivity.this.pref.getString("uid",
						""));
				map.put("username", SubmitOrderActivity.this.pref.getString(
						"name", ""));
				map.put("weblogid", SubmitOrderActivity.this.pref.getString(
						"weblogid", ""));
				map.put("usersign", Tools.md5(SubmitOrderActivity.this.pref
						.getString("name", "")
						+ SubmitOrderActivity.this.pref.getString("uid", "")));
				map.put("sign", Tools.md5(SubmitOrderActivity.this.pref
						.getString("uid", "")
						+ "YOUR_APP_KEY" + t));
				map.put("ver", "2.0");
				DefaultHandler xmlhandler = new CartOrderSubmitHandler();
				Tools.requestToParse(SubmitOrderActivity.this,
						getString(R.string.sendaddress), map, xmlhandler);
				addrListKill = ((CartOrderSubmitHandler) xmlhandler).getAddrList();
				if (addrListKill != null && addrListKill.size() > 0) {
					r_address = addrListKill.get(0);
					handler.sendMessage(handler.obtainMessage(GETADDRESS_SUCCESS));
				}
			}
		});
		thread6.start();
	}
}
