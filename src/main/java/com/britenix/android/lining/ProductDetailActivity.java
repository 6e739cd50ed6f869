/*
 * Shows one product's detail page. On creation it reads the product code from the intent extras
 * and fetches the detail on a worker thread. The parsed result reaches the UI thread through the
 * handler, whose message codes drive every screen update and error dialog. Picking a color sends a
 * second request for that color's images and sizes, and picking a size shows its stock. Both picks
 * feed the add-to-cart check, which writes a cart database row and saves a thumbnail to external
 * storage. colorList, sizeList, imageList and the selection fields are shared by worker threads,
 * the handler, the click listeners and the two inner adapters, which read the selection state to
 * draw highlights.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.adapter.ImageAdapter;
import com.britenix.android.lining.handler.ClothesDetailHandler;
import com.britenix.android.lining.handler.ColorDataHandler;
import com.britenix.android.lining.handler.FavoriteHandler;
import com.britenix.android.lining.others.CoverFlow;
import com.britenix.android.lining.others.MyListView;
import com.britenix.android.lining.others.ShopCarDbHelper;
import com.britenix.android.lining.tools.Tools;

import dalvik.system.VMRuntime;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品的详细信息
 */
public class ProductDetailActivity extends Activity implements View.OnClickListener {
	
	/**返回按钮*/
	private TextView back=null;
	/**
	 * Top-right button; onClick routes it through the same add-to-cart path as addShopCar.
	 */
	private TextView addShopCar_top;
	/**商品图片*/
	private CoverFlow cloGallery;
	/**商品图片位置指示*/
	private ImageView cloPoint;
	/**商品名称*/
	private TextView cloName;
	/**商品编码显示*/
	private TextView cloNum;
	/**吊牌价外面所包含的该标签*/
	private LinearLayout discountIsShow;
	/**吊牌价*/
	private TextView cloPrice;
	/**VIP价*/
	private TextView vipPrice,zhekouValue,jieshengValue;
	/**会员服务*/
	private TextView discount;
	/**颜色*/
	private GridView colorGallery;
	/**尺寸*/
	private GridView sizeGallery;
	/**产品详细尺寸表**/
	private RelativeLayout showSizeDetail;
	/**
	 * Opens the Sina share flow, or the OAuth screen first when no Sina user name is stored in the
	 * "weibo" preferences.
	 */
	private TextView share;
	/**加入购物车*/
	private TextView addShopCar;
	/**
	 * Adding to favorites requires a stored user name; without one, the login screen opens with
	 * request code 99999.
	 */
	private TextView addFavorite;
	/**
	 * Opens the phone dialer with the number from R.string.tel already filled in.
	 */
	private TextView call;
	/**商品描述*/
	private RelativeLayout productDescription;
	
	/**
	 * Row that holds the stock count; it is hidden until a size is chosen or only one size exists.
	 */
	private LinearLayout remainingLinear;
	/**
	 * Stock text of the selected size; addShopCar parses it as an int and writes back the stock
	 * minus the amount added.
	 */
	private TextView remainingNumber;
	/**
	 * An empty text here means no color is chosen; addShopCar uses that as its color check.
	 */
	private TextView choosedColor;
	/**
	 * Cleared on every color change; when sizes are not "000", empty text makes addShopCar ask for
	 * a size.
	 */
	private TextView choosedSize;
	/**表示尺寸的项目*/
	private LinearLayout sizeFrameLayout;
	/**
	 * Its height and width fields are set from the member-service list size in initPageData.
	 */
	private MyListView productOffer;
	/**
	 * Shown once a size is picked, hidden again by initPageData and updateWhenColorChange.
	 */
	private TextView colorandsize;
	
	/**进度条*/
	private ProgressDialog progressDialog=null;
	/**获取屏幕分辩率*/
	private DisplayMetrics dm=null;
	/**用户信息*/
	private SharedPreferences userPref = null;
	/**数据解析工具类*/
	private ClothesDetailHandler xmlhandler=null;
	/**
	 * Filled by downloadColorData on its worker thread and read only there before the handler is
	 * messaged.
	 */
	private ColorDataHandler colorHandler=null;
	/**
	 * Created per favorite request; the FAVORITE case reads its title and des on the UI thread.
	 */
	private FavoriteHandler favoriteHandler = null;
	/**图片集合*/
	private List<Bitmap> colorImageList;
	/**图片集合*/
	private List<String> cloImageList;
	/**服饰详细解析的图片数据*/
	private List<ClothesDetailHandler.Images> imageList;
	/**颜色列表*/
	private List<ClothesDetailHandler.Colors> colorList;
	/**尺寸列表*/
	private List<ClothesDetailHandler.Sizes> sizeList;
	
	/**颜色适配器*/
	private ImageAdapterColor colorAdapter;
	/**服饰详细图片*/
	private ImageAdapter cloAdapter;
	private SizeAdapter colorTextAdapter;
	/**
	 * Adapter for the main size grid, limited to maxNum cells; click handlers replace it with new
	 * instances to refresh highlights.
	 */
	private SizeAdapter sizeAdapter;
	/**填写的购买数量*/
	private EditText number;
	/**最多显示的数量*/
	private static int maxNum=5;
	/**尺寸的选择*/
	private int sizeSelected=-1;
	/**颜色的选择*/
	private int colorSelected=-1;
	
	/**
	 * Index of the current main-image gallery item, forwarded as "num" when the big-picture screen
	 * opens.
	 */
	private int itemNum=0;
	/**sd卡路径*/
	private String SDPath=null;
	/**
	 * One builder shared by every alertDialog call; each call overwrites its title, message and
	 * listeners before showing.
	 */
	private AlertDialog.Builder adb;
	
	/**商品编码*/
	private String productcode;
	/**为什么从其他界面返回*/
	private String productDetailBack;
	/**传入的商品图片Url*/
	private String imageUrl;
	/**新浪名称*/
	private String userSinaName;
	/**
	 * Copied from the parsed detail in downloadData.
	 */
	private int defaultPos=0;
	
	
	/**
	 * 颜色是否已选中
	 * 尺寸是否已选中
	 */
	private boolean isColorChosen = false;
	/**
	 * Together with sizeSelected this decides which size cell SizeAdapter highlights; a color
	 * change resets it to false.
	 */
	private boolean isSizeChosen = false;
	
	/**购物车数字显示*/
	private ImageView shopcar_num;
	/**购物车数据库*/
	private ShopCarDbHelper scdb;
	/**
	 * Holds the "weibo" preferences, read each time share is tapped.
	 */
	private SharedPreferences sharedPreferences;
	private ImageView productDetailTextView;
	private ImageView chimaTextView;
	/**
	 * Read from the "user" preferences just before addFavorite runs, which sends them as username,
	 * userid and inside usersign.
	 */
	String uname,uid;
	/**
	 * Turned off in onDestroy so that messages from worker threads still running are dropped by
	 * the handler.
	 */
	boolean flag=true;
	
	/**最小堆内存*/
	private static final int CWJ_HEAP_SIZE = 6291456;  
	/**内存使用占有率*/
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;  
	/**加载商品详细成功*/
	private static final int DOWNLOAD_SUCCESS=100;
	/**商品详细返回错误信息*/
	private static final int DOWNLOAD_FAILURE=101;
	/**请求失败*/
	private static final int ERROR=102;
	/**
	 * Handled by an empty case in the handler.
	 */
	private static final int DOWNLOAD_CLO_OK=103;
	/**加入收藏*/
	private static final int FAVORITE=104;
	
	/**加载颜色对应图片*/
	private static final int DOWNLOAD_COLOR_IMAGE=105;
	/**颜色切换后更新图片和尺寸*/
	private static final int UPDATE_COLIMAGE_AND_SIZE=106;
	/**颜色返回空*/
	private static final int COLORS_NULL=107;
	/**尺寸返回空*/
	private static final int SIZES_NULL=108;
	
	/**错误状态：1商品详细，2加入收藏，3颜色数据*/
	private int errorState;
	
