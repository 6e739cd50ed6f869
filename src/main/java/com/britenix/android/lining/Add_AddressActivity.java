/*
 * Lets the user view, add, edit or delete a delivery address. When Constant.IS_MORE is 2, the
 * fields come from the "ADD_ADDRESS" preferences and saving writes them back there through
 * addOperation. Otherwise the intent's "type" extra chooses detail (1), edit (2) or add mode, and
 * both the save button and the phone field's done action check the fields and send an add, edit or
 * delete request on a background thread. Province, city and area wheels are filled from a local
 * SQLite database by getProvinceList, getCityList and getArea, and their listeners keep plocation,
 * clocation, alocation and the area text in step. Worker threads store the server's title in value
 * and post a message code to handler, which closes the progress dialog and shows a result, error
 * or retry dialog while the activity is started and not destroyed.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.adapter.ArrayWheelAdapter;
import com.britenix.android.lining.handler.CartOrderSubmitHandler;
import com.britenix.android.lining.others.CityDBHelper;
import com.britenix.android.lining.others.OnWheelChangedListener;
import com.britenix.android.lining.others.WheelView;
import com.britenix.android.lining.tools.Constant;
import com.britenix.android.lining.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.helpers.DefaultHandler;

/**
 * 地址管理页面，更多选项
 */
