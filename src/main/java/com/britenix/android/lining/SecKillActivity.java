/*
 * Shows a flash-sale list: onCreate checks the network, shows a progress dialog and starts a
 * worker thread that posts the sale request, records the server-to-device clock difference and
 * reports the outcome to the main thread through handler messages. On success, init binds the list
 * adapter and starts a one-second timer whose PROGRESS messages redraw the rows until onDestroy
 * cancels it and clears flag. The rules panel and the list share one screen, and the back button
 * and back key swap between them. Toolbar taps open another section, set result 1111 and finish,
 * while onStart and onRestart repaint the cart badge from the "user" preferences.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.adapter.SecKillAdapter;
import com.britenix.android.lining.handler.CategorieHandler;
import com.britenix.android.lining.handler.SecKillHandler;
import com.britenix.android.lining.tools.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SecKillActivity extends Activity implements View.OnClickListener {
	public static View oldView = null;
	ListView secKillList;
	TextView killTitle, back;
	private TextView skillguide;
	View ruleLayout;
	TextView secRules;
	// 数据加载对话框
	private ProgressDialog dialog = null;
	// 用于展示每个商品的信息
	TextView categoryContent, price, sale, new_product;
	// 秒杀活动的Id及请求地址
	String imgurl, killId, url;
	/**
	 * Request parameters, rebuilt on every worker run from Tools.getDefaultMap plus method, killid
	 * and sign.
	 */
	Map<String, String> parameter;
	// 计时对象
	Timer timer;
	// 对话框构造器
	AlertDialog.Builder adb;
	/**
	 * Builder used by alertDialog(); created once in onCreate, so each call overwrites the same
	 * title, message and button before showing.
	 */
	AlertDialog.Builder padb;
	CategorieHandler.Cate cate;

	// 服务器时间与本地时间的差值
	public static long diffTime;

	// 一个秒杀的商品
	SecKillHandler.Products product;
	// 秒杀商品集合
	List<SecKillHandler.Products> productList;
	SecKillAdapter ska;
	SecKillHandler skh;
	Thread t;
	/**
	 * Message codes for handler: PROGRESS is the timer tick, and SUCCEED, FAILURE and ERROR are
	 * the three outcomes the worker thread can post; the values only need to differ from each
	 * other.
	 */
	private static final int PROGRESS = 777;
	private static final int SUCCEED = 888;
	private static final int FAILURE = 999;
	private static final int ERROR = 666;
	/**
	 * An ERROR message raises the retry dialog only while this is 1; no code in this class assigns
	 * it another value.
	 */
	int errorState = 1;
	/**
	 * Like flag, this must be true for handler to act on any message.
	 */
	boolean dialogState = true;

	boolean flag = true;// 此标志位表示是否传递消息

	// 用于记录移除商品的实例
	public static SecKillHandler.Products removeProduct;

	/**
	 * Parses the server's systime string; a value not in this pattern throws ParseException, which
	 * is only printed, so diffTime keeps its previous value.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private ImageView index, classify, search, shop_car, more;

	/**
	 * Created on the main thread, so its messages run there; the worker thread and the timer never
	 * touch views directly. Every message is dropped once flag is false, which onDestroy sets so
	 * late ticks or replies leave a finished screen alone.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (flag && dialogState) {
				// Each one-second tick clears removeProduct and makes the adapter rebind its rows,
				// so the list is redrawn every second.
				if (msg.what == PROGRESS) {
					if (dialog != null) {
						dialog.cancel();
					}
					if (removeProduct != null) {
						removeProduct = null;
					}

					ska.notifyDataSetChanged();
				} else if (msg.what == SUCCEED) {
					init();
					if (dialog != null) {
						dialog.cancel();
					}
				} else if (msg.what == FAILURE) {
					if (dialog != null) {
						dialog.cancel();
					}
					adb = new AlertDialog.Builder(SecKillActivity.this);
					// A reply whose result is "failure" shows the server's own title and text; any
					// other empty reply is shown as a timeout. Either way, confirming closes the
					// screen.
					if (skh.result != null && skh.result.equals("failure")) {
						adb.setTitle(skh.title);
						adb.setMessage(skh.des);
					} else {
						adb.setTitle(R.string.errorTitle);
						adb.setMessage(R.string.timeout);
					}
					adb.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
					adb.show();
				} else if (msg.what == ERROR) {
					if (dialog != null)
						dialog.cancel();
					// Retry repeats the same dialog-then-thread pair that onCreate runs; the
					// negative button just dismisses.
					if (errorState == 1) {
						// 如果连接不上服务器，或者服务器数据返回异常则弹出对话框提示重试
					
						adb = new AlertDialog.Builder(SecKillActivity.this);
						adb.setTitle(R.string.errorTitle);
						adb.setMessage(R.string.errorContent);
						adb.setPositiveButton(R.string.retry,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog();
										thread();
									}
								});
						adb.setNegativeButton(R.string.know, null);
						adb.show();
					}
				}
			}
		}
	};

	private ImageView shopcar_num;

	private SharedPreferences pref;

	/**
	 * Window features have to be requested before setContentView. Without network only
	 * Tools.netError runs and nothing is loaded.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.seckill);

		url = getString(R.string.seckill);
		killId = this.getIntent().getStringExtra("killid");
		secKillList = (ListView) findViewById(R.id.secKillList);
		killTitle = (TextView) findViewById(R.id.title);

		back = (TextView) findViewById(R.id.back);// 返回
		skillguide = (TextView) findViewById(R.id.skillguide);// 秒杀规则按钮
		ruleLayout = findViewById(R.id.ruleLayout);
		secRules = (TextView) findViewById(R.id.secRules);

		padb = new AlertDialog.Builder(this);

		initToolBar();
		shopcar_num = (ImageView) findViewById(R.id.shopcar_num);
		pref = SecKillActivity.this.getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		listener();
		if (!Tools.isAccessNetwork(this)) {
			Tools.netError(this);
		} else {
			dialog();
			thread();
		}
	}

	/**
	 * Cancels any dialog still showing before replacing it, so a retry never stacks two progress
	 * dialogs.
	 */
	private void dialog() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
		dialog = new ProgressDialog(this);
		dialog.setMessage(getApplicationContext().getText(R.string.loadTitle)
				+ "," + getApplicationContext().getText(R.string.LoadContent));
		dialog.show();
	}

	/**
	 * The network check is repeated because the retry button calls this directly. Request and
	 * parsing run off the main thread, and every outcome reaches the UI only as a handler message.
	 */
	private void thread() {
		if (!Tools.isAccessNetwork(this)) {
			Tools.netError(this);
		} else {
			t = new Thread(new Runnable() {
				public synchronized void run() {
					parameter = Tools.getDefaultMap(SecKillActivity.this); // 公共参数
					parameter.put("method", "getselkillitems");
					parameter.put("killid", killId);

					// The signature is the MD5 of the appkey and t values joined as strings, so
					// appkey "A" with t "B" hashes "AB".
					parameter.put("sign", Tools.md5(parameter.get("appkey")
							+ parameter.get("t")));

					skh = (SecKillHandler) Tools.requestToParse(
							SecKillActivity.this, url, parameter,
							new SecKillHandler());

					// Server time minus device time in milliseconds: if the server reports
					// 12:00:05 while the device reads 12:00:00, diffTime is 5000. Being static, it
					// keeps the last parsed value across instances.
					if (skh.systime != null && !"".equals(skh.systime)) {
						try {
							diffTime = (sdf.parse(skh.systime).getTime() - new Date()
									.getTime());
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
					productList = skh.killList;
					// Checked after parsing: a value of 1 with a non-empty list posts SUCCEED, 1
					// with a null or empty list posts FAILURE, and any other value posts ERROR.
					if (Tools.responseValue == 1) {
						if (productList != null && productList.size() != 0) {
							handler.sendMessage(handler
									.obtainMessage(SecKillActivity.SUCCEED));
						} else {
							handler.sendMessage(handler
									.obtainMessage(SecKillActivity.FAILURE));
						}
					} else {
						handler.sendMessage(handler
								.obtainMessage(SecKillActivity.ERROR));
					}
				}
			});
			t.start();
		}
	}

	/**
	 * Reached only from SUCCEED, where the list is non-empty. The Timer's first tick is immediate
	 * because its start date is now, then it repeats every 1000 ms; its thread only posts PROGRESS
	 * and leaves the redraw to handler.
	 */
	public void init() {
		if (productList.size() != 0) {
			secRules.setText(skh.killrule);
			ska = new SecKillAdapter(this, productList, secKillList);
			secKillList.setAdapter(ska);
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					handler.sendMessage(handler
							.obtainMessage(SecKillActivity.PROGRESS));
				}
			}, new Date(), 1000);
		}
	}

	// 给列表设置单击响应
	private void listener() {
		// Each row view carries a HoldView tag holding its product; only a product whose state is
		// 1 opens the detail screen with its code, sale id and image url, after which this screen
		// finishes.
		secKillList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HoldView holdView = (HoldView) view.getTag();
				product = holdView.product;
				if (product.state == 1) {
					Intent intent = new Intent(SecKillActivity.this,
							SecKillClothesDetailActivity.class);
					intent.putExtra("productcode", product.productCode);
					intent.putExtra("killid", product.killId);
					intent.putExtra("imgurl", product.imgurl);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In the rules view this restores the list, title, back label and guide button;
				// otherwise it closes the screen.
				if (ruleLayout.getVisibility() == View.VISIBLE) {
					secKillList.setVisibility(View.VISIBLE);
					ruleLayout.setVisibility(View.GONE);
					killTitle.setText("秒杀专区");
					back.setText("首页");
					skillguide.setVisibility(View.VISIBLE);
				} else {
					finish();
				}
			}
		});

		skillguide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rules panel opens only while the network is available, otherwise a notice is
				// shown; its text was already set by init.
				if (Tools.isAccessNetwork(SecKillActivity.this)) {
					secKillList.setVisibility(View.GONE);
					ruleLayout.setVisibility(View.VISIBLE);
					killTitle.setText("秒杀规则");
					back.setText("秒杀专区");
					skillguide.setVisibility(View.GONE);
				} else {
					new AlertDialog.Builder(SecKillActivity.this)
							.setTitle("温馨提示!").setMessage("您的网络不可用!")
							.setPositiveButton("确定", null).show();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Like the back button, the back key first leaves the rules view; it returns false there
		// without calling super. With the list showing, super handles it and the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && ruleLayout.getVisibility() == View.VISIBLE) {
			secKillList.setVisibility(View.VISIBLE);
			ruleLayout.setVisibility(View.GONE);
			killTitle.setText("秒杀专区");
			back.setText("首页");
			skillguide.setVisibility(View.VISIBLE);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a screen started with request code 0 returns 1111, the same code is passed on to
		// whatever started this screen and this one finishes too.
		if (requestCode == 0 && resultCode == 1111) {
			setResult(1111);
			finish();
		}
	}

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
		index.setImageResource(R.drawable.home_menu_home_selected);
	}

	/**
	 * All toolbar icons go back to normal and home is highlighted again, so this screen shows the
	 * home tab selected when it comes back.
	 */
	protected void onStop() {
		index.setImageResource(R.drawable.home_menu_home_normal);
		classify.setImageResource(R.drawable.home_menu_class_normal);
		search.setImageResource(R.drawable.home_menu_search_normal);
		shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
		more.setImageResource(R.drawable.home_menu_more_normal);
		index.setImageResource(R.drawable.home_menu_home_selected);
		super.onStop();
	}

	/**
	 * Each toolbar target is started with request code 0, then this screen sets result 1111 and
	 * finishes.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		if (v.getId() == R.id.index) {
			index.setImageResource(R.drawable.home_menu_home_selected);
			intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, IndexActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.classify) {
			classify.setImageResource(R.drawable.home_menu_class_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			intent = new Intent();
			intent.setClass(this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.search) {
			search.setImageResource(R.drawable.home_menu_search_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			intent = new Intent();
			intent.setClass(this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.shopcar) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			intent = new Intent();
			intent.setClass(this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.more) {
			more.setImageResource(R.drawable.home_menu_more_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			intent = new Intent();
			intent.setClass(this, MoreActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
			
		} else if (v.getId() == R.id.back) {
			this.finish();
		}
	}

	// AlertDialog对话框的提示辅助类
	private void alertDialog(String title, String des) {
		// All calls share padb, so the last title, message and button set are the ones shown.
		padb.setTitle(title);
		padb.setMessage(des);
		padb.setPositiveButton("确定", null);
		padb.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Count of 0 hides the badge after drawing. Counts under 1000 use a square background 33
	 * scaled px wide, larger ones the wide background's own width. The left offset shrinks as
	 * digits grow: at scaledDensity 2, one digit starts at 13*2-2+3 = 27, two digits at 9*2 = 18,
	 * three at 6*2 = 12.
	 */
	private void drawShopCarNum() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int num = pref.getInt("shopcartnum", 0);

		float left = 0;
		if (num >= 100 && num < 1000) {
			left = dm.scaledDensity * 6;
		} else if (num >= 10 && num < 100) {
			left = dm.scaledDensity * 9;
		} else {
			left = dm.scaledDensity * 13 - 2;
		}

		Bitmap bitmap_bg = null;
		Bitmap newb = null;

		if (num < 1000) {
			bitmap_bg = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.shopcar_number_bg)).getBitmap();
			newb = Bitmap.createBitmap((int) (dm.scaledDensity * 33),
					(int) (dm.scaledDensity * 33), Bitmap.Config.ARGB_8888);
		} else {
			bitmap_bg = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.shopcar_number_bg_100)).getBitmap();
			newb = Bitmap.createBitmap(bitmap_bg.getWidth(),
					(int) (dm.scaledDensity * 33), Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(newb);
		canvas.drawBitmap(bitmap_bg, 0, 0, null);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setTextSize(dm.scaledDensity * 12);
		paint.setARGB(0xff, 0xff, 0xff, 0xff);
		// The baseline is 18 scaled px; counts of 1000 or more are raised 2 px and use the
		// single-digit offset from the else branch above.
		if (num > 0 && num < 10) {
			canvas.drawText(num + "", left + 3, dm.scaledDensity * 18, paint);
		} else if (num < 1000 && num >= 10) {
			canvas.drawText(num + "", left, dm.scaledDensity * 18, paint);
		} else {
			canvas.drawText(num + "", left, dm.scaledDensity * 18 - 2, paint);
		}

		shopcar_num.setImageBitmap(newb);
		if (num == 0) {
			shopcar_num.setVisibility(View.GONE);
		} else {
			shopcar_num.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		drawShopCarNum();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Redraws the badge every time the screen becomes visible, so a count changed on another
		// screen appears on return.
		drawShopCarNum();
	}

	@Override
	protected void onDestroy() {
		// 首先取消定时器
		if (timer != null) {
			timer.cancel();
		}
		flag = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause and resume calls are paired with the activity's own onPause and
		// onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