	/**
	 * Order matters: views must exist (initPages) before the extras are applied, and the window
	 * feature must be requested before setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature is only honoured when called before setContentView, so these two
		// calls stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.productdetail);
		
		// Asks the VM to keep at least 6 MB (6291456 bytes) of heap and to aim for 75% heap use.
		try {
			VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);  
			VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);  
		} catch (LinkageError e) {
			//新的系统隐藏了这些方法(NoSuchMethodError)，保留默认的堆设置
		}
		
		// Screen metrics, used to size the member-service list, the color thumbnails, the cart
		// badge and the main image adapter.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
				
		// Root of external storage with a trailing slash; cart thumbnails are saved under
		// lining/favorite/ below it.
		SDPath=Environment.getExternalStorageDirectory() + "/";
		
		userPref = getSharedPreferences("user", MODE_PRIVATE);
		// Cart database helper, given the user preferences; addShopCar inserts into it.
		scdb=new ShopCarDbHelper(this, ShopCarDbHelper.DATABASE_VERSION, userPref);
		
		// A null bundle means no product code; a toast is shown and nothing is downloaded.
		Bundle bundle = getIntent().getExtras();
		//先初始化页面
		initPages();
		
		if (bundle == null) {
			Toast.makeText(this, "无产品ID..", Toast.LENGTH_SHORT).show();
			return;
		}else{
			productcode = bundle.getString("productcode");
			imageUrl=bundle.getString("imgurl");
			productDetailBack=bundle.getString("productDetailBack");
			// "0" only relabels the back button; other values keep the layout's label.
			if(productDetailBack.equals("0")){
				back.setText("返回");
			}
			
			// Without a network the progress dialog opened at the end of initPages is cancelled,
			// leaving the empty page.
			if(!Tools.isAccessNetwork(this)){
				Tools.netError(this);
				if(progressDialog!=null){
					progressDialog.cancel();
				 }
			}else{
				downloadData();
			}
		}
		
	}
	
	/**
	 * Pairs with MobclickAgent.onResume in onResume for session tracking.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
	
	/**
	 * 在活动完从被覆盖的不可见的情况下调用*/
	protected void onRestart() {
		// Runs when returning from another screen, for example the cart, so the badge count is
		// redrawn after any change there.
		super.onRestart();
	  	//更新购物车显示
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}

