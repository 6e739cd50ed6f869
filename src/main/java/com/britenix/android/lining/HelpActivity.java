/*
 * Shows a help page in a full-screen WebView, with a progress dialog covering the wait while a
 * background thread checks network access, pauses, then loads the help address built from the
 * server string's authority. The thread reports to the handler with SUCCEED or FAILURE. The
 * handler closes the dialog and, on failure, shows a no-network alert whose button closes the
 * screen. The flag field, cleared in onDestroy, stops the handler from acting once the activity is
 * destroyed. A bottom toolbar switches to other screens, and shopcar_num is passed to
 * Tools.drawShopCarNum whenever the screen starts or restarts.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.tools.Tools;

public class HelpActivity extends Activity implements OnClickListener {
	TextView back;
	/**
	 * Stays true while the activity lives; onDestroy sets it false so that late messages from the
	 * loader thread are ignored.
	 */
	boolean flag = true;

	private ImageView search;
	private ImageView shop_car;
	private ImageView index;
	private ImageView classify;
	private ImageView more;
	private ImageView shopcar_num;

	WebView webview;
	private DisplayMetrics dm;
	View help0, help1, help2, help3, help4, help5, help6, call1, call2;

	private ProgressDialog dialog1;

	/**
	 * Built with no looper argument while the activity is constructed, so it is bound to that
	 * thread's looper and the loader thread's messages are handled there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (flag) {
				// For example, what 888 only closes the dialog, while what 999 closes it and then
				// shows the error alert.
				if (msg.what == SUCCEED) {
					if (dialog1 != null) {
						dialog1.cancel();
					}
				} else if (msg.what == FAILURE) {
					if (dialog1 != null) {
						dialog1.cancel();
					}
					AlertDialog.Builder adb = new AlertDialog.Builder(
							HelpActivity.this);
					adb.setTitle(R.string.errorTitle);
					adb.setMessage(R.string.nonetwork);
					adb.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// Without a network the page can't load, so confirming the
									// alert leaves the screen.
									finish();
								}
							});

					adb.show();
				}
			}

		}
	};
	private SharedPreferences pref;
	Thread t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.help_more);

		dm = new DisplayMetrics();
		// Filled with the display metrics and later handed to Tools.drawShopCarNum.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		initToolBar();
		// The dialog is shown before the thread starts, so it is up during the 1.5 second wait.
		dialog();

		webview = (WebView) this.findViewById(R.id.view);
		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);

		// Started only after the WebView is looked up and JavaScript enabled, since the thread
		// loads into webview.
		thread();

		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any link whose first four characters are "tel:" opens the dialer with the number
				// from R.string.tel, not the number in the link; every other link loads in the
				// same WebView. Returning true tells the WebView the link has been handled here.
				if ("tel:".equals(url.substring(0, 4))) {

					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + getString(R.string.tel)));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}

				return true;
			}

			@Override
			public void onPageFinished(final WebView view, String url) {

				super.onPageFinished(view, url);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);

			}
		});
		shopcar_num = (ImageView) findViewById(R.id.shopcar_num);
		pref = getSharedPreferences("user", MODE_PRIVATE);
		// Replaces the listener set on back a few lines above, so tapping back just finishes the
		// screen.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * With network access the thread sleeps 1500 ms, then loads the help path on the host and port
	 * taken from R.string.serverIP and posts SUCCEED; without it, it posts FAILURE at once.
	 */
	private void thread() {

		t = new Thread(new Runnable() {
			public synchronized void run() {

				if (Tools.isAccessNetwork(HelpActivity.this)) {
					try {
						// An interrupted sleep is only logged and the page load goes ahead.
						t.sleep(1500);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}

					webview.loadUrl("http://" + Uri.parse(getString(R.string.serverIP)).getAuthority() + "/index.php/yekApi/Help");
					handler.sendMessage(handler.obtainMessage(SUCCEED));
				} else {

					handler.sendMessage(handler.obtainMessage(FAILURE));
				}
			}
		});

		t.start();

	}

	private void dialog() {

		// Cancels any earlier dialog first, so only one progress dialog is ever showing from this
		// method.
		if (dialog1 != null) {
			dialog1.cancel();
		}
		dialog1 = new ProgressDialog(HelpActivity.this);
		SpannableString ss1 = new SpannableString(
				getApplicationContext().getText(R.string.LoadContent));
		// The message joins the loadTitle string and the LoadContent text with a comma.
		dialog1.setMessage(getString(R.string.loadTitle) + "," + ss1);
		dialog1.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every startActivityForResult here uses request code 0; a child returning result 1111 for
		// it finishes this screen as well.
		if (requestCode == 0 && resultCode == 1111) {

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
		// The more icon is shown selected while this screen is up.
		more.setImageResource(R.drawable.home_menu_more_selected);
	}

	@Override
	protected void onStop() {
		// Resets every toolbar icon, undoing any highlight set in onClick, so only more appears
		// selected if the screen is shown again.
		index.setImageResource(R.drawable.home_menu_home_normal);
		classify.setImageResource(R.drawable.home_menu_class_normal);
		search.setImageResource(R.drawable.home_menu_search_normal);
		shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
		more.setImageResource(R.drawable.home_menu_more_selected);
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Each branch highlights the tapped icon, starts its screen with request code 0 and
		// finishes this one; index, classify and search also set result 1111 for the caller, while
		// more and shopcar do not.
		if (v.getId() == R.id.more) {
			Intent intent = new Intent();
			intent.setClass(HelpActivity.this, MoreActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent, 0);
			finish();
		} else if (v.getId() == R.id.index) {
			index.setImageResource(R.drawable.home_menu_home_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(HelpActivity.this, IndexActivity.class);
			startActivityForResult(intent, 0);
			this.setResult(1111);
			finish();
		} else if (v.getId() == R.id.classify) {
			classify.setImageResource(R.drawable.home_menu_class_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setClass(HelpActivity.this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
			this.setResult(1111);
			finish();
		} else if (v.getId() == R.id.search) {
			search.setImageResource(R.drawable.home_menu_search_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setClass(HelpActivity.this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			this.setResult(1111);
			finish();
		} else if (v.getId() == R.id.shopcar) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(HelpActivity.this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
			finish();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The count is redrawn on restart as well as start, so it follows changes made on other
		// screens.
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
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Clearing flag makes the handler ignore any message the loader thread sends after
		// destruction.
		dialog1 = null;
		flag = false;
		super.onDestroy();
	}

	/**
	 * Message codes the loader thread sends to the handler.
	 */
	final static private int FAILURE = 999;
	final static private int SUCCEED = 888;
}
