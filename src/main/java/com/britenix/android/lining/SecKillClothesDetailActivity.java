/*
 * Shows one flash-sale product and lets the user buy or favorite it. onCreate reads the product
 * code, image URL and kill id from the intent extras. A background thread sends a signed request,
 * parses the reply into KillClothesDetailHandler and posts the outcome as a message to the
 * main-thread handler. On DOWNLOAD_SUCCESS, initPageData fills the labels, starts a thread that
 * downloads the gallery bitmaps and binds the size grid. It also starts a one-second timer that
 * counts down first to the sale start and then to its end. The timer, the download threads and the
 * handler share countdown, state, killstock, cloImageList and sizeList, and the handler drops
 * every message once onDestroy clears flag. Buying needs a chosen size when sizes exist and a
 * logged-in user, and favoriting also needs login; both resume after login through
 * onActivityResult.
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
import android.graphics.Bitmap.Config;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.handler.FavoriteHandler;
import com.britenix.android.lining.handler.KillClothesDetailHandler;
import com.britenix.android.lining.handler.KillClothesDetailHandler.KillImages;
import com.britenix.android.lining.handler.KillClothesDetailHandler.Size;
import com.britenix.android.lining.others.CoverFlow;
import com.britenix.android.lining.others.MyListView;
import com.britenix.android.lining.others.ShopCarBean;
import com.britenix.android.lining.others.ShopCarDbHelper;
import com.britenix.android.lining.tools.Tools;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

// 秒杀商品详情页面
public class SecKillClothesDetailActivity extends Activity implements OnClickListener {

	/**
	 * Back button and phone button; both are routed through onClick by view id.
	 */
	private TextView back = null,
							telephone_btn = null; // 电话
	/**
	 * Only one progress dialog is kept: dialog() cancels the previous one before showing a new
	 * one, and the handler cases cancel it when a request ends.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Filled in onCreate; the cart badge drawing uses it, and ImageAdapter uses it to turn 150 and
	 * 45 into pixel sizes.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Both fields read the same "user" preferences file; userPref is also handed to
	 * ShopCarDbHelper and supplies weblogid, name and uid for requests.
	 */
	private SharedPreferences userPref = null,
										pref_username = null;
	private ShopCarDbHelper scdb = null;
	
	/**
	 * Written on the download thread before the success message is sent, then read on the main
	 * thread by initPageData, onClick and the countdown timer.
	 */
	private KillClothesDetailHandler xmlhandler = null;
	/**
	 * Holds the parsed favorite reply; the FAVORITE case shows its title and des.
	 */
	private FavoriteHandler favoriteHandler = null;
	
	/**
	 * Cover-flow gallery of product pictures; tapping one opens the large-picture screen at that
	 * position.
	 */
	private CoverFlow cloGallery;
	private GridView sizeGallery;
	private TextView addFavorite,
								call;
	/**
	 * cloPoint shows the row of page dots that drawPoint builds.
	 */
	private ImageView shopcar_num,
							 		 cloPoint,
							 		 index,
							 		 classify,
							 		 search,
							 		 shop_car,
							 		 more;
	private TextView share;// 分享
	private RelativeLayout showSizeDetail, // 尺寸比例详情
								 productDescription;
	private TextView cloName,
								cloPrice,
								vipPrice,
								choosedColor,
								choosedSize,
								cloNum,
								secTime;
	/**
	 * Shared by the image thread, which assigns each downloaded picture here, and by drawPoint,
	 * which replaces it with the dot strip; cloImageList keeps its own references to the pictures.
	 */
	Bitmap bitmap;
	private ImageAdapter cloAdapter;
	private AlertDialog.Builder adb;
	/**
	 * Grows on the image thread while the gallery adapter reads it on the main thread; every
	 * bitmap in it is recycled in onDestroy.
	 */
	private List<Bitmap> cloImageList;
	/**
	 * Stays null when the reply has no sizes, so every use checks for null or empty first.
	 */
	private List<Size> sizeList;
	private ImageAdapter colorAdapter;
	private SizeAdapter sizeAdapter;
	/**
	 * 1 means the retry button reloads the page data, 2 means it repeats the favorite request.
	 */
	private int errorState; //用来判断出错的位置
	/**
	 * When there are more than five sizes, the grid shows four sizes and a fifth "更多" cell that
	 * opens the full list.
	 */
	private static int maxNum = 5; //尺寸和颜色最大显示数量
	/**
	 * -1 means no size is picked, and buying is refused while it is -1 and sizes exist; it is set
	 * to 0 automatically when exactly one size is offered.
	 */
	private int sizeSelected = -1;
	/**
	 * Starts at the reply's defaultPos in initPageData; only the color-style adapter branches read
	 * it, for highlighting.
	 */
	private int colorSelected = 0;
	/**
	 * Current gallery position, used to redraw the dots and passed to the large-picture screen.
	 */
	private int itemNum = 0;
	private ArrayList<KillImages> imageList; //图片数据
	private String SDPath = null;       //获取SDcard路径
	private String name;

	private MyListView productOffer;
	private String productcode; //传递过来的商品ID
	private String imageUrl;	//传递过来的商品图片URL
	/**
	 * Message codes for the handler; the countdown codes and FINISH are handled by the if-chain
	 * before the switch, so all codes must stay distinct.
	 */
	private static final int DOWNLOAD_SUCCESS = 100; //下载完成标志
	private static final int	DOWNLOAD_FAILURE = 101; //下载失败标志
	private static final int	ERROR = 102; //出错
	private static final int	DOWNLOAD_CLO_OK = 103; //下载完成标志
	private static final int	FAVORITE = 104; //添加收藏
	private static final int	DOWNLOAD_COLOR_IMAGE = 105; //下载颜色图片
	private static final int	UPDATE_COLIMAGE_AND_SIZE = 106; //更新颜色和尺寸界面
	private static final int	COLORS_NULL = 107; //商品颜色已下架
	private static final int	SIZES_NULL = 108; //商品尺码已下架
	String uname,uid;
	private int defaultPos = 0;// 颜色默认选择位置
	
	private String killid; //传递过来的秒杀ID
	/**
	 * Milliseconds left until the sale starts (state 0) or ends (state 1); each timer tick
	 * subtracts 1000.
	 */
	long countdown;
	private TextView startKill; //秒杀按钮
	/**
	 * Scheduled once in initPageData and cancelled when the sale ends, when stock is zero, or in
	 * onDestroy; a cancelled Timer accepts no new tasks.
	 */
	Timer timer = new Timer();
	private static final int COUNTDOWNSTART = -111; //倒计时开始
	private static final int COUNTDOWNEND = -222; //倒计时结束
	protected static final int FINISH = 333; //秒杀活动结束
	int state = 0; // 秒杀状态 0为未开始 1为已开始
	/**
	 * Cleared in onDestroy so the handler ignores messages already queued by the timer or the
	 * download threads.
	 */
	boolean flag = true;
	/**
	 * Server times must match this pattern; if parsing fails the exception is printed and
	 * countdown keeps its previous value (0 on first load).
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Parsed from the reply; when it is 0 or less, the next timer tick cancels the timer and sends
	 * FINISH.
	 */
	private int killstock; 
	public static long diffTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// 加载视图控件
		this.setContentView(R.layout.killproductdetail);
		dm = new DisplayMetrics();
	  getWindowManager().getDefaultDisplay().getMetrics(dm);
		SDPath = Environment.getExternalStorageDirectory() + "/";
		userPref = getSharedPreferences("user", MODE_PRIVATE);
		// Cart database helper; it also receives the user preferences.
		scdb = new ShopCarDbHelper(this, ShopCarDbHelper.DATABASE_VERSION, userPref);

		// Extras may be null; then only a toast is shown and nothing is loaded.
		Bundle bundle = this.getIntent().getExtras();

		//初始化页面控件
		initPages();

		pref_username = getSharedPreferences("user", MODE_PRIVATE);
		
		if (bundle == null) {
			Toast.makeText(SecKillClothesDetailActivity.this, "无产品ID..",
					Toast.LENGTH_SHORT).show();
		} else {
			// A null code becomes "" so that the signature string and the request map can still be
			// built.
			this.productcode = bundle.getString("productcode");
			if(productcode != null) {
				productcode = productcode.trim();
			} else {
				productcode = "";
			}
			
			this.imageUrl = bundle.getString("imgurl");
			// The kill id is sent with the request, handed back to SecKillActivity on leaving, and
			// passed on to the order screen.
			killid = bundle.getString("killid");
			
			// 检查网络
			if (!Tools.isAccessNetwork(this)) {
				// Without a network the page shows the shared network error and never loads its
				// data.
				Tools.netError(this);
			} else {
				//下载页面数据
				downloadData();
			}
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The cart may have changed in another screen, so the badge count is redrawn on return.
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		
		if(adb != null) {
			adb = null;
		}
		
		// The bitmaps are recycled only if the gallery was set up; after this the adapter must not
		// draw them again.
		if(cloGallery != null) {
			cloGallery = null;
			
			if (cloImageList != null) {
				for (int i = 0; i < cloImageList.size(); i++)
					cloImageList.get(i).recycle();

				System.gc();
			}
		}
		
		// The flag is cleared before the timer is cancelled so that ticks already posted to the
		// handler are ignored.
		flag = false;
		timer.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child that returns 1111 asks for the whole chain to close, so the code passes 1111 up
		// and finishes.
		if (requestCode == 0 && resultCode == 1111) {
			setResult(1111);
			finish();
		}
		else if (requestCode == 2222 && resultCode == 99999) {
			onClick(startKill);
		}
		else if (requestCode==999 && resultCode == 99999) {
			// Request 999 is the login started from favorite; the name is read again and, if it is
			// still empty, the login screen opens again.
			uname=userPref.getString("name", "");
			uid=userPref.getString("uid", "");
			
			if(!uname.equals("")){
				addFavorite();
			}else{
				Intent intent = new Intent(SecKillClothesDetailActivity.this, UserLoginActivity.class);
				intent.putExtra("model", "null");
				startActivityForResult(intent,999);
			}
		}
	}
	
	/**
	 * 初始化页面控件
	 */
	private void initPages() {
		// 初始化底部工具栏
		initToolBar();

		back = (TextView) this.findViewById(R.id.back);
		telephone_btn = (TextView) this.findViewById(R.id.call);
		cloGallery = (CoverFlow) findViewById(R.id.mygallery);
		cloPoint = (ImageView) findViewById(R.id.cloPoint);
		cloName = (TextView) findViewById(R.id.cloName);
		cloPrice = (TextView) findViewById(R.id.cloPrice);
		vipPrice = (TextView) findViewById(R.id.cloVIPPrice);
		
		// size尺码
		sizeGallery = (GridView) findViewById(R.id.sizeChoose);
		showSizeDetail = (RelativeLayout) findViewById(R.id.showSizeDetail);
		share = (TextView) findViewById(R.id.share);
		choosedColor = (TextView) findViewById(R.id.choosedColor);
		choosedSize = (TextView) findViewById(R.id.choosedSize);
		startKill = (TextView) findViewById(R.id.addShopCar);
		addFavorite = (TextView) findViewById(R.id.addFavorite);
		cloNum = (TextView) findViewById(R.id.cloNum);
		secTime = (TextView) findViewById(R.id.secTime);
		productDescription = (RelativeLayout) findViewById(R.id.productDescription);
		
		productOffer = (MyListView) findViewById(R.id.productOffer);
		
		// call and telephone_btn are looked up by the same id, R.id.call, so they refer to the
		// same view.
		call = (TextView) findViewById(R.id.call);
		
		back.setOnClickListener(this);
		showSizeDetail.setOnClickListener(this);
		share.setOnClickListener(this);
		startKill.setOnClickListener(this);
		addFavorite.setOnClickListener(this);
		telephone_btn.setOnClickListener(this);
		call.setOnClickListener(this);
		
		sizeGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In the collapsed grid with more than five sizes, position 4 is the "更多" cell.
				// For example, with 7 sizes, cells 0–3 are sizes, and cell 4 opens a dialog that
				// lists all 7 through a show-all SizeAdapter.
				if (sizeList != null && sizeList.size() > maxNum && position == maxNum - 1) {
					AlertDialog.Builder ab = new AlertDialog.Builder(SecKillClothesDetailActivity.this);
					View moreView = getLayoutInflater().inflate(R.layout.color_more, null);
					TextView back = (TextView) moreView.findViewById(R.id.back);
					TextView topLabel = (TextView) moreView.findViewById(R.id.top_label);
					GridView gridView = (GridView) moreView.findViewById(R.id.gridView);
					
					topLabel.setText("更多尺寸");
					SizeAdapter adapter = new SizeAdapter(SecKillClothesDetailActivity.this, sizeList, true);
					gridView.setAdapter(adapter);
					ab.setView(moreView);
					final Dialog dialog = ab.create();
					dialog.show();

					gridView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							dialog.cancel();
							// The index comes from the full list, for example 6; the collapsed
							// grid then highlights no cell, because it draws only positions 0–4,
							// but choosedSize still shows the pick.
							sizeSelected = position;
							String sizeStr = sizeList.get(sizeSelected).name;
							
							// A size named "000" is shown as "均码" (one size).
							if("000".equals(sizeStr)) {
								choosedSize.setText("均码");
							} else {
								choosedSize.setText(sizeList.get(sizeSelected).name);
							}
							
							sizeAdapter.notifyDataSetChanged();
						}
					});

					back.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
				} else {
					sizeSelected = position;
					String sizeStr = sizeList.get(sizeSelected).name;
					
					if("000".equals(sizeStr)) {
						choosedSize.setText("均码");
					} else {
						choosedSize.setText(sizeList.get(sizeSelected).name);
					}
					
					sizeAdapter.notifyDataSetChanged();
				}
			}
		});

		cloGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemNum = position;
				cloPoint.setImageBitmap(drawPoint(cloImageList.size(), position));
				Bundle bundle = new Bundle();
				// The URL array is built from imageList, the parsed reply, not from the downloaded
				// bitmaps, so pictures that failed to download still appear on the large-picture
				// screen.
				int len = imageList.size();
				String [] bigImageUrls = new String[len];
				for(int i=0;i<len;i++){
					bigImageUrls[i] = imageList.get(i).bigImageUrl;
				}
				
				bundle.putSerializable("imagelist", bigImageUrls);
				bundle.putString("cloName", xmlhandler.name);
				bundle.putInt("num", itemNum);
				bundle.putString("id", productcode);
				Intent intent = new Intent();
				intent.setClass(SecKillClothesDetailActivity.this,
						BigPicureDisplayActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		cloGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				itemNum = position;
				cloPoint.setImageBitmap(drawPoint(cloImageList.size(), position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		// The progress dialog shows during setup and stays up until a handler case cancels it
		// after the first request.
		dialog();

		// Default builder shared by alertDialog and the guest prompt; several error paths replace
		// it with a fresh one.
		adb = new AlertDialog.Builder(this);
	}
	
	private void initToolBar() {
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
	}
	
	// 下载数据
	private void downloadData() {
		// The request runs off the main thread, and every outcome goes back to the UI only through
		// handler messages.
		new Thread(new Runnable() {
			public void run() {
				String url = getString(R.string.seckill);
				Map<String, String> map = new HashMap<String, String>();
				
				String t = Tools.getNowTime();
				
				Tools.setHttpData(map);
				
				map.put("method", "getseckillproductdetail");
				map.put("t", t);
				map.put("weblogid", userPref.getString("weblogid", null));
				// The signature is md5(productcode + key + t); t is also sent so that the same
				// signature can be computed again from the request fields.
				map.put("sign",
						Tools.md5(productcode + "APP_KEY_PLACEHOLDER" + t));
				map.put("productcode", productcode);
				map.put("killid", killid);
				xmlhandler = new KillClothesDetailHandler();
				Tools.requestToParse(SecKillClothesDetailActivity.this, url, map,
						xmlhandler);
				// A responseValue of 1 with a whole-number stock means the request went through. Any
				// other reply records errorState 1, so the retry button reloads the page.
				if (Tools.responseValue == 1 && xmlhandler.killstock != null && xmlhandler.killstock.matches("-?\\d+")) {
					killstock = Integer.parseInt(xmlhandler.killstock);
					if (xmlhandler.name != null && !xmlhandler.name.equals("")) {
						defaultPos = xmlhandler.defaultPos;
						try {
							// If the server time is before the start, the countdown runs to the
							// start. For example, with systime 10:00:00 and starttime 10:05:00,
							// countdown = 300000 ms and state = 0. Otherwise it runs to endtime.
							if (sdf.parse(xmlhandler.systime).before(
									sdf.parse(xmlhandler.starttime))) {
								state = 0;
								countdown = sdf.parse(xmlhandler.starttime)
										.getTime()
										- sdf.parse(xmlhandler.systime)
												.getTime();
							} else {
								state = 1;
								countdown = sdf.parse(xmlhandler.endtime)
										.getTime()
										- sdf.parse(xmlhandler.systime)
												.getTime();
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						// 图片数据
						if (xmlhandler.imageList != null
								&& xmlhandler.imageList.size() > 0) {
							imageList = xmlhandler.imageList;
							
							// 尺寸数据
							if (xmlhandler.sizeList != null && xmlhandler.sizeList.size() >0) {
								sizeList = xmlhandler.sizeList;
							}
							
							handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
						} else {
							handler.sendEmptyMessage(COLORS_NULL);
						}
					} else {
						// A reply with an empty name gives a failure dialog whose button closes
						// the page.
						handler.sendEmptyMessage(DOWNLOAD_FAILURE);
					}
				} else {
					errorState =1; // 1：表示页面初始化数据重试
					handler.sendEmptyMessage(ERROR);
				}
			}
		}).start();
	}
	
	private void initPageData() {
		// 倒计时
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				countdown = countdown - 1000;
				// Stock of zero or less ends the sale at once, whatever the time says.
				if (killstock <= 0) {
					timer.cancel();
					handler.sendMessage(handler.obtainMessage(FINISH));
				}
				if (state == 0) {
					if (countdown > 0)
						handler.sendMessage(handler.obtainMessage(COUNTDOWNSTART));
					else {
						// At the start, the sale length is added to the leftover. For example,
						// with start 10:05 and end 10:35, 1800000 ms is added, so a countdown of 0
						// becomes 1800000 and the display switches to the remaining-time text.
						state = 1;
						try {
							countdown = countdown
									+ sdf.parse(xmlhandler.endtime).getTime()
									- sdf.parse(xmlhandler.starttime).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						handler.sendMessage(handler
								.obtainMessage(COUNTDOWNEND));
					}
				} else {
					if (countdown > 0)
						handler.sendMessage(handler
								.obtainMessage(COUNTDOWNEND));
					else {
						// The end of the sale stops the timer and shows the closing dialog.
						timer.cancel();
						handler.sendMessage(handler.obtainMessage(FINISH));
					}
				}
			}

		}, new Date(), 1000);
		
		NumberFormat format = NumberFormat.getNumberInstance();  
		format.setMinimumIntegerDigits(1);  
		format.setMaximumFractionDigits(2);  // 保留2位小数
		
		// The color highlight starts at the default position from the reply.
		colorSelected = defaultPos;
		
		cloNum.setText(productcode);
		cloName.setText(xmlhandler.name);
		cloPrice.setText("￥" + xmlhandler.price);
		// The original price is struck through; the kill price is shown in the VIP price field.
		cloPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		vipPrice.setText("￥" + xmlhandler.killprice);
		
		// 商品详情
		productDescription.setOnClickListener(this);
		
		// 加载图片数据
		if (imageList != null && imageList.size() > 0) {
			// The adapter is bound to an empty list that grows as the thread adds pictures, and
			// each DOWNLOAD_CLO_OK refreshes it; a picture that fails to download is skipped, not
			// retried.
			cloImageList = new ArrayList<Bitmap>();
			cloAdapter = new ImageAdapter(this, cloImageList, 1);
			cloGallery.setAdapter(cloAdapter);
			cloGallery.setAnimationDuration(1000); 
			
			new Thread(new Runnable() {
				public void run() {
					bitmap = null;
					for (int i = 0; i < imageList.size(); i++) {
						bitmap = Tools.getBitmapFromUrl(imageList.get(i).bigImageUrl);
						
						if (bitmap != null) {
							cloImageList.add(bitmap);
							handler.sendEmptyMessage(DOWNLOAD_CLO_OK);
						}
					}
				}
			}).start();
		}
		
		// 加载尺寸数据
		String sizeStr2 = (sizeList != null && sizeList.size() > 0) ? sizeList.get(0).name : null;
		// With exactly one size it is selected automatically, so the buy button needs no choice.
		if (sizeList != null && sizeList.size() == 1) {
			sizeSelected = 0;
			
			if("000".equals(sizeStr2)) {
				choosedSize.setText("均码");
			} else {
				choosedSize.setText(sizeList.get(0).name);
			}
		}
		
		if (sizeList != null && sizeList.size() >0) {
			if("000".equals(sizeStr2)) {
				choosedSize.setText("均码");
			}
			
			// Collapsed adapter: at most maxNum cells, with the last one becoming "更多" when the
			// list is longer.
			sizeAdapter = new SizeAdapter(this, sizeList, false);
			sizeGallery.setAdapter(sizeAdapter);
		}
	}
	
	/**
	 * Created during construction on the main thread, so messages from the timer and download
	 * threads are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (flag) {
				if (msg.what == COUNTDOWNSTART) {
					// Whole minutes, not wrapped at the hour, plus the remaining seconds. For
					// example, 125000 ms gives 125000/60000 = 2 and (125000 % 60000)/1000 = 5,
					// shown as "还有2分5秒开始".
					secTime.setText("(还有" + (countdown / (60 * 1000)) + "分"
							+ (countdown % (60 * 60 * 1000) % (60 * 1000))
							/ 1000 + "秒开始)");
					startKill.setText("即将开始");
					startKill.setBackgroundResource(R.drawable.kill_start_bg);
					// Before the start the button is greyed and has no click listener.
					startKill.setOnClickListener(null);
				} else if (msg.what == COUNTDOWNEND) {
					// Hours, minutes and seconds. For example, 3725000 ms gives 1 hour,
					// 125000/60000 = 2 minutes and 5000/1000 = 5 seconds, shown as "1时2分5秒".
					secTime.setText("(此商品秒杀活动时间还剩" + (countdown / (60 * 60 * 1000))
							+ "时" + (countdown % (60 * 60 * 1000) / (60 * 1000))
							+ "分" + (countdown % (60 * 60 * 1000))
							% (60 * 1000) / 1000 + "秒)");
					startKill.setText("立刻秒杀");
					startKill.setBackgroundResource(R.drawable.addshop_bg_normal);
					// The button's click listener is attached again on every tick while the sale
					// is running.
					startKill.setOnClickListener(SecKillClothesDetailActivity.this);
				} else if (msg.what == FINISH) {
					// Reached when time runs out or stock is gone; confirming goes back to the
					// flash-sale list with the kill id.
					startKill.setBackgroundResource(R.drawable.kill_start_bg);
					startKill.setOnClickListener(null);
					AlertDialog.Builder ab = new AlertDialog.Builder(SecKillClothesDetailActivity.this).setTitle(
							"信息提示").setMessage("该商品秒杀活动结束！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Bundle bundle = new Bundle();
											bundle.putString("killid", killid);
											Intent intent = new Intent();
											intent.putExtras(bundle);
											intent.setClass(SecKillClothesDetailActivity.this,SecKillActivity.class);
											startActivity(intent);
											finish();
										}
									});
					ab.show();
				}
				
				// 获取数据
				switch (msg.what) {
				case DOWNLOAD_SUCCESS:
					
					// 进度条消失
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					// The page is filled only after the reply has been stored in the fields by the
					// download thread.
					initPageData();
					break;
					
				case DOWNLOAD_FAILURE:
					
						// 进度条消失
						if (progressDialog != null) {
							progressDialog.cancel();
						}
						
						// A fresh builder replaces the shared one so that settings from earlier
						// dialogs do not carry over.
						adb = new AlertDialog.Builder(SecKillClothesDetailActivity.this);
						adb.setTitle("数据获取失败！");
						adb.setMessage("请检查网络是否异常？");
						adb.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										finish();
									}
								});
						adb.show();
						break;
				
				case ERROR:
					
					// 进度条消失
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					
					AlertDialog.Builder retry_adb = new AlertDialog.Builder(SecKillClothesDetailActivity.this);
					retry_adb.setTitle(R.string.errorTitle);
					retry_adb.setMessage(R.string.errorContent);
					retry_adb.setPositiveButton(R.string.retry,
							new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog,
										int which) {
									if (!Tools
											.isAccessNetwork(SecKillClothesDetailActivity.this)) {
										Tools.netError(SecKillClothesDetailActivity.this);
									} else {
										// 进度条
										dialog();
										// errorState picks which request to repeat; the progress
										// dialog is shown again first.
										if(errorState == 1) {
											downloadData();
										} else if (errorState == 2){
											addFavorite();
										}
									}
								}
									
				});
				
				retry_adb.setNegativeButton(R.string.know, null);
				retry_adb.show();
				break;
	
				case DOWNLOAD_CLO_OK: // 下载商品图片完毕
					
					// 更新图片显示
					cloAdapter.notifyDataSetChanged();
					cloPoint.setImageBitmap(drawPoint(cloImageList.size(), itemNum));
					break;

				case FAVORITE: //添加收藏
				
					// 进度条消失
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					
					// Shows the server's title and text from the favorite reply through the shared
					// builder.
					alertDialog(favoriteHandler.title,favoriteHandler.des);
					break;
					
				case DOWNLOAD_COLOR_IMAGE: // 下载商品颜色下每种颜色的图片
				
					// 更新图片显示
					colorAdapter.notifyDataSetChanged();
					break;
					
				case UPDATE_COLIMAGE_AND_SIZE: // 更新颜色图片和尺寸
				
					// 进度条消失
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					
					cloPoint.setVisibility(View.VISIBLE);
					break;
					
				case COLORS_NULL:
				
					// 进度条消失
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					
					// Without pictures the product is treated as taken off sale, and confirming
					// returns to the flash-sale list.
					AlertDialog.Builder ab = new AlertDialog.Builder(SecKillClothesDetailActivity.this).setTitle(
							"信息提示").setMessage("该商品已下架！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Bundle bundle = new Bundle();
											bundle.putString("killid", killid);
											Intent intent = new Intent();
											intent.putExtras(bundle);
											intent.setClass(SecKillClothesDetailActivity.this,SecKillActivity.class);
											startActivity(intent);
											finish();
										}
									});
					ab.show();
					break;
				case SIZES_NULL:
				
					// 进度条消失
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					
					AlertDialog.Builder sizeAD = new AlertDialog.Builder(SecKillClothesDetailActivity.this).setTitle(
							"信息提示").setMessage("所选颜色的尺码已下架！")
							.setPositiveButton("确定", null);
					sizeAD.show();
					break;
				}
			}
		}
	};
	
	/**
	 * 画点
	 */
	public Bitmap drawPoint(int maxPoint, int position) {
		if (maxPoint <= 0)
			maxPoint = 1;
		
		Bitmap bp1 = ((BitmapDrawable)getResources().getDrawable(R.drawable.product_point_normal)).getBitmap();
		Bitmap bp2 = ((BitmapDrawable)getResources().getDrawable(R.drawable.product_point_selected)).getBitmap();
		
		// The result replaces the shared bitmap field; the old value is only dropped here, not
		// recycled.
		if (bitmap != null) {
			bitmap = null;
		}
		
		bitmap = Bitmap.createBitmap(maxPoint * 20, 10, Config.ARGB_8888);
		Canvas cas = new Canvas(bitmap);
		int start = 0;
		for (int i = 0; i < maxPoint; i++) {
			if (i == position) {
				cas.drawBitmap(bp2, start, 0, null);
			} else {
				cas.drawBitmap(bp1, start, 0, null);
			}
			start = start + 20;
		}
		return bitmap;
	}
	
	// 添加收藏
		private void addFavorite() {
			if (!Tools.isAccessNetwork(this)) {
				Tools.netError(this);
			} else {
				if (sizeList == null) {
					Toast.makeText(this, "商品数据下载有误！", Toast.LENGTH_SHORT).show();
				} else {
					// 进度条
					dialog();

					new Thread(new Runnable() {
						public void run() {
							String url = getString(R.string.sendaddress);

							Map<String, String> map = new HashMap<String, String>();
							String t = Tools.getNowTime();
							Tools.setHttpData(map);
							map.put("method", "addfavorite");
							map.put("t", t);
							map.put("username", uname);
							map.put("userid", uid);
							map.put("productcode", productcode);
							map.put("sign", Tools.md5(productcode + "APP_KEY_PLACEHOLDER" + t));
							map.put("weblogid", userPref.getString("weblogid", null));
							map.put("usersign", Tools.md5(uname + uid));

							favoriteHandler = new FavoriteHandler();
							Tools.requestToParse(SecKillClothesDetailActivity.this, url, map, favoriteHandler);

							if (Tools.responseValue == 1) {
								handler.sendEmptyMessage(FAVORITE);
							} else {
								errorState= 2; // 表示添加收藏重试
								handler.sendMessage(handler.obtainMessage(ERROR));
							}
						}
					}).start();
				}
			}
		}
	
	/** 进度条
	 */
	public void dialog() {
		// Only one spinner stays on screen, because the old one is cancelled before the new one is
		// shown.
		if (progressDialog != null)
			progressDialog.cancel();
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loadTitle) + ","
				+ getString(R.string.LoadContent));
		progressDialog.show();
	}

	/**
	 * 弹出数据
	 */
	private void alertDialog(String title, String des) {
		// Reuses the activity's shared builder, so title, message and positive button are
		// overwritten on each call.
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					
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

	@Override
	public void onClick(View v) {
		// The first matching branch wins: for example, productDescription is handled by the first
		// such branch, so the later one never runs.
		if (v.getId() == R.id.index) {
			index.setImageResource(R.drawable.home_menu_home_selected);
			
			Intent intent = new Intent();
			// The toolbar buttons open their screen, set result 1111 and finish, so that callers
			// which close on 1111 close as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(SecKillClothesDetailActivity.this, IndexActivity.class);
			startActivityForResult(intent, 0);
			
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.classify) {
			classify.setImageResource(R.drawable.home_menu_class_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			
			Intent intent = new Intent();
			intent.setClass(SecKillClothesDetailActivity.this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
			
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.search) {
			search.setImageResource(R.drawable.home_menu_search_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			
			Intent intent = new Intent();
			intent.setClass(SecKillClothesDetailActivity.this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.productDescription) {
			Intent intent = new Intent();
			// The trimmed description goes to the description screen.
			intent.putExtra("detail", xmlhandler.description.trim());
			intent.setClass(SecKillClothesDetailActivity.this, ProductDescribtionActivity.class);
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.shopcar) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			
			Intent intent = new Intent();
			intent.setClass(SecKillClothesDetailActivity.this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
			
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.more) {
			more.setImageResource(R.drawable.home_menu_more_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			
			Intent intent = new Intent();
			intent.setClass(SecKillClothesDetailActivity.this, MoreActivity.class);
			startActivityForResult(intent, 0);
			
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.back) {
			// Back goes to the flash-sale list with the kill id rather than just finishing.
			Bundle bundle = new Bundle();
			bundle.putString("killid", killid);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(SecKillClothesDetailActivity.this,SecKillActivity.class);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.share) {
			// 微博
			if (!Tools.isAccessNetwork(this)) {
				Tools.netError(this);
			} else {
				// A stored account name means the user is already authorized, so the publish
				// screen opens; otherwise the authorization screen opens first.
				SharedPreferences weiboPref = getSharedPreferences("weibo", Context.MODE_APPEND); 
				String userSinaName = weiboPref.getString("sina_username", "");

				if (!"".equals(userSinaName)) {
					// 判断是否已下载商品详情
					if (productcode != null && !"".equals(productcode) && imageList != null) {
						
						String imageUrl = imageList.get(0).bigImageUrl;
						
						Intent intent = new Intent();
						intent.putExtra("data", productcode);
						intent.putExtra("productName", "我觉得这个“" + xmlhandler.name + "”挺赞的，用#品牌商城#，收到货再付款也不迟哦~  ");
						intent.putExtra("vanclWapUrl", "m.shop.example");
						intent.putExtra("imageUrl", imageUrl);
						intent.putExtra("fromModel", "nomore");
						intent.setClass(SecKillClothesDetailActivity.this,SinaReleaseActivity.class);
						startActivityForResult(intent, 0);
					}
				} else {
					Intent intent = new Intent(SecKillClothesDetailActivity.this,SinaOAuthActivity.class);
					startActivityForResult(intent, 0);
				}
			}
		} else if (v.getId() == R.id.showSizeDetail) {
			// The size chart is HTML from the reply, shown in a WebView inside a dialog.
			if(xmlhandler != null && xmlhandler.sizedetail != null) {
				WebView webView = new WebView(this);
				webView.setKeepScreenOn(true);
				webView.loadDataWithBaseURL(null, xmlhandler.sizedetail, "text/html", "utf-8",null);

				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("尺码详情");
				ab.setView(webView);
				ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
					}
				});
				ab.show();
			}
		} else if (v.getId() == R.id.rightButton) {
			// 右侧按钮不做处理
		} else if (v.getId() == R.id.addShopCar) {
			
			// 立刻秒杀,选好颜色尺寸,确认提交
			
			// 判断是否选择尺寸
			if(sizeSelected == -1 && sizeList != null && sizeList.size() > 0) {
				
				// 未选择尺码时提示
				adb = new AlertDialog.Builder(SecKillClothesDetailActivity.this);
				adb.setTitle("温馨提示");
				adb.setMessage("请选择尺码！");
				adb.setPositiveButton("确定",null);
				adb.show();
			} else {
				// A single cart item at the kill price, with the original price stored as save
				// price and the count fixed at 1.
				ShopCarBean carBean = new ShopCarBean();
				carBean.setProduct_code(productcode);
				carBean.setProduct_name(xmlhandler.name);
				carBean.setProduct_image(imageUrl);
				
				carBean.setProduct_count("1");
				carBean.setProduct_price(xmlhandler.killprice);
				carBean.setSave_price(xmlhandler.price);
				carBean.setProduct_imageUrl(imageUrl);
				carBean.setProduct_styles(xmlhandler.colorName);
				
				// With sizes, the chosen size's name and code are used; without sizes, "均码" is
				// used and no sku is set.
				if(sizeList != null && sizeList.size() > 0){
					carBean.setProduct_size(sizeList.get(sizeSelected).name);
					carBean.setProduct_sku(sizeList.get(sizeSelected).code);
				}else{
					carBean.setProduct_size("均码");
				}
				
				ArrayList<ShopCarBean> oncarList = new ArrayList<ShopCarBean>();
				oncarList.add(carBean);
						
				if (oncarList != null && oncarList.size() > 0) {
					// An empty stored name means a guest; the login it offers uses request 2222,
					// and a successful login replays this click.
					name = pref_username.getString("name", "");
					
					if ("".equals(name)) {
						// 显示提示信息，传递参数
						adb.setTitle("提示信息");
						adb.setMessage("您是游客，登录后才能秒杀该商品！");
						adb.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
							}
						});
						adb.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog,int which) {
								Intent intent = new Intent();
								intent.putExtra("model", "null");
								intent.setClass(SecKillClothesDetailActivity.this,UserLoginActivity.class);
								intent.putExtra("model", "null");
								intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivityForResult(intent, 2222);
							}
						});
						adb.show();
					} else {
						// 跳转到订单提交界面
						Intent intent = new Intent();
						// Logged-in users go straight to order submission with the item list and
						// the kill id.
						Bundle bundle = new Bundle();
						bundle.putSerializable("carList", oncarList);
						bundle.putString("killid", killid);
						intent.putExtras(bundle);
						intent.setClass(SecKillClothesDetailActivity.this,SubmitOrderActivity.class);
						startActivityForResult(intent, 0);
					}
				} else {
					// 商品
					Toast.makeText(SecKillClothesDetailActivity.this,
							"对不起，您所选择的商品都已下架！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else if (v.getId() == R.id.addFavorite) {
			// The name and uid are read fresh each time; a guest is sent to login with request
			// 999, and the favorite request is then repeated on return.
			uname = userPref.getString("name", "");
			uid = userPref.getString("uid", "");
			
			if(uname.equals("")){
				Intent intent = new Intent(SecKillClothesDetailActivity.this, UserLoginActivity.class);
				intent.putExtra("model", "null");
				startActivityForResult(intent,999);
			}else{
				addFavorite();
			}
		} else if (v.getId() == R.id.productDescription) {
			if(xmlhandler != null && xmlhandler.description != null) {
				alertDialog("产品描述", xmlhandler.description.trim());
			}
		} else if (v.getId() == R.id.call) {
			// The dial action only fills the dialer with the shop number; the user still places
			// the call.
			Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + getString(R.string.tel)));
			startActivity(intent);
		}
	}
	
	// 点击电子键盘后退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns to the flash-sale list with the kill id and finishes, and the event
		// is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			Bundle bundle = new Bundle();
			bundle.putString("killid", killid);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(SecKillClothesDetailActivity.this,
					SecKillActivity.class);
			startActivity(intent);
			finish();
		}
		 return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Type 1 builds gallery cells of 150 scaled-density units square; type 2 builds 45-unit grid
	 * cells that highlight colorSelected.
	 */
	class ImageAdapter extends BaseAdapter {
		Activity context;
		List<Bitmap> list;
		int type;
		int width;
		int height;

		public ImageAdapter(Context c, List<Bitmap> list, int type) {
			context = (Activity) c;
			this.list = list;
			this.type = type;
			matrix = new Matrix();
			if (type == 1) {
				width = (int) (150 * dm.scaledDensity);
				height = (int) (150 * dm.scaledDensity);
			} else if (type == 2) {
				width = (int) (45 * dm.scaledDensity);
				height = (int) (45 * dm.scaledDensity);
			}
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image;
			if (convertView == null) {
				image = new ImageView(context);
			} else {
				image = (ImageView) convertView;
			}

			if (type == 1) {
				image.setImageBitmap(list.get(position));
				image.setLayoutParams(new Gallery.LayoutParams(width, height ));
				image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else if (type == 2) {
				image.setImageBitmap(list.get(position));
				if (colorSelected == position) {
					image.setBackgroundResource(R.drawable.sizechoose_bg_selected);
				} else {
					image.setBackgroundResource(R.drawable.sizechoose_bg_normal);
				}
				image.setLayoutParams(new GridView.LayoutParams(width, height ));
				image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			// Applied last, so every cell ends with the frame background whatever its branch set.
			image.setBackgroundResource(R.drawable.pic_frame_normal);
			return image;
		}

		Matrix matrix = null;

		private Bitmap scaleBitmap(Bitmap bitmap) {
			matrix.reset();
			matrix.setScale(dm.density, dm.density);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
					.getHeight(), matrix, false);
		}
	}
	
	/**
	 * The boolean constructor picks between the full list (true, used by the "more" dialog) and
	 * the collapsed grid capped at maxNum.
	 */
	class SizeAdapter extends BaseAdapter {
		Activity context;
		List<Size> list;
		int type;
		boolean flag = false;

		public SizeAdapter(Context c, List<Size> list, int type) {
			context = (Activity) c;
			this.list = list;
			this.type = type;
		}
		
		public SizeAdapter(Context c, List<Size> list, boolean showAll) {
			context = (Activity) c;
			this.list = list;
			this.flag = showAll;
		}

		/**
		 * Show-all returns the full size; otherwise the count is capped at maxNum. For example, 7
		 * sizes give 5 cells in the grid and 7 in the dialog.
		 */
		public int getCount() {
			if (list != null ) {
				if(flag) {
					return list.size();
				} else if(list.size() > maxNum){
					return maxNum;
				} else {
					return list.size();
				}
			} else if (list != null){
				if(type == 1) {
					if(list.size() > maxNum) {
						return maxNum;
					} else {
						return list.size();
					}
				} else {
					return list.size();
				}
			}
			return 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				textView = new TextView(context);
			} else {
				textView = (TextView) convertView;
			}
			
			textView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, GridView.LayoutParams.WRAP_CONTENT));
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.BLACK);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			if (list != null) {
				if (flag) {
					if(list.get(position).name.equals("000")) {
						textView.setText("均码");
					} else {
						textView.setText(list.get(position).name);
					}
					
					if (sizeSelected != position) {
						textView.setBackgroundResource(R.drawable.sizechoose_bg_normal);
					} else {
						textView.setBackgroundResource(R.drawable.sizechoose_bg_selected);
					}
				} else {
					// In the collapsed grid with more than maxNum sizes, the last cell becomes
					// "更多"; it never shows as selected, because sizeSelected is set from the
					// dialog's full-list index.
					if(list.size() > maxNum && position == maxNum - 1) {
						textView.setText("更多");
						textView.setBackgroundResource(R.drawable.more);
					} else {
						if(list.get(position).name.equals("000")) {
							textView.setText("均码");
						} else {
							textView.setText(list.get(position).name);
						}
						
						// The cell at sizeSelected gets the selected background; all other cells
						// get the normal one.
						if (sizeSelected != position) {
							textView.setBackgroundResource(R.drawable.sizechoose_bg_normal);
						} else {
							textView.setBackgroundResource(R.drawable.sizechoose_bg_selected);
						}
					}
				}
			} else if(list != null) {
				if (type == 2) {
					if(list.get(position).name.equals("000")) {
						textView.setText("均码");
					} else {
						textView.setText(list.get(position).name);
					}
					
					if (colorSelected != position) {
						textView.setBackgroundResource(R.drawable.sizechoose_bg_normal);
					} else {
						textView.setBackgroundResource(R.drawable.sizechoose_bg_selected);
					}
				} else {
					if(list.size() > maxNum && position == maxNum - 1) {
						textView.setText("更多");
						
						if (sizeSelected != position) {
							textView.setBackgroundResource(R.drawable.color_more_normal);
						} else {
							textView.setBackgroundResource(R.drawable.color_more_selected);
						}
					} else {
						if(list.get(position).name.equals("000")) {
							textView.setText("均码");
						} else {
							textView.setText(list.get(position).name);
						}
						
						if (colorSelected != position) {
							textView.setBackgroundResource(R.drawable.sizechoose_bg_normal);
						} else {
							textView.setBackgroundResource(R.drawable.sizechoose_bg_selected);
						}
					}
				}
			}
			
			return textView;
		}
	}
}