	/**
	 * MobclickAgent.onResume must pair with the onPause call above.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}
	
	/**
	 * Redraws the cart badge every time the page becomes visible, including the first start after
	 * onCreate.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		//更新购物车显示
	  	Tools.drawShopCarNum(this, dm, shopcar_num);
	}

	/**
	 * Request 0 with result 1111 means a child screen asked the whole chain to close, so 1111 is
	 * passed on and this page finishes too.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Passing 1111 upward lets each earlier page in the chain finish in turn.
		if(requestCode==0 && resultCode==1111){
			setResult(1111);
			finish();
		}else if(requestCode==99999 && resultCode==99999){
			// After login returns, the stored name decides whether to add the favorite now or
			// reopen login with the same request code 99999.
			uname=userPref.getString("name", "");
			uid=userPref.getString("uid", "");
			if(!uname.equals("")){
				addFavorite();
			}else{
				Intent intent=new Intent(this, UserLoginActivity.class);
				intent.putExtra("model", "null");
				startActivityForResult(intent, 99999);
			}
		}
		
	}


	/**
	 * 初始化控件
	 */
	private void initPages(){
		//初始化顶部的模块
		initToolBar();
		// initToolBar runs first so shopcar_num exists before onStart draws the badge.
		back = (TextView) findViewById(R.id.back);
		addShopCar_top = (TextView) findViewById(R.id.rightButton);
		
		cloGallery = (CoverFlow) findViewById(R.id.mygallery);
		cloPoint = (ImageView) findViewById(R.id.cloPoint);
		cloName = (TextView) findViewById(R.id.cloName);
		cloNum = (TextView) findViewById(R.id.cloNum);
		discountIsShow=(LinearLayout) findViewById(R.id.discountIsShow);
		cloPrice = (TextView) findViewById(R.id.cloPrice);	//吊牌价
		vipPrice = (TextView) findViewById(R.id.cloVIPPrice);
		zhekouValue=(TextView) findViewById(R.id.zhekouValue);
		jieshengValue=(TextView) findViewById(R.id.jieshengValue);
		discount=(TextView) findViewById(R.id.discount);
		colorGallery=(GridView) findViewById(R.id.colorGallery);
		sizeGallery=(GridView) findViewById(R.id.sizeChoose);
		showSizeDetail=(RelativeLayout) findViewById(R.id.showSizeDetail);
		productDetailTextView = (ImageView) findViewById(R.id.productDetailTextView);
		chimaTextView= (ImageView) findViewById(R.id.chimaTextView);
		// Opens the same description screen as productDescription.
		productDetailTextView.setOnClickListener(this);
		share = (TextView) findViewById(R.id.share);
		number = (EditText) findViewById(R.id.number);
		//属性值
		remainingNumber=(TextView) findViewById(R.id.remainingNumber);
		choosedColor=(TextView) findViewById(R.id.choosedColor);
		choosedSize=(TextView) findViewById(R.id.choosedSize);
		
		addShopCar = (TextView) findViewById(R.id.addShopCar);
		addFavorite = (TextView) findViewById(R.id.addFavorite);
		sizeFrameLayout=(LinearLayout) findViewById(R.id.sizeFrameLayouts);
		colorandsize=(TextView) findViewById(R.id.colorandsize);
		productDescription=(RelativeLayout) findViewById(R.id.productDescription);
		remainingLinear=(LinearLayout) findViewById(R.id.remainingLinear);
		
		productOffer = (MyListView) findViewById(R.id.productOffer2);
		call=(TextView) findViewById(R.id.call);
		
		
		back.setOnClickListener(this);
		addShopCar_top.setOnClickListener(this);
		showSizeDetail.setOnClickListener(this);
		share.setOnClickListener(this);
		addShopCar.setOnClickListener(this);
		addFavorite.setOnClickListener(this);
		productDescription.setOnClickListener(this);
		call.setOnClickListener(this);
		// Returns false so the EditText still handles the touch (focus, keyboard); it only brings
		// the cursor back, which the other handlers hide.
		number.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				number.setCursorVisible(true);
				return false;
			}
		});
		
		//尺寸点击事件
		sizeGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// With more than maxNum sizes the grid shows sizes 0..3 and a "more" cell at index
				// 4. A tap on index 4 opens a dialog listing every size; any other tap selects
				// that size directly. For example, with 8 sizes, tapping index 2 sets sizeSelected
				// to 2.
				remainingLinear.setVisibility(View.VISIBLE);
				number.setCursorVisible(false);
				//点击gridView时，关闭软键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(number.getWindowToken(), 0);
				isSizeChosen = true;
			    //尺寸标识显示
				colorandsize.setVisibility(View.VISIBLE);
			
				//更多尺寸
				if(sizeList!=null && sizeList.size()>maxNum){
					//最后一个项
					if(position==maxNum-1){
						// The dialog's grid uses a full-list SizeAdapter (flag true), so positions
						// here are indexes into the whole sizeList.
						AlertDialog.Builder ab = new AlertDialog.Builder(ProductDetailActivity.this);
						View view1=getLayoutInflater().inflate(R.layout.color_more, null);
						TextView back=(TextView) view1.findViewById(R.id.back);
						TextView label=(TextView) view1.findViewById(R.id.top_label);
						GridView gridView=(GridView) view1.findViewById(R.id.gridView);
						label.setText("更多尺寸");
						final SizeAdapter adapter=new SizeAdapter(ProductDetailActivity.this, sizeList,true);
						gridView.setAdapter(adapter);
						ab.setView(view1);
						final Dialog dialog=ab.create();
						dialog.show();
						
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								remainingLinear.setVisibility(View.VISIBLE);
								number.setCursorVisible(false);
								//点击gridView时，关闭软键盘
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
								imm.hideSoftInputFromWindow(number.getWindowToken(), 0);
								
								//更新可选数量，和选中的尺寸
								dialog.cancel();
								// Picking index 6 out of 8 sets sizeSelected to 6. The short main
								// grid only shows 0..3 plus "more", so no main cell is highlighted
								// then.
								sizeSelected=position;
								remainingNumber.setText(sizeList.get(sizeSelected).stock);
								
								String sizeStr=sizeList.get(sizeSelected).name;
								// The size name "000" is drawn as "均码"; the size row is hidden for
								// it because there is no size to show.
								if("000".equals(sizeStr)){
									sizeFrameLayout.setVisibility(View.GONE);
								}else{
									//尺码的显示
									sizeFrameLayout.setVisibility(View.VISIBLE);
									choosedSize.setText(sizeList.get(sizeSelected).name);	
								}
								
								adapter.notifyDataSetChanged();
								// A new adapter is created because SizeAdapter reads sizeSelected
								// only when drawing cells; this redraws the highlight.
								SizeAdapter sizeAdapter=new SizeAdapter(ProductDetailActivity.this, sizeList,false);
								sizeGallery.setAdapter(sizeAdapter);
							}
						});
						back.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
						});
					}else{
						//更新可选数量，和选中的尺寸
						sizeSelected=position;
						// position here is both the grid cell and the sizeList index, which holds
						// for cells 0..3 when the list is longer than maxNum.
						remainingNumber.setText(sizeList.get(sizeSelected).stock);
						
						String sizeStr=sizeList.get(sizeSelected).name;
						if("000".equals(sizeStr)){
							sizeFrameLayout.setVisibility(View.GONE);
						}else{
							//尺码的显示
							sizeFrameLayout.setVisibility(View.VISIBLE);
							choosedSize.setText(sizeList.get(sizeSelected).name);	
						}
						
						// A new adapter is set so getView runs again and moves the highlight to
						// the new sizeSelected.
						SizeAdapter sizeAdapter=new SizeAdapter(ProductDetailActivity.this, sizeList,false);
						sizeGallery.setAdapter(sizeAdapter);
					}
				}else{
					//更新可选数量，和选中的尺寸
					sizeSelected=position;
					// With at most maxNum sizes, every cell maps one-to-one to sizeList.
					remainingNumber.setText(sizeList.get(sizeSelected).stock);
					
					String sizeStr=sizeList.get(sizeSelected).name;
					if("000".equals(sizeStr)){
						sizeFrameLayout.setVisibility(View.GONE);
					}else{
						//尺码的显示
						sizeFrameLayout.setVisibility(View.VISIBLE);
						choosedSize.setText(sizeList.get(sizeSelected).name);	
					}
						
					SizeAdapter sizeAdapter=new SizeAdapter(ProductDetailActivity.this, sizeList,false);
					sizeGallery.setAdapter(sizeAdapter);
				}
			
			}
		});
		
		//颜色点击事件
		colorGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Any color tap clears the size-chosen state, because the new color comes with its
				// own size list. A different color starts a download whose result arrives as
				// UPDATE_COLIMAGE_AND_SIZE. Tapping the color that is already chosen skips the
				// download.
				number.setCursorVisible(false);
				//点击gridView时，关闭软键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(number.getWindowToken(), 0);
				isColorChosen = true;
				// Only the flag is reset here; sizeSelected is reset when the color data arrives
				// (updateWhenColorChange) or in the "more" dialog branch.
				isSizeChosen = false;
				
				// With more than maxNum colors, index 4 of the main grid is the "more colors"
				// cell, as in the size grid.
				if(colorList.size()>maxNum){
					if(position==maxNum-1){
						// Type 3 makes ImageAdapterColor list every thumbnail, so dialog positions
						// index colorList directly.
						AlertDialog.Builder ab=new AlertDialog.Builder(ProductDetailActivity.this);
						View moreView=getLayoutInflater().inflate(R.layout.color_more, null);
						TextView back=(TextView) moreView.findViewById(R.id.back);
						TextView label=(TextView) moreView.findViewById(R.id.top_label);
						GridView gridView=(GridView) moreView.findViewById(R.id.gridView);
						label.setText("更多颜色");
						final ImageAdapterColor adapter=new ImageAdapterColor(ProductDetailActivity.this, colorImageList,3);
						gridView.setAdapter(adapter);
						ab.setView(moreView);
						final Dialog dialog=ab.create();
						dialog.show();
						
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								number.setCursorVisible(false);
								//点击gridView时，关闭软键盘
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
								imm.hideSoftInputFromWindow(number.getWindowToken(), 0);
								// Resets the size pick at once; the dialog may select a color the
								// short main grid cannot show.
								isSizeChosen = false;
								sizeSelected=-1;
							
								dialog.cancel();
								
								adapter.notifyDataSetChanged();
								
								// The name is taken from colorList by the dialog position; the
								// thumbnails were added in the same order.
								choosedColor.setText(colorList.get(position).name);
								//更新颜色
								if(colorSelected!=position){
									//进度条
									dialog();
									cloPoint.setVisibility(View.INVISIBLE);
									downloadColorData(position);
								}
								// Set after the comparison above, so the download starts only when
								// the pick really changed.
								colorSelected=position;
								//更新颜色
								colorAdapter.notifyDataSetChanged();
								
								//更新颜色对应的尺寸:已有尺寸列表时直接在本地更新
								if(colorList.get(position).sizeList!=null){
									// When this color already has sizes from an earlier load, the
									// handler refreshes the page from them at once. If a download
									// started above, its own message refreshes the page again when
									// it finishes.
									handler.sendEmptyMessage(UPDATE_COLIMAGE_AND_SIZE);
								}
							}
						});
						
						back.setOnClickListener(new View.OnClickListener() {
								
							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
						});
					
					}else{	
						// Cells 0..3 map one-to-one to colorList.
						choosedColor.setText(colorList.get(position).name);
						
						//更新颜色
						if(colorSelected!=position){
							//进度条
							dialog();
							// The page indicator stays hidden until UPDATE_COLIMAGE_AND_SIZE
							// rebuilds the gallery for the new color.
							cloPoint.setVisibility(View.INVISIBLE);
							downloadColorData(position);
						}
						// notifyDataSetChanged makes getView redraw the selected frame from
						// colorSelected and isColorChosen.
						colorSelected=position;
						colorAdapter.notifyDataSetChanged();
					}
				}else{
					// With at most maxNum colors every cell maps one-to-one to colorList.
					choosedColor.setText(colorList.get(position).name);
					
					//更新颜色
					if(colorSelected!=position){
						//进度条
						dialog();
						cloPoint.setVisibility(View.INVISIBLE);
						downloadColorData(position);
					}
					colorSelected=position;
					colorAdapter.notifyDataSetChanged();
				}
				
			}
		});
		
		//cloGallery添加监听
		cloGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Builds the big-image URL list from imageList and opens the full-screen viewer at
				// the tapped index. The title passed is always that of the first color.
				if(Tools.isAccessNetwork(ProductDetailActivity.this)){
					int len=0;
					itemNum=position;
					cloPoint.setImageBitmap(drawPoint(cloImageList.size(), position));
					
					Bundle bundle=new Bundle();
					// imageList is the list of the color shown now; it is replaced after each
					// color download.
					len=imageList.size();
					String []str=new String[len];
					for(int i=0;i<len;i++){
						str[i]=imageList.get(i).bigImageUrl;
					}
					bundle.putSerializable("imagelist", str);
					// The viewer gets the product code current at tap time, which changes with the
					// chosen color.
					bundle.putString("cloName", colorList.get(0).title);
					bundle.putInt("num", itemNum);
					bundle.putString("id",productcode);
					
					Intent intent=new Intent();
					intent.setClass(ProductDetailActivity.this, BigPicureDisplayActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}else{
					Tools.netError(ProductDetailActivity.this);
				}
			}
		});
			
		// Redraws the page indicator whenever the gallery scrolls to another image, not only on
		// taps.
		cloGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
				itemNum=position;
				cloPoint.setImageBitmap(drawPoint(cloImageList.size(), position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		//进度条
		dialog();
		// Builder kept for alertDialog, which reuses it for every message.
		adb=new AlertDialog.Builder(this);
		
	}
	
	/**
	 * 获取主页底部控件
	 */
	private ImageView index,classify,search,shop_car,more;
	/**
	 * Bottom tool bar; all five buttons go to onClick, and shopcar_num is the badge that
	 * Tools.drawShopCarNum draws on.
	 */
	private void initToolBar(){
		index = (ImageView) findViewById(R.id.index);
		classify=(ImageView) findViewById(R.id.classify);
		search=(ImageView) findViewById(R.id.search);
		shop_car=(ImageView) findViewById(R.id.shopcar);
		more=(ImageView) findViewById(R.id.more);
		shopcar_num=(ImageView) findViewById(R.id.shopcar_num);
		
		index.setOnClickListener(this);
		classify.setOnClickListener(this);
		search.setOnClickListener(this);
		shop_car.setOnClickListener(this);
		more.setOnClickListener(this);
	}
	
	/**
	 * 网络加载数据
	 */
	private void downloadData() {
		// Runs on a worker thread. The parsed data is written into fields, and only a message is
		// sent to the UI thread, which reads those fields once the message arrives.
		new Thread(new Runnable() {
			public void run() {
				// The detail request goes to the URL in R.string.product, with method
				// getproductdetail.
				String url=getString(R.string.product);
				Map<String, String> map=new HashMap<String, String>();
				String t = Tools.getNowTime();
				//http基础数据设置
				Tools.setHttpData(map);
				map.put("method", "getproductdetail");
				map.put("t", t);
				// Without a stored weblogid, null is put into the map.
				map.put("weblogid", userPref.getString("weblogid", null));
				//产品签名
				map.put("sign", Tools.md5(productcode+"YOUR_SIGN_KEY"+t));
				// sign above is the MD5 of the product code, a fixed key and the time t, so each
				// request carries a fresh signature.
				map.put("productcode", productcode);
				map.put("ispoint", "0");
				
				// A new handler per request, so the retry path never reads an older result.
				xmlhandler=new ClothesDetailHandler();
				Tools.requestToParse(ProductDetailActivity.this, url, map, xmlhandler);
				
				// The code treats Tools.responseValue 1 as a completed request; anything else is a
				// network failure and records errorState 1 for the retry dialog.
				if(Tools.responseValue==1){
					// A reply with no product name shows the server's title and des and finishes
					// the page when the user confirms.
					if(xmlhandler.name==null || xmlhandler.name.equals("")){
						handler.sendEmptyMessage(DOWNLOAD_FAILURE);
					}else{
						// Only the first color's images and sizes are taken now; other colors are
						// fetched on demand by downloadColorData.
						defaultPos=xmlhandler.defaultPos;
						if(xmlhandler.colorList!=null && xmlhandler.colorList.size()>0){
							//解释的颜色列表
							colorList = xmlhandler.colorList;
							//服饰详细图片集合
							imageList=xmlhandler.colorList.get(0).imageList;
							// A product with colors but no sizes for the first color is also
							// treated as off the shelf (COLORS_NULL).
							if(xmlhandler.colorList.get(0).sizeList!=null && xmlhandler.colorList.get(0).sizeList.size()>0){
								//解释的尺寸列表
								sizeList = xmlhandler.colorList.get(0).sizeList;
							
								handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
							}else{
								handler.sendEmptyMessage(COLORS_NULL);
							}
						}else{
							handler.sendEmptyMessage(COLORS_NULL);
						}
					}
				}else{
					//网络访问失败
					errorState=1;
					// errorState is written before the message, so the handler's retry button
					// knows which request to repeat.
					handler.sendEmptyMessage(ERROR);
				}
				
			}
		}).start();
	};

	/**
	 * Created as a field of the activity, so it runs on the main thread, where views may be
	 * touched. Worker threads only send codes to it, plus the bitmap in msg.obj for
	 * DOWNLOAD_COLOR_IMAGE.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// After onDestroy sets flag to false, replies that arrive late are ignored instead of
			// touching a finished activity.
			if(!flag){
				return;
			}
			
			// Most cases first cancel the progress dialog opened before the request, then update
			// the page or show a dialog.
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				//取消对话框
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				initPageData();
				break;
				
			case DOWNLOAD_FAILURE:
				//取消对话框
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				// Uses a fresh builder, not the shared adb, so its finish-on-OK listener cannot
				// carry over to later dialogs.
				AlertDialog.Builder adb=new AlertDialog.Builder(ProductDetailActivity.this);
				adb.setTitle(xmlhandler.title);
				adb.setMessage(xmlhandler.des);
				adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				adb.show();
				break;
				
			case ERROR:
				//取消对话框
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				
				AlertDialog.Builder retry_adb=new AlertDialog.Builder(ProductDetailActivity.this);
				retry_adb.setTitle(R.string.errorTitle);
				retry_adb.setMessage(R.string.errorContent);
				// Retry repeats only the request named by errorState: 1 the product detail, 2 the
				// favorite, 3 the color data for colorSelected.
				retry_adb.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Checked again because the network may still be down; dialog() opens a
						// new progress dialog for the repeated request.
						if(!Tools.isAccessNetwork(ProductDetailActivity.this)){
							Tools.netError(ProductDetailActivity.this);
						}else{
							dialog();
							
							//判断是哪个接口上的错误
							if(errorState==1){
								//网络重新加载商品详细
								downloadData();
							}else if(errorState==2){
								//网络重新加入收藏
								addFavorite();
							}else if(errorState==3){
								downloadColorData(colorSelected);
							}
							
						}
					}
				});
				retry_adb.setNegativeButton(R.string.know, null);
				
				retry_adb.show();
				break;
			
			// Empty case; the message is accepted and nothing changes.
			case DOWNLOAD_CLO_OK:
				
				break;
				
			case FAVORITE:
				//取消对话框
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				// Shows the server's reply to the favorite request in the shared builder dialog.
				alertDialog(favoriteHandler.title,favoriteHandler.des);
				break;	
			//颜色对应图片获取完毕
			case DOWNLOAD_COLOR_IMAGE:
				//图片设置
				colorImageList.add((Bitmap) msg.obj);
				colorAdapter.notifyDataSetChanged();
				break;
			
			case UPDATE_COLIMAGE_AND_SIZE:
				//取消对话框
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				
				//更新服饰图片
				updateWhenColorChange();
			
				// Shows the page indicator again, after it was hidden when the color was tapped.
				cloPoint.setVisibility(View.VISIBLE);
				
				break;
			
			case COLORS_NULL:
				//取消对话框
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				
				// Shown when the detail has no colors, the first color has no sizes, or a color
				// reply has no images; confirming closes the page.
				AlertDialog.Builder ab=new AlertDialog.Builder(ProductDetailActivity.this)
				.setTitle("信息提示")
				.setMessage("该商品已下架！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				
				ab.show();
				break;
			
			case SIZES_NULL:
				//取消对话框
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				
				// Unlike COLORS_NULL this keeps the page open; only the chosen color has no sizes.
				AlertDialog.Builder sizeAD=new AlertDialog.Builder(ProductDetailActivity.this)
				.setTitle("信息提示")
				.setMessage("所选颜色的尺码已下架！").setPositiveButton("确定", null);
				sizeAD.show();
				break;
			
			default:
				break;
			}
		}
	};
	
	/**
	 * 产品详细信息的初始化
	 */
	private void initPageData(){
		// At least one integer digit and at most two decimals. A tag price of 299 and a VIP price
		// of 199 show a discount of (100/299)*100 = 33.4448..., formatted "33.44%", and a saving
		// of "100".
		NumberFormat format=NumberFormat.getNumberInstance();
		format.setMinimumIntegerDigits(1);
		format.setMaximumFractionDigits(2);
		
		colorandsize.setVisibility(View.GONE);
		
		//商品编码
		productcode = colorList.get(0).productcode;
		//服饰名称
		cloName.setText(xmlhandler.name);
		//商品号区分颜色
		cloNum.setText(colorList.get(0).productcode);
		//吊牌价
		cloPrice.setText("￥"+xmlhandler.price);
		// Strikes through the tag price, because the VIP price below is the one charged.
		cloPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		
		//VIP价格
		vipPrice.setText("￥"+xmlhandler.vipprice);
		// Both prices must be numeric strings; Float.parseFloat throws NumberFormatException
		// otherwise.
		float vipP=Float.parseFloat(xmlhandler.vipprice);
		float pri=Float.parseFloat(xmlhandler.price);
		
		//折扣
		String zhekou=format.format(((pri-vipP)/pri)*100);
		// The discount is the share of the tag price saved, in percent, not the fraction paid.
		zhekouValue.setText(zhekou+"%");
		
		//节省
		jieshengValue.setText("￥"+format.format(pri-vipP));
		
		
		//会员服务是否有
		if(xmlhandler.productbuf.size()!=0){
			// The member-service list and its label appear only when the detail lists at least one
			// service line.
			discountIsShow.setVisibility(View.VISIBLE);
			discount.setVisibility(View.VISIBLE);
			ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.product_description_textview, xmlhandler.productbuf);  
	        productOffer.setAdapter(adapter);	
	       
	        //动态设置listView的高度和宽度
	        int height=(int) ((xmlhandler.productbuf.size()*30+1)*dm.scaledDensity);
			// Each service line takes 30 scaled pixels plus 1. Three lines at scaledDensity 1.5
			// give (3*30+1)*1.5 = 136.5, cast to 136.
			productOffer.height=height;
			productOffer.width=dm.widthPixels;
		}else{
			discountIsShow.setVisibility(View.GONE);
			discount.setVisibility(View.GONE);
		}
		
		// sizeList is non-empty here, because downloadData sends DOWNLOAD_SUCCESS only when the
		// first color has sizes.
		String sizeStr=sizeList.get(0).name;
		
		//判断尺码，设置显示状态
		if("000".equals(sizeStr)){
			sizeFrameLayout.setVisibility(View.GONE);
		}else{
			//尺码的显示
			sizeFrameLayout.setVisibility(View.VISIBLE);
		}
		
		/**如果只有一个颜色*/
		if(colorList.size()==1){
			// A single color is chosen for the user, so addShopCar's color check passes without a
			// tap.
			isColorChosen = true;
			//默认颜色
			colorSelected=0;
			choosedColor.setText(colorList.get(colorSelected).name);
		}
		
		/**如果只有一个尺寸*/
		if(sizeList.size()==1){
			// A single size is chosen for the user and its stock is shown at once, so the user
			// only enters an amount.
			isSizeChosen = true;
			
			//默认选定的尺寸
			sizeSelected=0;
			
			remainingLinear.setVisibility(View.VISIBLE);
			remainingNumber.setText(sizeList.get(0).stock);
			
			//尺码的显示
			if(!"000".equals(sizeStr)){
				colorandsize.setVisibility(View.VISIBLE);
				choosedSize.setText(sizeList.get(0).name);	
			}
		}
		
		
		//服饰图片(默认) 
		if(imageList!=null && imageList.size()>0){
			// The gallery shows the big images of the first color; the size of this list also sets
			// the dot count in drawPoint.
			cloImageList=new ArrayList<String>();
			for(int i=0;i<imageList.size();i++){
				cloImageList.add(imageList.get(i).bigImageUrl);
			}
			cloAdapter=new ImageAdapter(ProductDetailActivity.this, cloImageList,dm,false,cloGallery);
			cloGallery.setAdapter(cloAdapter);
		}
		
		//显示颜色 适配器(默认)
		if(colorList!=null && colorList.size()>0){
			// Starts empty; thumbnails are added one by one through DOWNLOAD_COLOR_IMAGE as the
			// worker thread fetches them.
			colorImageList=new ArrayList<Bitmap>();
			
			colorAdapter=new ImageAdapterColor(ProductDetailActivity.this, colorImageList,2);
	        //设置相应的适配器
			colorGallery.setAdapter(colorAdapter);
			
			// Fetches every color thumbnail in turn on a worker thread, also storing each on its
			// color entry.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Bitmap res=null;
					// Downloads run one after another, so messages, and the list built from them,
					// keep colorList order.
					for(int i=0;i<colorList.size();i++){
						res=Tools.getBitmapFromUrl(colorList.get(i).imageurl);
						colorList.get(i).bitmap=res;
						//缩略图在界面线程加入列表，下载失败的占位为空，位置与colorList一致
						handler.sendMessage(handler.obtainMessage(DOWNLOAD_COLOR_IMAGE, res));
					}
				}
			}).start();
			
			//尺寸初始化(默认)
			if(colorList.get(0).sizeList!=null && colorList.get(0).sizeList.size()>0){
				//尺寸图片的处理(默认)
				String colorSizeStr=sizeList.get(0).name;
				if("000".equals(colorSizeStr)){
					sizeFrameLayout.setVisibility(View.GONE);
				}else{
					//尺码的显示
					sizeFrameLayout.setVisibility(View.VISIBLE);
				}
				// A short size grid (flag false) for the first color; with more than maxNum sizes
				// its last cell is "more".
				sizeAdapter=new SizeAdapter(ProductDetailActivity.this, colorList.get(0).sizeList,false);
				sizeGallery.setAdapter(sizeAdapter);
			}
		}
	
	}
	
	/**
	 * 颜色变化时更新对应的底部信息
	 */
	private void updateWhenColorChange(){
		
		// Needs colorSelected to point at a color whose size list holds at least one entry,
		// because index 0 of that list is read below. The stock row is hidden until a size is
		// picked again.
		remainingLinear.setVisibility(View.GONE);
		
		// The first size's name decides whether the size row shows; "000" means a single one-size
		// entry.
		String sizeStr=colorList.get(colorSelected).sizeList.get(0).name;
		
		//尺寸的显示
		colorandsize.setVisibility(View.GONE);
		// Cleared so that addShopCar asks for a size again after a color change.
		choosedSize.setText("");
		
		//判断尺码，设置显示状态
		if("000".equals(sizeStr)){
			sizeFrameLayout.setVisibility(View.GONE);
		}else{
			//尺码的显示
			sizeFrameLayout.setVisibility(View.VISIBLE);
		}
		
		//物品名称
		cloName.setText(colorList.get(colorSelected).title);
		//商品号区分各自的颜色
		productcode = colorList.get(colorSelected).productcode;
		// From here on, cart and favorite requests use the chosen color's product code.
		cloNum.setText(productcode);
		//尺寸列表
		if(colorList.get(colorSelected).sizeList!=null && colorList.get(colorSelected).sizeList.size()>0){
			//初始化选中为空
			sizeSelected=-1;
			// sizeList was replaced by downloadColorData before this message, so the grid shows
			// the new color's sizes with nothing selected.
			SizeAdapter sizeAdapter=new SizeAdapter(ProductDetailActivity.this, sizeList,false);
			sizeGallery.setAdapter(sizeAdapter);
		}
		
		// A color with one size gets that size chosen for it, with its stock shown, as in
		// initPageData.
		if(colorList.get(colorSelected).sizeList.size()==1){
			remainingLinear.setVisibility(View.VISIBLE);
			remainingNumber.setText(colorList.get(colorSelected).sizeList.get(0).stock);
			isSizeChosen = true;
			//尺码默认选中
			sizeSelected=0;
			if(!"000".equals(sizeStr)){
				colorandsize.setVisibility(View.VISIBLE);
				choosedSize.setText(sizeList.get(0).name);
				//尺码的状态设置
				SizeAdapter sizeAdapter=new SizeAdapter(ProductDetailActivity.this, sizeList,false);
				sizeGallery.setAdapter(sizeAdapter);
			}
		}
		
		//服饰图片
		if(imageList!=null && imageList.size()>0){
			// Rebuilds the gallery from the images of the newly chosen color, which
			// downloadColorData stored in imageList.
			cloImageList=new ArrayList<String>();
			int len=imageList.size();
			for(int i=0;i<len;i++){
				cloImageList.add(imageList.get(i).bigImageUrl);
			}
			cloAdapter=new ImageAdapter(ProductDetailActivity.this, cloImageList,dm,false,cloGallery);
			cloGallery.setAdapter(cloAdapter);
		}
	}

	/**
	 * 根据所点击的颜色，重新下载数据
	 * @param index:所点击的颜色
	 */
	private void downloadColorData(final int index){
		// index is a colorList position. The reply replaces imageList and sizeList and is also
		// cached on that color entry, so later picks from the "more" dialog can refresh from it.
		if(!Tools.isAccessNetwork(this)){
			Tools.netError(ProductDetailActivity.this);
			if(progressDialog!=null){
				progressDialog.cancel();
			}
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Same endpoint as the detail request, with method getstyleinfo and the chosen
					// color's product code.
					String url=getString(R.string.product);
					Map<String, String> map=new HashMap<String, String>();
					String t = Tools.getNowTime();
					//http基础数据设置
					Tools.setHttpData(map);
					//获取商品信息
					map.put("method", "getstyleinfo");
					map.put("t", t);
					map.put("weblogid", userPref.getString("weblogid", null));
					//产品签名
					map.put("sign", Tools.md5(colorList.get(index).productcode+"YOUR_SIGN_KEY"+t));
					//产品代码--切换颜色的值
					map.put("productcode", colorList.get(index).productcode);
					map.put("ispoint", "0");
					
					// A new handler per request; it is read only on this worker thread before a
					// message is sent.
					colorHandler=new ColorDataHandler();
					Tools.requestToParse(ProductDetailActivity.this, url, map, colorHandler);
					// A failure records errorState 3, so retry calls this method again with
					// colorSelected.
					if(Tools.responseValue==1 ){
						if(colorHandler.imageList!=null && colorHandler.imageList.size()>0){
							//相应更新商品选项中的图片和颜色名称等，用于点击了更多颜色时的图片
							imageList=colorHandler.imageList;
							// Caching on the color entry lets the "more colors" dialog reuse the
							// data without waiting for a new request.
							colorList.get(index).imageList=colorHandler.imageList;
							colorList.get(index).title=colorHandler.name;
							
							// Images without sizes keep the images but send SIZES_NULL, which
							// leaves the page open with a notice.
							if(colorHandler.sizeList!=null && colorHandler.sizeList.size()>0){
								sizeList=colorHandler.sizeList;
								//相应更新商品选项中的sizeList，用于点击了更多颜色时的sizeList
								colorList.get(index).sizeList=colorHandler.sizeList;
								handler.sendEmptyMessage(UPDATE_COLIMAGE_AND_SIZE);
							}else{
								handler.sendEmptyMessage(SIZES_NULL);
							}
						}else{
							handler.sendEmptyMessage(COLORS_NULL);
						}
					}else{
						//网络访问失败
						errorState=3;
						// errorState is set before the message so the retry dialog repeats this
						// color request.
						handler.sendEmptyMessage(ERROR);
					}
				}
			}).start();
		}
	}
	
	/**
	 * 画出商品图片标签
	 */
	public Bitmap drawPoint(int count,int position){
		// Draws one dot per image, the selected dot at index position. For count 4 and position 1
		// the bitmap is 80×10 and the selected dot sits at x = 20. A count of 0 or less is raised
		// to 1, because createBitmap rejects a width of zero. A position outside 0..count-1 leaves
		// every dot unselected.
		if(count<=0){
			count=1;
		}
		// Both dot images are drawn at 20×10 cells from the top-left corner; larger resources
		// would be clipped by the bitmap size.
		Bitmap bitmap_normal=((BitmapDrawable) getResources().getDrawable(R.drawable.product_point_normal)).getBitmap();
		Bitmap bitmap_selected = ((BitmapDrawable) getResources().getDrawable(R.drawable.product_point_selected)).getBitmap();
		//图片位置
		int SPACING = 0;  
		// Cell width and height; with SPACING 0 the dots sit edge to edge.
		int WIDTH = 20;
		int HEIGHT = 10;
		
		 //创建画布
		Bitmap bitmap = Bitmap.createBitmap(count * SPACING + count * WIDTH, HEIGHT,
		      Bitmap.Config.ARGB_8888);  
		
		Canvas canvas = new Canvas(bitmap);  
		 
		 //画图片  
		int startX = 0; 
		int startY = 0;
		
		// Each dot is drawn at startX, which moves right by one cell per step.
		for (int i = 0; i < count; i++) {   
			
			if (i == position)  
				canvas.drawBitmap(bitmap_selected, startX, startY, null);  
			else 			   
				canvas.drawBitmap(bitmap_normal, startX, startY, null);  

			// x of dot i is i*(WIDTH+SPACING).
			startX += WIDTH+SPACING;  
		} 
		
		return bitmap;
	}
	
	
	/**
	 * 加入收藏
	 */
	private void addFavorite(){
		
		// Callers must set uname and uid from the user preferences first, as onClick and
		// onActivityResult do. With no colors loaded yet it only shows a toast.
		if(!Tools.isAccessNetwork(this)){
			Tools.netError(this);
		}else{
			// colorList is null until the detail download succeeds, so this blocks favorites on a
			// page that never loaded.
			if(colorList==null){
				Toast.makeText(this, "商品数据下载有误！", Toast.LENGTH_SHORT).show();
			}else{
				// Opens a progress dialog that the FAVORITE or ERROR case cancels.
				dialog();
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String url=getString(R.string.sendaddress);
						Map<String, String> map=new HashMap<String, String>();
						String t = Tools.getNowTime();
						//http基础数据设置
						Tools.setHttpData(map);
						map.put("method", "addfavorite");
						map.put("t", t);
						// Sends the product code current at this moment, which follows the chosen
						// color.
						map.put("username", uname);
						map.put("userid", uid);
						map.put("productcode", productcode);
						//产品签名
						map.put("sign", Tools.md5(productcode+"YOUR_SIGN_KEY"+t));
						map.put("weblogid", userPref.getString("weblogid", null));
						//用户签名
						map.put("usersign", Tools.md5(uname+uid));
						
						// Its title and des become the text of the reply dialog in the FAVORITE
						// case.
						favoriteHandler=new FavoriteHandler();
						
						Tools.requestToParse(ProductDetailActivity.this, url, map, favoriteHandler);
						// A failure records errorState 2, so retry calls addFavorite again with
						// the same uname and uid.
						if(Tools.responseValue==1){
							handler.sendEmptyMessage(FAVORITE);
						}else{
							//网络访问失败
							errorState=2;
							handler.sendMessage(handler.obtainMessage(ERROR));
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * 进度条
	 */
	public void dialog(){
		// Each call makes a new dialog and replaces the field, so the handler's cancel only closes
		// the most recent one.
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loadTitle)+","+getString(R.string.LoadContent));
		progressDialog.show();
	}
	
	/**单例的AlertDialog对话框*/
    private void alertDialog(String title,String des){
    	// Called on the UI thread only; the empty listeners let the dialog just close when OK is
    	// tapped or it is cancelled.
    	adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		adb.show();
    }

    /**
     * 自定义图片适配器
     */
	public class ImageAdapterColor extends BaseAdapter{
		/**
		 * Thumbnail adapter: type 2 is the short color grid, type 3 the full list in the "more
		 * colors" dialog. Highlighting reads the activity's colorSelected and isColorChosen.
		 */
		Activity context;
		private List<Bitmap> list;
		Matrix matrix=null;
		int type;
		int width;
		int height;
		
		/**
		 * The Context must be an Activity because of the cast. The cell size follows
		 * scaledDensity: 45 at 1.5 gives 67 pixels square for types 2 and 3.
		 */
		public ImageAdapterColor(Context c,List<Bitmap> arrayList,int type){
			context=(Activity) c;		
			this.list=arrayList;
			
			this.type=type;
			
			matrix=new Matrix();
			
			// Only types 1, 2 and 3 set a size; any other type leaves width and height at 0.
			if(type==1){
				width=(int) (150*dm.scaledDensity);
				height=width;
			}else if(type==2){
				width=(int) (45*dm.scaledDensity);
				height=width;
			}else if(type==3){
				width=(int) (45*dm.scaledDensity);
				height=width;
			}
		}

		@Override
		public int getCount() {
			// Type 2 shows at most maxNum cells and type 3 shows all; other types and a null list
			// show none. Eight colors give 5 cells in type 2 and 8 in type 3.
			if(list!=null){
				if(type==2){
					if(list.size()>maxNum){
						return maxNum;
					}else{
						return list.size();
					}
				}else if(type==3){
					return list.size();
				}else{
					return 0;
				}
			}else{
				return 0;
			}
		}
		@Override
		public Object getItem(int arg0) {
			
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			
			return arg0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when the grid hands one back, so every branch sets image,
			// background and layout again.
			ImageView imageView=null;
			if(convertView==null){
				imageView=new ImageView(context);
			}else{
				imageView=(ImageView) convertView;
			}
			if(type==1){
				imageView.setImageBitmap(list.get(position));
				imageView.setLayoutParams(new Gallery.LayoutParams(width,height));
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}else if(type==2){
				// The last cell of a long list becomes the "more colors" button with no frame; the
				// thumbnail it would have shown appears only in the dialog.
				if(list.size()>maxNum && position==maxNum-1){
					imageView.setImageResource(R.drawable.morecolor);
					imageView.setBackgroundDrawable(null);
				}else{
					imageView.setImageBitmap(list.get(position));
					// The selected frame needs both colorSelected and isColorChosen; isColorChosen
					// stays false until a color is tapped, or set in initPageData for a single
					// color.
					if(colorSelected==position && isColorChosen){
						imageView.setBackgroundResource(R.drawable.color_more_selected);
					}else{
						imageView.setBackgroundResource(R.drawable.color_more_normal);
					}
				}
				imageView.setLayoutParams(new AbsListView.LayoutParams(width,height));
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				
			}else if(type==3){
				// In the dialog every position is a real thumbnail, so positions equal colorList
				// indexes.
				imageView.setImageBitmap(list.get(position));
				if(colorSelected==position && isColorChosen){
					imageView.setBackgroundResource(R.drawable.color_more_selected);
				}else{
					imageView.setBackgroundResource(R.drawable.color_more_normal);
				}
				imageView.setLayoutParams(new AbsListView.LayoutParams(width,height));
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				
				
			}
			
			return imageView;
		}
		
		/**
		 * 按屏幕密度缩放图片
		 */
		private Bitmap scaleBitmap(Bitmap btp){
			//取得想要缩放的matrix
			  matrix.reset();  
			  matrix.setScale(dm.density, dm.density);
			  return Bitmap.createBitmap(btp, 0, 0, btp.getWidth(), btp.getHeight(), matrix, false); 
		}
	}
	
	/**
	 * 尺寸适配器
	 */
	public class SizeAdapter extends BaseAdapter{
		/**
		 * Draws size cells as bold centred text. Highlighting reads the activity's sizeSelected
		 * and isSizeChosen, so new instances or notifyDataSetChanged are used to move it.
		 */
		Activity context;
		List<ClothesDetailHandler.Colors> colorList;
		List<ClothesDetailHandler.Sizes> list;
		
		boolean flag=false;
		int type;
		
		/**
		 * Color-list form; type 1 limits the count to maxNum, any other type shows all colors.
		 */
		public SizeAdapter(Context context,List<ClothesDetailHandler.Colors> colorList,int type){
			this.context=(Activity) context;
			this.colorList=colorList;
			//初始化创建的是颜色
			this.type=type;
		}
		
		/**
		 * Size-list form: flag true lists every size (the "more sizes" dialog), flag false caps
		 * the grid at maxNum with a "more" cell.
		 */
		public SizeAdapter(Context context,List<ClothesDetailHandler.Sizes> list,boolean flag){
			this.context=(Activity) context;
			this.list=list;
			this.flag=flag;
		}
		
		@Override
		public int getCount() {
			// A size list takes precedence; the color list is used only when no size list was
			// given.
			if(list!=null){
				if(flag){	
					return list.size();
				}else{
					if(list.size()>maxNum){
						return maxNum;
					}else{
						return list.size();
					}
				}
			}else if(colorList!=null){
				if(type==1){
					if(colorList.size()>maxNum){
						return maxNum;
					}else{
						return colorList.size();
					}
				}else{
					return colorList.size();
				}
			}else{
				return 0;
			}
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A reused TextView keeps its old background, so every branch below sets text and
			// background again.
			TextView textView=null;
			if(convertView==null){
				textView=new TextView(context);
			}else{
				textView=(TextView) convertView;
			}
			
			textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			
			textView.setGravity(Gravity.CENTER);
			
			//显示文字(尺寸)
			textView.setTextColor(Color.BLACK);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			// "000" is shown as "均码" in every branch.
			if(list!=null){
				if(flag){
					//适用于所有尺寸的列表
					if(list.get(position).name.equals("000")){
						textView.setText("均码");
					}else{
						textView.setText(list.get(position).name);	
					}
					
					if(sizeSelected==position && isSizeChosen){
						textView.setBackgroundResource(R.drawable.sizechoose_bg_selected);
					}else{
						textView.setBackgroundResource(R.drawable.sizechoose_bg_normal);
					}
					
					
				}else{
					//显示部分的尺寸列表
					if(list.size()>maxNum){
						// The last visible cell of a long list is the "more" button; choosing it
						// opens the dialog instead of selecting a size.
						if(position==maxNum-1){
							textView.setText("更多");
							textView.setBackgroundResource(R.drawable.more);
							
						}else{
							if(list.get(position).name.equals("000")){
								textView.setText("均码");
							}else{
								textView.setText(list.get(position).name);	
							}
							// Cells 0..3 use the same highlight rule as the full list, so a size
							// picked there shows selected in both grids.
							if(sizeSelected==position && isSizeChosen){
								textView.setBackgroundResource(R.drawable.sizechoose_bg_selected);
							}else{
								textView.setBackgroundResource(R.drawable.sizechoose_bg_normal);
							}
						}
					}else{
						if(list.get(position).name.equals("000")){
							textView.setText("均码");
						}else{
							textView.setText(list.get(position).name);	
						}
						if(sizeSelected==position && isSizeChosen){
							textView.setBackgroundResource(R.drawable.sizechoose_bg_selected);
						}else{
							textView.setBackgroundResource(R.drawable.sizechoose_bg_normal);
						}
					}
				}
				
			}else if(colorList!=null){
				if(type==2){
					if(list.get(position).name.equals("000")){
						textView.setText("均码");
					}else{
						textView.setText(list.get(position).name);	
					}
					
					if(colorSelected==position && isSizeChosen){
						textView.setBackgroundResource(R.drawable.sizechoose_bg_selected);
					}else{
						textView.setBackgroundResource(R.drawable.sizechoose_bg_normal);
					}
				}else{
					//显示部分的颜色列表
					if(colorList.size()>maxNum){
						if(position==maxNum-1){
							//更多颜色
							textView.setText("更多");
							textView.setBackgroundResource(R.drawable.more);
						}else{
							if(list.get(position).name.equals("000")){
								textView.setText("均码");
							}else{
								textView.setText(list.get(position).name);	
							}
							if(colorSelected==position && isSizeChosen){
								textView.setBackgroundResource(R.drawable.sizechoose_bg_selected);
							}else{
								textView.setBackgroundResource(R.drawable.sizechoose_bg_normal);
							}
						}
					}else{
						if(list.get(position).name.equals("000")){
							textView.setText("均码");
						}else{
							textView.setText(list.get(position).name);	
						}
						
						if(colorSelected==position && isSizeChosen){
							textView.setBackgroundResource(R.drawable.sizechoose_bg_selected);
						}else{
							textView.setBackgroundResource(R.drawable.sizechoose_bg_normal);
						}
					}
				}
			}
			return textView;
		}
	}

	@Override
	public void onClick(View v) {
		
		// Every click hides the cursor and soft keyboard of the amount field first, then the view
		// id picks the action.
		number.setCursorVisible(false);
		//关闭软键盘
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(number.getWindowToken(), 0);
		
		//首页
		if(v.getId()==R.id.index){
        	// Tool bar buttons mark their icon as selected, start the target screen, set result
        	// 1111 and finish. Result 1111 tells the page that opened this one to close as well.
        	index.setImageResource(R.drawable.home_menu_home_selected);
        	
        	Intent intent=new Intent();
    		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		intent.setClass(ProductDetailActivity.this, IndexActivity.class);
    		startActivityForResult(intent, 0);
    		// The result is set before finish so the page that opened this one receives 1111 in
    		// its onActivityResult.
    		setResult(1111);
        	finish();
    	//分类
        }else if(v.getId()==R.id.classify){
        	classify.setImageResource(R.drawable.home_menu_class_selected);
        	index.setImageResource(R.drawable.home_menu_home_normal);
        	
        	Intent intent=new Intent();
        	intent.setClass(ProductDetailActivity.this, CategoriesActivity.class);
    		startActivityForResult(intent, 0);
    		setResult(1111);
        	finish();
    	//搜索
        }else if(v.getId()==R.id.search){
        	search.setImageResource(R.drawable.home_menu_search_selected);
        	index.setImageResource(R.drawable.home_menu_home_normal);
        	
        	Intent intent=new Intent();
        	intent.setClass(ProductDetailActivity.this, ClothesSearchActivity.class);
    		startActivityForResult(intent, 0);
    		setResult(1111);
        	finish();
    	//购物车
        }else if(v.getId()==R.id.shopcar){
        	shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
        	index.setImageResource(R.drawable.home_menu_home_normal);
        	
        	Intent intent=new Intent();
        	intent.setClass(ProductDetailActivity.this, ShopCarActivity.class);
    		startActivityForResult(intent, 0);
    		setResult(1111);
        	finish();
    	//更多
        }else if(v.getId()==R.id.more){
    		more.setImageResource(R.drawable.home_menu_more_selected);
    		index.setImageResource(R.drawable.home_menu_home_normal);
    		
    		Intent intent=new Intent();
        	intent.setClass(ProductDetailActivity.this, MoreActivity.class);
    		startActivityForResult(intent, 0);
    		setResult(1111);
    		finish();
        }else if(v.getId()==R.id.back){
        	// The back text button finishes without setting a result, unlike the hardware back
        	// key, which sets 3333.
        	finish();
    	}else if(v.getId()==R.id.share){
    		//判断网络
    		if(Tools.isAccessNetwork(this)){
				// Reads the stored Sina user name; an empty name means no account is linked yet.
				sharedPreferences=getSharedPreferences("weibo", MODE_APPEND);
				userSinaName = sharedPreferences.getString("sina_username", "");
				
				if("".equals(userSinaName)){
					Intent intent=new Intent(this, SinaOAuthActivity.class);
					startActivityForResult(intent, 0);
				}else{
					//分享信息
					Intent	intent=new Intent();
					// Sharing needs the product code and the image list, which exist only after a
					// successful download; before that the tap is ignored.
					if(productcode==null || "".equals(productcode) || imageList==null){
						return;
					}
					
					String imageUrl_share=imageList.get(0).bigImageUrl;
					intent.putExtra("data", productcode);
					intent.putExtra("productName", "我觉得这个“"+xmlhandler.name+"”挺赞的，用#示例网店#，收到货再付款也不迟哦~  ");
					intent.putExtra("vanclWapUrl", "m.shop.example");
					intent.putExtra("imageUrl", imageUrl_share);
					
					intent.putExtra("fromModel", "nomore");
					
					intent.setClass(ProductDetailActivity.this, SinaReleaseActivity.class);
					startActivityForResult(intent, 0);
				}
			}else{
				Tools.netError(this);
			}
    		
    	}else if(v.getId()==R.id.showSizeDetail || v.getId()==R.id.chimaTextView){
    		// Only runs once the detail has loaded and includes size-table HTML; the HTML is shown
    		// in a WebView inside a dialog.
    		if(xmlhandler!=null && xmlhandler.sizedetail!=null){
	    		WebView webView=new WebView(this);
				webView.setKeepScreenOn(true);
				//加载数据
				webView.loadDataWithBaseURL(null, xmlhandler.sizedetail, "text/html", "utf-8", null);
				
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("尺码详情");
				ab.setView(webView);
				
				ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				ab.show();
    		}
    	}else if(v.getId()==R.id.addShopCar || v.getId()== R.id.rightButton){
			// Both the bottom and the top-right cart buttons arrive here; the network is checked
			// before the cart insert.
			if (Tools.isAccessNetwork(this)) {	
				addShopCar();
			}else{
				Tools.netError(this);
			}
		}else if(v.getId()==R.id.addFavorite){
			//先判断用户是否存在
	    	uname=userPref.getString("name", "");
	    	uid=userPref.getString("uid", "");
			// No stored user name opens login with request code 99999; onActivityResult then adds
			// the favorite once a name exists.
			if(uname.equals("")){
				Intent intent=new Intent(this, UserLoginActivity.class);
				intent.putExtra("model", "null");
				startActivityForResult(intent, 99999);
			}else{
				if(Tools.isAccessNetwork(this)){
					addFavorite();
		        }else{
		        	Tools.netError(this);
		        }
			}
		}else if(v.getId()==R.id.call){
			// ACTION_DIAL opens the dialer with the number filled in; the user still has to place
			// the call.
			Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+getString(R.string.tel)));
			startActivity(intent); 
		}else if(v.getId()==R.id.productDescription){
			if(Tools.isAccessNetwork(this)){
				Intent intent=new Intent();
				// Passes the trimmed description text to the description screen.
				intent.putExtra("detail", xmlhandler.description.trim());
				intent.setClass(ProductDetailActivity.this, ProductDescribtionActivity.class);
				startActivityForResult(intent, 0);
	        }else{
	        	Tools.netError(this);
	        }
		}else if(v.getId()==R.id.productDetailTextView){
			if(Tools.isAccessNetwork(this)){
				Intent intent=new Intent();
				intent.putExtra("detail", xmlhandler.description.trim());
				intent.setClass(ProductDetailActivity.this, ProductDescribtionActivity.class);
				startActivityForResult(intent, 0);
	        }else{
	        	Tools.netError(this);
	        }
		}
	}

	/**
	 * 添加到购物车
	 */
	private void addShopCar() {
		// Checks, in order: data loaded, amount not empty, no leading zero, color chosen, size
		// chosen unless the sizes are one-size, amount within stock. Only then is a row inserted
		// and the shown stock reduced. With stock "10" and amount "3", the stock text becomes "7".
		if(colorList==null || colorList.size() ==0 || sizeList==null || sizeList.size() ==0){
			alertDialog(getApplicationContext().getText(R.string.errorTitle).toString(), getApplicationContext().getText(R.string.Stockout).toString());
			return ;
		}
	
		// Trimmed, so an amount made only of spaces counts as empty.
		String numberText = number.getText().toString().trim();
		//判断数量
		if("".equals(numberText)){                   
			// A leading zero rejects "0" and also inputs such as "03".
			alertDialog("提示信息","数量不能为空");
		}else if(numberText.startsWith("0")){
			alertDialog("提示信息","您输入的数量有误！");
		}else if("".equals(choosedColor.getText())){
			alertDialog("提示信息","请选择颜色");
		}else{
			// The one-size check looks at the first size's name; "000" means the size text may
			// stay empty.
			String sizeStr=sizeList.get(0).name;
			if(!"000".equals(sizeStr) && "".equals(choosedSize.getText())){
				alertDialog("提示信息","请选择尺码");
			}else{
				// Integer.parseInt throws NumberFormatException for text that is not a plain
				// integer; the checks above only filter empty and leading-zero input.
				int tempNum = Integer.parseInt(numberText);
				int rNum=Integer.parseInt(remainingNumber.getText().toString().trim());
				//检测用户的输入正确与否
				if(tempNum<1 || tempNum>rNum){
					// The shown stock is reduced locally after each add, so repeated adds are
					// checked against what is left.
					alertDialog("提示信息","您输入的数量超过库存，请重新输入！");
				}else{
					//数量的更新
					remainingNumber.setText(String.valueOf(rNum-tempNum));
					
					//toast显示信息
					Toast.makeText(this, "成功添加到购物车中！", Toast.LENGTH_SHORT).show();
					
					// Both the cart row and the worker thread below use this path, so the row
					// points to the file the thread saves.
					final String filePath=SDPath+"lining/favorite/";
					// The cart uses the small image of the current color's first picture. The
					// insert stores the saving text without its leading "￥", taken with
					// substring(1).
					final String  imgUrl = imageList.get(0).smallImageUrl;
					
					//插进购物车
					scdb.insertProduct(productcode, xmlhandler.name, xmlhandler.vipprice,colorList.get(colorSelected).name,
							filePath+Tools.getFileName(imgUrl),imgUrl, sizeList.get(sizeSelected).name,
							sizeList.get(sizeSelected).code, String.valueOf(tempNum),
							jieshengValue.getText().toString().substring(1).trim());//节省的费用
					
					//更新购物车数量显示
					onRestart();
					//后台下载商品小图并保存
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Downloads and saves the thumbnail after the row is inserted; a
							// failed download saves nothing, and the row keeps its path and URL.
							Bitmap res=Tools.getBitmapFromUrl(imgUrl);
							if(res!=null){
								Tools.saveImageToSD(res, filePath,Tools.getFileName(imgUrl));	
								
								//回收图片,及时释放图片占用的内存
		        				res.recycle();
								
							}
						}
					}).start();
				}
			}
		}
	}
    
	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets result 3333 and finishes; returning false here does not stop the
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(3333);
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 结束时触发
	 */
	@Override
	protected void onDestroy() {
		//停止处理界面更新消息
		flag=false;
		
		// flag is cleared before the superclass call, so any handler message that runs after this
		// point is ignored.
		super.onDestroy();
	}
	
}
