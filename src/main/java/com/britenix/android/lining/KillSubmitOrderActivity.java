/*
 * Drives the order confirmation screen for two cases chosen by the killid extra: a flash-sale
 * purchase of one item (killId non-empty) and a normal cart checkout (killId empty). onCreate
 * reads the intent extras, and initPages binds the views and starts the first background request:
 * checkIsKill for a flash sale, or SubmitCartData after EncapsCartXMl for a cart. Each request
 * thread fills shared fields from an XML handler and posts a message code to handler, which
 * redraws prices, product lists and address on the main thread, or shows an error with a retry.
 * The address, payment and invoice screens return through onActivityResult, which rebuilds the
 * request XML and sends it again; the submit button builds the order body with encapsSubmitData
 * before SubmitOrderData posts it. The XML builders must run before a request thread starts,
 * because the threads read dataSend and addrid_to_kill when they run.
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
import com.britenix.android.lining.others.OderListPojo;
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
 * Acts as its own click listener for every form button and toolbar icon, and as the item listener
 * of the main product list.
 */
public class KillSubmitOrderActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView city_addr,detail_addr,outstand,pay_cash,pay_cash2,total_integral,total_price,total_num,back,invoice1,invoice2,invoice3,invoice4,split_tipText,
	stockout_tipText,stockout_detail_tip,discountText1;
	private ImageView index,classify,search,shop_car,more;
	private MyStockOutListView stockoutListView;
	private TextView pay,discount_info;
	/**
	 * Passed unchanged as the kill parameter of both dealcart requests; empty when the intent
	 * carries no kill extra.
	 */
	private String kill;
	private TextView fullgive_info;
	ScrollView scrollview;
	/**
	 * value holds the userbank text from the first cart reply and is handed to the payment screen;
	 * name is the stored user name that onCreate uses to set IS_MORE.
	 */
	private String value = "",name;
	/**
	 * The single progress dialog in use; dialog() cancels the old one before replacing it, and the
	 * handler cancels it when a result arrives.
	 */
	private ProgressDialog dialog = null; 
	private TextView freight_price; 
	private TextView save_price;
	private View addresslaout,make_invoicelayout;
	/**
	 * The address the order ships to. encapsSubmitData reads its fields directly, so the submit
	 * button refuses to go on while it is null or its full name is blank.
	 */
	private AddressPojo r_address;
    private SharedPreferences pref_address;
    /**
     * addrList comes from the first cart reply and feeds the address picker; addrListKill comes
     * from getOnLineData on the flash-sale path.
     */
    private ArrayList<AddressPojo> addrList,addrListKill;
    private ArrayList<SendTimePojo> sendTimeList;
    private ArrayList<FullgiveProduct> fullgivesList;
    private ArrayList<OrderdetailsPojo> discounts;
    private ArrayList<OrderdetailsPojo> priceinfo;
    private ArrayList<OderListPojo> orderList;
    /**
     * Stock-out entries from the cart reply, whose keys are SKUs; stockOutManage matches them
     * against carList.
     */
    private ArrayList<OrderdetailsPojo> stockouts;
    private ArrayList<OrderdetailsPojo> discountList;
    private ArrayList<SplitorderPojo> splitorderResult;
    /**
     * Split-order groups from the cart reply; their count, together with the stock-out count,
     * decides which lists the handler shows and which SKUs an order sends.
     */
    private ArrayList<OrderdetailsPojo> getList_splitorder;
	DisplayMetrics dm;       
	private SubmiteCarAdapter adapter;
	private SplitOrderDetailAdapter splitOrderDetailAdapter;
	private DiscountProductAdapter discountProductAdapter;
	/**
	 * addrid is the uid of the address now shown; onActivityResult and the GETADDRESS_SUCCESS
	 * branch compare a new address against it, so choosing the same address again sends nothing.
	 */
	private String order_id,deliverRequest,deliverTimeId,deliverTimeStr,addrid;
	/**
	 * Request bodies built on the main thread and read by the request threads: dataSend is the
	 * data parameter, addrid_to_server an attribute fragment spliced into it, addrid_to_kill the
	 * shippingdata of checkIsKill, fullgive_data the gift list of an order.
	 */
	private StringBuffer data,addrid_to_server , dataSend,fullgive_data,addrid_to_kill ;
	/**
	 * Address parts of the guest path, loaded from the ADD_ADDRESS preferences; the flash-sale
	 * address branch of the handler also fills them from r_address.
	 */
	private String cityValue,killId,consigneeValue,provinceValue,villageValue,addrValue,areaValue,postcodeValue,teleValue, phoneValue, result, title, isshow,
	 summary, feighttimetype, ordercount, freight_Pric;
	/**
	 * Handed to the payment screen; each successful load sets it to "1" unless the payment screen
	 * has already returned data.
	 */
	private String cashType = "0";
	/**
	 * Freight as text that must stay parseable as a float: checkIsKill turns a null or empty reply
	 * into "0", and showTotalPrice adds it to the flash-sale price.
	 */
	private String freight_pric = "0";
	private Thread thread1, thread2,thread3,thread4,thread5;
	/**
	 * Set once the user picks a new address, so later GETDATA_OK results keep that choice instead
	 * of resetting r_address to the first address of the reply.
	 */
	private boolean isUpdateAddr = false; 
	/**
	 * True between onStart and onStop; while false, handler stores its messages in heldMessages
	 * instead of acting on them.
	 */
	private boolean isShowDialog = true;  
	private ImageView shopcar_num;
	private View paymethodlayout;
	private MyListView listView;
	private MyStockOutListView list_fullgive;
	private AlertDialog.Builder adb;
	private SharedPreferences pref,pref_song;
	private ShopCarDbHelper shopCarDbHelper;
	private TextView total_discount1;
	private LinearLayout discount_layout;
    /**
     * GETADDRESS_SUCCESS, GETDATA_TIMEOUT and ISKILL all equal 0. The handler's GETADDRESS_SUCCESS
     * branch, which runs when getOnLineData delivers the address list, therefore serves all three.
     */
    protected final static int GETADDRESS_SUCCESS = 0;
    public  final static int GETDATA_OK     = 111;
    public final static  int SUBMITDATA_OK  = 113;
    public final static  int UPDATEDATA_ERROR  = 1121;
    public final static  int GETDATA_ERROR = 1122;
    public final static  int SUBMITDATA_ERROR = 114;
    public final static  int ISNOTNET        = 115;
    public final static  int SHOPCARTDATA_ERROR = 116;
    public final static  int SHOPCARTUPDATE_ERROR = 117;
    public final static  int SUBMITORDER_ERROR     = 118;
    public final static  int NOADDRESS            = 119;
    protected final static  int GETDATA_TIMEOUT     = 0;
    protected final static  int ISKILL = 0;
    private String city_address,city_address_detail;
    
    /**
     * stockOutManage splits carList into normalList (the same bean objects as carList) and
     * stockoutList (copies); on the flash-sale path the handler sets normalList to carList itself.
     */
    private ArrayList<ShopCarBean> carList,normalList,stockoutList; 
    
    /**
     * isupdatePayMethod and isuseinvoice record that the payment and invoice screens returned
     * data; the virtual-account and gift-card flags are sent as the isuseva and isusergiftcard
     * attributes of the pay element.
     */
    private boolean isupdatePayMethod,isuseinvoice,ispaybyvirtualaccount,isusergiftcard;
    /**
     * Card and invoice values start as null, which isNull turns into empty attributes; splittype
     * starts as "1" and goes with every cart and order request.
     */
    private String cardNum,cardPwd,invoice_title,invoice_content,invoicetitle,splittype ="1"; 
    
    /**
     * Fills the count and price views. On the cart path the count is the sum of product_count over
     * carList (counts 2 and 1 give 3) and the prices come from the priceinfo pairs; the flash-sale
     * path shows one item priced from carList.get(0) plus freight_pric. Both paths save the
     * freight text in the user preferences under Freight_Pric.
     */
    public void showTotalPrice(){
    	if("".equals(killId)){
    		int num=0;
        	for (int i = 0; i < carList.size(); i++) {  
        		num += Integer.parseInt(carList.get(i).getProduct_count());
        	} 
        	total_num.setText(num+"");
    		// An empty priceinfo leaves the three price views on a loading text until a later
    		// reply fills them.
    		if(priceinfo.size() != 0){
    			for (int i = 0; i < priceinfo.size(); i++) {
    				String str = priceinfo.get(i).getKey();
    				String value = priceinfo.get(i).getValue();
    				// Each trimmed key is compared with four fixed labels that fill the saving,
    				// market-price, order-total and freight views; any other key is ignored.
    				// Values pass through Float.parseFloat, so "149" shows as ￥149.0.
    				if(str.toString().trim().equals("节省")){
    					save_price.setText("￥"+Float.parseFloat(value));
    				}else if(str.toString().trim().equals("市场价")){
    					total_integral.setText("￥"+Float.parseFloat(value));
    				}else if(str.toString().trim().equals("订单金额")){
    					total_price.setText("￥"+Float.parseFloat(value));
    				}else if(str.toString().trim().equals("运费")){
    					freight_price.setText("￥"+Float.parseFloat(value));
    					// The freight text is also kept in freight_pric before being saved, so
    					// both branches store the value they display.
    					freight_pric = value;
    					pref.edit().putString("Freight_Pric", freight_pric).commit();   
    				}
    			}
    			
    		}else{
    			save_price.setText("￥loading..");
        		total_integral.setText("￥loading..");
        		total_price.setText("￥loading..");
    		}
    		
    	}else{
    		total_num.setText("1");
    		// The saving is the item's save_price minus its product_price: save_price "199" and
    		// price "149" give ￥50.0.
    		save_price.setText("￥"+(Float.parseFloat(carList.get(0).getSave_price()) - Float.parseFloat(carList.get(0).getProduct_price())));
    		total_integral.setText("￥"+Float.parseFloat(carList.get(0).getProduct_price()));
    		// freight_pric starts as "0" and checkIsKill never leaves it empty, so this only
    		// chooses between the reported freight and a fixed zero text.
    		if(!freight_pric.equals("0")){
    			freight_price.setText("￥"+Float.parseFloat(freight_pric));
    		}else{
    			freight_price.setText("￥ 0.0");
    		}
    		
    		// The total adds the freight to the unit price: price "149" with freight "10" gives
    		// ￥159.0.
    		total_price.setText("￥"+(Float.parseFloat(carList.get(0).getProduct_price()) + Float.parseFloat(freight_pric)));

    		pref.edit().putString("Freight_Pric", freight_pric).commit(); 
    	}
    	
    }
    
    /**
     * Removes the submitted items from the local shopcar table: carList on the flash-sale path,
     * normalList on the cart path. It is called only after a successful submit.
     */
    private void deleteCartData() {
		SQLiteDatabase sqlitedatabase = shopCarDbHelper.getWritableDatabase();
		for (ShopCarBean bean : "".equals(killId) ? normalList : carList) {
			sqlitedatabase.delete("shopcar", "sku=?", new String[] { bean.getProduct_sku() });
		}
	}
    
    /**
     * Splits carList by SKU: an item whose SKU equals the key of any stockouts entry is copied
     * into stockoutList, every other item goes into normalList as the same object. With stockouts
     * null both lists stay empty, and an item matching two stock-out entries is copied twice.
     */
    private void stockOutManage(){
    	// Fresh lists on every call, so a run after a newer reply never mixes in items of an older
    	// one.
    	stockoutList = new ArrayList<ShopCarBean>(); 
    	normalList = new ArrayList<ShopCarBean>();
    	normalList.clear();
    	stockoutList.clear();
    	ShopCarBean bean = null;
    	if(stockouts != null){	
    	  
    	   for(int i = 0; i < carList.size(); i++){
    		boolean isCopy = false;
    		  for(int j = 0; j < stockouts.size(); j++){
    			  if(carList.get(i).getProduct_sku().equals(stockouts.get(j).getKey())){
    				  isCopy = true;  
    				  bean = carList.get(i);
    				  ShopCarBean bb = new ShopCarBean();
    				  // The copy keeps the beans of stockoutList apart from those held by carList.
    				  CopyAToB(bb, bean);  
    				  stockoutList.add(bb);
    			  } 
    		  } 
    		  if(!isCopy){
    			  normalList.add(carList.get(i));
    		  } 
    	   }
    	}
    }
    
    /**
     * Copies nine product fields from a into b, which is the first argument, and returns b.
     */
    private ShopCarBean CopyAToB(ShopCarBean b ,ShopCarBean a){
    	 b.setProduct_count(a.getProduct_count());
    	 b.setSave_price(a.getSave_price());
    	 b.setProduct_code(a.getProduct_code());
    	 b.setProduct_image(a.getProduct_image());   	  
    	 b.setProduct_name(a.getProduct_name()); 
    	 b.setProduct_price(a.getProduct_price());
    	 b.setProduct_size(a.getProduct_size());
    	 b.setProduct_sku(a.getProduct_sku());
    	 b.setProduct_styles(a.getProduct_styles()); 
    	 return b;
    }
    
    
     
    /**
     * Reads the intent extras before setContentView and initPages, since initPages branches on
     * killId and state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The title feature has to be requested before setContentView, which comes further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
         WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // A missing kill extra becomes empty text, so it can always be put into the request map.
        kill = this.getIntent().getStringExtra("kill");
        if(kill == null){
        	kill = "";//非秒杀
        }
    	// On the flash-sale path carList must hold at least one item, since the price and request
    	// code read carList.get(0).
    	carList = (ArrayList<ShopCarBean>) getIntent().getSerializableExtra("carList");
    	killId = getIntent().getStringExtra("killid");
    	// An empty killId selects the cart path everywhere in this class; any other value selects
    	// the flash-sale path.
    	if(killId == null){
    		killId = "";
    	}else{
    		killId.trim();
    	}
    	// state 1 makes initPages relabel the back button.
    	state = getIntent().getIntExtra("state", 0);
    	
        // The screen metrics size the list views in pixels in the handler.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        setContentView(R.layout.killsubmit_order);
        
        pref = getSharedPreferences("user", MODE_PRIVATE);
	    name = pref.getString("name", "");  
	    
	    // IS_MORE becomes 2 when no user name is stored and 0 otherwise; the address code uses 2
	    // for the locally saved address and 0 for the account's address list.
	    if("".equals(name)){ 
	    	Constant.IS_MORE = 2;
	    	
	    }else{
	    	Constant.IS_MORE = 0;
	    }
	    initPages();
    	// A flash sale has no split or stock-out sections, so their views are hidden.
    	if(!killId.equals("")){
    		split_tipText.setVisibility(View.GONE);
    		stockout_tipText.setVisibility(View.GONE);
    		stockout_detail_tip.setVisibility(View.GONE);
    		stockoutListView.setVisibility(View.GONE);

    	}
    	    // The handler runs on the main thread, so no result can reach its dialogs before
    	    // onCreate returns and this builder exists.
    	    adb = new AlertDialog.Builder(this);  
   
    }
    
    /**
     * Binds views, shows the current address, wires listeners and starts the first load; it relies
     * on killId, state and IS_MORE being set by onCreate.
     */
    private void initPages(){
    	pref = getSharedPreferences("user", MODE_PRIVATE);  
    	initToolBar();
    	scrollview=(ScrollView)findViewById(R.id.scrollview);
	    freight_price=(TextView)findViewById(R.id.freight_price);
	    save_price=(TextView)findViewById(R.id.save_price);
	    total_integral=(TextView)findViewById(R.id.total_integral);
	    total_num=(TextView)findViewById(R.id.total_num);
	    total_price=(TextView)findViewById(R.id.total_price);
	    paymethodlayout=findViewById(R.id.paymethodlayout);
	    city_addr=(TextView)findViewById(R.id.city_addr);
	    detail_addr=(TextView)findViewById(R.id.detail_addr);
    	outstand=(TextView)findViewById(R.id.outstand);
    	pay_cash2=(TextView)findViewById(R.id.pay_cash2);
    	pay_cash=(TextView)findViewById(R.id.pay_cash1);
    	invoice1=(TextView)findViewById(R.id.invoice1);
    	invoice2=(TextView)findViewById(R.id.invoice2);
    	invoice3=(TextView)findViewById(R.id.invoice3);
    	invoice4=(TextView)findViewById(R.id.invoice4);
    	discountText1=(TextView)findViewById(R.id.total_discount1);
    	discount_layout=(LinearLayout)findViewById(R.id.discount_layout);
    	total_discount1=(TextView)findViewById(R.id.total_discount1);
    	list_fullgive=(MyStockOutListView)findViewById(R.id.list_fullgive);
    	discount_info=(TextView)findViewById(R.id.discount_info);
    	fullgive_info=(TextView)findViewById(R.id.fullgive_info);
    	shopcar_num = (ImageView) findViewById(R.id.shopcar_num);
    	split_tipText = (TextView) findViewById(R.id.split_tip);
    	stockout_tipText = (TextView) findViewById(R.id.stockout_tip);
    	stockout_detail_tip =(TextView) findViewById(R.id.stockout_detail_tip);
    	back=(TextView)findViewById(R.id.rshopcar); 
    	pay=(TextView)findViewById(R.id.submit);
    	addresslaout=findViewById(R.id.addresslaout);     
    	make_invoicelayout=findViewById(R.id.make_invoicelayouts);
    	// On a flash sale the back button gets a different label.
    	if(!killId.equals("")){
    	   back.setText("返回");  
    	}  
   	    if(state == 1){
	    	backDetail=(TextView)findViewById(R.id.rshopcar);
	    	backDetail.setText("产品详情");
	    }
    	// A guest address comes from the ADD_ADDRESS preferences and counts as present only when
    	// every checked field, all but the telephone, is non-empty; otherwise a prompt to add one
    	// is shown.
    	if(Constant.IS_MORE == 2){
    		pref_address = getSharedPreferences("ADD_ADDRESS", MODE_PRIVATE);
    		consigneeValue=pref_address.getString("consigneeValue", "").toString().trim();
    		postcodeValue=pref_address.getString("postcodeValue", "").toString().trim();
    		addrValue=pref_address.getString("addrValue", "").toString().trim();
    		areaValue=pref_address.getString("areaValue", "").toString().trim();
    		teleValue=pref_address.getString("teleValue", "").toString().trim();
    		phoneValue=pref_address.getString("phoneValue", "").toString().trim();
    		provinceValue=pref_address.getString("provinceValue", "").toString().trim();
    		cityValue=pref_address.getString("cityValue", "").toString().trim();
    		villageValue=pref_address.getString("villageValue", "").toString().trim();
    		if(consigneeValue.equals("") || postcodeValue.equals("") || addrValue.equals("")
    				|| areaValue.equals("") || phoneValue.equals("") || provinceValue.equals("")||
    				cityValue.equals("") || villageValue.equals("")){
    			
    			city_addr.setText("您还未添加地址！");
    			detail_addr.setText("请点击此处添加您的地址信息。");
    		}else{
	    	    city_addr.setTextColor(0xff507fd8);	
	    	    detail_addr.setVisibility(View.VISIBLE);
	    	    detail_addr.setTextColor(0xff507fd8);
	    	    // The first line is the consignee, the second the province, city and area joined
	    	    // without separators.
	    	    city_address = consigneeValue + "\n" + provinceValue + cityValue + areaValue;
            	city_address_detail =  addrValue.toString().trim();
            	city_addr.setText(city_address);
            	detail_addr.setText(city_address_detail); 
	    	}
    	}else if(!killId.equals("")){
    		dialog();
    		getOnLineData();
    	}
    	pay.setOnClickListener(KillSubmitOrderActivity.this);
	    addresslaout.setOnClickListener(KillSubmitOrderActivity.this);
	    make_invoicelayout.setOnClickListener(this);
	    paymethodlayout.setOnClickListener(this);
	    city_addr.setOnClickListener(KillSubmitOrderActivity.this);
		detail_addr.setOnClickListener(KillSubmitOrderActivity.this);
	    outstand.setOnClickListener(KillSubmitOrderActivity.this); 
	    pay_cash2.setOnClickListener(KillSubmitOrderActivity.this);
	    invoice1.setOnClickListener(KillSubmitOrderActivity.this);
	    invoice2.setOnClickListener(KillSubmitOrderActivity.this);
	    invoice3.setOnClickListener(KillSubmitOrderActivity.this);
	    invoice4.setOnClickListener(KillSubmitOrderActivity.this);
	    listView = (MyListView) findViewById(R.id.list);
	    // deleteCartData uses this helper to remove the submitted items after a successful order.
	    shopCarDbHelper = new ShopCarDbHelper(this, ShopCarDbHelper.DATABASE_VERSION, pref);  
	    // Bound here so onCreate can hide it once initPages returns.
	    stockoutListView = (MyStockOutListView) findViewById(R.id.stockout_list);
	    
	    
	    pay_cash.setText("支付方式:\n送货时间:");
		pay_cash2.setVisibility(View.VISIBLE);
		pay_cash2.setTextColor(0xff507fd8);
		outstand.setVisibility(View.GONE);
		invoice1.setText("如需开发票，请填写抬头");
		invoice2.setVisibility(View.GONE);
		invoice3.setVisibility(View.GONE);
		invoice4.setVisibility(View.GONE);
	    listView.setOnItemClickListener(this);
	    // Tapping a stock-out row opens that product's detail page under request code 0, so a 1111
	    // or 3333 result from it closes this screen too.
	    stockoutListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(KillSubmitOrderActivity.this, ProductDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("productcode", stockoutList.get(position).getProduct_code());
				bundle.putString("imgurl", Tools.GetImgPathByProCode(stockoutList.get(position).getProduct_code()));
				bundle.putString("productDetailBack", "0");
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
	    }); 
	    back.setOnClickListener(this);
	    pay.setOnClickListener(this);
		// dialog() cancels any dialog started above, so one progress dialog stays up until a
		// result arrives.
		dialog();
	    // Each path builds dataSend before its request thread starts, because the thread reads the
	    // field when it runs; the flash sale also needs addrid_to_kill, which EncapsCart_updateXMl
	    // builds.
	    if(Tools.isAccessNetwork(KillSubmitOrderActivity.this)){   
	    	if(!"".equals(killId)){
	    		EncapsCart_updateXMl(); 
	    		checkIsKill();
	    	}else{
	    		EncapsCartXMl();
			    SubmitCartData();  
	    	}
	    }else{
	    	// Without a network no request starts and the handler shows the no-network message.
	    	handler.sendMessage(handler.obtainMessage(ISNOTNET));
	    }
    }
   
    /**
     * Builds the first dealcart body: SKU and count pairs joined as sku|count with |$ between
     * items and a trailing |, so items (A,2) and (B,1) give sku="A|2|$B|1|", followed by the user
     * name as both userid and username.
     */
    private void EncapsCartXMl(){
    	dataSend = new StringBuffer();
    	dataSend.append("<data sku=\"");
		for (int i = 0; i < carList.size(); i++) {			
			if(i==0){
				dataSend.append(carList.get(i).getProduct_sku()+"|"+carList.get(i).getProduct_count());
			}else{
                dataSend.append("|$"+carList.get(i).getProduct_sku()+"|"+carList.get(i).getProduct_count());
			}
		}
		if(carList.size()>0){
			dataSend.append("|\"");
		}
		dataSend.append(" userid=\""+pref.getString("name", "")+"\" websource=\"mobileapp\" username=\""+pref.getString("name", "")+"\" ></data>");   
    }
    
    /**
     * Builds the address data and dataSend for a re-send after the address changes. The flash-sale
     * path writes a whole data element to addrid_to_kill whose isCheck says whether a full address
     * is known; the cart path writes attributes to addrid_to_server. The cart body also carries
     * hdfktype, splittype and a pay element.
     */
    private void EncapsCart_updateXMl(){
    	addrid_to_server = new StringBuffer();
    	// addrid_to_kill is only created on the flash-sale path; checkIsKill reads it, so this
    	// method has to run before the first checkIsKill.
    	if(!"".equals(killId)){
    		addrid_to_kill = new StringBuffer();
    	}
    	if (Constant.IS_MORE == 0) { 
    		// A logged-in user with a selected address sends it; with none, a flash sale sends
    		// isCheck false with blank places.
    		if(r_address != null ){
    			if(!"".equals(killId)){
    				addrid_to_kill.setLength(0);
    				addrid_to_kill.append("<data  isCheck=\"true\"  province=\""+escapeXml(r_address.getProvince())+"\"  city=\""+ escapeXml(r_address.getCity())+"\"  area=\""+escapeXml(r_address.getArea())+"\"/>");
    			}else{
    				addrid_to_server.setLength(0);
    				// The fragment ends inside the mobile attribute's value; the quote that closes
    				// it is added where the fragment is spliced into dataSend.
    				addrid_to_server.append(" fullname=\""+escapeXml(r_address.getFullname()) + "\"  province=\""+
    						escapeXml(r_address.getProvince())+ "\"  city=\"" + escapeXml(r_address.getCity())+ "\"  area=\"" +
    						escapeXml(r_address.getArea())+ "\"  addressdetai=\"" + escapeXml(r_address.getAddressdetail()) + "\"  post=\""+
    						escapeXml(r_address.getPost()) + "\"  mobile=\"" + escapeXml(r_address.getMobile()));
    			}
    		}else if(!"".equals(killId)){
    			addrid_to_kill.setLength(0);
    			addrid_to_kill.append("<data  isCheck=\"false\"  province=\" \"  city=\" \"  area=\" \"/>");
    		}
		} else if (Constant.IS_MORE == 2) {
				if("".equals(killId)){   
				
				addrid_to_server.setLength(0);
				addrid_to_server.append("  fullname= \"" + escapeXml(consigneeValue) + "\"  province= \"" + escapeXml(provinceValue)+ "\"  city= \"" 
			+ escapeXml(cityValue) + "\"  are= \"" + escapeXml(areaValue) + "\"  addressdetail= \""+ escapeXml(addrValue) + "\"  post= \"" + escapeXml(postcodeValue)+ "\"  mobile= \"" 
						+ escapeXml(teleValue));
			}else{
				if (consigneeValue.equals("") || postcodeValue.equals("")
						|| addrValue.equals("") || areaValue.equals("")
						|| provinceValue.equals("") || cityValue.equals("")
						|| villageValue.equals("")) {
					addrid_to_kill.setLength(0);
					addrid_to_kill.append("<data isCheck=\"false\"  province=\"" + escapeXml(provinceValue)
							+ "\"  city=\"" + escapeXml(cityValue) + "\"  area=\""+ escapeXml(areaValue) + "\"/>");
				} else {
					addrid_to_kill.setLength(0);
					addrid_to_kill.append("<data isCheck=\"true\"  province=\"" + escapeXml(provinceValue)
							+ "\"  city=\"" + escapeXml(cityValue) + "\"  area=\""+ escapeXml(areaValue) + "\"/>");
				}
			}
		}
		dataSend = new StringBuffer();
    	dataSend.append("<data sku=\"");
		for (int i = 0; i < carList.size(); i++) {			
			if(i==0){
				dataSend.append(carList.get(i).getProduct_sku()+"|"+carList.get(i).getProduct_count());
			}else{
                dataSend.append("|$"+carList.get(i).getProduct_sku()+"|"+carList.get(i).getProduct_count());
			}
		}
		if(carList.size()>0){
			dataSend.append("|\"");
		}
		dataSend.append(" userid=\"" + pref.getString("name", "")+ "\" hdfktype=\"1" + "\" websource=\"mobileapp" + "\" username=\""
				+pref.getString("name", "")+ "\""+addrid_to_server+ "\" splittype=\""
				+ isNull(splittype)+ "\">");   
		// The pay element reports the virtual-account and gift-card choices; booleans print as
		// true or false, and isNull turns a null card value into an empty attribute before
		// escaping.
		dataSend.append("<pay isuseva=\"" + ispaybyvirtualaccount + 
				"\" isusergiftcard=\"" + isusergiftcard + 
				"\" cardid=\"" + escapeXml(isNull(cardNum))+ 
				"\" cardpwd=\"" + escapeXml(isNull(cardPwd))+ 
				"\"/></data>");
    }
    
    /**
     * Builds the order body for SubmitOrderData from r_address, the chosen SKUs, gifts, delivery
     * request and invoice. It needs r_address non-null, which onClick checks first, and on the
     * cart path the stock-out and split results of an earlier reply.
     */
    private void encapsSubmitData(){
    	addrid_to_server = new StringBuffer();
    	addrid_to_server.setLength(0); 
    	// payment_type is fixed to "COD" with tel_confirm "Y", and the send time is the
    	// deliverTimeId loaded in onStart; as in EncapsCart_updateXMl the last attribute's quote
    	// is closed where the fragment is spliced in.
    	addrid_to_server.append(" fullname=\"" + escapeXml(r_address.getFullname()) + "\" province=\"" + escapeXml(r_address.getProvince())+ "\" city=\"" 
				+ escapeXml(r_address.getCity())+ "\" area=\"" + escapeXml(r_address.getArea()) + "\" addressdetail=\"" + escapeXml(r_address.getAddressdetail()) + "\" post=\"" 
				+ escapeXml(r_address.getPost())+ "\" mobile=\"" + escapeXml(r_address.getMobile())+ "\" sendtime=\"" + escapeXml(deliverTimeId) + "\" tel_confirm=\"Y\" payment_type=\"COD");
    	
    	dataSend = new StringBuffer();
    	dataSend.append("<data sku=\"");
    	fullgive_data = new StringBuffer();
    	// A flash sale sends its cart item. The cart path sends only normalList when the reply had
    	// both stock-outs and split groups, and the whole cart when nothing is out of stock.
    	if(!"".equals(killId)){
    		for (int i = 0; i < carList.size(); i++) {			
				if(i==0){
					dataSend.append(carList.get(i).getProduct_sku()+"|"+carList.get(i).getProduct_count());
				}else{
					dataSend.append("|$"+carList.get(i).getProduct_sku()+"|"+carList.get(i).getProduct_count());
				}
			}
			if(carList.size()>0){
				dataSend.append("|\"");
			}
    	}else{
    		if(getList_splitorder.size()>0&&stockouts.size()>0){   
    			if(normalList.size()>0){
    				for (int i = 0; i < normalList.size(); i++) {			
    					if(i==0){
    						dataSend.append(normalList.get(i).getProduct_sku()+"|"+normalList.get(i).getProduct_count());
    					}else{
    						dataSend.append("|$"+normalList.get(i).getProduct_sku()+"|"+normalList.get(i).getProduct_count());
    					}
    				}
    				if(normalList.size()>0){
    					dataSend.append("|\"");
    				}
    			}
    			}else if(getList_splitorder.size()<1&&stockouts.size()>0){
    				alertDialog2("订单无法提交！","抱歉！您所购买的商品全部缺货");
    			}else if(stockouts.size()<1){
    				for (int i = 0; i < carList.size(); i++) {			
    					if(i==0){
    						dataSend.append(carList.get(i).getProduct_sku()+"|"+carList.get(i).getProduct_count());
    					}else{
    						dataSend.append("|$"+carList.get(i).getProduct_sku()+"|"+carList.get(i).getProduct_count());
    					}
    				}
    				if(carList.size()>0){
    					dataSend.append("|\"");
    				}
    			}
    	}
    	// Gifts are joined like SKUs, as v|num pairs with |$ between them but no trailing |: gifts
    	// (G1,1) and (G2,2) give G1|1|$G2|2.
    	if(fullgivesList != null && fullgivesList.size() > 0){
	    	for (int i = 0; i < fullgivesList.size(); i++) {			
				if(i==0){
					fullgive_data.append(fullgivesList.get(i).v+"|"+fullgivesList.get(i).num);
				}else{
					fullgive_data.append("|$"+fullgivesList.get(i).v+"|"+fullgivesList.get(i).num);
				}
			}
    	}
    	// Only a flash-sale order carries killid.
    	if(killId != null && !"".equals(killId)){
    		dataSend.append(" killid=\""+killId+"\"");
    	} 
		dataSend.append(" userid=\""+pref.getString("name", "")+"\" websource=\"mobileapp\"" +
 " username=\""+pref.getString("name", "")+"\""+addrid_to_server+"\"" +
" splittype=\"" + isNull(splittype)+"\" deliverytime=\""+isNull(deliverTimeId)+"\"" +
" fullgive=\""+fullgive_data+"\">");   
		// The delivery request goes in a CDATA section; each ]]> in it is split across two
		// sections, so "a]]>b" is written as a]]]]><![CDATA[>b and reads back as a]]>b. A space is
		// added before the closing marker.
		dataSend.append("<comment><![CDATA["+	   isNull(summary).replace("]]>", "]]]]><![CDATA[>")		+" ]]></comment>");
		// isuse is true only after the invoice screen has returned data; type is the chosen
		// category and title the entered header.
		dataSend.append("<invoice isuse=\""+isuseinvoice+"\" type=\""+escapeXml(isNull(invoice_content))+"\" title=\""+escapeXml(isNull(invoicetitle))+"\"/>");
		dataSend.append("<pay" +
				" isuseva=\"" + ispaybyvirtualaccount + 
				"\" isusergiftcard=\"" + isusergiftcard + 
				"\" cardid=\"" + escapeXml(isNull(cardNum))+ 
				"\" cardpwd=\"" + escapeXml(isNull(cardPwd))  +"\"/></data>");   
    }

    /**
     * Posts dataSend on a background thread as createseckillorder to the killordersubmit address,
     * for flash sales and carts alike, and stores the result, title, order id and split result for
     * the handler. When Tools.responseValue is 1 the result text picks SUBMITDATA_OK or
     * SUBMITDATA_ERROR; any other value posts SUBMITORDER_ERROR, whose dialog can retry the
     * submit.
     */
    private void SubmitOrderData() {
		thread3 = new Thread(new Runnable() {
			public void run() {
				Map<String, String> maps = new HashMap<String, String>();
				DefaultHandler xmlhandler = new OrderResultXMLHandler();
				maps.put("uid", getSharedPreferences("Httpheader", MODE_PRIVATE).getString("Uid", ""));
				String url=getString(R.string.killordersubmit); 
				maps.put("method", "createseckillorder");  
				maps.put("authtype", "md5");
				maps.put("appkey", "YOUR_APP_KEY");
				String nowTime = Tools.getNowTime();
				maps.put("t", nowTime);
				maps.put("sourceid", "sourceid");  
				maps.put("userid", pref.getString("uid",""));  
				maps.put("username",pref.getString("name","")); 
				maps.put("weblogid", pref.getString("weblogid",""));
				// usersign hashes name then uid; sign hashes uid, the app key and the same nowTime
				// that was sent as t.
				maps.put("usersign",Tools.md5(pref.getString("name", "") 
						+ pref.getString("uid", "")));
				maps.put("sign",Tools.md5(pref.getString("uid", "")
						+ "YOUR_APP_KEY" + nowTime));   
				maps.put("ver", "2.0"); 
				maps.put("data", dataSend.toString());
				Tools.requestToParse(KillSubmitOrderActivity.this, url, maps, xmlhandler);
				// These fields are written on this thread and read by the handler after the
				// message below is delivered.
				result = ((OrderResultXMLHandler)xmlhandler).getResult();
				title = ((OrderResultXMLHandler)xmlhandler).getTitle();
				order_id = ((OrderResultXMLHandler)xmlhandler).getOrderId();
				splitorderResult = ((OrderResultXMLHandler)xmlhandler).getSplitorderResult();
				if(Tools.responseValue==1){
					if("failure".equals(result)){ 
						handler.sendMessage(handler.obtainMessage(SUBMITDATA_ERROR));
					}else{
						handler.sendMessage(handler.obtainMessage(SUBMITDATA_OK));
					}
				}else{
					handler.sendMessage(handler.obtainMessage(SUBMITORDER_ERROR));
				}
			}
		});
		thread3.start();
	} 
    
    /**
     * Re-sends the cart after an address change. Unlike SubmitCartData it does not read addresses,
     * send times or gifts, and it reports a rejection as UPDATEDATA_ERROR rather than
     * GETDATA_ERROR.
     */
    private void SubmitCartUpdateData(){
		thread2 = new Thread(new  Runnable() {
			public void run() {
				Map<String, String> maps = new HashMap<String, String>();
				DefaultHandler xmlhandler = new CartOrderSubmitHandler();
				maps.put("uid", getSharedPreferences("Httpheader",MODE_PRIVATE).getString("Uid", ""));
				maps.put("api", "dealcart");   
				maps.put("method", "dealcart");
				maps.put("authtype", "md5");
				maps.put("appkey", "YOUR_APP_KEY");
				String nowTime = Tools.getNowTime();
				maps.put("t", nowTime);
				maps.put("kill", kill);
				maps.put("sourceid", "sourceid");
				maps.put("userid", pref.getString("name","")); 
				maps.put("username", pref.getString("name","")); 
				maps.put("weblogid", pref.getString("weblogid",""));  
				maps.put("usersign", Tools.md5(pref.getString("name", "") + pref.getString("uid", ""))); 
				// Here sign hashes the user name, not the uid as in SubmitOrderData, with the app
				// key and nowTime.
				maps.put("sign", Tools.md5(pref.getString("name", "") + "YOUR_APP_KEY" + nowTime)); 
				maps.put("ver", "2.0");
				maps.put("data", dataSend.toString());
				Tools.requestToParse(KillSubmitOrderActivity.this, getString(R.string.ordersubmit), maps, xmlhandler);
				title= ((CartOrderSubmitHandler)xmlhandler).getTitle();
				result = ((CartOrderSubmitHandler)xmlhandler).getResult();    
				discounts = ((CartOrderSubmitHandler)xmlhandler).getDiscounts();  
				priceinfo=((CartOrderSubmitHandler)xmlhandler).getPriceinfo();
				isshow = ((CartOrderSubmitHandler)xmlhandler).getIsshow();
				stockouts = ((CartOrderSubmitHandler)xmlhandler).getStockouts();
				getList_splitorder =  ((CartOrderSubmitHandler)xmlhandler).getList_splitorder();
				// discountList and fullgivesList are not read here, so the handler keeps those of
				// the first load.
				orderList = ((CartOrderSubmitHandler)xmlhandler).getOderList();
			    ordercount = ((CartOrderSubmitHandler)xmlhandler).getOrdercount();     
			 if (Tools.responseValue == 1){
					if("failure".equals(result)){
						handler.sendMessage(handler.obtainMessage(UPDATEDATA_ERROR));
					}else{
						handler.sendMessage(handler.obtainMessage(GETDATA_OK));
					}
				}else{
					handler.sendMessage(handler.obtainMessage(SHOPCARTUPDATE_ERROR));
				}
			}          
		});
		   thread2.start(); 
	}
    
    /**
     * Sends the first cart body from EncapsCartXMl as dealcart and stores every list the handler
     * draws from: addresses, send times, prices, stock-outs, split groups, gifts and discounts. A
     * rejected reply posts GETDATA_ERROR; a failed request posts SHOPCARTDATA_ERROR, whose dialog
     * can retry this load or close the screen.
     */
    private void SubmitCartData(){
    	thread1 = new Thread(new Runnable() {
			public void run() {
				Map<String, String> maps = new HashMap<String, String>();
				DefaultHandler xmlhandler = new CartOrderSubmitHandler();
				maps.put("uid", getSharedPreferences("Httpheader", MODE_PRIVATE).getString("Uid", ""));
				maps.put("api", "dealcart");		
				maps.put("method", "dealcart");  
				maps.put("authtype", "md5");  
				maps.put("appkey", "YOUR_APP_KEY");
				String nowTime = Tools.getNowTime();   
				maps.put("t", nowTime);     
				maps.put("kill", kill);
				maps.put("sourceid", "sourceid");  
				maps.put("userid", pref.getString("name","")); 
				maps.put("username",pref.getString("name",""));
				maps.put("weblogid", pref.getString("weblogid",""));
				maps.put("usersign", Tools.md5(pref.getString("name", "")+pref.getString("uid", ""))); 
				maps.put("sign", Tools.md5(pref.getString("name", "")+"YOUR_APP_KEY"+nowTime));  
				maps.put("ver", "2.0");   
				maps.put("data", dataSend.toString());   
				maps.put("os", "os");
				Tools.requestToParse(KillSubmitOrderActivity.this, getString(R.string.ordersubmit), maps, xmlhandler);
				title= ((CartOrderSubmitHandler)xmlhandler).getTitle();
				result = ((CartOrderSubmitHandler)xmlhandler).getResult();
				addrList = ((CartOrderSubmitHandler)xmlhandler).getAddrList();
				sendTimeList= ((CartOrderSubmitHandler)xmlhandler).getSendTimeList();    
				discounts = ((CartOrderSubmitHandler)xmlhandler).getDiscounts();  
				priceinfo=((CartOrderSubmitHandler)xmlhandler).getPriceinfo();  
				// The userbank value later goes to the payment screen as value.
				value = ((CartOrderSubmitHandler)xmlhandler).getUserbank();
				isshow = ((CartOrderSubmitHandler)xmlhandler).getIsshow();
				orderList = ((CartOrderSubmitHandler)xmlhandler).getOderList();
				stockouts = ((CartOrderSubmitHandler)xmlhandler).getStockouts();
				getList_splitorder =  ((CartOrderSubmitHandler)xmlhandler).getList_splitorder();
				ordercount = ((CartOrderSubmitHandler)xmlhandler).getOrdercount();   
				fullgivesList = ((CartOrderSubmitHandler)xmlhandler).getFullgives(); 
				// discountList is read from the same getter as discounts; the handler builds the
				// discount text from it.
				discountList = ((CartOrderSubmitHandler)xmlhandler).getDiscounts(); 
				if (Tools.responseValue == 1) {
					if ("failure".equals(result)) {
						handler.sendMessage(handler.obtainMessage(GETDATA_ERROR));
					} else {
						handler.sendMessage(handler.obtainMessage(GETDATA_OK));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(SHOPCARTDATA_ERROR));
				}
			}
		});
		thread1.start();
    }
    
   
    /**
     * Handles the child screens: 501 address, 502 payment, 506 invoice, and 0 for the detail,
     * navigation and success screens; 503 and 504 do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 501) { 
			// Guest: the address is reloaded from the ADD_ADDRESS preferences into a new
			// r_address, and it is shown and sent again when at least one field is non-empty.
			if(Constant.IS_MORE == 2){
				pref_address = getSharedPreferences("ADD_ADDRESS", MODE_PRIVATE);
	    		consigneeValue=pref_address.getString("consigneeValue", "").toString().trim();
	    		postcodeValue=pref_address.getString("postcodeValue", "").toString().trim();
	    		addrValue=pref_address.getString("addrValue", "").toString().trim();
	    		areaValue=pref_address.getString("areaValue", "").toString().trim();
	    		teleValue=pref_address.getString("teleValue", "").toString().trim();
	    		phoneValue=pref_address.getString("phoneValue", "").toString().trim();
	    		provinceValue=pref_address.getString("provinceValue", "").toString().trim();
	    		cityValue=pref_address.getString("cityValue", "").toString().trim();
	    		villageValue=pref_address.getString("villageValue", "").toString().trim();
	    		r_address = new AddressPojo();
                r_address.setFullname(consigneeValue);
                r_address.setProvince(provinceValue);
                r_address.setCity(cityValue);
                r_address.setArea(areaValue);
                r_address.setAddressdetail(addrValue);
                r_address.setMobile(teleValue);
                r_address.setPhone(phoneValue);
                r_address.setPost(postcodeValue);
	    		if(!consigneeValue.equals("") || !postcodeValue.equals("") || !addrValue.equals("")
	    				|| !areaValue.equals("") || !phoneValue.equals("") || !provinceValue.equals("")||
	    				!cityValue.equals("") || !villageValue.equals("")){
	    			
	    			city_addr.setTextColor(0xff507fd8);	
		    	    detail_addr.setVisibility(View.VISIBLE);
		    	    detail_addr.setTextColor(0xff507fd8);
		    	    city_address = consigneeValue + "\n" + provinceValue + cityValue + areaValue;
	            	city_address_detail =  addrValue.toString().trim();
	            	city_addr.setText(city_address);
	            	detail_addr.setText(city_address_detail); 
	            	EncapsCart_updateXMl(); 
	            	dialog(); 
	            	   if (Tools.isAccessNetwork(KillSubmitOrderActivity.this)) {  
	            		   // isUpdateAddr stops the following GETDATA_OK from replacing this
	            		   // choice with the first address of the reply.
	            		   isUpdateAddr = true;
	            		   if(!"".equals(killId)){
	            			   checkIsKill();  
	            		   }else{
	            			   SubmitCartUpdateData();  
	            		   }	
						} else {
							handler.sendMessage(handler.obtainMessage(ISNOTNET));
						}
		    	}
					
			}else if(Constant.IS_MORE == 0){
				// Logged in: the picker returns the chosen AddressPojo under addbean, and one with
				// the same uid as addrid changes nothing.
				if (data!= null){
					 r_address = (AddressPojo) data.getExtras().get("addbean");
					 if(!r_address.getUid().equals(addrid)){
						    city_addr.setTextColor(0xff507fd8);
						    detail_addr.setVisibility(View.VISIBLE);
						    detail_addr.setTextColor(0xff507fd8);   
						    city_address = r_address.getFullname() + "\n" + r_address.getProvince()
						    + r_address.getCity() + r_address.getArea();
		    	            city_address_detail =  r_address.getAddressdetail();
		    	            city_addr.setText(city_address);
		    	            // addrid takes the new uid, so picking this address again is ignored.
		    	            addrid = r_address.getUid();
		    	            detail_addr.setText(city_address_detail);
		    	            EncapsCart_updateXMl();  
		    	            dialog();
		    	            if (Tools.isAccessNetwork(KillSubmitOrderActivity.this)) {
		    	            	isUpdateAddr = true;
		    	            	if(!"".equals(killId)){
		            			   checkIsKill();  
		            		   }else{
		            			   SubmitCartUpdateData();  
		            		   }	
							} else {
								handler.sendMessage(handler.obtainMessage(ISNOTNET));
							}
					 }
				}
			}	
    	}else if (requestCode == 502){
    		// 502: deliverRequest and deliverTimeStr were reloaded from the preferences by
    		// onRestart and onStart, which run before this callback when the screen comes back.
    		pay_cash2.setVisibility(View.VISIBLE); 
    		pay_cash.setText("支付方式:\n送货时间:");
    		pay_cash2.setVisibility(View.VISIBLE);
    		pay_cash2.setTextColor(0xff507fd8);
    		if(deliverRequest.toString().trim().equals("")){
    			pay_cash2.setTextColor(0xff507fd8);
    			pay_cash2.setText("货到付款");
    		}else{
    			pay_cash2.setTextColor(0xff507fd8);
        		pay_cash2.setText("货到付款"+"("+ deliverRequest +")");
    		}
    		// Returned data marks the payment method as chosen, so later loads no longer reset
    		// cashType.
    		if(data!=null){
    			isupdatePayMethod = true;
    		}
    		      
    }else if(requestCode == 503){ 
    }else if(requestCode == 504){ 
    }else if(requestCode == 506)
    {
    	// 506: the invoice screen returns title and classify; both are shown, and invoicetitle is
    	// sent with the order and handed back when the invoice screen opens again.
    	if(data != null){
    		invoice2.setVisibility(View.VISIBLE);
    		invoice3.setVisibility(View.VISIBLE);
    		invoice4.setVisibility(View.VISIBLE);
    		invoice1.setText("发票抬头：");
    		invoice2.setTextColor(0xff507fd8);
    		invoice2.setText(data.getStringExtra("title"));
    		invoice3.setText("发票内容：");
    		invoice4.setTextColor(0xff507fd8);
    		invoice4.setText(data.getStringExtra("classify"));
    		invoicetitle = data.getStringExtra("title");
    		isuseinvoice = true;
    		invoice_content = data.getStringExtra("classify").toString().trim();
        	invoice_title = data.getStringExtra("title").toString().trim();
    	}
    }else if(requestCode == 0){
		// Result 1111 or 3333 from a screen started with code 0 is passed on and this screen
		// closes as well.
		if(resultCode == 1111){
			setResult(1111);
			finish();
		}else if(resultCode == 3333){
			setResult(3333);
			finish();
		}
	}
    }
      
    /**
     * Shows a message with one button that only closes the dialog.
     */
    private void alertDialog2(String title, String des){
		adb.setTitle(title);
		adb.setMessage(des);   
		adb.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		adb.show();   
	}
    
    /**
     * Same dialog as alertDialog2; used for the GETDATA_ERROR message.
     */
    private void alertDialog3(String title, String des){
		adb.setTitle(title);
		adb.setMessage(des);   
		adb.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		adb.show();   
	}
       
    
	/**
	 * whichRequest picks what the retry button repeats: 1 the initial load, 2 the cart update, 3
	 * the order submit. On the flash-sale path, 1 and 2 both repeat checkIsKill. Only for 1 does
	 * the neutral button also close the screen.
	 */
	private void alertDialog(String title, String des, final int whichRequest) {
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton(getString(R.string.retry),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// A retry without network posts ISNOTNET instead of starting a request.
						if (Tools.isAccessNetwork(KillSubmitOrderActivity.this)) {
							if (whichRequest == 1) {
								dialog();
								if(!"".equals(killId)){
			            			   checkIsKill();  
			            		   }else{
			            			   SubmitCartData();
			            		   }
							} else if (whichRequest == 2) {
								dialog();
								if(!"".equals(killId)){
			            			   checkIsKill();  
			            		   }else{
			            			   SubmitCartUpdateData();  
			            		   }
							} else if (whichRequest == 3) {
								dialog();
								SubmitOrderData();
							}
						} else { 
							handler.sendMessage(handler.obtainMessage(ISNOTNET));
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
     * Handles the form buttons and, in a second chain further down, the toolbar; the address,
     * invoice and payment rows open child screens whose results arrive in onActivityResult under
     * 501, 506 and 502.
     */
    @Override
    public void onClick(View v) {
          	if(v.getId() == R.id.addresslaout || v.getId()==R.id.city_addr || v.getId()==R.id.detail_addr){
    		Intent intent = new Intent();
            // Guests add an address on the add-address screen; logged-in users pick from addrList,
            // with the current addrid passed along.
            if (Constant.IS_MORE == 2) {
                Constant.ISADD_SUBMIT = 0;
                intent.putExtra("types", "3");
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
    	}else if(v.getId()==R.id.make_invoicelayouts || v.getId() == R.id.invoice1 || v.getId() == R.id.invoice2 
           || v.getId() == R.id.invoice3 || v.getId() == R.id.invoice4){
    		Intent intent = new Intent();
    		intent.putExtra("invoicetitle", invoicetitle);
    		intent.setClass(this, InvoiceActivity.class);
    		startActivityForResult(intent, 506);
		}else if(v.getId()==R.id.paymethodlayout || v.getId()==R.id.pay_cash1 || v.getId()==R.id.pay_cash2 || v.getId()==R.id.outstand ){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The payment screen gets the userbank value, cashType, the send times and the
			// virtual-account flag.
			bundle.putString("value", value);
			bundle.putString("cashType", cashType);
			bundle.putSerializable("sendTimeList", sendTimeList);
			bundle.putBoolean("ispaybyvirtualaccount", ispaybyvirtualaccount);
			intent.putExtras(bundle); 
			intent.setClass(this, PayMethodActivity.class);
			startActivityForResult(intent, 502);	
	    }else if(v.getId()==R.id.shopcar){
	    	if(!"".equals(killId)){
	    		Intent intent = new Intent();
	    		intent.setClass(this, ShopCarActivity.class);  
	    		startActivityForResult(intent, 502);
	    	}
    		finish();	
		}else if(v.getId()==R.id.rshopcar){
		    finish();
	    }else if(v.getId() == R.id.submit){
	    	// On the cart path stockOutManage runs again so normalList matches the latest reply
	    	// before the body is built.
	    	if("".equals(killId)){
	    		stockOutManage();
	    	}
	    	// An address without a non-blank full name blocks the submit.
	    	if(r_address == null || "".equals(r_address.getFullname().toString().trim())){
	    		alertDialog2("订单无法提交", "您的配送地址信息为空！");
	    		return;
	    	}else{
	    		   encapsSubmitData();  
		    	   // The order goes out when normalList has items or is null, which only happens
		    	   // on the flash-sale path before its first reply sets it to carList; otherwise
		    	   // an out-of-stock alert is shown.
		    	   if(normalList != null && normalList.size() > 0 || normalList == null ){    
		    		   	dialog2("提交订单");
				   	    if(Tools.isAccessNetwork(KillSubmitOrderActivity.this)){
			    			SubmitOrderData();
			    		}else{
							handler.sendMessage(handler.obtainMessage(ISNOTNET));
						}
		    	    }else if(normalList.size() < 1 && stockoutList.size() >0){
		    	    	alertDialog2("订单无法提交！","抱歉！您所购买的商品全部缺货");
		    	    }else{
		    	    	alertDialog2(getString(R.string.errorTitle),"抱歉！您所购买的商品全部缺货");
		    	    }
	    	}
	    } 
    	// Each toolbar icon opens its screen, returns result 1111 and closes this screen;
    	// onActivityResult here answers the same code by closing too.
    	if(v.getId()==R.id.index){
			index.setImageResource(R.drawable.home_menu_home_selected);
			shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
			Intent intent=new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, IndexActivity.class);
			startActivityForResult(intent,0);
			setResult(1111);
			finish();
		}else if(v.getId()==R.id.classify){
			shop_car.setImageResource(R.drawable.home_menu_class_normal);
			classify.setImageResource(R.drawable.home_menu_class_selected);
			Intent intent=new Intent();
			intent.setClass(this, CategoriesActivity.class);
			startActivityForResult(intent,0);
			setResult(1111);
			finish();
		}else if(v.getId()==R.id.search){
			shop_car.setImageResource(R.drawable.home_menu_class_normal);
			search.setImageResource(R.drawable.home_menu_search_selected);
			Intent intent=new Intent();
			intent.setClass(this, ClothesSearchActivity.class);
			startActivityForResult(intent,0);
			setResult(1111);
			finish();
		}else if(v.getId()==R.id.more){
			shop_car.setImageResource(R.drawable.home_menu_class_normal);
			more.setImageResource(R.drawable.home_menu_more_selected);
			Intent intent=new Intent();
			intent.setClass(this, MoreActivity.class);
			startActivityForResult(intent,0);
			setResult(1111);
			finish();
		}

    }
    
    /**
     * Asks the flash-sale service (method startsec) whether the first cart item can be bought with
     * the shipping data in addrid_to_kill, and reads freight and send times from the reply.
     * "failure" posts GETDATA_ERROR, which still shows the item and its price; any other result
     * posts GETDATA_OK. EncapsCart_updateXMl must have built addrid_to_kill before this runs.
     */
    public void checkIsKill(){
		thread5= new Thread(new Runnable() {
			public void run() { 
				String url = getString(R.string.killordersubmit); 
				Map<String, String> maps = new HashMap<String, String>();
				DefaultHandler xmlhandler = new OrderResultXMLHandler();
				getSharedPreferences("Httpheader", MODE_PRIVATE);
				maps.put("method", "startsec");  
				maps.put("authtype", "md5");
				maps.put("appkey", "YOUR_APP_KEY");
				String nowTime = Tools.getNowTime();
				maps.put("t", nowTime);
				maps.put("sourceid", "sourceid");
				maps.put("weblogid",pref.getString("weblogid", ""));
				// sign hashes the SKU, the app key and the same nowTime that was sent as t.
				maps.put("sign", Tools.md5(carList.get(0).getProduct_sku()+ "YOUR_APP_KEY" + nowTime));
				maps.put("ver", "2.0");
				maps.put("productcode",carList.get(0).getProduct_sku().trim());
				maps.put("shippingdata",addrid_to_kill.toString());
				maps.put("killid",killId);
			    // The device id is sent as phoneserialno; TelephonyManager.getDeviceId needs the
			    // READ_PHONE_STATE permission.
			    TelephonyManager tm = (TelephonyManager) KillSubmitOrderActivity.this
			    .getSystemService(Context.TELEPHONY_SERVICE);  
			    String udid = tm.getDeviceId();   
			    maps.put("phoneserialno", udid);
			    Tools.requestToParse(KillSubmitOrderActivity.this, url, maps, xmlhandler);
			    result=((OrderResultXMLHandler)xmlhandler).getResult();
			    title = ((OrderResultXMLHandler)xmlhandler).getTitle();
			    freight_pric =((OrderResultXMLHandler)xmlhandler).getShippingamount();
			    sendTimeList = ((OrderResultXMLHandler)xmlhandler).sendTimeList;
			    // A missing freight becomes "0" so showTotalPrice can parse it.
			    if(freight_pric == null || freight_pric.equals("")){
			    	freight_pric="0";
			    }
			    if (dialog != null) {  
			    	dialog.cancel();
			    	dialog = null; 
			    }  
				if("failure".equals(result)){  
					handler.sendMessage(handler.obtainMessage(GETDATA_ERROR));  
				}else{
					handler.sendMessage(handler.obtainMessage(GETDATA_OK));
				}
			}
		});
		thread5.start(); 
	}
    
    /**
     * Binds the five toolbar icons to this listener and marks the cart icon as selected.
     */
    private void initToolBar(){
		index = (ImageView)findViewById(R.id.index);
		classify = (ImageView)findViewById(R.id.classify);   
		search = (ImageView)findViewById(R.id.search);   
		shop_car = (ImageView)findViewById(R.id.shopcar);  
		more = (ImageView)findViewById(R.id.more);
		index.setOnClickListener(this);   
		classify.setOnClickListener(this);
		search.setOnClickListener(this);
		shop_car.setOnClickListener(this);
		more.setOnClickListener(this);
		shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
	}
  
	
    @Override
    protected void onStop() {
    	// From here until onStart, handler holds incoming results, so replies that arrive while
    	// the screen is hidden are handled when it shows again.
    	isShowDialog = false;
    	// Toolbar icons go back to normal with the cart selected, undoing the highlight of a tap
    	// that left the screen.
    	index.setImageResource(R.drawable.home_menu_home_normal);
		shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
    	classify.setImageResource(R.drawable.home_menu_class_normal);
		search.setImageResource(R.drawable.home_menu_search_normal);
		more.setImageResource(R.drawable.home_menu_more_normal); 
    	super.onStop();
    }
    
    /**
     * Replaces any showing progress dialog with a new loading one, so repeated calls leave a
     * single dialog.
     */
    private void dialog() {   
    	if(dialog != null)  
		dialog.cancel();  
		dialog = new ProgressDialog(this);   
		dialog.setMessage(getString(R.string.loadTitle) + ","  
				+ getString(R.string.LoadContent));   
		dialog.show();
	}
    
    /**
     * Shows a progress dialog naming the action, as the submit button does; unlike dialog() it
     * does not cancel a previous one first.
     */
    private void dialog2(String str) {
		dialog = new ProgressDialog(this);   
		dialog.setMessage("正在" + str + ","+  getString(R.string.LoadContent));
		dialog.show();
	}
       
	/** Results that came while the screen was stopped, in their order. */
	private ArrayList<Message> heldMessages = new ArrayList<Message>();

	/**
	 * Runs on the main thread, so views and dialogs may be touched here; it reads the fields the
	 * request threads set before posting.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// While the screen is stopped, every message, success included, is held until onStart
			// sends it again. Only the scroll call at the end still runs.
			if (isShowDialog) {
				if (dialog != null)
					dialog.cancel(); 
				// A successful load or check: prices, lists, discounts, gifts and, unless the user
				// picked one, the address are redrawn.
				if (msg.what == GETDATA_OK) {
					if(killId != null && "".equals(killId.trim())){       
						stockOutManage();
					}   
					showTotalPrice();    
					// OrderNum picks the layout. Cart path: no stock-outs gives -1 (one list of
					// carList), stock-outs without split groups give 0 (only the stock-out list),
					// both give 1 (in-stock and stock-out lists); neither leaves -1. A flash sale
					// always uses 1 with normalList set to carList.
					int OrderNum = -1;  
					if(killId != null && "".equals(killId.trim())){
						int stockout = stockouts.size();
						int splitorder = getList_splitorder.size(); 
						if(stockout == 0 && splitorder != 0){   

							OrderNum =    -1;   
						}else if(stockout != 0 && splitorder == 0){ 
							OrderNum = 0;   
						}else if (stockout != 0 && splitorder != 0){
							OrderNum = 1;    
						}
					}else{
						OrderNum = 1;
						normalList = carList;
					}	
					if(discountList != null && discountList.size() > 0){
						discount_info.setVisibility(View.VISIBLE);
						discount_layout.setVisibility(View.VISIBLE);
						total_discount1.setVisibility(View.VISIBLE);
						StringBuffer discountText = new StringBuffer();
						for(int i = 0; i < discountList.size(); i++){
							discountText.append(discountList.get(i).getKey()+"\n");
						}	
						total_discount1.setText(discountText);	
					}
					if(fullgivesList != null && fullgivesList.size() > 0){
						discount_info.setVisibility(View.VISIBLE);
						discount_layout.setVisibility(View.VISIBLE);
						total_discount1.setVisibility(View.VISIBLE);
						list_fullgive.setVisibility(View.VISIBLE);
						fullgive_info.setVisibility(View.VISIBLE);
						list_fullgive.width = dm.widthPixels;
						// Heights are dp times scaledDensity: 2 gifts at density 2.0 give
						// (2*105+23)*2 = 466 px.
						list_fullgive.height = (int) (( fullgivesList.size() * listItemHeightForNormal + listItemOffsetHeight) * dm.scaledDensity);
						discountProductAdapter = new DiscountProductAdapter(KillSubmitOrderActivity.this, fullgivesList);
						list_fullgive.setAdapter(discountProductAdapter);
					}
					if (OrderNum == -1) {
						listView.setVisibility(View.VISIBLE); 
						listView.width = dm.widthPixels;
						// With 3 items at density 2.0 the list height is (3*105+40)*2 = 710 px.
						listView.height = (int) ((carList.size() * listItemHeightForNormal + orderItemHeight) * dm.scaledDensity);
						adapter = new SubmiteCarAdapter(KillSubmitOrderActivity.this, carList, false, true, priceinfo, "", "", null, R.layout.shopcaritem2, listView);
						listView.setAdapter(adapter);
					} else if (OrderNum == 0) {
						split_tipText.setVisibility(View.GONE);
						stockout_tipText.setVisibility(View.VISIBLE);
						stockout_detail_tip.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						stockoutListView.setVisibility(View.VISIBLE);
						stockoutListView.width = dm.widthPixels;
						stockoutListView.height = (int) ((stockoutList.size() * listItemHeightForNormal + orderItemHeight) * dm.scaledDensity);
						 
						splitOrderDetailAdapter = new SplitOrderDetailAdapter(KillSubmitOrderActivity.this, stockoutList, true, false, null, R.layout.split_order_detail_item2, stockoutListView);
						stockoutListView.setAdapter(splitOrderDetailAdapter);
					
					} else if (OrderNum == 1) {
						listView.setVisibility(View.VISIBLE);
						listView.width = dm.widthPixels;
						stockout_tipText.setVisibility(View.VISIBLE);
						stockout_detail_tip.setVisibility(View.VISIBLE);
						stockoutListView.setVisibility(View.VISIBLE);
				    // Only the cart path keeps the stock-out section; a flash sale hides it again.
				    if("".equals(killId)){
						  if(stockouts.size()>0){
						        
							stockoutListView.height = (int) ((stockoutList.size() *listItemHeightForNormal+ orderItemHeight) * dm.scaledDensity);
							adapter = new SubmiteCarAdapter(KillSubmitOrderActivity.this, stockoutList, false, true, priceinfo, "", "", null, R.layout.shopcaritem2, stockoutListView);
							stockoutListView.setAdapter(adapter);  
							stockoutListView.width = dm.widthPixels;
							stockoutListView.height = (int)  (stockoutList.size() * listItemHeightForNormal  * dm.scaledDensity);
							splitOrderDetailAdapter = new SplitOrderDetailAdapter(KillSubmitOrderActivity.this, stockoutList, false, false, null, R.layout.split_order_detail_item2, stockoutListView);
							stockoutListView.setAdapter(splitOrderDetailAdapter);
						    
						  }
					}else{
						stockout_tipText.setVisibility(View.GONE);
						stockout_detail_tip.setVisibility(View.GONE);
						stockoutListView.setVisibility(View.GONE);
						
					}  
				    // The in-stock list height has no header allowance: 2 items at density 2.0
				    // give 420 px.
				    if(normalList.size() > 0){
				    	listView.height = (int) ((normalList.size() * listItemHeightForNormal)  * dm.scaledDensity);
						adapter = new SubmiteCarAdapter(KillSubmitOrderActivity.this, normalList, false, true, priceinfo, "", "", null, R.layout.shopcaritem2, listView);
						listView.setAdapter(adapter);
				    }
				}
				// Unless the user chose an address, the first address of the reply becomes
				// r_address; the labels are only redrawn for a logged-in user, since guests see
				// their saved address.
				if (!isUpdateAddr) {  
					if (addrList != null && addrList.size() >0) { 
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
					     city_addr.setTextColor(0xff507fd8);	
				    	 detail_addr.setTextColor(0xff507fd8); 
					     if(Constant.IS_MORE == 0){
					    	 city_address = fullName_ + "\n" + province_ + addrList.get(0).getCity() + area_;
		                     city_address_detail =  addr_;
		                     city_addr.setText(city_address);
					     	 addrid = uid_;
					     	 detail_addr.setText(city_address_detail); 
			    	     }
					     if(r_address == null){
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
				
				// cashType becomes "1" until the payment screen returns data.
				if(!isupdatePayMethod){
					cashType = "1";
				} 
			if(dialog != null){
				dialog.cancel();
			  }
			} else if (msg.what == UPDATEDATA_ERROR) {
				if (dialog != null) 
					dialog.cancel();    
				alertDialog2(getString(R.string.errorTitle),  
						title); 
				
			} else if (msg.what == GETDATA_ERROR) {
				if (dialog != null)
					dialog.cancel();     
				// The server's title is shown; a flash sale still fills the price views and lists
				// its one item.
				alertDialog3("提示", title);
				if (!"".equals(killId)) {
					showTotalPrice();
					normalList = carList;
					listView.setVisibility(View.VISIBLE);
					listView.width = dm.widthPixels;
					if (normalList.size() > 0) {
						listView.height = (int) ((normalList.size() * listItemHeightForNormal) * dm.scaledDensity);
						adapter = new SubmiteCarAdapter(KillSubmitOrderActivity.this, normalList, false, true, priceinfo, "", "", null, R.layout.shopcaritem2, listView);
						listView.setAdapter(adapter);
					}
				}
			} else if (msg.what == SUBMITDATA_OK) {  
				// The submitted items leave the local cart before the success screen opens with
				// the split result, address and order id; this screen then closes.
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
				intent.setClass(KillSubmitOrderActivity.this, OrderSubmitOkActivity.class);    
				startActivityForResult(intent, 0);
				finish();
			} else if (msg.what == SUBMITDATA_ERROR) {
				if (dialog != null)
					dialog.cancel();
				alertDialog2(getString(R.string.errorTitle),
						title);
			} else if (msg.what == ISNOTNET) {
				if (dialog != null)
					dialog.cancel();
				alertDialog2(getString(R.string.errorTitle),
						getString(R.string.nonetwork));
			} else if (msg.what == SHOPCARTDATA_ERROR) {
				// Request failures offer a retry: 1 repeats the first load, 2 the cart update, 3
				// the submit.
				alertDialog(getString(R.string.errorTitle),
						getString(R.string.timeout), 1);
			} else if (msg.what == SHOPCARTUPDATE_ERROR) {
				alertDialog(getString(R.string.errorTitle),
						getString(R.string.timeout), 2);
			} else if (msg.what == SUBMITORDER_ERROR) {
				alertDialog(getString(R.string.errorTitle),
						getString(R.string.timeout), 3); 
			} else if ( msg.what == NOADDRESS){
				alertDialog2(getString(R.string.errorTitle),
						"请添加您的收货地址"); 
			}else if (msg.what == GETADDRESS_SUCCESS) {    
				if (dialog != null) 
					dialog.cancel();    
				// r_address is the first address from getOnLineData; a null addrid makes the
				// comparison fail, so the first run shows it. Either way the shipping data is
				// rebuilt from r_address and checked again.
				if(!r_address.getUid().equals(addrid)){
					city_addr.setTextColor(0xff507fd8);
	        	    detail_addr.setVisibility(View.VISIBLE);
	        	    detail_addr.setTextColor(0xff507fd8); 
	        		consigneeValue = r_address.getUid();  
	        		postcodeValue = r_address.getPost(); 
	        		addrValue = r_address.getAddressdetail();
	        		areaValue = r_address.getArea();
	        		teleValue = r_address.getMobile();
	        		phoneValue = r_address.getPhone();
	        		provinceValue = r_address.getProvince();   
	        		cityValue = r_address.getCity();  
	        		villageValue = r_address.getFullname();
	    		    city_address = r_address.getFullname() + "\n" + r_address.getProvince() + r_address.getCity() + r_address.getArea();
	    		    city_address_detail =  r_address.getAddressdetail();
	    		    city_addr.setText(city_address);
	    		    addrid = r_address.getUid();
	    		    detail_addr.setText(city_address_detail);    
				}else{
					city_addr.setText("您还未添加地址！");
	    			detail_addr.setText("请点击此处添加您的地址信息。");
				}
				
			          
				EncapsCart_updateXMl();     
				checkIsKill();
			}   
		} else {
			// Message.obtain copies msg, because the looper recycles the original once
			// handleMessage returns.
			heldMessages.add(Message.obtain(msg));
		}
			scrollview.smoothScrollBy(0, 0);  
		}
	};   
    
	/**
	 * List heights in dp: one product row, an extra for the order header row, and an extra for the
	 * gift list; each is multiplied by scaledDensity for pixels.
	 */
	private int listItemHeightForNormal = 105;
	private int orderItemHeight = 40;
	private int listItemOffsetHeight = 23;
	
	/**
	 * Only the cart path opens a product page, for the carList item at the tapped position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(killId.equals("")){
			Intent intent = new Intent();
			intent.setClass(this, ProductDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("productcode", carList.get(position).getProduct_code());
			bundle.putString("imgurl", Tools.GetImgPathByProCode(carList.get(position).getProduct_code()));
			bundle.putString("productDetailBack", "0");
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
		
	}
	
	/**
	 * Returns "" for null, so optional values become empty attributes rather than the text null.
	 */
	private String isNull(String str) {
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}
	
	/**
	 * Replaces the five XML special characters with entities so a value can sit inside a
	 * double-quoted attribute: A&"B" becomes A&amp;&quot;B&quot;. Null is returned as null.
	 */
	private String escapeXml(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Runs before onStart when the screen comes back: redraws the cart badge and reloads the
	 * delivery request and time from the user preferences, with "3" as the default time id. The
	 * request also becomes summary, the order comment.
	 */
	@Override
	protected void onRestart() {     
		super.onRestart();
		Tools.drawShopCarNum(KillSubmitOrderActivity.this, dm, shopcar_num);
		pref_song = getSharedPreferences("user", MODE_PRIVATE);
		deliverRequest=pref_song.getString("DeliverRequest", "");
		deliverTimeId=pref_song.getString("DeliverTimeId", "3");
		deliverTimeStr=pref_song.getString("DeliverTimeStr", "工作日、双休日皆可");
		pay_cash2.setText("货到付款\n"+deliverTimeStr); 
		summary = deliverRequest;
		if(!deliverRequest.toString().trim().equals("")){
			pay_cash2.setVisibility(View.VISIBLE);
			pay_cash2.setTextColor(0xff507fd8);
			pay_cash2.setText("货到付款\n"+deliverTimeStr+"("+deliverRequest+")");
		}
	}
	
	int state = 0;
	TextView backDetail; 
	
	/**
	 * isShowDialog is set before the held messages are sent again, so the handler acts on them
	 * when the looper delivers them after onStart. It then repeats onRestart's delivery reload
	 * and, for guests, rebuilds r_address from the ADD_ADDRESS preferences.
	 */
	@Override
    protected void onStart() {
		
        super.onStart();
        isShowDialog = true;
        for (Message held : heldMessages) {
        	handler.sendMessage(held);
        }
        // Clearing right after the resend means each held message is delivered once.
        heldMessages.clear();
        Tools.drawShopCarNum(KillSubmitOrderActivity.this, dm, shopcar_num);
       
        pref_song = getSharedPreferences("user", MODE_PRIVATE);
		deliverRequest=pref_song.getString("DeliverRequest", "");
		deliverTimeId=pref_song.getString("DeliverTimeId", "3");
		deliverTimeStr=pref_song.getString("DeliverTimeStr", "工作日、双休日皆可");
		pay_cash2.setVisibility(View.VISIBLE);
		pay_cash2.setText("货到付款\n"+deliverTimeStr);   
		summary = deliverRequest;
		if(!deliverRequest.toString().trim().equals("")){
			pay_cash2.setTextColor(0xff507fd8);
			pay_cash2.setText("货到付款\n"+deliverTimeStr+"("+deliverRequest+")");
		}
		// Guests get a new r_address on every start, so an address saved on another screen reaches
		// encapsSubmitData; it is shown only when at least one field is non-empty.
		if(Constant.IS_MORE == 2){
    		pref_address = getSharedPreferences("ADD_ADDRESS", MODE_PRIVATE);
    		consigneeValue=pref_address.getString("consigneeValue", "").toString().trim();
    		postcodeValue=pref_address.getString("postcodeValue", "").toString().trim();
    		addrValue=pref_address.getString("addrValue", "").toString().trim();
    		areaValue=pref_address.getString("areaValue", "").toString().trim();
    		teleValue=pref_address.getString("teleValue", "").toString().trim();
    		phoneValue=pref_address.getString("phoneValue", "").toString().trim();
    		provinceValue=pref_address.getString("provinceValue", "").toString().trim();
    		cityValue=pref_address.getString("cityValue", "").toString().trim();
    		villageValue=pref_address.getString("villageValue", "").toString().trim();
    		r_address = new AddressPojo();
    		r_address.setFullname(consigneeValue);
    		r_address.setProvince(provinceValue);
    		r_address.setCity(cityValue);
    		r_address.setArea(areaValue);
    		r_address.setAddressdetail(addrValue);
    		r_address.setMobile(teleValue);
    		r_address.setPhone(phoneValue);
    		r_address.setPost(postcodeValue);
    		if(!consigneeValue.equals("") || !postcodeValue.equals("") || !addrValue.equals("")
    				|| !areaValue.equals("") || !phoneValue.equals("") || !provinceValue.equals("")||
    				!cityValue.equals("") || !villageValue.equals("")){
    			
    			city_addr.setTextColor(0xff507fd8);	
	    	    detail_addr.setVisibility(View.VISIBLE);
	    	    detail_addr.setTextColor(0xff507fd8);
	    	    city_address = consigneeValue + "\n" + provinceValue + cityValue + areaValue;
            	city_address_detail =  addrValue.toString().trim();
            	city_addr.setText(city_address);
            	detail_addr.setText(city_address_detail); 
	    	}
		}
		
    }
    
    /**
     * The analytics agent is told about pause and resume to track the session.
     */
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
		// Dismissing here keeps the dialog's window from outliving the activity.
		if(dialog != null){
			dialog.dismiss();
		}
		adb=null;
		super.onDestroy();
	}
    
    /**
     * Fetches the logged-in user's address list on a background thread for the flash-sale path. A
     * non-empty list makes its first entry r_address and posts GETADDRESS_SUCCESS; an empty or
     * null list posts nothing.
     */
    private void getOnLineData(){
    	Thread th6 = new Thread(new Runnable(){
			public void run() {
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("api", "getaddresslist");
				maps.put("method", "getaddresslist");
				maps.put("authtype", "md5");
				maps.put("appkey", "YOUR_APP_KEY");
				String nowTime = Tools.getNowTime();
				maps.put("t", nowTime);
				maps.put("sourceid", "sourceid");
				maps.put("userid", pref.getString("uid",""));
				maps.put("username",pref.getString("name",""));
				maps.put("weblogid", pref.getString("weblogid",""));
				maps.put("usersign", Tools.md5(pref.getString("name", "")+pref.getString("uid", "")));
				// sign hashes uid, the app key and the same nowTime that was sent as t.
				maps.put("sign", Tools.md5(pref.getString("uid","") + "YOUR_APP_KEY" + nowTime));
				maps.put("ver", "2.0");
				DefaultHandler xmlhandler = new CartOrderSubmitHandler();
				Tools.requestToParse(KillSubmitOrderActivity.this, getString(R.string.sendaddress), maps, xmlhandler);
				addrListKill = ((CartOrderSubmitHandler)xmlhandler).getAddrList();
				if(addrListKill != null && addrListKill.size() > 0){
					r_address = addrListKill.get(0);
					handler.sendMessage(handler.obtainMessage(GETADDRESS_SUCCESS));
				}
			} 
       });
       th6.start();
    }
}
