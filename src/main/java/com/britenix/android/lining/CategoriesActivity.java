/*
 * Shows the product categories as a drill-down list. Worker threads fetch the category XML and
 * report to `handler` only through the message codes. `handler` runs on the UI thread: it closes
 * the progress dialog, then either fills the list or shows an alert. `allList` holds every parsed
 * category, and each level shown is the subset whose `parentId` matches the opened category, with
 * "0" marking the top level. `cate` is the category now open, `back` shows the label one level up
 * and `topLabel` shows its name. Tapping a leaf opens the goods list, and the bottom tool bar
 * moves to another main screen and finishes this one.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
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
import com.britenix.android.lining.adapter.CategorieAdapter;
import com.britenix.android.lining.adapter.CategorieAdapter.CategorieHolder;
import com.britenix.android.lining.handler.CategorieHandler;
import com.britenix.android.lining.handler.CategorieHandler.Cate;
import com.britenix.android.lining.tools.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CategoriesActivity extends Activity implements View.OnClickListener {
	
	/**
	 * What codes that worker threads post to `handler`; each one picks one branch in
	 * `handleMessage`.
	 */
	private static final int DOWNLOAD_SUCCESS = 100;
	private static final int DOWNLOAD_FAILURE = 101;
	private static final int ERROR = 102;
	private static final int PARSE_CACHE_SUCCESS = 103;
	private static final int NONETWORK = 104;

	/**
	 * Acts as the up button: hidden at the top level, and while a lower level is open its text is
	 * the label of the level one step up.
	 */
	private TextView back = null;
	private TextView topLabel = null;
	
	private ProgressDialog progressDialog = null;
	private CategorieAdapter cateAdapter = null;
	/**
	 * Screen metrics passed to `Tools.drawShopCarNum` when the cart badge is redrawn.
	 */
	private DisplayMetrics dm = null;
	private SharedPreferences userPref = null;
	
	AlertDialog.Builder adb = null;
	private DisplayMetrics metrics = null;
	
	private String SDPath;
	/**
	 * Directory of the cached `categories.xml`, made in `onCreate` and again before each write.
	 */
	private String filePath;
	private ListView categorieList;
	/**
	 * `list` holds the entries of the level on screen. `allList` is replaced by each parse that
	 * yields at least one entry, and worker threads assign it before posting success.
	 */
	private ArrayList<Cate> list;
	private ArrayList<Cate> allList;
	private CategorieHandler xmlhandler;
	/**
	 * The category now open; it stays null until the first drill-down, and `back` only turns
	 * visible then, so the up paths never read it while it is null.
	 */
	private Cate cate;
	//底部图标
	private ImageView index,classify,search,shop_car,more;
	private ImageView shopcar_num;
	
	/**
	 * Cleared in `onDestroy`; `handler` drops every message once it is false.
	 */
	private boolean flag = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		setContentView(R.layout.categorie);
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		SDPath = Environment.getExternalStorageDirectory() + "/";
		filePath = SDPath + "lining/categories/";
		File file = new File(filePath);
		if(!file.exists()){
			file.mkdirs();
		}

		// The "user" preferences supply `weblogid` for each category request; it is sent as null
		// when the key is absent.
		userPref = getSharedPreferences("user",MODE_PRIVATE);
		
		initPages();
		//初始化商品分类操作
		downloadData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The cart badge is redrawn each time the page starts or restarts, so it shows counts
		// changed on other screens.
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}
	
	@Override
	protected void onDestroy() {
		// Replies that arrive after this are dropped (see handler).
		flag = false;
		adb=null;
		progressDialog = null;
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// `onClick` highlights another tab before leaving, so the icons are reset here to this
		// page's state.
		index.setImageResource(R.drawable.home_menu_home_normal);
		classify.setImageResource(R.drawable.home_menu_class_selected);
		search.setImageResource(R.drawable.home_menu_search_normal);
		shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
		more.setImageResource(R.drawable.home_menu_more_normal);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 1111 result from a child started with request code 0 is handed on to this page's
		// caller, and this page closes as well.
		if(requestCode==0 && resultCode==1111){
			setResult(1111);
			finish();
		}
	}
	
	/**
	 * 拦截返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//返回键
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// A visible `back` means a lower level is open. One pass collects the siblings of
			// `cate` and moves `cate` to its parent. Example: `cate` 12 has `parentId` 3, and 3
			// has `parentId` 0. The list becomes every entry with `parentId` 3, `cate` becomes 3,
			// the title takes the old `back` label, and `back` reads "商品分类".
			if(back.getVisibility() != View.GONE){//表示当前页面是子页面
				list = new ArrayList<Cate>();
				String parentID = cate.parentId;
				
				for( int i = 0 ; i < allList.size() ; i++){
					if(allList.get(i).parentId.equals(parentID)){
						list.add(allList.get(i));
					}
					if(allList.get(i).cateId.equals(parentID)){
						cate = allList.get(i);
					}
				}
				//根据parentID被 cate取出。
				if(parentID.equals("0")){
					back.setVisibility(View.GONE);
					topLabel.setText("商品分类");
				}else{
					topLabel.setText(back.getText().toString().trim());
					if(cate.parentId.equals("0"))
						back.setText("商品分类");
					else{
						// Otherwise `back` takes the name of the new `cate`'s own parent, found by
						// `cateId` in `allList`.
						for( int i = 0 ; i < allList.size() ; i++){
							if(allList.get(i).cateId.equals(cate.parentId)){
								back.setText(allList.get(i).name);
							}
						}
					}
				}
				//查找parent列表。
				cateAdapter = new CategorieAdapter(this, list, categorieList);
				categorieList.setAdapter(cateAdapter);
				//适配其他列表。
			}else{
				//当前是最外层页面。则退出。
				finish();
			}
		}
		return false;
	}
	
	/**
	 * 初始化ListView列表
	 */
	private void initPages(){
		
		initToolBar();
		
		back = (TextView) findViewById(R.id.back);
		back.setVisibility(View.GONE);
		topLabel = (TextView) findViewById(R.id.top_label);
		categorieList = (ListView) findViewById(R.id.categoryList);
		//返回出现和消失
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same one-level-up walk as the back key in `onKeyDown`; a label of "首页" finishes
				// the page instead.
				if(!back.getText().toString().trim().equals("首页")){
					list = new ArrayList<Cate>();
					String parentID = cate.parentId;
					
					for( int i = 0 ; i < allList.size() ; i++){
						if(allList.get(i).parentId.equals(parentID)){
							list.add(allList.get(i));
						}
						if(allList.get(i).cateId.equals(parentID)){
							cate = allList.get(i);
						}
					}
					//根据parentID被 cate取出。
					if(parentID.equals("0")){
						back.setVisibility(View.GONE);
						topLabel.setText("商品分类");
					}else{
						topLabel.setText(back.getText().toString().trim());
						if(cate.parentId.equals("0"))
							back.setText("商品分类");
						else{
							for( int i = 0 ; i < allList.size() ; i++){
								if(allList.get(i).cateId.equals(cate.parentId)){
									back.setText(allList.get(i).name);
								}
							}
						}
					}
					//查找parent列表。
					cateAdapter = new CategorieAdapter(CategoriesActivity.this, list, categorieList);
					categorieList.setAdapter(cateAdapter);
					//适配其他列表。
				}else{
					finish();
				}
			}
		});
		//添加点击事件
		categorieList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View item, int position,
					long id) {
				// The row's tag is read as a `CategorieHolder` whose `cate` is the tapped
				// category.
				CategorieHolder cateHolder = (CategorieHolder)item.getTag();
				Cate cate_new = cateHolder.cate;
				// "0" is the top-level parent marker, so looking up children of this entry would
				// rebuild the top level. It opens the goods list directly instead, without asking
				// for a result.
				if("0".equals(cate_new.cateId)){
					Bundle bundle = new Bundle();
					bundle.putString("back", topLabel.getText().toString().trim());
					bundle.putString("label", cate_new.name);
					bundle.putString("cateid", cate_new.cateId);
					bundle.putString("type", "categorie");
					
					Intent intent = new Intent();
					intent.setClass(CategoriesActivity.this, ClothesListForListViewActivity.class);
					intent.putExtras(bundle);
					
					startActivity(intent);
					return;
				}
				// Children are entries whose `parentId` equals the tapped `cateId`. With one or
				// more children the list goes a level down: `back` takes the old title, or "商品分类"
				// when the tapped entry is top-level, and `cate` becomes the tapped entry.
				list = new ArrayList<Cate>();  
				for( int i = 0 ; i < allList.size() ; i++){
					if(allList.get(i).parentId.equals(cate_new.cateId)){
						list.add(allList.get(i));
					}
				}
				if(list.size()>0){
					cateAdapter = new CategorieAdapter(CategoriesActivity.this, list, categorieList);
					categorieList.setAdapter(cateAdapter);
					if(cate_new.parentId.equals("0"))
						back.setText("商品分类");
					else
						back.setText(topLabel.getText().toString().trim());
					topLabel.setText(cate_new.name);
					cate=cate_new;
					back.setVisibility(View.VISIBLE);
				}else{
					// No children means a leaf. The goods list opens with request code 0, so a
					// 1111 result closes this page too.
					Bundle bundle = new Bundle();
					bundle.putString("back", topLabel.getText().toString().trim());
					bundle.putString("label", cate_new.name);
					bundle.putString("cateid", cate_new.cateId);
					bundle.putString("type", "categorie");
					
					Intent intent = new Intent();
					intent.setClass(CategoriesActivity.this, ClothesListForListViewActivity.class);
					intent.putExtras(bundle);
					
					startActivityForResult(intent, 0);
				}
			}
		});
	}
	
	/**
	 * 初始化底部工具栏
	 */
	private void initToolBar(){
		index = (ImageView)findViewById(R.id.index);
		classify = (ImageView)findViewById(R.id.classify);
		search = (ImageView)findViewById(R.id.search);
		shop_car = (ImageView)findViewById(R.id.shopcar);
		more = (ImageView)findViewById(R.id.more);
		shopcar_num = (ImageView)findViewById(R.id.shopcar_num);
		
		index.setOnClickListener(this);
		classify.setOnClickListener(this);
		search.setOnClickListener(this);
		shop_car.setOnClickListener(this);
		more.setOnClickListener(this);
		classify.setImageResource(R.drawable.home_menu_class_selected);
	}
	
	/**
	 * 解析XML文件的数据
	 */
	private void parseData(final int state){
		// Below 1 MiB (1048576 bytes) of free card space the cache is not read and the list is
		// fetched from the network instead, so a full card never blocks the page. The refresh calls
		// this from a worker thread, so the download, which shows the progress dialog, starts on the
		// UI thread.
		if(Tools.getSDSize() < 1048576L){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					downloadData();
				}
			});
		}else{
			final File  xmlFile = new File(filePath + "categories.xml");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The parse runs on its own thread. A file that fails to parse is deleted, so
					// the next Retry downloads it anew.
					if(xmlFile.exists()){
						xmlhandler = new CategorieHandler();
						try {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							spf.setNamespaceAware(true);
							SAXParser sp = spf.newSAXParser();
							XMLReader xr = sp.getXMLReader();
							xr.setContentHandler(xmlhandler);
							InputStreamReader isr = new InputStreamReader(xmlFile.toURI().toURL().openStream());
							InputSource is = new InputSource(isr);
							xr.parse(is);
						} catch (Exception e) {
							e.printStackTrace();
							xmlFile.delete();
							handler.sendMessage(handler.obtainMessage(ERROR));
							return;
						}
						// A null or empty result leaves `allList` as it was and posts no message.
						if(xmlhandler.cateList != null && xmlhandler.cateList.size() > 0){
							allList = xmlhandler.cateList;
							if(state==1)
								handler.sendEmptyMessage(PARSE_CACHE_SUCCESS);
							else if(state==2)
								handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
						}
					}else{
						// With no cached file, `NONETWORK` is posted when offline. Otherwise the
						// file is downloaded and saved, then parsed with state 2.
						if(!Tools.isAccessNetwork(CategoriesActivity.this))
							handler.sendMessage(handler.obtainMessage(NONETWORK));
						else
							downloadXMLFile(2);
					}
				}
			}).start();
		}
	}
	
	/**
	 * 初始化一级列表，state为1时再重新下载分类文件
	 */
	private void initPageData(int state){
		// The top level is every entry whose `parentId` is "0".
		list = new ArrayList<Cate>();
		
		for( int i = 0 ; i < allList.size() ; i++){
			if(allList.get(i).parentId.equals("0")){
				list.add(allList.get(i));
			}
		}
		cateAdapter = new CategorieAdapter(CategoriesActivity.this, list, categorieList);
		categorieList.setAdapter(cateAdapter);
		// The top level is shown, also when the user had opened a lower one, so the title and back
		// label are the top level's.
		back.setVisibility(View.GONE);
		topLabel.setText("商品分类");
		
		// State 1 means the list came from the cache, so a fresh copy is saved in the background.
		// That run ends in `DOWNLOAD_SUCCESS` and a call with state 2, which starts no further
		// download.
		if(state==1)
			downloadXMLFile(2);
	}
	
	/**
	 * 从网络下载分类数据
	 */
	private void downloadData(){
		// One dialog is reused across loads; `onDestroy` drops it.
		if(progressDialog == null)
			progressDialog = new ProgressDialog(this);
		
		progressDialog.setMessage(getString(R.string.loadTitle)+","+getString(R.string.LoadContent));
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = getString(R.string.searchurl);
				Map<String ,String> map = new HashMap<String, String>();
				String t = Tools.getNowTime();
				
				// The body is the shared fields from `Tools.setHttpData` plus method, timestamp
				// `t` and `sign`. `sign` is an MD5 of a fixed key string followed by `t`, so the
				// signature changes with each request time.
				Tools.setHttpData(map);
				map.put("method","getcategorylist");
				map.put("t", t);
				// The screen size is sent as 320 whatever the device metrics are.
				map.put("screensize","320");
				map.put("weblogid", userPref.getString("weblogid", null));
				String sign = Tools.md5("SIGN_KEY_PLACEHOLDER"+t);
				map.put("sign",sign);
				
				xmlhandler = new CategorieHandler();
				Tools.requestToParse(CategoriesActivity.this, url, map, xmlhandler);
				// `Tools.responseValue` is read after `requestToParse` returns. A value of 1 leads
				// to checking the parsed list, 3 posts `ERROR`, and any other value posts
				// `NONETWORK`.
				if(Tools.responseValue == 1){
					if(xmlhandler.cateList == null || xmlhandler.cateList.size() == 0){
						handler.sendEmptyMessage(DOWNLOAD_FAILURE);
					}else{
						allList = xmlhandler.cateList;
						handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
					}
				}else if(Tools.responseValue == 3)
					handler.sendEmptyMessage(ERROR);
				else
					handler.sendEmptyMessage(NONETWORK);
			}
		}).start();
	}
	
	/**
	 * Sends the same form fields as `downloadData`, but posts them directly with 20 s connect and
	 * read timeouts. The body is saved to `categories.xml`, then `parseData(state)` parses it on
	 * this thread.
	 */
	private void downloadXMLFile(final int state) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = getString(R.string.searchurl);
				Map<String ,String> map = new HashMap<String, String>();
				String t = Tools.getNowTime();
				
				Tools.setHttpData(map);
				map.put("method","getcategorylist");
				map.put("t", t);
				map.put("screensize","320");
				map.put("weblogid", userPref.getString("weblogid", null));
				String sign = Tools.md5("SIGN_KEY_PLACEHOLDER"+t);
				map.put("sign",sign);
				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(url);
				ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
				for(Entry<String, String> m : map.entrySet()) {
					postData.add(new BasicNameValuePair(m.getKey(), m.getValue()));
				}
				OutputStreamWriter fileWriter = null;
				BufferedReader buffer = null;
				InputStream content = null;
				try {
					UrlEncodedFormEntity te = new UrlEncodedFormEntity(postData ,"UTF-8");
					httpPost.setEntity(te);
					HttpResponse response = httpClient.execute(httpPost);
					// A status other than 200 posts `ERROR` before the file is opened, so the old
					// cache stays.
					if (response.getStatusLine().getStatusCode() != 200) {
						handler.sendMessage(handler.obtainMessage(ERROR));
						return;
					}
					content = response.getEntity().getContent();
					File dir = new File(filePath);
					if(!dir.exists()){
						dir.mkdirs();
					}
					File file = new File(filePath + "categories.xml");
					// The reader and writer use the platform default charset.
					fileWriter = new OutputStreamWriter(new FileOutputStream(file));
					buffer = new BufferedReader(new InputStreamReader(content));
					String line;
					// `readLine` strips line endings and lines are written back without one, so
					// the saved file has no line breaks.
					while(true){
						line = buffer.readLine();
						if(line == null)
							break;
						fileWriter.write(line);
					}
					fileWriter.flush();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(ERROR));
					return;
				} finally{
					if(fileWriter != null){
						try {
							fileWriter.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				//解析此文件
				parseData(state);
			}
		}).start();
	}
	
	/**
	 * The handler is built while the activity is constructed on the main thread. `handleMessage`
	 * therefore runs there and may touch views and dialogs.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// While flag is false (the page is destroyed), every message is dropped.
			if(flag == false)
				return;
			
			if(msg.what == DOWNLOAD_SUCCESS){
				initPageData(2);
				
				if(progressDialog != null)
					progressDialog.cancel();
			}else if(msg.what == DOWNLOAD_FAILURE){
				if(progressDialog != null)
					progressDialog.cancel();
				adb = new AlertDialog.Builder(CategoriesActivity.this);
				// When the server reply carries `result` "failure", its own `title` and `des` are
				// shown; otherwise the timeout text is.
				if(xmlhandler.result != null && xmlhandler.result.equals("failure")){
					adb.setTitle(xmlhandler.title);
					adb.setMessage(xmlhandler.des);
				}else{
					adb.setTitle(R.string.errorTitle);
					adb.setMessage(R.string.timeout);
				}
				adb.setPositiveButton("确定",null);
				adb.show();
			}else if(msg.what == ERROR){
				if(progressDialog != null)
					progressDialog.cancel();
				
				adb = new AlertDialog.Builder(CategoriesActivity.this);
				adb.setTitle(R.string.errorTitle);
				adb.setMessage(R.string.errorContent);
				// Retry calls `parseData(1)`, which tries the cached file before the network.
				adb.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						parseData(1);
					}
				});
				adb.setNegativeButton(R.string.know,null);
				adb.show();
			}else if(msg.what == PARSE_CACHE_SUCCESS){
				if(progressDialog != null)
					progressDialog.cancel();
				
				// The cached list is shown first; `initPageData(1)` then starts the background
				// refresh of the file.
				initPageData(1);
			}else if(msg.what == NONETWORK){
				if(progressDialog != null)
					progressDialog.cancel();
				
				adb = new AlertDialog.Builder(CategoriesActivity.this);
				adb.setTitle(R.string.errorTitle);
				adb.setMessage(R.string.nonetwork);
				adb.setPositiveButton("确定",null);
				adb.show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Each tab highlights its own icon and starts its screen with request code 0, then
		// finishes this page. The home tab adds `CLEAR_TOP`, so an existing home screen is brought
		// back with the screens above it closed. A tap on the classify icon matches no branch and
		// does nothing.
		if (v.getId()==R.id.index) {
			classify.setImageResource(R.drawable.home_menu_class_normal);
			index.setImageResource(R.drawable.home_menu_home_selected);
			
			Intent intent =new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(CategoriesActivity.this, IndexActivity.class);
			startActivityForResult(intent, 0);
			finish();
		}else if(v.getId()==R.id.search){
			search.setImageResource(R.drawable.home_menu_search_selected);
			classify.setImageResource(R.drawable.home_menu_class_normal);
			index.setImageResource(R.drawable.home_menu_home_normal);
			
			Intent intent =new Intent();
			intent.setClass(CategoriesActivity.this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			finish();
		}else if(v.getId()==R.id.shopcar){
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			
			Intent intent =new Intent();
			intent.setClass(CategoriesActivity.this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
			finish();
		}else if(v.getId()==R.id.more){
			more.setImageResource(R.drawable.home_menu_more_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			
			Intent intent =new Intent();
			intent.setClass(CategoriesActivity.this, MoreActivity.class);
			startActivityForResult(intent, 0);
			finish();
		}
	}
}
