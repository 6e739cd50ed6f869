/*
 * Runs a Sina Weibo OAuth sign-in inside a WebView and saves the resulting access token. onCreate
 * builds a full-screen layout and toolbar, shows a progress dialog and calls getWeb. getWeb gets a
 * request token on a worker thread, reusing the one cached in the OAuthConstant singleton if
 * present, then loads its authentication URL on the UI thread with WebViewC attached. WebViewC
 * waits for the sinatest callback URL and exchanges its verifier for an access token on another
 * worker thread. It stores the token, secret, user id and screen name in the "weibo" preferences,
 * then forwards to SinaReleaseActivity or returns 5002, and finishes.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.britenix.android.lining.tools.Tools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import sina.AccessToken;
import sina.OAuthConstant;
import sina.RequestToken;
import sina.Weibo;
import sina.WeiboException;

public class SinaOAuthActivity extends Activity implements View.OnClickListener{

	
	WebView authorizationView;
	
	private Weibo weibo;
	private RequestToken requestToken;
	
	private String url;
	private Uri uri;
	
	private ArrayList<UserInfo> userInfoList;
	
	private ImageView index,classify,search,shop_car,more,shopcar_num;
	private DisplayMetrics dm;
	private TextView textBack;
	
	/**
	 * getWeb requests a token and sets url only while this equals "0".
	 */
	String sharePosition = "0";
	
	/**
	 * Extras from the launching intent; once authorization succeeds, they decide whether to
	 * forward to SinaReleaseActivity or return 5002.
	 */
	private Bundle bundle;
	
	ProgressDialog progressdialog;
	
	/**
	 * Placed in system properties by getWeb before the Weibo instance is read from OAuthConstant.
	 */
	public static final String SINA_CONSUMER_KEY="YOUR_SINA_CONSUMER_KEY";
	public static final String SINA_CONSUMER_SECRET="YOUR_SINA_CONSUMER_SECRET";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sina_oauth);
        bundle = getIntent().getExtras();
        
        authorizationView = (WebView)findViewById(R.id.authorizationView);
        
        initToolBar();
        	
        textBack = (TextView) findViewById(R.id.textBack);
        textBack.setOnClickListener(this);
        
        // The dialog stays up until WebViewC.onPageFinished cancels it.
        showProgressDialog();
		
		getWeb();
	}
	
	/**
	 * Cancels any dialog already showing first, so repeated calls leave exactly one on screen.
	 */
	public void showProgressDialog(){
		if (progressdialog != null) {
			progressdialog.cancel();
			progressdialog = null;
		}

		progressdialog = new ProgressDialog(SinaOAuthActivity.this);
		progressdialog.setMessage("正在加载，请稍候.....");
		progressdialog.show();
        
	}
	
	/**
	 * Network work runs on a new thread; the WebView setup is posted back with runOnUiThread.
	 */
	private void getWeb(){
		new Thread(new Runnable(){

			public void run() {
				if(sharePosition.equals("0")){
					System.setProperty("weibo4j.oauth.consumerKey", SinaOAuthActivity.SINA_CONSUMER_KEY);
					System.setProperty("weibo4j.oauth.consumerSecret", SinaOAuthActivity.SINA_CONSUMER_SECRET);
				    weibo = OAuthConstant.getInstance().getWeibo();
				    // A request token cached in the singleton is reused; a new one is fetched only
				    // when none is stored.
				    requestToken = OAuthConstant.getInstance().getRequestToken();
				    try{
				    	if (requestToken == null)
				    	{
				    		// This callback string must match the one WebViewC.onPageStarted looks
				    		// for, or the redirect is never caught.
				    		requestToken = weibo.getOAuthRequestToken("sinatest://OAuthActivity");
				    	}
				    	url = requestToken.getAuthenticationURL();
						uri = Uri.parse(url);
						// Cached so WebViewC's worker thread exchanges the verifier against this
						// same request token.
						OAuthConstant.getInstance().setRequestToken(requestToken);
					}
					catch (WeiboException e) 
					{
						e.printStackTrace();
					}
				}
			    
				// The WebView may only be used on the UI thread.
				runOnUiThread(new Runnable(){
				public void run() {
				authorizationView.clearCache(true); 
				
				authorizationView.getSettings().setJavaScriptEnabled(true);     
					     
				authorizationView.getSettings().setSupportZoom(true);       
					        
				authorizationView.getSettings().setBuiltInZoomControls(true);
				
				authorizationView.loadUrl(url);
				
				// WebViewC keeps navigation inside this view and watches each page start for the
				// callback URL.
				authorizationView.setWebViewClient(new WebViewC());
				}
				});
			}
			
		}).start();
	}
	
	/**
	 * Fills dm, which onStart passes to Tools.drawShopCarNum; onCreate calls this before onStart
	 * runs. The "more" icon is shown selected only when the intent's fromModel extra is "more".
	 */
	private void initToolBar() {

		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		index = (ImageView) this.findViewById(R.id.index);

		classify = (ImageView) this.findViewById(R.id.classify);

		search = (ImageView) this.findViewById(R.id.search);

		shop_car = (ImageView) this.findViewById(R.id.shopcar);
		
		more = (ImageView) this.findViewById(R.id.more);
		
		shopcar_num =(ImageView) this.findViewById(R.id.shopcar_num);
		
		index.setOnClickListener(this);

		classify.setOnClickListener(this);

		search.setOnClickListener(this);

		shop_car.setOnClickListener(this);
		
		more.setOnClickListener(this);
		
		String fromModel = getIntent().getStringExtra("fromModel");
		
		if("more".equals(fromModel)){
			more.setImageResource(R.drawable.home_menu_more_selected);
		}else{
			more.setImageResource(R.drawable.home_menu_more_normal);
		}
	}
	
	@Override
	protected void onStart() {
		// Runs each time the activity becomes visible, so the cart count shown stays current.
		Tools.drawShopCarNum(this, dm, shopcar_num);
		super.onStart();
	}

	/**
	 * The back text only finishes. Each toolbar icon highlights itself, starts its screen with
	 * request code 0, sets result 1111 and finishes this activity.
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.textBack){
			this.finish();
		} 
		if (v.getId() == R.id.index) {

			index.setImageResource(R.drawable.home_menu_home_selected);

			Intent intent = new Intent();
			// REORDER_TO_FRONT brings an IndexActivity already in the task to the front instead of
			// creating another.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(this, IndexActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			this.finish();

		} else if (v.getId() == R.id.classify) {

			classify.setImageResource(R.drawable.home_menu_class_selected);

			index.setImageResource(R.drawable.home_menu_home_normal);

			Intent intent = new Intent();
			intent.setClass(this, CategoriesActivity.class);

			startActivityForResult(intent, 0);
			setResult(1111);
			this.finish();

		} else if (v.getId() == R.id.search) {

			search.setImageResource(R.drawable.home_menu_search_selected);

			index.setImageResource(R.drawable.home_menu_home_normal);

			Intent intent = new Intent();
			intent.setClass(this, ClothesSearchActivity.class);

			startActivityForResult(intent, 0);
			setResult(1111);
			this.finish();
			
		} else if (v.getId() == R.id.shopcar){
			
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			
			index.setImageResource(R.drawable.home_menu_home_normal);

			Intent intent = new Intent();
			intent.setClass(this, ShopCarActivity.class);

			startActivityForResult(intent, 0);
			setResult(1111);
			
			this.finish();
		} else if(v.getId() == R.id.more){
			
			more.setImageResource(R.drawable.home_menu_more_selected);
			
			index.setImageResource(R.drawable.home_menu_home_normal);

			Intent intent = new Intent();
			intent.setClass(this, MoreActivity.class);

			startActivityForResult(intent, 0);
			setResult(1111);
			
			this.finish();
		} 
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A child returning 1111 for request 0 makes this activity also return 1111 and finish, so
		// the close passes down the chain of callers.
		if (requestCode == 0 && resultCode == 1111) {
			setResult(1111);
			finish();
		}
	}
	
	/**
	 * Only what == 0 is handled: it hides the keyboard of the focused view and shows a "bound"
	 * toast. Other values are ignored.
	 */
	protected void dealWithMessage(Message msg) {
		switch (msg.what) {
		case 0:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	class WebViewC extends WebViewClient{

		// ensures the OAuth callback is handled only once
		private int index = 0;
		
	    /**
	     * Every URL, including the custom-scheme callback, is loaded in this same WebView.
	     * Returning true keeps the navigation here, so onPageStarted sees the callback.
	     */
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
	    }
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		    
			// Read on the UI thread so the worker below can edit it through the captured
			// reference.
			SharedPreferences prefs = getSharedPreferences("weibo", Context.MODE_APPEND);
		    
			// index goes from 0 to 1 on the first match, so a repeated page start for the callback
			// does not exchange the token twice.
			if (url.contains("sinatest://OAuthActivity") && index == 0)
		    {
				++index;
				Uri uri = Uri.parse(url);
				// The token exchange and showUser are remote calls, so they run off the UI thread.
				new Thread(new Runnable(){
				public void run() {
				try{
					RequestToken requestToken = OAuthConstant.getInstance().getRequestToken();
					AccessToken accessToken = requestToken.getAccessToken(uri.getQueryParameter("oauth_verifier"));
					OAuthConstant.getInstance().setAccessToken(accessToken);
					OAuthConstant weiboOAuthConstant = OAuthConstant.getInstance();
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("sina_accesstoken", weiboOAuthConstant.getToken());
					editor.putString("sina_accesssecret", weiboOAuthConstant.getTokenSecret());
					editor.putLong("sina_accessuserid", weiboOAuthConstant.getUserid());
					// showUser is a second remote call that looks up the screen name from the
					// stored user id.
					editor.putString("sina_username", weiboOAuthConstant.getWeibo().showUser(String.valueOf(weiboOAuthConstant.getUserid())).getName());
					// commit comes last, so a WeiboException thrown earlier leaves the preferences
					// unwritten. The UI step below still runs, and the activity finishes either
					// way.
					editor.commit();
				}
				catch (WeiboException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable(){
				public void run() {
				// When opened from the "more" screen, or without extras, this returns 5002 to the
				// caller. Otherwise it carries the same extras on to SinaReleaseActivity. Either
				// way this activity finishes.
				if(bundle != null && !"more".equals(bundle.getString("fromModel"))){
					Intent intent = new Intent();					
					intent.putExtras(bundle);
					intent.setClass(SinaOAuthActivity.this, SinaReleaseActivity.class);
					SinaOAuthActivity.this.startActivityForResult(intent, 0);
				}else{
					setResult(5002);
				}
				
				SinaOAuthActivity.this.finish();
				}
				});
				}
				}).start();
		    } 
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Only the first finished page cancels the dialog; the null check makes later calls do
			// nothing.
			if (progressdialog != null) {
				progressdialog.cancel();
				progressdialog = null;
			}
			super.onPageFinished(view, url);
		}
	}
	
	/**
	 * A display label paired with its value.
	 */
	public class UserInfo{
		public String name;
		public String value;
		public UserInfo(String name, String value){
			this.name = name;
			this.value = value;
		}
		public String getName() {
			return name;
		}
		public String getValue() {
			return value;
		}
	}
	/**
	 * Reads seven JSON fields in a fixed order into label/value pairs, sized to seven. getString
	 * throws JSONException when any key is missing.
	 */
	private ArrayList<UserInfo> getUserInfo(String jsonResult) throws JSONException{
		JSONObject jsonObj = new JSONObject(jsonResult);
		if(null == jsonObj){
			return null;
		}
	
		ArrayList<UserInfo> userInfoList = new ArrayList<UserInfo>(7);
		String uid = jsonObj.getString("uid");
		userInfoList.add(new UserInfo("ID", uid));
		
		String name = jsonObj.getString("name");
		userInfoList.add(new UserInfo("姓名", name));
		
		String gender = jsonObj.getString("gender");
		// Only "0" maps to male; every other value, such as "1" or "", maps to female.
		if(gender.equals("0")){
			gender = "男";
		} else{
			gender = "女";
		} 
		userInfoList.add(new UserInfo("性别", gender));

		String logo50 = jsonObj.getString("logo50");
		userInfoList.add(new UserInfo("头像", logo50));
		
		String hometown = jsonObj.getString("hometown");
		userInfoList.add(new UserInfo("家乡", hometown));
		
		String city = jsonObj.getString("city");
		userInfoList.add(new UserInfo("城市", city));
		
		String status = jsonObj.getString("status");
		userInfoList.add(new UserInfo("状态", status));
		
		return userInfoList;
	}
   
}
