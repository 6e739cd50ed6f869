/*
 * Shows a web page from the url extra in a full-screen WebView with JavaScript and zoom enabled,
 * under the same bottom toolbar as the other screens. The flag extra chooses the initial zoom.
 * WebViewClient callbacks show a progress dialog when a page starts and cancel it when the page
 * finishes or fails, with a toast on failure. onStart and onRestart redraw the cart badge through
 * Tools.drawShopCarNum using display metrics read in onCreate.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.tools.Tools;

public class ShareActivity extends Activity implements View.OnClickListener {

	private ImageView index, classify, search, shop_car, more;
	private TextView back = null;
	private DisplayMetrics dm = null;
	private WebView webView = null;
	private ProgressBar progressBar = null;
	private ProgressDialog progressdialog = null;
	private ImageView shopcar_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.share);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Both the extras bundle and the flag extra are required here, since toString runs on the
		// flag before any check.
		Object shareFlag = this.getIntent().getExtras().get("flag");
		String sf = shareFlag.toString();
		initPages();

		// WebView的缩放功能
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 启动JavaScript
		webSettings.setBuiltInZoomControls(true); // 启动缩放功能
		webSettings.setLightTouchEnabled(true); // 启用轻触模式
		webSettings.setSupportZoom(true); // 设置支持缩放
		webView.setHapticFeedbackEnabled(false);

		// Only "sina" gets a 68 percent initial scale; 0 leaves the WebView at its default scale.
		if (sf != null && sf.equals("sina")) {
			webView.setInitialScale(68);
		} else {
			webView.setInitialScale(0);
		}

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Depends on onPageStarted having already created the dialog.
				progressdialog.cancel();

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// showProgressDialog replaces any open dialog, so several pages starting in a row
				// leave one dialog.
				showProgressDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressdialog.cancel();
				Toast.makeText(ShareActivity.this, "加载地址出错啦", Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning the default result lets the WebView load followed links itself instead
				// of handing them to another app.
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		String uri = this.getIntent().getStringExtra("url");
		// With no url extra, nothing loads and no progress dialog appears.
		if (uri != null) {
			webView.loadUrl(uri);
		}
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
	protected void onRestart() {
		super.onRestart();
		// dm was filled in onCreate, which always runs before onStart and onRestart.
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
			this.setResult(1111);
			finish();
		} else if (v.getId() == R.id.classify) {
			classify.setImageResource(R.drawable.home_menu_class_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			intent = new Intent();
			intent.setClass(this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
			this.setResult(1111);
			finish();
		} else if (v.getId() == R.id.search) {
			search.setImageResource(R.drawable.home_menu_search_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			intent = new Intent();
			intent.setClass(this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			this.setResult(1111);
			finish();
		} else if (v.getId() == R.id.shopcar) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			intent = new Intent();
			intent.setClass(this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
			this.setResult(1111);
			finish();
		} else if (v.getId() == R.id.more) {
			more.setImageResource(R.drawable.home_menu_more_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			intent = new Intent();
			intent.setClass(this, MoreActivity.class);
			startActivityForResult(intent, 0);
			this.setResult(1111);
			finish();
		} else if (v.getId() == R.id.back) {
			this.finish();
		}
	}

	/**
	 * Must run before the WebView settings in onCreate, because it is where webView is assigned.
	 */
	private void initPages() {
		initToolBar();
		back = (TextView) findViewById(R.id.back);
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.share_progressbar);
		back.setOnClickListener(this);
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

	/**
	 * Cancels the previous dialog first so only one loading dialog is ever showing.
	 */
	public void showProgressDialog() {
		// 创建ProgressDialog对象
		if (progressdialog != null) {
			progressdialog.cancel();
			progressdialog = null;
		}
		progressdialog = new ProgressDialog(this);
		progressdialog.setMessage("正在加载网页，请稍候.....");
		progressdialog.show();
	}

}
