/*
 * Drives a home screen that loads a list of topics and shows them in three columns that scroll in
 * step: a text list, a one-row centre strip and a picture column. At startup, if external storage
 * reports enough free space, the topic XML is read from a file cache or downloaded into it;
 * otherwise it is fetched and parsed straight from the network. These loads run on background
 * threads, store their results in `listLocal` and `activities`, and post result codes to
 * `handler`, which builds the views or shows errors on the main thread. After cached data is
 * shown, the cache is downloaded once more in the background. Touches on `UserScroll` drive the
 * scrolling; lifting a finger snaps the columns to a row, and a tap opens the screen for the
 * current topic.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.adapter.TopicListAdapter;
import com.britenix.android.lining.adapter.TopicPicListItemAdapter;
import com.britenix.android.lining.handler.IndexItemBean;
import com.britenix.android.lining.handler.IndexTopicBean;
import com.britenix.android.lining.handler.IndexXMLHandler;
import com.britenix.android.lining.handler.MessageHandler;
import com.britenix.android.lining.others.AsyncImageLoader;
import com.britenix.android.lining.tools.Constant;
import com.britenix.android.lining.tools.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class IndexActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, GestureDetector.OnGestureListener {
	private ImageView index, classify, search, shop_car, more;
	private String sdPath = null;

	GestureDetector mygesture;

	/**
	 * Activity entries from the parsed XML; their names are joined into the scrolling
	 * `topic_sub_txt` line.
	 */
	private List<Activitys> activities = null;

	private AsyncImageLoader asyncImageLoader;
	private AlertDialog.Builder adb = null;
	private ProgressDialog progressDialog = null;

	private DisplayMetrics dm = null;
	private SharedPreferences userPref = null;

	/**
	 * Result codes posted from background threads to `handler`, which acts on them only while
	 * `flag` is true.
	 */
	private static final int GET_MESSAGE_OK = 100;

	private static final int GETDATA_NONETWORK = 101;
	private static final int GETDATA_TIMEOUT = 102;
	private static final int GETDATA_LOCAL_ERR = 104;
	private static final int GETDATA_OK = 106;
	private static final int GETBITMAP_OK = 107;
	protected static final int SETSELECT = 108;
	/**
	 * Free-space threshold compared with `Tools.getSDSize()` to choose between the file-cache path
	 * and the direct network path.
	 */
	private long sdSize = 512 * 1024;
	/**
	 * Cancelled by the handler when the message list comes back empty, and on exit.
	 */
	Timer timer;
	/**
	 * Created once, on the first `GET_MESSAGE_OK`, to repeat `getMessageList` every 300000 ms
	 * (five minutes) after the same initial delay.
	 */
	Timer fresh;
	TopicListAdapter topicListAdapter;
	TopicPicListItemAdapter topicPicListItemAdapter;

	int selectedIndex = 0;

	/**
	 * True when the file-cache path was chosen; after data is first shown, it makes the handler
	 * start one background `download` to refresh the cache.
	 */
	boolean isParseXML = true;
	/**
	 * Set once that refresh starts; from then on the handler ignores load results, error dialogs
	 * and local-error retries, so the views built first are not rebuilt.
	 */
	boolean isUpdateXMLData = false;
	private ScrollView topic_list_Scroller, picScroller, picScroller2;// 滚动View
	private LinearLayout topic_list_wrapper, picWrapper, picWrapper2;
	private TranslateAnimation translateAnimation;
	TextView userScroll;
	TextView topic_sub_txt;

	/**
	 * Gates all handler work and is returned by `onKeyDown`; the exit dialog sets it false so
	 * results arriving after `finish` are dropped.
	 */
	boolean flag = true;
	private IndexTopicBean firstTopicBean;

	/**
	 * Topics shared between the loader threads, which assign it, and the main thread, which reads
	 * it. Each view column repeats these topics several times so that scrolling can wrap around
	 * with `% listLocal.size()`.
	 */
	private ArrayList<IndexTopicBean> listLocal;
	int msgsAmount;
	private ImageView shopcar_num;
	/**
	 * Sent to the server as `screensize`; set in `onCreate` from `scaledDensity`.
	 */
	int screensize = 320;
	/**
	 * True after a load that yielded no topics; only then does tapping the home icon reload.
	 */
	private boolean isRequestAgain;
	ArrayList<MessageHandler.MSG> msgs;
	RelativeLayout re;
	private int selected = 0;
	/**
	 * Base row sizes, in density-independent units, multiplied by `dm.scaledDensity`. The picture
	 * row instead uses a fixed factor of 2.0 when the screen is at least 540 pixels wide.
	 */
	int listItemWidthForNormal = 320;
	int listItemHeightForNormal = 46;

	int PiclistItemHeightForNormal = 222;

	int currentScrollState = 0;
	/**
	 * Runs on the main thread, so every view change requested by the loader threads passes through
	 * here. `GETDATA_OK` and `SETSELECT` share one branch.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if (flag) {
				switch (msg.what) {

				case GET_MESSAGE_OK:
					// The refresh timer is created only once; later message results only update
					// the count.
					if (fresh == null) {
						fresh = new Timer();
						fresh.schedule(new TimerTask() {

							public void run() {

								getMessageList();

							}

						}, 300000, 300000);
					}
					// `msgs` is written by the `getMessageList` thread just before this message is
					// posted.
					msgsAmount = msgs.size();

					if (msgsAmount == 0 && timer != null) {
						timer.cancel();
						timer = null;
					}
					break;
				case GETDATA_NONETWORK:
					if (progressDialog != null) {
						progressDialog.cancel();
						progressDialog = null;
					}
					// Error dialogs appear only for the first load, not for the silent background
					// refresh.
					if (isUpdateXMLData == false) {
						alertDialog(getString(R.string.errorTitle),
								getString(R.string.nonetwork), 1);
					}

					break;
				case GETDATA_TIMEOUT:
					if (progressDialog != null) {
						progressDialog.cancel();
						progressDialog = null;
					}
					if (isUpdateXMLData == false) {
						alertDialog(getString(R.string.errorTitle),
								getString(R.string.timeout), 0);
					}

					break;
				// A failed parse of the cache file falls back to downloading it again.
				case GETDATA_LOCAL_ERR:
					if (isUpdateXMLData == false) {
						download();
					}

					break;
				// Ordering matters: the dialog is dismissed and views are built before the refresh
				// download starts. `isUpdateXMLData` is set first, so the refresh's own
				// `GETDATA_OK` is ignored.
				case GETDATA_OK:
				case SETSELECT:
					if (isUpdateXMLData == false) {
						if (progressDialog != null) {
							progressDialog.cancel();
							progressDialog = null;
						}
						setData();
						if (isParseXML) {
							isUpdateXMLData = true;
							download();
						}
					}

					break;
				case GETBITMAP_OK:
					if (progressDialog != null) {
						progressDialog.cancel();
						progressDialog = null;
					}
					break;

				default:
					break;
				}
			}

		}
	};

	/**
	 * Fills the three wrappers from `listLocal` and sizes the text list. Called only from the
	 * handler, after a load has stored a non-empty list.
	 */
	public void setData() {
		FrameLayout.LayoutParams topic_Scrollparams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		topic_Scrollparams.width = (int) (listItemWidthForNormal * dm.scaledDensity);
		// Height covers one copy of the list at 48 units per row plus 50 pixels. Example: 4 topics
		// at density 1.5 give 48 × 4 × 1.5 + 50 = 338 pixels.
		topic_Scrollparams.height = (int) ((listItemHeightForNormal + 2)
				* listLocal.size() * dm.scaledDensity) + 50;
		topic_Scrollparams.topMargin = 0;
		topic_Scrollparams.bottomMargin = 0;
		topic_list_Scroller.setLayoutParams(topic_Scrollparams);

		LayoutInflater layoutInflater = getLayoutInflater();
		if (listLocal != null && listLocal.size() > 0) {
			// Five copies of the text rows let the list scroll to the middle copy and still have
			// rows above and below it. Row `i` shows topic `i % size`.
			for (int i = 0; i < listLocal.size() * 5; i++) {
				final View convertView = layoutInflater.inflate(
						R.layout.index_topic_item, null, false);
				TextView topic_sub = (TextView) convertView
						.findViewById(R.id.topic_sub);
				TextView topic_title_txt = (TextView) convertView
						.findViewById(R.id.topic_title);

				// With 4 topics, rows 0, 4, 8, 12 and 16 all show topic 0.
				topic_sub.setText(listLocal.get(i % listLocal.size()).sub);
				topic_title_txt.setText(listLocal.get(i % listLocal.size()).title);
				topic_title_txt.setTextColor(0xffffffff);

				RelativeLayout mytopicitem = (RelativeLayout) convertView
						.findViewById(R.id.mytopicitem);
				RelativeLayout.LayoutParams relaview = null;
				relaview = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Text rows are 30 pixels wider than the screen.
				relaview.width = dm.widthPixels + 30;
				relaview.height = (int) (listItemHeightForNormal * dm.scaledDensity);
				relaview.topMargin = 0;
				relaview.bottomMargin = 0;
				mytopicitem.setLayoutParams(relaview);

				topic_list_wrapper.addView(convertView);
			}

			// The centre strip also gets five copies. Its rows have the same height as the text
			// list, so both can be moved by one offset in `CenterListMove`.
			for (int i = 0; i < listLocal.size() * 5; i++) {
				final View convertView = layoutInflater.inflate(
						R.layout.index_center_topic_item, null, false);
				RelativeLayout mytopicitem = (RelativeLayout) convertView
						.findViewById(R.id.mytopicitem);

				TextView topic_sub = (TextView) convertView
						.findViewById(R.id.topic_sub);
				TextView topic_title_txt = (TextView) convertView
						.findViewById(R.id.topic_title);

				topic_sub.setText(listLocal.get(i % listLocal.size()).sub);
				topic_title_txt.setText(listLocal.get(i % listLocal.size()).title);

				topic_title_txt.setTextColor(0xff000000);
				RelativeLayout.LayoutParams relaview = null;
				relaview = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				relaview.height = (int) (listItemHeightForNormal * dm.scaledDensity);
				relaview.topMargin = 0;
				relaview.bottomMargin = 0;
				mytopicitem.setLayoutParams(relaview);
				picWrapper2.addView(convertView);
			}

			// The picture column gets only three copies; `onTouch` snaps it into the second copy.
			for (int i = 0; i < listLocal.size() * 3; i++) {
				final View convertView = layoutInflater.inflate(
						R.layout.index_topic_pic_item, null, false);

				ImageView im = (ImageView) convertView
						.findViewById(R.id.topic_item_pic);
				RelativeLayout imageRLT = (RelativeLayout) convertView
						.findViewById(R.id.f1);
				String url = listLocal.get(i % listLocal.size()).cover;

				// The tag is the cover URL with the row index appended, so each copy can be found
				// separately. `loadPic`'s callback rebuilds the same three tags.
				im.setTag(listLocal.get(i % listLocal.size()).cover + i);
				loadPic(url, im, i);

				RelativeLayout.LayoutParams relaview = null;
				relaview = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				relaview.width = (int) (listItemWidthForNormal * dm.scaledDensity);
				// On screens at least 540 pixels wide, picture rows are a fixed 444 pixels (222 ×
				// 2.0) instead of scaling with density.
				if (dm.widthPixels >= 540) {
					relaview.height = (int) (PiclistItemHeightForNormal * 2.0);
				} else {
					relaview.height = (int) (PiclistItemHeightForNormal * dm.scaledDensity);
				}
				relaview.topMargin = 0;
				relaview.bottomMargin = 0;
				imageRLT.setLayoutParams(relaview);

				picWrapper.addView(convertView);
			}

			// The names are joined with three spaces each, so the first name is also preceded by
			// three spaces.
			if (activities != null && activities.size() > 0) {
				StringBuffer act = new StringBuffer();
				for (int i = 0; i < activities.size(); i++) {
					act.append("   " + activities.get(i).name);
				}
				topic_sub_txt.setText(act.toString());
				topic_sub_txt.setTextColor(0xffffffff);
			}
		}

	}

	/**
	 * Sets up the views, measures the display and starts the first load while a progress dialog is
	 * shown. The handler dismisses the dialog when a result arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.index2);
		// `initPages` must follow `setContentView`, because it looks up the views. It also sets
		// `sdPath`, which the cache checks below use.
		initPages();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// `rate` is picture-row pixels per list-row pixel, so a drag moves the picture column
		// proportionally. Example: at density 1.5 on a wide screen, 444 / 46 / 1.5 ≈ 6.43,
		// matching 444-pixel picture rows over 69-pixel list rows.
		if (dm.widthPixels >= 540) {
			listItemHeightForNormal = 46;
			listItemWidthForNormal = 360;
			rate = (float) (PiclistItemHeightForNormal * 2.0 / listItemHeightForNormal / dm.scaledDensity);
		} else {
			// Both operands are int, so 222 / 46 yields 4 before the value is stored in the float.
			rate = PiclistItemHeightForNormal / listItemHeightForNormal;
		}
		// Exact float comparisons: 0.75 maps to 240, 1 maps to 320, and any other density maps to
		// 480.
		if (dm.scaledDensity == 0.75) {
			screensize = 240;
		} else if (dm.scaledDensity == 1) {
			screensize = 320;
		} else {
			screensize = 480;
		}
		Constant.density = dm.scaledDensity;
		userPref = getSharedPreferences("user", MODE_PRIVATE);
		Tools.drawShopCarNum(IndexActivity.this, dm, shopcar_num);
		progressDialog = new ProgressDialog(IndexActivity.this);
		progressDialog.setMessage(getString(R.string.loadTitle)
				+ "," + getString(R.string.LoadContent));
		progressDialog.show();
		// With enough space, an existing cache file is parsed first and refreshed later. Without
		// one, it is downloaded. With too little space, data is parsed straight from the network
		// and no refresh follows, because `isParseXML` is false.
		if (Tools.getSDSize() > sdSize) {
			File cate = new File(sdPath + "/lining/index/index.xml");
			if (cate.exists()) {
				parseCache();
			} else {
				download();
			}
			isParseXML = true;
		} else {
			getOnLineData();
			isParseXML = false;
		}

	}

	/**
	 * Returning to this screen after a failed first load retries the download when a network is
	 * available, and otherwise reports the network error. The cart badge is redrawn every time.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (listLocal == null || listLocal.size() <= 0) {
			if (Tools.isAccessNetwork(IndexActivity.this)) {
				if (progressDialog != null) {
					progressDialog.cancel();
					progressDialog = null;
				}
				progressDialog = new ProgressDialog(IndexActivity.this);
				progressDialog.setMessage(getString(R.string.loadTitle)
						+ "," + getString(R.string.LoadContent));
				progressDialog.show();
				download();
			} else {
				Tools.netError(IndexActivity.this);
			}
		}
		Tools.drawShopCarNum(IndexActivity.this, dm, shopcar_num);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// `listLocal` is still empty on the first resume because loading is asynchronous, so this
		// one-time sizing and animation setup normally runs only then.
		if (listLocal == null || listLocal.size() <= 0) {
			FrameLayout.LayoutParams Picrollparams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			Picrollparams.width = (int) (listItemWidthForNormal * dm.scaledDensity);
			if (dm.widthPixels >= 540) {
				Picrollparams.height = (int) (PiclistItemHeightForNormal * 2.0);
			} else {
				Picrollparams.height = (int) (PiclistItemHeightForNormal * dm.scaledDensity);
			}

			Picrollparams.topMargin = 0;
			Picrollparams.bottomMargin = 0;
			picScroller.setLayoutParams(Picrollparams);

			// picScroller2
			FrameLayout.LayoutParams Scrollparams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			Scrollparams.width = (int) (listItemWidthForNormal * dm.scaledDensity);
			// The centre strip is one row tall (46 or 48 units), so it shows exactly one title,
			// the one the other columns are aligned to.
			if (dm.scaledDensity <= 0.75) {
				Scrollparams.height = (int) (listItemHeightForNormal * dm.scaledDensity);
			} else {
				Scrollparams.height = (int) ((listItemHeightForNormal + 2) * dm.scaledDensity);
			}
			Scrollparams.topMargin = 0;
			Scrollparams.bottomMargin = 0;
			picScroller2.setLayoutParams(Scrollparams);

			// Slides the activity line from the right edge to 200 pixels past the left edge every
			// 10 seconds, repeated 100000000 times, keeping the vertical position fixed.
			translateAnimation = new TranslateAnimation(dm.widthPixels, -200, topic_sub_txt.getHeight(), topic_sub_txt.getHeight());
			translateAnimation.setDuration(10000);
			translateAnimation.setRepeatCount(100000000);
			topic_sub_txt.startAnimation(translateAnimation);

		}

		MobclickAgent.onResume(this);
		MobclickAgent.onError(this);

		// Resets the toolbar highlight, because `onClick` marks another icon as selected before
		// starting its screen.
		index.setImageResource(R.drawable.home_menu_home_selected);
		shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
		classify.setImageResource(R.drawable.home_menu_class_normal);
		search.setImageResource(R.drawable.home_menu_search_normal);
		more.setImageResource(R.drawable.home_menu_more_normal);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Looks up the views and attaches touch handling. The three scrollers consume their own
	 * touches in `onTouch`, so only the `UserScroll` view's gestures move them.
	 */
	private void initPages() {
		initToolBar();
		// The gesture detector reports back to this activity's `onScroll` and `onSingleTapUp`.
		mygesture = new GestureDetector(this);
		mygesture.setIsLongpressEnabled(true);
		sdPath = Environment.getExternalStorageDirectory().getPath();

		userScroll = (TextView) findViewById(R.id.UserScroll);
		topic_list_wrapper = (LinearLayout) findViewById(R.id.topic_list_wrapper);
		topic_list_Scroller = (ScrollView) findViewById(R.id.topic_list_scroller);
		userScroll.setOnTouchListener(this);
		topic_sub_txt = (TextView) findViewById(R.id.topic_sub_txt);
		adb = new AlertDialog.Builder(IndexActivity.this);

		picScroller = (ScrollView) findViewById(R.id.pic_scroller);
		picWrapper = (LinearLayout) findViewById(R.id.pic_wrapper);

		picScroller2 = (ScrollView) findViewById(R.id.pic_scroller2);
		picWrapper2 = (LinearLayout) findViewById(R.id.pic_wrapper2);

		picScroller.setOnTouchListener(this);
		picScroller2.setOnTouchListener(this);
		topic_list_Scroller.setOnTouchListener(this);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * Y of the previous scroll event; `onScroll` compares against it to decide the direction.
	 */
	float currentY = 0;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Moves both columns by the drag distance, the picture column scaled by `rate`. Only the sign
	 * of `e2`'s movement relative to `currentY` picks the direction; `distanceY` supplies the
	 * size.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		// Finger moving down means content moves up, so the scroll offsets shrink.
		if (e2.getY() > currentY) {
			CenterListMove((int) (picScroller2.getScrollY() - Math
					.abs(1 * distanceY)));
			picMove((int) (picScroller.getScrollY() - Math.abs(1
					* distanceY * rate)));

		} else {
			CenterListMove((int) (picScroller2.getScrollY() + Math
					.abs(1 * distanceY)));
			picMove((int) (picScroller.getScrollY() + Math.abs(1
					* distanceY * rate)));
		}
		// Remembered so the next event can compare its direction against this one.
		currentY = e2.getY();
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * A tap inside the combined height of the centre strip and picture column opens the current
	 * topic. A tap below it advances both columns to the next topic in their first copy.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (e.getY() > 0
				&& e.getY() < (picScroller2.getHeight() + picScroller
						.getHeight())) {
			IntentActivity();
		} else {
			if (listLocal != null && listLocal.size() > 0) {
				// Example: 4 topics at density 1.5 with scrollY 276 give round(276 / 69) = 4, then
				// 5, and 5 % 4 = 1. So the centre goes to 69 and, on a narrow screen, the pictures
				// go to 333.
				int i = Math.round((float) picScroller2.getScrollY()
						/ (listItemHeightForNormal * dm.scaledDensity));
				i = i + 1;
				if (dm.widthPixels >= 540) {
					picMove((int) (((i) % listLocal.size()) * PiclistItemHeightForNormal * 2.0));
				} else {
					picMove((int) (((i) % listLocal.size()) * PiclistItemHeightForNormal * dm.scaledDensity));
				}
				CenterListMove((int) (((i) % listLocal.size()) * listItemHeightForNormal * dm.scaledDensity));
			}
		}
		return false;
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

		index.setImageResource(R.drawable.home_menu_home_selected);
	}

	/**
	 * Fetches the message list on a new thread. `handler` is notified only when the list is
	 * non-empty, which is also the only way `fresh` gets created.
	 */
	private void getMessageList() {
		new Thread(new Runnable() {
			public void run() {
				final Map<String, String> map = new HashMap<String, String>();

				String t = Tools.getNowTime();
				map.put("method", "getmsglist");
				map.put("appkey", "YOUR_APP_KEY");
				map.put("type", "1");
				map.put("pageindex", "1");
				map.put("t", t);
				// The signature is the MD5 of the key followed by the same timestamp sent as `t`.
				map.put("sign", Tools.md5("YOUR_APP_KEY" + t));
				final MessageHandler xmlhandler = new MessageHandler();
				Tools.requestToParse(IndexActivity.this,
						getString(R.string.weblogid), map, xmlhandler);

				if (xmlhandler.msglist != null && xmlhandler.msglist.size() > 0) {
					msgs = xmlhandler.msglist;
					handler.sendEmptyMessage(GET_MESSAGE_OK);
				}
			}

		}).start();

	}

	/**
	 * The home icon reloads only after a failed load. The other icons highlight themselves and
	 * open their screens; `onResume` restores the highlight on return.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.index) {
			// The reload repeats the startup choice of path, but always downloads instead of
			// reading an existing cache.
			if (isRequestAgain) {
				if (progressDialog != null) {
					progressDialog.cancel();
					progressDialog = null;
				}
				progressDialog = new ProgressDialog(IndexActivity.this);
				progressDialog.setMessage(getString(R.string.loadTitle)
						+ "," + getString(R.string.LoadContent));
				progressDialog.show();
				if (Tools.getSDSize() > sdSize) {
					download();
				} else {
					getOnLineData();
				}
			}
		}

		else if (v.getId() == R.id.classify) {
			index.setImageResource(R.drawable.home_menu_home_normal);
			classify.setImageResource(R.drawable.home_menu_class_selected);
			Intent intent = new Intent();
			intent.setClass(IndexActivity.this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.search) {
			index.setImageResource(R.drawable.home_menu_home_normal);
			search.setImageResource(R.drawable.home_menu_search_selected);
			Intent intent = new Intent();
			intent.setClass(IndexActivity.this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.shopcar) {
			index.setImageResource(R.drawable.home_menu_home_normal);
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			Intent intent = new Intent();
			intent.setClass(IndexActivity.this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.more) {
			index.setImageResource(R.drawable.home_menu_home_normal);
			more.setImageResource(R.drawable.home_menu_more_selected);
			Intent intent = new Intent();
			intent.setClass(IndexActivity.this, MoreActivity.class);
			startActivityForResult(intent, 0);

		} else if (v.getId() == R.id.register) {
			Intent intent = new Intent();
			intent.setClass(IndexActivity.this, UserRegisterActivity.class);
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.login) {
			Intent intent = new Intent();
			intent.setClass(IndexActivity.this, LuckyDrawActivity.class);
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.avatar) {
			Intent intent = new Intent();
			intent.setClass(IndexActivity.this, MoreActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Posts a form request on a new thread and streams the reply into the cache file. Whatever
	 * happens, it then parses the file with `parseCache(0)`; without a network it calls
	 * `parseCache(1)`.
	 */
	private void download() {
		new Thread(new Runnable() {
			public void run() {
				if (Tools.isAccessNetwork(IndexActivity.this)) {
					final Map<String, String> map = new HashMap<String, String>();
					String t = Tools.getNowTime();
					Tools.setHttpData(map);
					map.put("method", "gethomepage");
					// Can be null if no `weblogid` has been stored in the `user` preferences.
					map.put("weblogid", userPref.getString("weblogid", null));
					map.put("screensize", screensize + "");
					map.put("mode", "pic");
					map.put("os", "android");
					map.put("t", t);
					map.put(
							"sign",
							Tools.md5(Constant.SOURCEIDVALUE + "android"
									+ "YOUR_APP_KEY" + t));

					HttpPost httpPost = new HttpPost(
							getString(R.string.index));

					ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
					for (Map.Entry<String, String> m : map.entrySet()) {
						postData.add(new BasicNameValuePair(m.getKey(), m
								.getValue()));
					}
					OutputStreamWriter output = null;
					InputStream is = null;
					BufferedReader buffer = null;
					try {
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
								postData, HTTP.UTF_8);
						httpPost.setEntity(entity);
						HttpParams httpParams = new BasicHttpParams();
						HttpConnectionParams.setSoTimeout(httpParams, Constant.TIMEOUT_TIME);
						HttpConnectionParams.setConnectionTimeout(httpParams,
								Constant.TIMEOUT_TIME);
						HttpResponse httpResp = new DefaultHttpClient(
								httpParams).execute(httpPost);

						// On any status other than 200, the file is left untouched and whatever
						// cache is already there is parsed.
						if (httpResp.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
							is = httpResp.getEntity().getContent();
							File file = new File(sdPath
									+ "/lining/index/");
							if (!file.exists()) {
								file.mkdirs();
							}
							File cache = new File(sdPath
									+ "/lining/index/index.xml");
							output = new OutputStreamWriter(
									new FileOutputStream(cache));
							buffer = new BufferedReader(
									new InputStreamReader(is));
							// Copies one char at a time until end of stream, overwriting any
							// previous cache file.
							while (true) {
								int ch = buffer.read();
								if (ch == -1) {
									break;
								}
								output.write(ch);
							}
							output.flush();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (output != null) {
							try {
								output.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (buffer != null) {
							try {
								buffer.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Runs in `finally`, so exceptions also end up in a parse of the existing
						// file. A failed request is then reported as a timeout only if that file
						// yields no topics.
						parseCache(0);
					}
				} else {
					// No network: any cached file is still parsed, but a failure is reported as no
					// network.
					parseCache(1);
				}
			}

		}).start();

	}

	/**
	 * `flag` here is the parameter, shadowing the field: 1 reports failure as no network, anything
	 * else as a timeout. It runs on the download thread, and an unparseable or empty file is
	 * deleted.
	 */
	private void parseCache(int flag) {
		File cate = new File(sdPath + "/lining/index/index.xml");
		if (cate.exists()) {
			IndexXMLHandler xmlhandler = new IndexXMLHandler(IndexActivity.this);

			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				reader.setContentHandler(xmlhandler);
				InputStreamReader isr = new InputStreamReader(
						new FileInputStream(cate));
				InputSource is = new InputSource(isr);
				reader.parse(is);
				if (xmlhandler.getTopicList() != null) {
					listLocal = xmlhandler.getTopicList();
				}
				activities = xmlhandler.activitylist;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If parsing fails but an earlier list exists, `listLocal` keeps its earlier value and
			// counts as success.
			if (listLocal == null || listLocal.size() <= 0) {
				cate.delete();
				isRequestAgain = true;
				if (flag == 1) {
					handler.sendMessage(handler.obtainMessage(GETDATA_NONETWORK));
				} else {
					handler.sendMessage(handler.obtainMessage(GETDATA_TIMEOUT));
				}
			} else {
				isRequestAgain = false;
				handler.sendEmptyMessage(GETDATA_OK);
			}
		} else {
			isRequestAgain = true;
			if (flag == 1) {
				handler.sendMessage(handler.obtainMessage(GETDATA_NONETWORK));
			} else {
				handler.sendMessage(handler.obtainMessage(GETDATA_TIMEOUT));
			}
		}
	}

	/**
	 * Parses the existing cache file on a new thread at startup. Failure posts
	 * `GETDATA_LOCAL_ERR`, which makes the handler call `download`.
	 */
	private void parseCache() {
		new Thread(new Runnable() {
			public void run() {
				IndexXMLHandler ch = new IndexXMLHandler(IndexActivity.this);
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					xr.setContentHandler(ch);
					File cate = new File(sdPath + "/lining/index/index.xml");
					InputStreamReader isr = new InputStreamReader(
							cate.toURI().toURL().openStream());
					InputSource is = new InputSource(isr);
					xr.parse(is);
					if (ch.getTopicList() != null) {
						listLocal = ch.getTopicList();
					}
					activities = ch.activitylist;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Unlike `parseCache(int)`, a bad file is not deleted here; the following download
				// overwrites it.
				if (listLocal == null || listLocal.size() <= 0) {
					isRequestAgain = true;
					handler.sendMessage(handler.obtainMessage(GETDATA_LOCAL_ERR));
				} else {
					isRequestAgain = false;
					handler.sendMessage(handler.obtainMessage(GETDATA_OK));
				}
			}
		}).start();

	}

	/**
	 * Used when storage space is too low to cache. It requests and parses the reply in one step
	 * through `Tools.requestToParse` and posts the outcome, with no file involved.
	 */
	private void getOnLineData() {
		new Thread(new Runnable() {

			public synchronized void run() {
				if (Tools.isAccessNetwork(IndexActivity.this)) {
					DefaultHandler xmlhandler = new IndexXMLHandler(IndexActivity.this);
					final Map<String, String> map = new HashMap<String, String>();
					String t = Tools.getNowTime();
					Tools.setHttpData(map);
					map.put("method", "gethomepage");
					map.put("weblogid", userPref.getString("weblogid", null));
					map.put("os", "android");
					map.put("screensize", screensize + "");
					map.put("mode", "pic");
					map.put("t", t);
					map.put(
							"sign",
							Tools.md5(Constant.SOURCEIDVALUE + "android"
									+ "YOUR_APP_KEY" + t));
					Tools.requestToParse(IndexActivity.this,
							getString(R.string.index), map, xmlhandler);

					if (((IndexXMLHandler) xmlhandler).getTopicList() != null) {
						listLocal = ((IndexXMLHandler) xmlhandler).getTopicList();
					}
					activities = ((IndexXMLHandler) xmlhandler).activitylist;
					// Any `Tools.responseValue` other than 1, or an empty topic list, is reported
					// as a timeout.
					if (Tools.responseValue == 1) {
						if (listLocal == null || listLocal.size() <= 0) {
							isRequestAgain = true;
							handler.sendMessage(handler.obtainMessage(GETDATA_TIMEOUT));
						} else {
							isRequestAgain = false;
							handler.sendMessage(handler.obtainMessage(GETDATA_OK));
						}
					} else {
						isRequestAgain = true;
						handler.sendMessage(handler.obtainMessage(GETDATA_TIMEOUT));
					}
				} else {
					isRequestAgain = true;
					handler.sendMessage(handler.obtainMessage(GETDATA_NONETWORK));
				}

			}

		}).start();

	}

	/**
	 * `whichRequest` 0 (timeout) offers Retry, which repeats the startup load choice, plus an
	 * acknowledge button. Any other value shows a single confirm button.
	 */
	private void alertDialog(String title, String message, int whichRequest) {
		adb = new AlertDialog.Builder(IndexActivity.this);
		adb.setTitle(title);
		adb.setMessage(message);
		if (whichRequest == 0) {
			adb.setPositiveButton(getString(R.string.retry),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (Tools.isAccessNetwork(IndexActivity.this)) {
								if (progressDialog != null) {
									progressDialog.cancel();
									progressDialog = null;
								}
								progressDialog = new ProgressDialog(IndexActivity.this);
								progressDialog.setMessage(getString(R.string.loadTitle)
										+ "," + getString(R.string.LoadContent));
								progressDialog.show();
								// The retry shows a new progress dialog; the handler dismisses it
								// when the next result arrives.
								if (Tools.getSDSize() > sdSize) {
									download();
								} else {
									getOnLineData();
								}
							} else {
								handler.sendMessage(handler
										.obtainMessage(GETDATA_NONETWORK));
							}
						}
					});
			adb.setNeutralButton(getString(R.string.know),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
		} else {
			adb.setPositiveButton("确定", null);
		}
		adb.show();
	}

	/**
	 * Back always opens the exit confirmation and is consumed while `flag` is true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return flag;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On finger lift, snaps the columns to the row nearest the centre strip's offset, placed
	 * inside a middle copy so scrolling has room both ways.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (listLocal != null && listLocal.size() > 0) {
				// Example: 4 topics, density 1.5, narrow screen, scrollY 150 give round(2.17) = 2.
				// Pictures go to 2 × 333 + 4 × 333 = 1998 (second of three copies). The centre
				// goes to 2 × 69 + 4 × 69 × 2 = 690 (third of five copies).
				int i = Math.round((float) picScroller2.getScrollY()
						/ (listItemHeightForNormal * dm.scaledDensity));
				if (dm.widthPixels >= 540) {
					picMove((int) (PiclistItemHeightForNormal
							* (i % listLocal.size()) * 2.0 + PiclistItemHeightForNormal
							* listLocal.size() * 2.0));
				} else {
					picMove((int) ((i % listLocal.size()) * PiclistItemHeightForNormal
							* dm.scaledDensity + PiclistItemHeightForNormal
							* listLocal.size() * dm.scaledDensity));
				}
				// At density 0.75 or less, the centre offset is reduced by 7 pixels, matching the
				// shorter strip height set in `onResume`.
				if (dm.scaledDensity <= 0.75) {
					CenterListMove((int) ((i % listLocal.size())
							* listItemHeightForNormal * dm.scaledDensity + listLocal
							.size()
							* listItemHeightForNormal
							* dm.scaledDensity
							* 2.0f) - 7);
				} else {
					CenterListMove((int) ((i % listLocal.size())
							* listItemHeightForNormal * dm.scaledDensity + listLocal
							.size()
							* listItemHeightForNormal
							* dm.scaledDensity * 2.0f));
				}

			}

		}
		// Returning true for the scrollers consumes their touches, so they move only through
		// `picMove` and `CenterListMove`. Only `UserScroll` feeds the gesture detector.
		if ((v.getId() == R.id.pic_scroller)
				|| (v.getId() == R.id.pic_scroller2)
				|| (v.getId() == R.id.topic_list_scroller)) {
			return true;
		} else if (v.getId() == R.id.UserScroll) {
			return mygesture.onTouchEvent(event);
		} else {
			return false;
		}
	}

	/**
	 * Set in `onCreate`; used by `onScroll`.
	 */
	float rate;

	private void picMove(int distance) {
		picScroller.smoothScrollTo(0, distance);

	}

	/**
	 * Applies one offset to both the centre strip and the text list, keeping the two aligned row
	 * for row.
	 */
	private void CenterListMove(int distance) {
		picScroller2.smoothScrollTo(0, distance);
		topic_list_Scroller.smoothScrollTo(0, distance);
	}

	/**
	 * Shows the cover for picture row `i`. It reuses a file of the same name under `lining/index`
	 * when present, and otherwise loads it asynchronously and saves it there. A null or empty URL
	 * leaves the row without an image.
	 */
	public void loadPic(String imgUrl, ImageView imageView, final int i) {

		// A new loader is created on every call.
		asyncImageLoader = new AsyncImageLoader();
		if (imgUrl == null || imgUrl.equals("")) {

		} else {
			// The file name is the last `/` segment of the URL, so two covers whose URLs end in
			// the same segment share one file.
			String[] imgurls = imgUrl.split("/");
			final String imgName = imgurls[imgurls.length - 1];
			File file = new File(sdPath + "/lining/index/" + imgName);
			if (!file.exists()) {
				final Drawable cachedImage = asyncImageLoader.loadDrawable(
						imgUrl, new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl, String size) {
								if (picWrapper != null && imageUrl != null
										&& listLocal != null) {
									// `%` binds tighter than `+`, so these tags are the URL
									// followed by `i % size`, `+ size` and `+ 2 * size`. Example:
									// 4 topics and `i` 6 give suffixes 2, 6 and 10. They match
									// only if the loader passes back exactly the cover string.
									ImageView imageViewByTag1 = (ImageView) picWrapper
											.findViewWithTag(imageUrl
													+ i % listLocal.size());
									ImageView imageViewByTag2 = (ImageView) picWrapper
											.findViewWithTag(imageUrl
													+ (i % listLocal.size() + listLocal
															.size()));
									ImageView imageViewByTag3 = (ImageView) picWrapper
											.findViewWithTag(imageUrl
													+ (i % listLocal.size()
															+ listLocal.size() * 2));
									// The image is applied and saved only when all three copies
									// are found. Copies that already have a background are left
									// alone.
									if (imageViewByTag1 != null
											&& imageViewByTag2 != null
											&& imageViewByTag3 != null) {
										if (imageViewByTag1.getBackground() == null) {
											imageViewByTag1
													.setBackgroundDrawable(imageDrawable);
										}

										if (imageViewByTag2.getBackground() == null) {
											imageViewByTag2
													.setBackgroundDrawable(imageDrawable);
										}
										if (imageViewByTag3.getBackground() == null) {
											imageViewByTag3
													.setBackgroundDrawable(imageDrawable);
										}
										BitmapDrawable bitmap = (BitmapDrawable) imageDrawable;
										if (bitmap != null) {
											Tools.saveImageToSD(bitmap
													.getBitmap(), sdPath
													+ "/lining/index/", imgName);
										}
									}
								}
							}
						}, null);

				// A drawable returned immediately is applied to this row only and saved.
				if (cachedImage != null) {
					imageView.setBackgroundDrawable(cachedImage);
					BitmapDrawable bitmap = (BitmapDrawable) cachedImage;
					if (bitmap != null) {
						Tools.saveImageToSD(bitmap.getBitmap(), sdPath
								+ "/lining/index/", imgName);
					}
				}
			} else {

				// The cached file is decoded at full size on the main thread.
				Bitmap bmp = BitmapFactory.decodeFile(sdPath
						+ "/lining/index/" + imgName);

				imageView.setBackgroundDrawable(new BitmapDrawable(bmp));
				System.gc();
			}

		}
	}

	/**
	 * Opens the screen for the topic under the centre strip, chosen by the topic's `type`. Types
	 * not listed here do nothing.
	 */
	public void IntentActivity() {
		if (listLocal != null && listLocal.size() > 0) {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			// Same row arithmetic as `onTouch`, reduced modulo the topic count so any copy maps to
			// its topic.
			int currentPosition = Math.round((float) picScroller2.getScrollY()
					/ (listItemHeightForNormal * dm.scaledDensity));

			currentPosition = currentPosition % listLocal.size();
			// These five types open the grid screen. The topic's items are copied into an
			// `ArrayList` so they can be put in the bundle as serializable.
			if ("producttopic".equals(listLocal.get(currentPosition).type)
					|| "group".equals(listLocal.get(currentPosition).type)
					|| "new".equals(listLocal.get(currentPosition).type)
					|| "hot".equals(listLocal.get(currentPosition).type)
					|| "best".equals(listLocal.get(currentPosition).type)) {
				intent.setClass(IndexActivity.this, ClothesListForGridViewActivity.class);
				ArrayList<IndexItemBean> listZT = new ArrayList<IndexItemBean>();
				listZT.addAll(listLocal.get(currentPosition).itemList);
				mBundle.putString("style", "zt");
				mBundle.putSerializable("list", listZT);
				mBundle.putString("title", listLocal.get(currentPosition).title);
				mBundle.putString("type", listLocal.get(currentPosition).type);
				intent.putExtras(mBundle);
				startActivityForResult(intent, 0);
			} else if (listLocal.get(currentPosition).type.equals("productlist")) {
				intent.setClass(IndexActivity.this, ClothesListForListViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "categorie");
				bundle.putString("back", "首页");
				bundle.putString("label", listLocal.get(currentPosition).title);
				bundle.putString("api",
						listLocal.get(currentPosition).api);
				bundle.putString("url",
						listLocal.get(currentPosition).url);
				bundle.putString(
						"cateid",
						listLocal.get(currentPosition).cateid);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			} else if (listLocal.get(currentPosition).type.equals("seckill")) {
				Bundle bundle = new Bundle();
				bundle.putString(
						"killid",
						listLocal.get(currentPosition).killId);
				intent.putExtras(bundle);
				intent.setClass(IndexActivity.this, SecKillActivity.class);
				startActivityForResult(intent, 0);
			} else if (listLocal.get(currentPosition).type.equals("news")) {
				intent.setClass(IndexActivity.this, NewsActivity.class);
				mBundle.putString("newstitle",
						listLocal.get(currentPosition).getNewsTitle());
				mBundle.putString("publish_date",
						listLocal.get(currentPosition).getPublish_date());
				mBundle.putString("content",
						listLocal.get(currentPosition).getContent());
				intent.putExtras(mBundle);
				startActivityForResult(intent, 0);
			} else if (listLocal.get(currentPosition).type.equals("luck")) {
				intent.setClass(IndexActivity.this, LuckyDrawActivity.class);
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * Asks for confirmation before finishing. The progress dialog is dismissed first so it does
	 * not stay over the question.
	 */
	private void showExitDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		Dialog dialog = new AlertDialog.Builder(IndexActivity.this).setMessage("您确定要退出？")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (progressDialog != null) {
									progressDialog.cancel();
									progressDialog = null;
								}
								if (timer != null) {
									timer.cancel();
								}
								// Cleared before `finish`, so results still posted by loader
								// threads are ignored by the handler.
								flag = false;
								if (fresh != null) {
									fresh.cancel();
								}
								// Drops the topics' bitmaps and the list itself before finishing.
								if (listLocal != null && listLocal.size() > 0) {
									for (int i = 0; i < listLocal.size(); i++) {
										listLocal.get(i).bmp = null;
									}
									listLocal = null;
									System.gc();
								}
								finish();
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}
}