public class Add_AddressActivity extends Activity implements
		OnClickListener, OnFocusChangeListener {

	/**
	 * Bottom toolbar buttons; initToolBar looks them up, and the "types" extra decides which one
	 * starts highlighted.
	 */
	private ImageView index;
	private ImageView classify;
	private ImageView search;
	private ImageView shop_car;
	private ImageView more;
	private TextView title;
	private TextView back;
	private TextView save;
	private TextView delete;
	/**
	 * Looked up from the same view id as save in initPages, so saveText and save refer to one
	 * view.
	 */
	private TextView saveText;
	/**
	 * The three wheels get their adapters and change listeners in initSelCity, and the wheels only
	 * work after that call.
	 */
	private WheelView provinceView;
	private WheelView CityView;
	private WheelView AreaView;
	/**
	 * One builder is shared by alertDialog, alertDialog2 and alertDialog3. Each of them sets the
	 * title, message and positive button again before calling show.
	 */
	private AlertDialog.Builder adb;
	private EditText consignee_edit;
	private EditText tel_edit;
	/**
	 * A TextView, not an EditText. Its text comes only from stored or intent values and from the
	 * wheel listeners, never from typing.
	 */
	private TextView area_edit;
	private EditText postcode_edit;
	private EditText addr_edit;
	private ImageView loginx;
	private ImageView shopcar_num;
	private RelativeLayout area_layout;
	private RelativeLayout delete_layout;
	private DisplayMetrics dm;
	/**
	 * Shown by tapping the area row or area text. Focus changes, taps on the other fields, save,
	 * back and the back key hide it.
	 */
	private LinearLayout pca_sellayout;// 地址选择布局
	/**
	 * Each query method opens a readable database from this helper and closes it in its finally
	 * block, so no connection stays open between queries.
	 */
	private CityDBHelper cityDBHelper;
	// 声明省份集合
	private ArrayList<Province> provinceList;
	// 声明城市集合
	private ArrayList<City> cityList = new ArrayList<City>();
	// 声明地区集合
	private ArrayList<Area> areaList = new ArrayList<Area>();
	/**
	 * Display labels that run parallel to the lists: entry i of pArray labels provinceList entry
	 * i, and the same holds for cArray and aArray. They are rebuilt by the init*Data methods.
	 */
	private String[] pArray;
	private String[] cArray;
	private String[] aArray;
	/**
	 * Index of the list entry whose name equals provinceValue, cityValue or areaValue, set while
	 * the query methods read rows. With no match, the index keeps its earlier value, which starts
	 * at 0.
	 */
	private int pCurrentPlocation; // 当前省的位置
	private int cCurrentPlocation; // 当前市的位置
	private int aCurrentPlocation; // 当前地区的位置
	/**
	 * Full names of the current selection. They are sent to the server by addAddr and updateData
	 * and stored by addOperation, and the wheel listeners update them.
	 */
	private String plocation;// 省
	private String clocation;// 市
	private String alocation;// 区
	/**
	 * Title parsed from the latest server response. A worker thread writes it before posting its
	 * message, and handler shows it in the result dialog.
	 */
	private String value;// 返回错误
	/**
	 * Each holds the most recent request thread of its kind; starting a new request replaces the
	 * reference.
	 */
	private Thread thread1;
	private Thread thread2;
	private Thread thread3;
	/**
	 * Progress dialog made by dialog(String). Handler cancels whichever one this field points to
	 * when any message arrives.
	 */
	private ProgressDialog dialog;
	/**
	 * From the intent: 1 shows details read-only, 2 edits and anything else adds.
	 * changeUpdateModel turns 1 into 2.
	 */
	private int type;

	/**
	 * Values of the address on screen, loaded from the intent or from ADD_ADDRESS. provinceValue,
	 * cityValue and areaValue also decide which rows the query methods preselect.
	 */
	private String consigneeValue;
	private String teleValue;
	private String phoneValue;
	private String postcodeValue;
	private String addrValue;
	private String provinceValue;
	private String cityValue;
	private String areaValue;// 区
	/**
	 * Server id of the address, taken from the intent and sent by updateData and deleteAddr.
	 */
	private String addressid;// 收货地址ID

	/**
	 * "user" preferences holding name, uid and weblogid, which the request methods put into their
	 * parameters and signatures.
	 */
	private SharedPreferences pref;
	/**
	 * Set only in showOnCreateDetail. showContent and addOperation read it, so they need that
	 * method to have run first.
	 */
	private SharedPreferences pref_address;

	/**
	 * Message codes posted to handler. The three _OK codes lead to a dialog whose button returns
	 * result 505 and closes the screen; the _ERROR codes only show the server's title.
	 */
	public static final int ADD_OK = 111; // 添加成功
	public static final int UPDATE_OK = 112; // 更新成功
	public static final int DELETE_OK = 113; // 删除成功
	public static final int ADD_ERROR = 114; // 添加失败
	public static final int UPDATE_ERROR = 115; // 更新失败
	public static final int DELETE_ERROR = 116; // 删除失败
	/**
	 * Login name read from the "user" preferences; onActivityResult treats an empty string as not
	 * logged in.
	 */
	private String name;
	/**
	 * Toolbar highlight choice from the intent: "1" selects the cart tab, "3" the home tab and
	 * anything else the more tab. initToolBar calls equals on it, so the extra must be present.
	 */
	private String types;

	/**
	 * True from onStart to onStop. While it is false, handler ignores every message, so no dialog
	 * opens over a hidden screen.
	 */
	private boolean isShowDialog = true;
	/**
	 * Null until a request succeeds, then "add", "update" or "delete". Leaving the screen by back
	 * or through alertDialog2 passes "refresh" when it is set.
	 */
	private String isAdd = null;

	/**
	 * Set only in showOnCreateDetail and used by addOperation. Other methods declare a local imm
	 * that hides this field.
	 */
	InputMethodManager imm;
	/**
	 * Timeout codes are posted when Tools.responseValue is not 1 after a request. Handler answers
	 * them with a retry dialog.
	 */
	public static final int ADD_TIMEOUT = 117;
	public static final int UPDATE_TIMEOUT = 118;
	public static final int DELETE_TIMEOUT = 119; // 网络超时
	public static final int ISNOTNET = 120; // 不能连接网络
	/**
	 * Posted by onCreate's loader thread after getProvinceList, so that initSelCity, which touches
	 * views, runs on the main thread.
	 */
	public static final int GETDBDATA_OK = 121; // 选择省市县数据库加载完成
	/**
	 * Cleared in detail mode before nextFocusable runs, so no touch listener reveals the consignee
	 * cursor there.
	 */
	private boolean isTouch = true;
	/**
	 * Cleared in onDestroy; after that, handler ignores late messages from worker threads.
	 */
	boolean flag = true;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there, and worker
	 * threads hand their results to the views through it.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both flags must hold. Otherwise the message is dropped and any progress dialog stays
			// open.
			if (flag && isShowDialog) {
				// The null check covers messages that arrive before any progress dialog exists,
				// such as GETDBDATA_OK at startup.
				if(dialog!=null){
					dialog.cancel();
				}

				// Success codes use alertDialog2, whose button finishes the screen. Error codes
				// use alertDialog, which leaves the form open for another try.
				if (msg.what == ADD_OK) {// 添加成功
					alertDialog2(getString(R.string.errorTitle), value);
				} else if (msg.what == UPDATE_OK) {// 更新成功
					alertDialog2(getString(R.string.errorTitle), value);
				} else if (msg.what == DELETE_OK) {// 删除成功
					alertDialog2(getString(R.string.errorTitle), value);
				} else if (msg.what == ADD_ERROR) {// 添加失败
					alertDialog(getString(R.string.errorTitle), value);
				} else if (msg.what == UPDATE_ERROR) {// 失败
					alertDialog(getString(R.string.errorTitle),
							value);
				} else if (msg.what == DELETE_ERROR) {// 删除失败
					alertDialog(getString(R.string.errorTitle), value);
				} else if (msg.what == ADD_TIMEOUT) {// 添加超时
					// The third argument tells alertDialog3 which request its retry button
					// repeats: 1 add, 2 update, 3 delete.
					alertDialog3(getString(R.string.errorTitle),
							getString(R.string.timeout), 1);
				} else if (msg.what == UPDATE_TIMEOUT) {// 更新超时
					alertDialog3(getString(R.string.errorTitle),
							getString(R.string.timeout), 2);
				} else if (msg.what == DELETE_TIMEOUT) {// 删除超时
					alertDialog3(getString(R.string.errorTitle),
							getString(R.string.timeout), 3);
				} else if (msg.what == ISNOTNET) {// 无网络
					alertDialog(getString(R.string.errorTitle),
							getString(R.string.nonetwork));
				} else if (msg.what == GETDBDATA_OK) {// 数据库数据加载完成
					initSelCity();
				}
			}
		}
	};


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);

		// requestWindowFeature has to come before setContentView, so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this
				.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.add_addr_more);
		// type and types are read before initPages and initToolBar, which use them for the save
		// label and the toolbar highlight.
		type = getIntent().getIntExtra("type", 0);
		types = getIntent().getStringExtra("types");
		pref = getSharedPreferences("user", MODE_PRIVATE);
		name = pref.getString("name", "");

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		shopcar_num = (ImageView) this.findViewById(R.id.shopcar_num);

		// Created once here; the three alert methods reuse this builder for every dialog.
		adb = new AlertDialog.Builder(this);

		initPages();
		initToolBar();
		// The cursor stays hidden until the consignee field is touched; nextFocusable installs
		// that touch listener.
		consignee_edit.setCursorVisible(false);
		// IS_MORE 2 means local editing from preferences. Only the other branch reads the intent's
		// fields and calls nextFocusable.
		if (Constant.IS_MORE == 2) {
			showOnCreateDetail();

		} else {
			// Detail mode: the intent's values fill the fields, every field is made unfocusable
			// and the delete row is shown.
			if (type == 1) {
				consigneeValue = getIntent().getStringExtra("consigneeValue");
				teleValue = getIntent().getStringExtra("teleValue");
				phoneValue = getIntent().getStringExtra("phoneValue");
				provinceValue = getIntent().getStringExtra("provinceValue");
				cityValue = getIntent().getStringExtra("cityValue");
				areaValue = getIntent().getStringExtra("areaValue");
				postcodeValue = getIntent().getStringExtra("postcodeValue");
				addrValue = getIntent().getStringExtra("addrValue");
				addressid = getIntent().getStringExtra("addressid");
				title.setText("地址详情");
				consignee_edit.setText(consigneeValue);
				tel_edit.setText(teleValue);
				// The area text joins the three names with no separator; for example 北京, 北京市 and
				// 东城区 give 北京北京市东城区.
				area_edit.setText(provinceValue + cityValue + areaValue);
				postcode_edit.setText(postcodeValue);
				addr_edit.setText(addrValue);
				// Must be cleared before nextFocusable at the end of this branch reads it.
				isTouch = false;
				consignee_edit.setFocusable(false);
				tel_edit.setFocusable(false);
				area_edit.setFocusable(false);
				postcode_edit.setFocusable(false);
				addr_edit.setFocusable(false);
				delete_layout.setVisibility(View.VISIBLE);
				delete.setOnClickListener(this);
			} else {
				// 初始化省市区下拉列表
				final Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// 初始化省市区数据
						getProvinceList();
						handler.sendMessage(handler
								.obtainMessage(GETDBDATA_OK));
					}
				});
				thread.start();
			}
			// Runs for detail, edit and add modes alike; it only chains focus between the fields.
			nextFocusable();
		}
	}

	private void initToolBar() {
		index = (ImageView) this.findViewById(R.id.index);
		classify = (ImageView) this.findViewById(R.id.classify);
		search = (ImageView) this.findViewById(R.id.search);
		shop_car = (ImageView) this.findViewById(R.id.shopcar);
		more = (ImageView) this.findViewById(R.id.more);
		index.setOnClickListener(this);
		classify.setOnClickListener(this);
		search.setOnClickListener(this);
		shop_car.setOnClickListener(this);
		more.setOnClickListener(this);
		// Exactly one tab image is switched to its selected drawable; the others keep the images
		// from the layout.
		if (types.equals("1")) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
		} else if( types.equals("3")){
			index.setImageResource(R.drawable.home_menu_home_selected);
		}else {
			more.setImageResource(R.drawable.home_menu_more_selected);
		}
	}

	/*
	 * 自动获取焦点
	 */
	public void nextFocusable() {
		// Each done action only makes the next field focusable, in the order consignee, address,
		// postcode, phone. Returning false keeps the editor's default handling.
		consignee_edit
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						addr_edit.setFocusable(true);
						return false;
					}
				});
		if(isTouch){
			consignee_edit.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					consignee_edit.setCursorVisible(true);
					return false;
				}
			});
		}
		addr_edit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				postcode_edit.setFocusable(true);
				return false;
			}
		});
		postcode_edit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				tel_edit.setFocusable(true);
				return false;
			}
		});
	}

	/*
	 * OnCrate加载公用page
	 */
	public void showOnCreateDetail() {
		// Reloads pref and type because onActivityResult also calls this method after a login.
		pref = getSharedPreferences("user", MODE_PRIVATE);
        pref_address= this.getSharedPreferences("ADD_ADDRESS", MODE_PRIVATE);
		type = getIntent().getIntExtra("type", 0);
		// The only place imm is assigned, which is why addOperation belongs to this mode.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getString gets "" as its default, so missing keys give empty strings and trim never runs
        // on null.
        consigneeValue = pref_address.getString("consigneeValue", "").toString().trim();
	    teleValue = pref_address.getString("teleValue", "").toString().trim();
		phoneValue = pref_address.getString("phoneValue", "").toString()
				.trim();
	    postcodeValue = pref_address.getString("postcodeValue", "")
				.toString().trim();
		addrValue = pref_address.getString("addrValue", "").toString()
				.trim();	
		consigneeValue = pref_address.getString("consigneeValue", "")
				.toString().trim();
		provinceValue = pref_address.getString("provinceValue", "")
				.toString().trim();
		cityValue = pref_address.getString("cityValue", "").toString().trim();
		areaValue = pref_address.getString("areaValue", "").toString().trim();

		// The fields are filled only when all five stored values are non-empty. The save label is
		// "完成" in both cases.
		if (consigneeValue.equals("") || teleValue.equals("")
				|| postcodeValue.equals("") || addrValue.equals("")
				|| areaValue.equals("")) {
			saveText.setText("完成");
		} else {
			saveText.setText("完成");
			consignee_edit.setText(consigneeValue);
			tel_edit.setText(teleValue);
			area_edit.setText(provinceValue + cityValue + areaValue);
			postcode_edit.setText(postcodeValue);
			addr_edit.setText(addrValue);

		}
		// In this mode the province, city and area queries run on the main thread, unlike the
		// loader thread in onCreate.
		cityDBHelper = new CityDBHelper(this);
		// provinceValue still holds the stored name here, so getProvinceList and then
		// initSelCity's city and area queries preselect the saved address.
		getProvinceList();
		initSelCity();

		// If any of the three names is empty, all three fall back to 北京, 北京市 and 东城区 together.
		// This happens after the wheels are built, so it changes only what gets saved, not the
		// preselected rows.
		if (provinceValue.equals("") || cityValue.equals("") || areaValue.equals("")) {
			provinceValue = "北京";
			cityValue = "北京市";
			areaValue = "东城区";
		} 
		// These overwrite the first-row names that initSelCity just set, so an unchanged save
		// keeps the stored or default address.
		plocation = provinceValue;
		clocation = cityValue;
		alocation = areaValue;	
		
		// A view holds a single editor-action listener, so this replaces the listener set in
		// initPages.
		tel_edit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 点击完成操作，保存地址
				if (Constant.IS_MORE == 2) {
					if (addOperation()) {
						showContent();
						finish();
					}
				} else if (Constant.IS_MORE == 0) {
					pca_sellayout.setVisibility(View.GONE);
					if (type == 1) {
						// 详情模式不提交
					} else if (type == 2) {
						if (consignee_edit.getText().toString() != null && !""
								.equals(consignee_edit.getText().toString())) {
							if (postcode_edit.getText().toString() != null
									&& !""
											.equals(postcode_edit.getText()
													.toString())) {
								if (addr_edit.getText().toString() != null
										&& !""
												.equals(addr_edit.getText()
														.toString())) {
									if (area_edit.getText().toString() != null
											&& !""
													.equals(area_edit
															.getText()
															.toString())) {
										if (tel_edit.getText().toString() != null
												&& !""
														.equals(tel_edit
																.getText()
																.toString())) {
					 // PhoneNumberUtils.isGlobalPhoneNumber tests the text against a phone-number
					 // pattern; on a mismatch an error is shown and no request is sent.
					 if (!PhoneNumberUtils
																.isGlobalPhoneNumber(tel_edit
																		.getText()
																		.toString())) {
																alertDialog(
																		getString(R.string.errorTitle),
																		"手机号码无效");

															} else {
																// The progress dialog opens before the network
																// check. On no network, the ISNOTNET message makes
																// handler cancel it and show the no-network alert.
																dialog("更新");
																if (Tools
																		.isAccessNetwork(Add_AddressActivity.this)) {
																	updateData();
																} else {
																	handler
																			.sendMessage(handler
																					.obtainMessage(ISNOTNET));
																}
															}
											
										} else {
											alertDialog(
													getString(R.string.errorTitle),
													"手机号码不能为空");
										}
									} else {
										alertDialog(
												getString(R.string.errorTitle),
												"地址不能为空");
									}
								} else {
									alertDialog(
											getString(R.string.errorTitle),
											"详细地址不能为空");
								}
							} else {
								alertDialog(getString(R.string.errorTitle),
										"邮编不能为空");
							}
						} else {
							alertDialog(getString(R.string.errorTitle),
									"收货人不能为空");
						}
					} else {
						if (consignee_edit.getText().toString() != null
								&& !""
										.equals(consignee_edit.getText()
												.toString())) {
							if (postcode_edit.getText().toString() != null
									&& !""
											.equals(postcode_edit.getText()
													.toString())) {
								if (addr_edit.getText().toString() != null
										&& !""
												.equals(addr_edit.getText()
														.toString())) {
									if (area_edit.getText().toString() != null
											&& !""
													.equals(area_edit
															.getText()
															.toString())) {
										if (tel_edit.getText().toString() != null
												&& !"".equals(tel_edit.getText()
														.toString())) {
												if (!PhoneNumberUtils
																.isGlobalPhoneNumber(tel_edit
																		.getText()
																		.toString())) {
																alertDialog(
																		getString(R.string.errorTitle),
																		"手机号码无效");

															} 
															else {
																dialog("添加");
																if (Tools
																		.isAccessNetwork(Add_AddressActivity.this)) {
																	addAddr();
																} else {
																	handler
																			.sendMessage(handler
																					.obtainMessage(ISNOTNET));
																}
															}
										
										} else {
											alertDialog(
													getString(R.string.errorTitle),
													"手机号码不能为空");
										}
									} else {
										alertDialog(
												getString(R.string.errorTitle),
												"地址不能为空");
									}
								} else {
									alertDialog(
											getString(R.string.errorTitle),
											"详细地址不能为空");
								}
							} else {
								alertDialog(getString(R.string.errorTitle),
										"邮编不能为空");
							}
						} else {
							alertDialog(getString(R.string.errorTitle),
									"收货人不能为空");
						}
					}
				}
				// Returning false leaves the editor's default done handling in place.
				return false;
			}
		});

	}

	// 加载省市区的数据
	private void initSelCity() {
		// 数据库查询
		if (provinceList.size() > 0) {
			// Loads the cities of the preselected province, using the index getProvinceList
			// matched against provinceValue.
			getCityList(provinceList.get(pCurrentPlocation).provinceId);
			
		}
		// plocation takes the first province's name, not the preselected one. showOnCreateDetail
		// and changeUpdateModel overwrite it afterwards.
		plocation = provinceList.size() > 0 ? provinceList.get(0).provinceName : "";
		if (cityList.size() > 0) {
			// Loads the areas of the city at cCurrentPlocation, which getCityList just set.
			getArea(cityList.get(cCurrentPlocation).cityID);
		}
		clocation = cityList.size() > 0 ? cityList.get(0).cityName : "";
		alocation = areaList.size() > 0 ? areaList.get(0).areaName : "";
		// 省市区显示的名称
		initProvinceData();
		initCityData();
		initAreaData();
		provinceView.setAdapter(new ArrayWheelAdapter<String>(pArray));
		CityView.setAdapter(new ArrayWheelAdapter<String>(cArray));
		AreaView.setAdapter(new ArrayWheelAdapter<String>(aArray));

		provinceView.setVisibleItems(5); // 设置可见项的项数
		CityView.setVisibleItems(5); // 设置可见项的项数
		AreaView.setVisibleItems(5); // 设置可见项的项数

		// This listener is added only after this call, so the preselection does not run it.
		provinceView.setCurrentItem(pCurrentPlocation);

		// A new province reloads its cities, loads the first city's areas, rebuilds both lower
		// wheels and selects their middle rows.
		provinceView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				getCityList(provinceList.get(newValue).provinceId);
				plocation = provinceList.get(newValue).provinceName;
				// If the new province has no shown cities, only plocation changes; the city and
				// area wheels keep their previous contents.
				if (cityList.size() > 0) {
					getArea(cityList.get(0).cityID);
					initCityData();
					initAreaData();
					CityView.setAdapter(new ArrayWheelAdapter<String>(cArray));
					AreaView.setAdapter(new ArrayWheelAdapter<String>(aArray));
					// Middle row by integer division; with 7 cities, 7 / 2 selects row 3, and
					// clocation takes that city's name.
					CityView.setCurrentItem(cArray.length / 2);
					clocation = cityList.get(cArray.length / 2).cityName;
					AreaView.setCurrentItem(aArray.length / 2);
					alocation = areaList.size() > 0 ? areaList.get(aArray.length / 2).areaName : "";
					// The text is set without an area first and then again with the area when one
					// exists, so an empty area list still shows province and city.
					area_edit.setText(plocation
							+ cityList.get(cArray.length / 2).cityName);
					if (areaList.size() > 0) {
						area_edit.setText(plocation
								+ cityList.get(cArray.length / 2).cityName
								+ areaList.get(aArray.length / 2).areaName);
					}

				}

			}
		});

		// The guard on cityList.size() skips wheel indices beyond the current list.
		CityView.setCurrentItem(cCurrentPlocation);
		CityView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (cityList.size() > newValue) {
					getArea(cityList.get(newValue).cityID);
					clocation = cityList.get(newValue).cityName;
					initAreaData();
					AreaView.setAdapter(new ArrayWheelAdapter<String>(aArray));
					// Selects the middle area. The text is updated only when areas exist, while
					// clocation changes either way.
					AreaView.setCurrentItem(aArray.length / 2);
					if (areaList.size() > 0) {
						area_edit.setText(plocation
								+ clocation
								+ areaList.get(aArray.length / 2).areaName);
					}

				}

			}
		});

		AreaView.setCurrentItem(aCurrentPlocation);
		AreaView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Sets the area name for the chosen row and rewrites the full text from the three
				// current names.
				alocation = areaList.get(newValue).areaName;
				area_edit.setText(plocation + clocation + alocation);
			}
		});
	}

	private void initPages() {
		title = (TextView) this.findViewById(R.id.title);
		back = (TextView) this.findViewById(R.id.back);
		save = (TextView) this.findViewById(R.id.save);
		delete = (TextView) this.findViewById(R.id.delete);
		provinceView = (WheelView) this.findViewById(R.id.province);
		CityView = (WheelView) this.findViewById(R.id.city);
		AreaView = (WheelView) this.findViewById(R.id.area);
		// In detail mode the button reads "修改" and onClick switches to edit mode. Otherwise it
		// reads "完成" and submits.
		if (type == 1) {
			save.setText("修改");
		} else {
			save.setText("完成");
		}
		consignee_edit = (EditText) this.findViewById(R.id.consignee_edit);
		tel_edit = (EditText) this.findViewById(R.id.tel_edit);
		area_edit = (TextView) this.findViewById(R.id.area_edit);
		postcode_edit = (EditText) this.findViewById(R.id.postcode_edit);
		addr_edit = (EditText) this.findViewById(R.id.addr_edit);
		area_layout = (RelativeLayout) this.findViewById(R.id.area_layout);
		pca_sellayout = (LinearLayout) this.findViewById(R.id.pca_sellayout);

		area_layout.setOnClickListener(this);
		addr_edit.setOnClickListener(this);

		area_layout.setVisibility(View.VISIBLE);
		addr_edit.setVisibility(View.VISIBLE);
		area_edit.setOnClickListener(this);
		// The wheel starts hidden; tapping the area row or text opens it.
		pca_sellayout.setVisibility(View.GONE);

		back = (TextView) this.findViewById(R.id.back);
		save = (TextView) this.findViewById(R.id.save);
		delete = (TextView) this.findViewById(R.id.delete);
		saveText = (TextView) this.findViewById(R.id.save);
		provinceView = (WheelView) this.findViewById(R.id.province);
		CityView = (WheelView) this.findViewById(R.id.city);
		AreaView = (WheelView) this.findViewById(R.id.area);

		back.setOnClickListener(this);

		delete_layout = (RelativeLayout) this.findViewById(R.id.delete_layout);
		// Hidden here; onCreate shows it again in detail mode only.
		delete_layout.setVisibility(View.GONE);

		// Must exist before onCreate starts the loader thread, since getProvinceList uses it
		// there.
		cityDBHelper = new CityDBHelper(this);

		back.setOnClickListener(this);
		save.setOnClickListener(this);
		consignee_edit.setOnClickListener(this);
		consignee_edit.setOnFocusChangeListener(this);
		tel_edit.setOnClickListener(this);
		tel_edit.setOnFocusChangeListener(this);
		postcode_edit.setOnClickListener(this);
		postcode_edit.setOnFocusChangeListener(this);
		addr_edit.setOnClickListener(this);
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);
		// The default done action for the phone field, used outside local mode. It checks trimmed
		// fields in the same order as the save button, hides the keyboard, then sends an update
		// when type is 2 and an add otherwise.
		tel_edit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 点击完成操作，保存地址
				if (consignee_edit.getText().toString().trim() != null
						&& !"".equals(consignee_edit.getText().toString()
								.trim())) {
					if (postcode_edit.getText().toString().trim() != null
							&& !"".equals(postcode_edit.getText().toString()
									.trim())) {
						if (addr_edit.getText().toString().trim() != null
								&& !"".equals(addr_edit.getText().toString()
										.trim())) {
							if (area_edit.getText().toString().trim() != null
									&& !"".equals(area_edit.getText()
											.toString().trim())) {
								if (tel_edit.getText().toString().trim() != null
										&& !"".equals(tel_edit.getText()
												.toString().trim())) {
									 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
									 imm.hideSoftInputFromWindow(tel_edit.getWindowToken(), 0);
									 dialog(type == 2 ? "更新" : "添加");
									if (Tools
											.isAccessNetwork(Add_AddressActivity.this)) {
										if (type == 2) {
											updateData();
										} else {
											addAddr();
										}
									} else {
										handler
												.sendMessage(handler
														.obtainMessage(ISNOTNET));
									}
								} else {
									alertDialog(
											getString(R.string.errorTitle),
											"手机号码不能为空");
								}
							} else {
								alertDialog(getString(R.string.errorTitle),
										"地址不能为空");
							}
						} else {
							alertDialog(getString(R.string.errorTitle),
									"详细地址不能为空");
						}
					} else {
						alertDialog(getString(R.string.errorTitle),
								"邮编不能为空");
					}
				} else {
					alertDialog(getString(R.string.errorTitle),
							"收货人不能为空");
				}

				return false;
			}
		});


	}

	@Override
	public void onClick(View v) {
		// Each toolbar tap starts its screen with request code 0, sets result 1111 and closes this
		// one.
		if (v.getId() == R.id.index) {
			index.setImageResource(R.drawable.home_menu_home_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			// setFlags replaces the whole flag value, so this intent ends up with only
			// FLAG_ACTIVITY_CLEAR_TOP.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, IndexActivity.class);
			startActivityForResult(intent, 0);
			// 1111 is the code that this class's onActivityResult, for request 0, answers by
			// finishing.
			setResult(1111);
			this.finish();
		} else if (v.getId() == R.id.classify) {
			classify.setImageResource(R.drawable.home_menu_class_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setClass(this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			this.finish();
		} else if (v.getId() == R.id.search) {
			search.setImageResource(R.drawable.home_menu_search_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setClass(this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			this.finish();
		} else if (v.getId() == R.id.shopcar) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setClass(this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			this.finish();
		} else if (v.getId() == R.id.more) {
			more.setImageResource(R.drawable.home_menu_more_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(this, MoreActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			this.finish();
		} else if (v.getId() == R.id.save) {		
			if (Constant.IS_MORE == 2) {
				if (addOperation()) {
					showContent();
					finish();
				}
			} else if (Constant.IS_MORE == 0) {
				pca_sellayout.setVisibility(View.GONE);
				if (type == 1) {
					changeUpdateModel();
				} else if (type == 2) {
					if (consignee_edit.getText().toString().trim() != null && !""
							.equals(consignee_edit.getText().toString().trim())) {
						if (postcode_edit.getText().toString().trim() != null
								&& !"".equals(postcode_edit.getText()
										.toString().trim())) {
							if (addr_edit.getText().toString().trim() != null
									&& !"".equals(addr_edit.getText()
											.toString().trim())) {
								if (area_edit.getText().toString().trim() != null
										&& !"".equals(area_edit.getText()
												.toString().trim())) {
									if (tel_edit.getText().toString().trim() != null
											&& !""
													.equals(tel_edit.getText()
															.toString().trim())) {
                       
						                 // Progress is shown first; the no-network path cancels it
						                 // through handler.
						                 dialog("更新");
										if (Tools
												.isAccessNetwork(Add_AddressActivity.this)) {
                                             
											updateData();
										} else {
											handler
													.sendMessage(handler
															.obtainMessage(ISNOTNET));
										}								
									} else {
										alertDialog(
												getString(R.string.errorTitle),
												"手机号码不能为空");
									}
								} else {
									alertDialog(
											getString(R.string.errorTitle),
											"地址不能为空");
								}
							} else {
								alertDialog(getString(R.string.errorTitle),
										"详细地址不能为空");
							}
						} else {
							alertDialog(getString(R.string.errorTitle),
									"邮编不能为空");
						}
					} else {
						alertDialog(getString(R.string.errorTitle),
								"收货人不能为空");
					}
				} else {
					if (consignee_edit.getText().toString().trim() != null
							&& !"".equals(consignee_edit.getText()
									.toString().trim())) {
						if (postcode_edit.getText().toString().trim() != null
								&& !"".equals(postcode_edit.getText()
										.toString().trim())) {
							if (addr_edit.getText().toString().trim() != null
									&& !"".equals(addr_edit.getText()
											.toString().trim())) {
								if (area_edit.getText().toString().trim() != null
										&& !"".equals(area_edit.getText()
												.toString().trim())) {
									if (tel_edit.getText().toString().trim() != null
											&& !"".equals(tel_edit.getText()
													.toString().trim())) {
										 // The keyboard is hidden before the progress dialog opens
										 // for an add.
										 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
										 imm.hideSoftInputFromWindow(tel_edit.getWindowToken(), 0);
										 dialog("添加");
										if (Tools
												.isAccessNetwork(Add_AddressActivity.this)) {
											addAddr();
										} else {
											handler
													.sendMessage(handler
															.obtainMessage(ISNOTNET));
										}
					 
									 } else {
										alertDialog(
												getString(R.string.errorTitle),
												"手机号码不能为空");
									}
								} else {
									alertDialog(
											getString(R.string.errorTitle),
											"地址不能为空");
								}
							} else {
								alertDialog(getString(R.string.errorTitle),
										"详细地址不能为空");
							}
						} else {
							alertDialog(getString(R.string.errorTitle),
									"邮编不能为空");
						}
					} else {
						alertDialog(getString(R.string.errorTitle),
								"收货人不能为空");
					}
				}
			}
		} else if (v.getId() == R.id.delete) {
			// Delete shows progress and starts the request at once; no confirmation is asked.
			dialog("删除");
			deleteAddr();
		} else if (v.getId() == R.id.back) {
			// The wheel is hidden and result 505 is returned, with "refresh" added when isAdd is
			// set.
			pca_sellayout.setVisibility(View.GONE);
			Intent intent = new Intent();
			// isAdd is set after a successful add, update or delete, and "refresh" asks the caller
			// to reload its list.
			if (isAdd != null) {
				intent.putExtra("refresh", true);
			}
			setResult(505, intent);
			finish();
		} else if (v.getId() == R.id.area_edit) {
			// The wheel never opens in detail mode. getCurrentFocus can be null, which is checked
			// before the keyboard is hidden.
			if(type != 1) {
				pca_sellayout.setVisibility(View.VISIBLE);
		
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
				View view = getCurrentFocus(); 
				if (view != null) { 
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
				}
			}
	
		}
		else if (v.getId() == R.id.area_layout) {	
			if(type != 1) {
				pca_sellayout.setVisibility(View.VISIBLE);
	
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
				View view = getCurrentFocus(); 
				if (view != null) { 
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
				}
			}
	
		}  else if (v.getId() == R.id.consignee_edit) {
			// Tapping any text field closes the wheel so it does not cover the keyboard.
			pca_sellayout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.addr_edit) {
			pca_sellayout.setVisibility(View.GONE);
			
		} else if (v.getId() == R.id.tel_edit) {
			pca_sellayout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.postcode_edit) {
			pca_sellayout.setVisibility(View.GONE);
		}
	}

	// 显示操作，从本地配置获取地址
	public void showContent() {
		// Reads back what addOperation just committed, so the fields show the saved values before
		// the screen closes.
		consigneeValue = pref_address.getString("consigneeValue", "").toString().trim();
		teleValue = pref_address.getString("teleValue", "").toString().trim();
		phoneValue = pref_address.getString("phoneValue", "").toString()
				.trim();
		postcodeValue = pref_address.getString("postcodeValue", "")
				.toString().trim();
		addrValue = pref_address.getString("addrValue", "").toString()
				.trim();
		
		consigneeValue = pref_address.getString("consigneeValue", "")
		.toString().trim();
		provinceValue = pref_address.getString("provinceValue", "")
		.toString().trim();
		cityValue = pref_address.getString("cityValue", "").toString().trim();
		areaValue = pref_address.getString("areaValue", "").toString().trim();

		consignee_edit.setText(consigneeValue);
		tel_edit.setText(teleValue);
		area_edit.setText(provinceValue + cityValue + areaValue);
		postcode_edit.setText(postcodeValue);
		addr_edit.setText(addrValue);
	}

	@Override
	protected void onRestart() {
		// Redraws the cart count badge when the screen comes back; onStart does the same.
		Tools.drawShopCarNum(this, dm, shopcar_num);
		super.onRestart();
	}

	/**
	 * Returns true only when Constant.IS_MORE is 2 and every check passes; in any other mode
	 * nothing is saved. imm is set only in showOnCreateDetail, and getCurrentFocus() must not be
	 * null, so call this only from that mode with a view focused.
	 */
	private Boolean addOperation() {
		// Success marker: 0 means failure, 1 means saved. This local hides the field of the same
		// name.
		int flag = 0;// 0 没成功 1成功
		String consignee = consignee_edit.getText().toString().trim();
		String postcode = postcode_edit.getText().toString().trim();
		String addr = addr_edit.getText().toString().trim();
		String area = area_edit.getText().toString().trim();	
		String tel = tel_edit.getText().toString().trim();
		//关闭滚轮
		pca_sellayout.setVisibility(View.GONE);
		// The wheel and keyboard are closed before any check, even when a check then fails.
		View view = getCurrentFocus();
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		if (consignee != null && !"".equals(consignee)) {		
			if (postcode != null && !"".equals(postcode)) {		
				if (addr != null && !"".equals(addr)) {
		
			   if (area != null && !"".equals(area)) {
		     // 地址详细长度检测
					
					   if (addr.length() > 20) {
			             	alertDialog(getString(R.string.errorTitle), "您输入的地址信息超过20个字符，请检查后重新输入！");
			             	 flag = 0;	           							   
					} else {						
								if (tel != null && !"".equals(tel)) {
									// Only local mode writes. The three stored names are read into
									// the value fields, while the write below uses the wheel
									// selections plocation, clocation and alocation.
									if (Constant.IS_MORE == 2) {

										provinceValue = pref_address.getString(
												"provinceValue", "").toString().trim();
										cityValue = pref_address.getString(
										 "cityValue", "").toString().trim();
										areaValue = pref_address.getString(
												"areaValue", "").toString().trim();
										
							 			// 保存地址
										pref_address
												.edit()
												.putString("consigneeValue", consignee)
												.putString("postcodeValue", postcode)
												.putString("addrValue", addr)
												.putString("areaValue", alocation)
												.putString("teleValue", tel)
												.putString("provinceValue", plocation)
												.putString("cityValue", clocation)
												.putString("villageValue", alocation)
												
											.commit();
										
										flag = 1;
									}
								} else {
									alertDialog(getString(R.string.errorTitle),
											"手机号码不能为空！");
									flag = 0;
								}
						
							} 
					} else {
						alertDialog(getString(R.string.errorTitle),
								"地址不能为空");
						flag = 0;
					}
				} else {
					alertDialog(getString(R.string.errorTitle),
							"详细地址不能为空");
					flag = 0;
				}
			} else {
				alertDialog(getString(R.string.errorTitle),
						"邮编不能为空");
				flag = 0;
			}
		} else {
			alertDialog(getString(R.string.errorTitle),
					"收货人不能为空");
			flag = 0;
		}
		// Becomes true only on the path that committed the preferences.
		return flag == 0 ? false : true;
	}

	private void changeUpdateModel() {
		delete_layout.setVisibility(View.GONE);
		saveText.setText("完成");
		// From here on, save and the phone done action take the update path.
		type = 2;

		area_edit.setVisibility(View.VISIBLE);
		consignee_edit.setVisibility(View.VISIBLE);
		tel_edit.setVisibility(View.VISIBLE);
		postcode_edit.setVisibility(View.VISIBLE);
		addr_edit.setVisibility(View.VISIBLE);
		consigneeValue = getIntent().getStringExtra("consigneeValue");
		teleValue = getIntent().getStringExtra("teleValue");
		provinceValue = getIntent().getStringExtra("provinceValue");
		cityValue = getIntent().getStringExtra("cityValue");
		areaValue = getIntent().getStringExtra("areaValue");
		postcodeValue = getIntent().getStringExtra("postcodeValue");
		addrValue = getIntent().getStringExtra("addrValue");
		addressid = getIntent().getStringExtra("addressid");
		phoneValue = getIntent().getStringExtra("phoneValue");

		consignee_edit.setVisibility(View.VISIBLE);
		tel_edit.setVisibility(View.VISIBLE);
		area_edit.setVisibility(View.VISIBLE);
		postcode_edit.setVisibility(View.VISIBLE);
		addr_edit.setVisibility(View.VISIBLE);
		// setFocusableInTouchMode(true) also makes a view focusable, which undoes the
		// setFocusable(false) from onCreate. area_edit stays tap-only.
		consignee_edit.setFocusableInTouchMode(true);
		tel_edit.setFocusableInTouchMode(true);
		postcode_edit.setFocusableInTouchMode(true);
		addr_edit.setFocusableInTouchMode(true);
		area_edit.setText(provinceValue + cityValue + areaValue);
		consignee_edit.setText(consigneeValue);
		tel_edit.setText(teleValue);
		postcode_edit.setText(postcodeValue);
		addr_edit.setText(addrValue);
		area_layout.setOnClickListener(this);
		area_edit.setOnClickListener(this);
		consignee_edit.setOnClickListener(this);
		tel_edit.setOnClickListener(this);
		postcode_edit.setOnClickListener(this);
		addr_edit.setOnClickListener(this);
		area_layout.setOnClickListener(this);
		
					// 初始化省市区数据
				getProvinceList();
				initSelCity();

				// Overwrites the first-row names from initSelCity so that an update without moving
				// a wheel sends the original names.
				plocation = provinceValue;
				clocation = cityValue;
				alocation = areaValue;
		  	
		   // Sets the text again because initSelCity's listeners may have changed it while the
		   // wheels were being set up.
		   area_edit.setText(provinceValue + cityValue + areaValue);
	}

	/**
	 * 添加地址
	 */
	private void addAddr() {
		// Network work runs off the main thread; results come back only through handler messages.
		thread1 = new Thread(new Runnable() {
			boolean flag = false;

			@Override
			public void run() {
				DefaultHandler xmlhandler;

				// The request body is a single address element. Every value passes through isNull;
				// phone is always empty, and mobile carries the phone field.
				String data = "<address " + "fullname=\""
						+ isNull(consignee_edit.getText().toString())
						+ "\" " + "province=\"" + isNull(plocation)
						+ "\" " + "city=\"" + isNull(clocation) + "\" "
						+ "phone=\"" + "" + "\" " + "area=\""
						+ isNull(alocation) + "\" " + "addressdetail=\""
						+ isNull(addr_edit.getText().toString()) + "\" "
						+ "post=\"" + isNull(postcode_edit.getText().toString())
						+ "\" " + "mobile=\""
						+ isNull(tel_edit.getText().toString()) + "\"" + "/>";

				// Request parameters: usersign is md5 of name plus uid, and sign is md5 of name,
				// the app key and the time string t2.
				Map<String, String> map = new HashMap<String, String>();
				map.put("api", "addaddress");
				map.put("method", "addaddress");
				map.put("authtype", "md5");
				map.put("appkey", "YOUR_APP_KEY");
				// The same t2 goes into both the t parameter and sign.
				String t2 = Tools.getNowTime();
				map.put("t", t2);
				map.put("sourceid", Constant.SOURCEIDVALUE);
				map.put("userid",pref.getString("name", ""));
				map.put("username", pref.getString("name", ""));
				map.put("weblogid", pref.getString("weblogid", ""));
				map.put("usersign",
						Tools.md5(pref.getString("name", "")
								+ pref.getString("uid", "")));
				map.put("sign",
						Tools.md5(pref.getString("name", "")
								+ "YOUR_APP_KEY"
								+ t2));
				map.put("ver", "2.0");
				map.put("data", data);

				xmlhandler = new CartOrderSubmitHandler();

				// The parse results are read right after this call returns, on the same thread.
				Tools.requestToParse(Add_AddressActivity.this, getString(R.string.sendaddress),
						map, xmlhandler);

				String result = ((CartOrderSubmitHandler) xmlhandler)
						.getResult();
				// value is written before the message is sent, and handler shows it.
				value = ((CartOrderSubmitHandler) xmlhandler).getTitle();

				// Only responseValue 1 counts as an answer; any other value is reported as a
				// timeout and offers a retry.
				if (Tools.responseValue == 1) {
					if ("success".equals(result)) {
						handler.sendMessage(handler.obtainMessage(ADD_OK));
						flag = true;
						isAdd = "add";
					} else {
						handler.sendMessage(handler.obtainMessage(ADD_ERROR));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(ADD_TIMEOUT));
				}
			}
		});

		thread1.start();
	}

	/**
	 * 更新地址
	 */
	private void updateData() {
		thread2 = new Thread(new Runnable() {
			@Override
			public void run() {
				// Like addAddr's body, with addressid added and no phone attribute; values pass
				// through isNull.
				String data = "<address" + " addressid=\""
						+ isNull(addressid) + "\""
						+ " uid=\"" + isNull(addressid)
						+ "\""
						+ " fullname=\"" + isNull(consignee_edit.getText().toString())
						+ "\" " + "province=\"" + isNull(plocation)
						+ "\" " + "city=\"" + isNull(clocation) + "\" "
						+ "area=\"" + isNull(alocation)
						+ "\" " + "addressdetail=\""
						+ isNull(addr_edit.getText().toString()) + "\" "
						+ "post=\"" + isNull(postcode_edit.getText().toString())
						+ "\" " + "mobile=\""
						+ isNull(tel_edit.getText().toString()) + "\"" + "/>";

				// Same parameters and signing as addAddr, apart from the api and method names.
				DefaultHandler xmlhandler = new CartOrderSubmitHandler();
				Map<String, String> map = new HashMap<String, String>();
				map.put("api", "editaddress");
				map.put("method", "editaddress");
				map.put("authtype", "md5");
				map.put("appkey", "YOUR_APP_KEY");
				String t2 = Tools.getNowTime();
				map.put("t", t2);
				map.put("sourceid", Constant.SOURCEIDVALUE);
				map.put("userid", pref.getString("name", ""));
				map.put("username", pref.getString("name", ""));
				
				map.put("weblogid", pref.getString("weblogid", ""));
				map.put("usersign",
						Tools.md5(pref.getString("name", "")
								+ pref.getString("uid", "")));
				map.put("sign",
						Tools.md5(pref.getString("name", "")
								+ "YOUR_APP_KEY"
								+ t2));

				map.put("ver", "2.0");
				map.put("data", data);

				Tools.requestToParse(Add_AddressActivity.this, getString(R.string.sendaddress),
						map, xmlhandler);
				String result = ((CartOrderSubmitHandler) xmlhandler)
						.getResult();
				value = ((CartOrderSubmitHandler) xmlhandler).getTitle();
				// A success records "update" so that leaving the screen asks the caller to
				// refresh.
				if (Tools.responseValue == 1) {
					if ("success".equals(result)) {
						isAdd = "update";
						handler.sendMessage(handler.obtainMessage(UPDATE_OK));
					} else {
						handler
								.sendMessage(handler
										.obtainMessage(UPDATE_ERROR));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(UPDATE_TIMEOUT));
				}
			}
		});

		thread2.start();
	}

	/**
	 * 删除地址
	 */
	private void deleteAddr() {
		thread3 = new Thread(new Runnable() {
			@Override
			public void run() {
				// Delete sends no data element; the address id goes as its own parameter.
				Map<String, String> map = new HashMap<String, String>();
				map.put("api", "deleteaddress");
				map.put("method", "deleteaddress");
				map.put("authtype", "md5");
				map.put("appkey", "YOUR_APP_KEY");
				String t2 = Tools.getNowTime();
				map.put("t", t2);
				map.put("sourceid", Constant.SOURCEIDVALUE);
				// userid comes from uid here, and missing keys give null rather than "".
				map.put("userid", pref.getString("uid",
						null));
				map.put("username", pref.getString("name",
						null));
				map.put("weblogid", pref.getString("weblogid", null));
				map.put("usersign",
						Tools.md5(pref.getString("name",
								null)
								+ pref.getString("uid", null)));
				// Signed as md5 of addressid, the app key and t2, rather than the user name.
				map.put("sign",
						Tools.md5(addressid
								+ "YOUR_APP_KEY" + t2));
				map.put("ver", "2.0");
				map.put("addressid", addressid);

				DefaultHandler xmlhandler = new CartOrderSubmitHandler();

				Tools.requestToParse(Add_AddressActivity.this, getString(R.string.sendaddress),
						map, xmlhandler);
				String result = ((CartOrderSubmitHandler) xmlhandler)
						.getResult();
				value = ((CartOrderSubmitHandler) xmlhandler).getTitle();
				if (Tools.responseValue == 1) {
					// A success records "delete" before the message, so alertDialog2's button
					// returns "refresh".
					if ("success".equals(result)) {
						isAdd = "delete";
						handler.sendMessage(handler.obtainMessage(DELETE_OK));
					} else {
						handler
								.sendMessage(handler
										.obtainMessage(DELETE_ERROR));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(DELETE_TIMEOUT));
				}
			}
		});

		thread3.start();
	}

	/**
	 * Labels longer than three characters become their first two characters plus "...", for
	 * example 黑龙江省 becomes 黑龙...; 北京市 stays whole. The lists keep full names for sending.
	 */
	private void initProvinceData() {
		pArray = new String[provinceList.size()];
		for (int i = 0; i < provinceList.size(); i++) {
			String temp = provinceList.get(i).provinceName;
			if (temp.length() > 3) {
				pArray[i] = temp.substring(0, 2) + "...";
			} else {
				pArray[i] = temp;
			}

		}
	}

	/**
	 * Same shortening for city labels, one label per cityList entry.
	 */
	private void initCityData() {
		cArray = new String[cityList.size()];
		for (int i = 0; i < cityList.size(); i++) {
			String temp = cityList.get(i).cityName;
			if (temp.length() > 3) {
				cArray[i] = temp.substring(0, 2) + "...";
			} else {
				cArray[i] = temp;
			}
		}
	}

	/**
	 * Same shortening for area labels, one label per areaList entry.
	 */
	private void initAreaData() {
		aArray = new String[areaList.size()];
		for (int i = 0; i < areaList.size(); i++) {
			String temp = areaList.get(i).areaName;
			if (temp.length() > 3) {
				aArray[i] = temp.substring(0, 2) + "...";
			} else {
				aArray[i] = temp;
			}
		}
	}

	/*
	 * 数据库查询,获得省份的数据
	 */

	private void getProvinceList() {
		// Replaces the list on every call, so later reads see only this query's rows.
		provinceList = new ArrayList<Province>();
		// 创建一个可读数据库对象
		SQLiteDatabase db = cityDBHelper.getReadableDatabase();
		// Column 0 is the id and column 1 the name, matching the getString indices below.
		String[] columns_p = { "provinceID", "province" }; // 要查询的列
		Cursor cursor = null;
		try {
			cursor = db.query("province", columns_p, null, null, null, null,
					null);
			while (cursor.moveToNext()) {
				Province province = new Province();

				province.provinceId = cursor.getString(0);
				province.provinceName = cursor.getString(1);
				// Size before the add equals this row's index. If several rows match, the last one
				// wins; if none match, the old index stays.
				if (province.provinceName.equals(provinceValue))
					pCurrentPlocation = provinceList.size();
				provinceList.add(province);
			}
		} catch (Exception e) {

		}
		finally {
			// Cursor and database are closed even after an exception, which leaves the rows read
			// so far in the list.
			if(cursor!=null)
			cursor.close();
		 db.close();
		}
	}

	/**
	 * 数据库查询, 获得城市的数据
	 */
	private void getCityList(String id) {
		// Replaces the list, so the city wheel must be rebuilt after each call.
		cityList = new ArrayList<City>();
		// 创建一个可读数据库对象
		SQLiteDatabase db = cityDBHelper.getReadableDatabase();
		String[] columns_c = { "cityID", "CityName", "father", "IsShow" }; // 要查询的列
		String where = "father = '" + id + "'"; // 查询条件
		Cursor cursor = null;

	
		try {
			cursor = db.query("city", columns_c, where, null, null, null, null);
			while (cursor.moveToNext()) {
				// Only rows with IsShow "1" are kept, so cCurrentPlocation counts kept rows only.
				if ("1".equals(cursor.getString(3))) {
					City city = new City();
					city.cityID = cursor.getString(0);
					city.cityName = cursor.getString(1);
					city.father = cursor.getString(2);

					if (city.cityName.equals(cityValue))
						cCurrentPlocation = cityList.size();

					cityList.add(city);

				}
			}
		} catch (Exception e) {

		}
		finally {
			   if(cursor!=null)
			cursor.close();
		 db.close();
		}
	

	}

	/**
	 * 数据库查询,获得区县的数据
	 */
	private void getArea(String id) {
		// Replaces areaList; callers rebuild aArray and the area wheel afterwards.
		areaList = new ArrayList<Area>();
		// 创建一个可读数据库对象
		SQLiteDatabase db = cityDBHelper.getReadableDatabase();
		String[] columns_a = { "areaID", "area", "father", "IsShow",
				"PostalCode" }; // 要查询的列
		String where = "father = " + id;
		Cursor cursor = null;

		try {
			cursor = db.query("area", columns_a, where, null, null, null, null);
			while (cursor.moveToNext()) {
				// Rows with IsShow other than "1" are skipped, and aCurrentPlocation is the index
				// among kept rows.
				if ("1".equals(cursor.getString(3))) {
					Area area = new Area();
					area.areaId = cursor.getString(0);
					area.areaName = cursor.getString(1);
					area.father = cursor.getString(2);
					area.postCode = cursor.getString(4);

					if (area.areaName.equals(areaValue))
						aCurrentPlocation = areaList.size();

					areaList.add(area);
				}
			}
		}catch (Exception e) {

		}
		finally {
		   if(cursor!=null)
			cursor.close();
			db.close();
		}
		
	}

	/**
	 * 提示框
	 * 
	 * @param title
	 *            标题
	 * @param des
	 *            描述
	 */
	private void alertDialog(String title, String des) {
		adb.setTitle(title);
		adb.setMessage(des);
		// A null listener means the button only closes the dialog.
		adb.setPositiveButton("确定", null);
		adb.show();
	}

	/**
	 * 有返回事件的提示框
	 * 
	 * @param title
	 *            标题
	 * @param des
	 *            描述
	 */
	private void alertDialog2(String title, String des) {
		adb.setTitle(title);
		adb.setMessage(des);
		// The button returns result 505 and closes the screen, adding "refresh" when a request has
		// succeeded.
		adb.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent();
						if (isAdd != null) {
							intent.putExtra("refresh", true);
						}
						setResult(505, intent);
						finish();
					}
				});
		adb.show();
	}

	/**
	 * whichRequest picks what the retry repeats: 1 add, 2 update, 3 delete. Network access is
	 * checked again before retrying.
	 */
	private void alertDialog3(String title, String des, final int whichRequest) {
		adb.setTitle(title);
		adb.setMessage(des);
		// Retry checks the network again first; without a connection, handler shows the no-network
		// alert instead.
		adb.setPositiveButton(getString(R.string.retry),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (Tools.isAccessNetwork(Add_AddressActivity.this)) {
							if (whichRequest == 1) {
								 dialog("添加");
								addAddr();
							} else if (whichRequest == 2) {
                                 dialog("更新");
								updateData();
							} else if (whichRequest == 3) {
                                 dialog("删除");
								deleteAddr();
							}
						} else {
							handler.sendMessage(handler
									.obtainMessage(ISNOTNET));
						}
					}
				});
		// The neutral button only closes the dialog and leaves the form as it was.
		adb.setNeutralButton(getString(R.string.know),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		adb.show();
	}

	/**
	 * 添加、删除、更新时用到的loading框
	 * 
	 * @param text
	 *            “添加”，“删除”，“更新”
	 */
	private void dialog(String text) {
		// A new dialog every call. The field keeps only the latest one, which is the one handler
		// cancels.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在" + text + "送货地址,"
				+ getString(R.string.LoadContent));
		dialog.show();
	}

	/**
	 * 字符判空，并转义XML属性中的特殊字符
	 * 
	 * @param text
	 *            需要检测的字符串
	 * @return string 字符串
	 */
	private String isNull(String text) {
		// Null becomes an empty string; anything else is trimmed and escaped for a double-quoted
		// XML attribute. The & is replaced first so the entities added after it are not escaped
		// twice. For example, a<"b" becomes a&lt;&quot;b&quot;.
		String str = null;
		if (text == null) {
			str = "";
		} else {
			str = text.trim().replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;").replace("\"", "&quot;");
		}
		return str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 999 with result 1111 re-checks the login. An empty name opens the login screen
		// again with the same code; otherwise the stored address is loaded.
		if (requestCode == 999) {
			 
			if (resultCode == 1111) {			
				pref = getSharedPreferences("user", MODE_PRIVATE);
				name = pref.getString("name", "");
				if ("".equals(name)) {// 如果没登陆
					// 跳转到登录页面
					Intent intent = new Intent(this, UserLoginActivity.class);
					intent.putExtra("model", "more");
					startActivityForResult(intent, 999);
				} else {
					showOnCreateDetail();
				}
			}
		} else if (requestCode == 0) {
			// A toolbar screen started with code 0 returning 1111 closes this screen too.
			if (resultCode == 1111) {
				finish();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-enables dialogs so that results arriving after the screen returns are shown again.
		Tools.drawShopCarNum(this, dm, shopcar_num);
		isShowDialog = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// From here until onStart, handler drops every message.
		isShowDialog = false;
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
		// Stops handler from acting on messages that arrive after the screen is destroyed.
		flag = false;
		super.onDestroy();
	}

	/**
	 * One row of the province table as read by getProvinceList.
	 */
	class Province {
		public String provinceId;
		public String provinceName;
	}

	/**
	 * One row of the city table as read by getCityList; father holds the province id.
	 */
	class City {
		public String cityID;
		public String cityName;
		public String father;
		public String isShow;
	}

	/**
	 * One row of the area table as read by getArea; father holds the city id and postCode comes
	 * from the PostalCode column.
	 */
	class Area {
		public String areaId;
		public String areaName;
		public String father;
		public String isShow;
		public String postCode;
	}

	// 文本框焦点方法
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Any focus change, gained or lost, hides the wheel.
		pca_sellayout.setVisibility(View.GONE);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the wheel open, back only closes it and returns false; the screen stays.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& pca_sellayout.getVisibility() == View.VISIBLE){
			pca_sellayout.setVisibility(View.GONE);
			return false;
		}else{
			// Otherwise back returns 505, with "refresh" when a request succeeded, and closes;
			// other keys pass straight to super.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if (isAdd != null) {
				intent.putExtra("refresh", true);
			}
			setResult(505, intent);		
			finish();
		}
		return super.onKeyDown(keyCode, event);}
	    }
}
