/*
 * Shows the signed-in user's favorites, which background threads fetch from a server one page at a
 * time and hand to the main-thread Handler, which adds them to the shared list and adapter. On
 * every resume it needs a stored user name: with none it opens the login screen, and with one it
 * clears the list, resets curpage to "1" and fetches the first page. Scrolling to the end fetches
 * the next page while isRefresh allows it. The edit button shows or hides a delete button on each
 * row, and that button's tag holds the bean to delete after a confirm dialog. Toolbar icons open
 * other screens, pass result 1111 back and finish this one.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.adapter.FavoriteAdapter;
import com.britenix.android.lining.handler.FavoriteXMLHandler;
import com.britenix.android.lining.others.FavoriteBean;
import com.britenix.android.lining.others.FavoriteWrappper;
import com.britenix.android.lining.tools.Constant;
import com.britenix.android.lining.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.helpers.DefaultHandler;

public class FavoriteActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView back;
	private ListView listView;
	/**
	 * Backing list shared with the adapter: the handler appends each page, a confirmed delete
	 * removes the bean before the server answers, and onResume clears it.
	 */
	private ArrayList<FavoriteBean> list;
	/**
	 * Footer row shown while the next page loads; removed once pages run out or when the first
	 * page comes back empty.
	 */
	private View loadView;
	private TextView nofavorite_tip;
	private SharedPreferences pref;
	private FavoriteAdapter adapter;
	/**
	 * favoriteBean is set whenever a delete button is pressed. The confirm dialog copies it into
	 * favoriteBean2, so the delete thread and a later retry use the confirmed bean even if another
	 * button reassigns favoriteBean.
	 */
	private FavoriteBean favoriteBean, favoriteBean2;// 删除收藏的选中项
	private Thread thread1, thread2;
	/**
	 * Message codes handled by handler; ISNOTNET is also sent from the retry button when the
	 * network is down.
	 */
	public static final int GETDATA_OK = 111, DELETE_OK = 112,
			GETDATA_TIMEOUT = 113, DELETEDATA_TIMEOUT = 114, ISNOTNET = 115,
			DELETE_FAILURE = 144;
	private ProgressDialog dialog;
	/**
	 * Kept as strings and parsed on each use. curpage is the next pageindex to request, and
	 * pagecount is overwritten by the parser after every fetch. Example with pagecount "2": page 1
	 * arrives and curpage becomes "2"; page 2 arrives and 2 <= 2 makes it "3"; onScroll then sees
	 * 3 > 2 and removes the footer.
	 */
	private String pagecount = "2", curpage = "1";
	private AlertDialog.Builder adb;// 服务端返回错误的时候提示数据
	/**
	 * isRefresh is false while a page request is running, which also blocks item clicks.
	 */
	private boolean isRefresh = true, isShowDialog = true;// 判断是否可以刷新,当页面不可见时不显示dialog
	/**
	 * Scratch holder reused for each visible row's tag.
	 */
	private FavoriteWrappper favoriteWrappper;
	private String responseTitle, result;
	private String name = "";
	private TextView edit;
	private TextView editText;
	private boolean isEdit;// 判断是否点击了编辑button
	private DisplayMetrics dm;// 屏幕信息
	// 底部工具条所有控件
	private ImageView classify, search, more, index, shop_car, shopcar_num;
	/**
	 * Cleared in onDestroy so results that threads post after destruction are ignored.
	 */
	boolean flag = true;

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// If the screen is stopped or destroyed, the whole message is dropped, including a
			// loaded page; onResume then reloads from page 1 anyway.
			if (flag && isShowDialog) {
				if (dialog != null) {
					dialog.cancel();
				}
				if (msg.what == GETDATA_OK) {
					// msg.obj is the list returned by the parser for this page.
					list.addAll((ArrayList<FavoriteBean>) msg.obj);
					System.out.println("FavoriteActivityHandler isEdit------->"
							+ isEdit);
					// The adapter is created on the first non-empty page. An empty first result
					// hides the footer and the edit button and shows the no-favorites tip.
					if (adapter == null) {
						if (list != null && list.size() > 0) {
							System.out
									.println("FavoriteActivityHandler22 isEdit------->"
											+ isEdit);
							adapter = new FavoriteAdapter(FavoriteActivity.this,
									list, listView, isEdit);
							listView.setAdapter(adapter);
							nofavorite_tip.setVisibility(View.GONE);
						} else {
							listView.removeFooterView(loadView);
							editText.setVisibility(View.GONE);
							nofavorite_tip.setVisibility(View.VISIBLE);
						}
					} else {
						System.out
								.println("FavoriteActivityHandler22 isEdit------->"
										+ isEdit);
						adapter.notifyDataSetChanged();
					}
					// Allows the next scroll to the end to start another fetch.
					isRefresh = true;
					// curpage advances only while it is at most pagecount. A value that won't
					// parse, such as a null pagecount, resets it to "1".
					try {
						if (Integer.parseInt(curpage) <= Integer
								.parseInt(pagecount)) {
							int num = Integer.parseInt(curpage) + 1;
							curpage = String.valueOf(num);
						}
					} catch (Exception e) {
						curpage = "1";
					}
				} else if (msg.what == DELETE_OK) {
					// The bean is already gone from list, so the adapter is refreshed. If the list
					// is now empty, edit is hidden and the tip is shown.
					alertDialog2("删除成功", responseTitle);
					if (list != null && list.size() != 0) {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						nofavorite_tip.setVisibility(View.GONE);
					} else {
						edit.setVisibility(View.GONE);
						nofavorite_tip.setVisibility(View.VISIBLE);
					}
				} else if (msg.what == DELETE_FAILURE) {
					alertDialog2("删除失败", responseTitle);
				} else if (msg.what == GETDATA_TIMEOUT) {
					// The last argument tells the retry button what to repeat: 1 repeats the page
					// fetch, 2 repeats the delete.
					alertDialog(getString(R.string.errorTitle),
							getString(R.string.timeout), 1);
				} else if (msg.what == DELETEDATA_TIMEOUT) {
					alertDialog(getString(R.string.errorTitle),
							getString(R.string.timeout), 2);
				} else if (msg.what == ISNOTNET) {
					alertDialog2(getString(R.string.errorTitle),
							getString(R.string.nonetwork));
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.favorite_more);
		// The "user" preferences hold name, uid and weblogid, which the requests use for signing;
		// an empty name means no one is logged in.
		pref = getSharedPreferences("user", MODE_PRIVATE);
		name = pref.getString("name", "");
		dm = new DisplayMetrics();
		// dm is passed to Tools.drawShopCarNum on start and restart.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		initPages();

	}

	private void initPages() {
		initToolBar();
		back = (TextView) findViewById(R.id.myvancl);
		edit = (TextView) findViewById(R.id.edit);
		listView = (ListView) findViewById(R.id.list);
		shopcar_num = (ImageView) findViewById(R.id.shopcar_num);
		nofavorite_tip = (TextView) findViewById(R.id.nofavorite_tip);
		// Inflated with no parent so it can be attached as a list footer.
		loadView = getLayoutInflater().inflate(R.layout.loading_more, null);
		// Same view id as edit, so editText and edit refer to the same TextView.
		editText = (TextView) findViewById(R.id.edit);
		back.setOnClickListener(this);
		edit.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adb = new AlertDialog.Builder(this);
		list = new ArrayList<FavoriteBean>();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// Rows are recycled, so each scroll event re-applies edit-mode visibility to every
			// visible row's delete button and tags it with the bean at firstVisibleItem + i. Rows
			// with no tag, like the footer, are skipped. Any exception here returns before paging.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				try {
					if (isEdit) {
						for (int i = 0; i < listView.getChildCount(); i++) {
							favoriteWrappper = (FavoriteWrappper) listView
									.getChildAt(i).getTag();
							if (favoriteWrappper == null)
								continue;
							favoriteWrappper.getDelete().setVisibility(
									View.VISIBLE);
							favoriteWrappper.getDelete().setOnClickListener(
									FavoriteActivity.this);
							favoriteWrappper.getDelete().setTag(list.get(firstVisibleItem + i));
						}
					} else {
						for (int i = 0; i < listView.getChildCount(); i++) {
							favoriteWrappper = (FavoriteWrappper) listView
									.getChildAt(i).getTag();
							if (favoriteWrappper == null)
								continue;
							favoriteWrappper.getDelete()
									.setVisibility(View.GONE);
							favoriteWrappper.getDelete().setOnClickListener(
									FavoriteActivity.this);
							favoriteWrappper.getDelete().setTag(list.get(firstVisibleItem + i));
						}
					}
					// Past the last page: drop the footer and stop paging.
					if (Integer.parseInt(curpage) > Integer.parseInt(pagecount)) {
						listView.removeFooterView(loadView);
						return;
					}
				} catch (Exception e) {
					return;
				}
				// When the last item is visible and no fetch is running, isRefresh is cleared
				// before the thread starts, so repeated onScroll calls don't start duplicate
				// requests. Paging needs a non-empty list, so the first page always comes from
				// onResume.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& isRefresh) {
					isRefresh = false;
					if (list != null && list.size() > 0 && listView != null) {
						adapter.notifyDataSetChanged();
						listView.addFooterView(loadView);
						getOnLineData();
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In edit mode, back leaves edit mode and hides the delete buttons instead of closing
			// the screen.
			if (isEdit) {
				isEdit = false;
				editText.setText("编辑");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				for (int i = 0; i < listView.getChildCount(); i++) {
					favoriteWrappper = (FavoriteWrappper) listView
							.getChildAt(i).getTag();
					favoriteWrappper.getDelete().setVisibility(View.GONE);
					favoriteWrappper.getDelete().setOnClickListener(this);
				}
				return false;
			} else {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Handles back, the edit toggle and the toolbar. Any other view is treated as a delete button
	 * whose tag is a FavoriteBean.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.myvancl) {
			finish();
		} else if (v.getId() == R.id.edit) {
			if (isEdit) {
				isEdit = false;
				editText.setText("编辑");
				// Only rows visible now are changed here; rows scrolled in later get their state
				// from onScroll.
				for (int i = 0; i < listView.getChildCount(); i++) {
					favoriteWrappper = (FavoriteWrappper) listView
							.getChildAt(i).getTag();
					favoriteWrappper.getDelete().setVisibility(View.GONE);
					favoriteWrappper.getDelete().setOnClickListener(this);
				}
			} else {
				isEdit = true;
				editText.setText("完成");
				for (int i = 0; i < listView.getChildCount(); i++) {
					favoriteWrappper = (FavoriteWrappper) listView
							.getChildAt(i).getTag();
					favoriteWrappper.getDelete().setVisibility(View.VISIBLE);
					favoriteWrappper.getDelete().setOnClickListener(this);
				}
			}
		}

		// 工具栏
		if (v.getId() == R.id.classify) {
			more.setImageResource(R.drawable.home_menu_more_normal);
			classify.setImageResource(R.drawable.home_menu_class_selected);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.search) {
			more.setImageResource(R.drawable.home_menu_more_normal);
			search.setImageResource(R.drawable.home_menu_search_selected);
			Intent intent = new Intent();
			intent.setClass(this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.shopcar) {
			more.setImageResource(R.drawable.home_menu_more_normal);
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			Intent intent = new Intent();
			intent.setClass(this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.index) {
			index.setImageResource(R.drawable.home_menu_home_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// setFlags replaces the flags set on the line before, so only FLAG_ACTIVITY_CLEAR_TOP
			// stays on this intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, IndexActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.more) {
			more.setImageResource(R.drawable.home_menu_more_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(this, MoreActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent, 0);
			finish();
		} else if (v.getId() == R.id.edit || v.getId() == R.id.myvancl
				|| v.getId() == R.id.more) {
		} else {
			// Tag set in onScroll for the row that owns this button.
			favoriteBean = (FavoriteBean) v.getTag();
			// The network is checked when the dialog opens and again on confirm, since it can drop
			// while the dialog is open.
			if (Tools.isAccessNetwork(this)) {
				new AlertDialog.Builder(this)
						.setTitle("您是否要删除？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										if (Tools
												.isAccessNetwork(FavoriteActivity.this)) {
											// The bean is removed locally before the request, and
											// the progress dialog stays up until the handler
											// cancels it.
											favoriteBean2 = favoriteBean;
											list.remove(favoriteBean);
											dialog("删除数据");
											deleteFavorite();
										} else {
											Tools
													.netError(FavoriteActivity.this);
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).show();
			} else {
				Tools.netError(this);
			}
		}
	}

	/**
	 * Builds the signed delete request on a worker thread, where sign is md5 of productcode, app
	 * key and time. A bean with status 1 sends its groupid as productcode. Tools.responseValue
	 * equal to 1 counts as a completed request, and the parsed result then chooses DELETE_OK or
	 * DELETE_FAILURE; any other value is reported as a timeout.
	 */
	private void deleteFavorite() {
		thread2 = new Thread(new Runnable() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("api", "deletefavorite");
				map.put("method", "deletefavorite");
				map.put("authtype", "md5");
				map.put("appkey", "YOUR_APP_KEY");
				String t = Tools.getNowTime();
				map.put("t", t);
				map.put("sourceid", Constant.SOURCEIDVALUE);
				map.put("userid", pref.getString("uid", ""));
				map.put("username", pref.getString("name", ""));
				map.put("weblogid", pref.getString("weblogid", ""));
				map.put("usersign",
						Tools.md5(pref.getString("name", "")
								+ pref.getString("uid", "")));
				map.put("sign", Tools.md5(favoriteBean2.getProductcode()
						+ "YOUR_APP_KEY" + t));
				map.put("ver", "2.0");
				if (favoriteBean2.getStatus() == 1) {
					map.put("productcode", favoriteBean2.getGroupid());
				} else {
					map.put("productcode", favoriteBean2
							.getProductcode());
				}
				FavoriteXMLHandler xmlhandler = new FavoriteXMLHandler();
				Tools.requestToParse(FavoriteActivity.this,
						getString(R.string.del_favorite), map, xmlhandler);
				if (Tools.responseValue == 1) {
					// Stored in fields that the handler reads on the main thread when it shows the
					// result dialog.
					result = xmlhandler.result;
					responseTitle = xmlhandler.value;
					if ("success".equals(result.trim())) {
						handler.sendMessage(handler.obtainMessage(DELETE_OK));
					} else {
						handler
								.sendMessage(handler
										.obtainMessage(DELETE_FAILURE));
					}

				} else {
					handler.sendMessage(handler
							.obtainMessage(DELETEDATA_TIMEOUT));
				}
			}
		});
		thread2.start();
	}

	/**
	 * Fetches page curpage on a worker thread, saves the XML through Tools.saveXML and posts the
	 * parsed list, or GETDATA_TIMEOUT when Tools.responseValue is not 1.
	 */
	private void getOnLineData() {
		thread1 = new Thread(new Runnable() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("api", "getfavoritelist");
				map.put("method", "getfavoritelist");
				map.put("authtype", "md5");
				map.put("appkey", "YOUR_APP_KEY");
				String t = Tools.getNowTime();
				map.put("t", t);
				map.put("sourceid", Constant.SOURCEIDVALUE);
				map.put("userid", pref.getString("name", ""));
				map.put("username", pref.getString("name", ""));
				map.put("weblogid", pref.getString("weblogid", ""));
				map.put("usersign",
						Tools.md5(pref.getString("name", "")
								+ pref.getString("uid", "")));
				map.put("sign", Tools.md5(pref
						.getString("name", "")
						+ "YOUR_APP_KEY" + t));
				map.put("ver", "2.0");
				map.put("pageindex", curpage);
				DefaultHandler xmlhandler = new FavoriteXMLHandler();
				Tools.requestToParse(FavoriteActivity.this, getString(R.string.favorite), map,
						xmlhandler);
				Tools.saveXML(FavoriteActivity.this,getString(R.string.favorite),"favorite",map);
				// Set before the message is sent, so the handler's curpage increment compares
				// against the new count.
				pagecount = ((FavoriteXMLHandler) xmlhandler).getPagecount();
				if (Tools.responseValue == 1) {
					handler.sendMessage(handler.obtainMessage(GETDATA_OK,
							((FavoriteXMLHandler) xmlhandler).getFavoriteList()));
				} else {
					handler.sendMessage(handler.obtainMessage(GETDATA_TIMEOUT));
				}
			}
		});
		thread1.start();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks are ignored while a page is loading or while in edit mode.
		if (isRefresh) {
			if (isEdit == false) {
				// Status 1 items open Suit_Activity by groupid. Other items open product details
				// with the code cut before its first "-", so "12345-01" becomes "12345".
				if (list.get(position).getStatus() == 1) {
					Intent intent = new Intent();
					intent.putExtra("productDetailBack", "0");
					intent.setClass(this, Suit_Activity.class);
					Bundle bundle = new Bundle();
					bundle.putString("groupid", list.get(position)
							.getGroupid());
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent();
					intent.setClass(this, ProductDetailActivity.class);
					Bundle bundle = new Bundle();
					String productid = list.get(position).getProductcode()
							.substring(
									0,
									list.get(position).getProductcode()
											.indexOf("-"));
					bundle.putString("productcode", productid);
					bundle.putString(
							"imgurl",
							Tools.GetImgPathByProCode(list.get(position)
									.getImgurl()));

					bundle.putString("productDetailBack", "0");

					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			}
		}
	}

	/**
	 * 初始化toolbar
	 */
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

		// The more icon stays marked as the selected tab for this screen.
		more.setImageResource(R.drawable.home_menu_more_selected);
	}

	@Override
	protected void onStop() {
		// Makes the handler drop results while the screen is hidden, and puts toolbar icons back
		// to normal, with more still selected.
		isShowDialog = false;
		index.setImageResource(R.drawable.home_menu_home_normal);
		shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
		classify.setImageResource(R.drawable.home_menu_class_normal);
		search.setImageResource(R.drawable.home_menu_search_normal);
		more.setImageResource(R.drawable.home_menu_more_selected);
		super.onStop();
	}

	/**
	 * Each call replaces the dialog field, so the handler only cancels the newest progress dialog.
	 */
	private void dialog(String str) {
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在" + str + "," + getString(R.string.LoadContent));
		dialog.show();
	}

	/**
	 * 画购物车数量
	 * 
	 * @param num
	 * @param left
	 */
	private Bitmap drawShopCarNum(int num, int left) {
		Bitmap bitmap_bg, newb;
		if (num < 1000) {
			Drawable bg = getResources().getDrawable(
					R.drawable.shopcar_number_bg);
			bitmap_bg = ((BitmapDrawable) bg).getBitmap();
			newb = Bitmap.createBitmap(33, 33, Bitmap.Config.ARGB_8888);
		} else {
			left = left - 2;
			Drawable bg100 = getResources().getDrawable(
					R.drawable.shopcar_number_bg_100);
			bitmap_bg = ((BitmapDrawable) bg100).getBitmap();
			newb = Bitmap.createBitmap(bitmap_bg.getWidth(), 33,
					Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(newb);
		canvas.drawBitmap(bitmap_bg, 0, 0, null);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setTextSize(12);
		paint.setARGB(255, 255, 255, 255);
		if (num > 0 && num < 10) {
			canvas.drawText(num + "", left + 3, 18, paint);
		} else if (num < 1000 && num >= 10) {
			canvas.drawText(num + "", left, 18, paint);
		} else {
			canvas.drawText(num + "", left, 16, paint);
		}
		return newb;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onResume runs next and sets the label again from isEdit.
		editText.setText("编辑");
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}

	/**
	 * 网络出错处理
	 * 
	 * @param title
	 * @param des
	 * @param whichRequest
	 */
	private void alertDialog(String title, String des,
			final int whichRequest) {
		// Reuses the shared builder adb, so the title, message and buttons replace those from
		// earlier calls.
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton(getString(R.string.retry),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (Tools.isAccessNetwork(FavoriteActivity.this)) {
							if (whichRequest == 1) {
								dialog("更新数据");
								getOnLineData();
							}else if (whichRequest == 2) {
								dialog("删除数据");
								deleteFavorite();
							}
						} else {
							// Routed through the handler so the no-network alert follows the same
							// flag and isShowDialog checks.
							handler
									.sendMessage(handler
											.obtainMessage(ISNOTNET));
						}

					}
				});
		adb.setNeutralButton(getString(R.string.know),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		adb.show();
	}

	private void alertDialog2(String title, String des) {
		adb.setTitle(title);
		adb.setMessage(des);
		// A null listener means the button only closes the dialog.
		adb.setPositiveButton("确定", null);
		adb.show();
	}

	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isShowDialog = true;
		// With no stored name, login opens with request 999; its result is handled in
		// onActivityResult.
		if (name.equals("")) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivityForResult(intent, 999);
		} else {
			System.out.println("FavoriteActivity isEdit------->" + isEdit);
			if (isEdit) {
				editText.setText("完成");
			} else {
				editText.setText("编辑");
			}
			// Tells the adapter the current edit mode so the rows it builds match it.
			if (adapter != null) {
				adapter.setEdit(isEdit);
			}
			if (Tools.isAccessNetwork(this)) {
				if (listView != null) {
					// Every resume clears the list, notifies the adapter and reloads from page 1.
					list.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				curpage="1";
				dialog("更新数据");
				getOnLineData();
			} else {
				alertDialog2(getString(R.string.errorTitle),
						getString(R.string.nonetwork));
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login results 1111 or 99999 re-read the name, and a name that is still empty opens login
		// again. Any other result closes this screen. onResume runs after this returns and loads
		// data with the new name.
		if (requestCode == 999) {
			if (resultCode == 1111 || resultCode == 99999) {
				// 重新取得一下userID 处理如果此界面未刷新，但已登录状态
				pref = getSharedPreferences("user",
						MODE_PRIVATE);
				name = pref.getString("name", "");
				if ("".equals(name)) {
					Intent intent = new Intent(this, UserLoginActivity.class);
					intent.putExtra("model", "more");
					startActivityForResult(intent, 999);
				}
			} else {
				finish();
			}
		} else if (requestCode == 0) {
			// A screen started from here that ended with 1111 makes this screen pass 1111 back and
			// finish as well.
			if (resultCode == 1111) {
				setResult(1111);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// flag turns the handler into a no-op for threads still running after destruction.
		flag = false;
		adb = null;
		super.onDestroy();
	}

}
