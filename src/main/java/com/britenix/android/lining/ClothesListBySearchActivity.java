/*
 * Shows a paged, sortable product list for a search keyword, optionally narrowed by a category and
 * price range passed in the launch extras. onCreate fills a shared request map, and thread() sends
 * a copy of it on a worker thread with the page number and sort type. It stores the parsed
 * response in fields and posts SUCCEED, FAILURE or ERROR to the handler. On the main thread,
 * init() appends the page to productList and advances pageNum, while failures raise dialogs.
 * Scrolling to the end loads the next page, the three sort buttons restart from page 1, and the
 * filter screen's result rebuilds the parameters and reloads.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.adapter.ClothesAdapter;
import com.britenix.android.lining.handler.ProductListHandler;
import com.britenix.android.lining.handler.ProductListHandler.AllCate;
import com.britenix.android.lining.handler.ProductListHandler.Cate;
import com.britenix.android.lining.handler.ProductListHandler.Price;
import com.britenix.android.lining.handler.ProductListHandler.Product;
import com.britenix.android.lining.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClothesListBySearchActivity extends Activity implements
		OnClickListener {
	// 菜单栏
	private ImageView index, classify, search, shop_car, more;
	// 返回和筛选按钮
	TextView back, choose, result;
	// 列表显示商品
	ListView clothesList;
	// 适配器
	ClothesAdapter ca;
	// 返回列表数据
	List<Product> pageProducts;
	// 单个商品
	Product product;
	// 筛选传递过来的数据
	Cate cate;
	// 筛选传递过来的标题
	ArrayList<String> title;
	// 筛选传递过来的产品一级二级目录
	ArrayList<AllCate> cateAll;
	// 返回列表商品分类
	ArrayList<Cate> cateList = null;
	// 返回筛选可选的所有一级目录
	ArrayList<AllCate> allCateList = null;
	// 价格控制
	Price price;
	private ArrayList<Price> prices;

	List<Product> productList = new ArrayList<Product>();

	TextView cate_segment1, cate_segment2, cate_segment3; // 三个商品排序按钮

	/**
	 * Not read by any shown code.
	 */
	int state = 1;
	int sort_new = 1;
	int sort_price = 1; // 0表示现在显示的是（低到高），1表示下次点击按低到高排序
	/**
	 * Like sort_new, this is only ever set to one value, 0 here, so each sort button's switch
	 * takes a single branch.
	 */
	int sort_sale = 0;
	/**
	 * Sort type sent as "sorttype": 0 at start, 1 from the first button or a filter result, 3 or 4
	 * from the price button, and 2 from the third button.
	 */
	int sortNum = 0;
	int pageNum = 1; // 下一次请求的页码
	String keyword = "";

	/**
	 * These three fields hold strings from the last response that had a product list; onScroll
	 * compares curPage with pageCount to stop paging.
	 */
	public String pageCount = "0"; // 总页数
	public String curPage = "0"; // 当前页
	public String totalCount = "0"; // 总商品数
	/**
	 * Request parameters shared by every load; thread() copies them, so changes here affect only
	 * later requests.
	 */
	Map<String, String> parameter;
	/**
	 * Gate for scroll paging: cleared when a scroll request starts, set again when a later page is
	 * shown or a request fails.
	 */
	boolean isRefresh = true;

	/**
	 * Lets onScroll skip the first callback with a non-empty list, which comes from the first page
	 * being laid out rather than from the user.
	 */
	boolean isFirstRun = true;
	AlertDialog.Builder padb;
	boolean none = false; // 筛选结果为0的时候
	boolean goSearch = true; // 搜索结果为空时为false
	ProductListHandler ph;
	Thread t;
	private static final int PROGRESS = 777; // 更新进度条
	private static final int SUCCEED = 888; // 成功
	private static final int FAILURE = 999; // 失败
	private static final int ERROR = 666; // 连接超时，读取错误
	// 控制显示的文字
	TextView searchResult;
	private DisplayMetrics dm;
	private ProgressDialog dialog = null;
	/**
	 * Set to 1, 2 or 3 by the three sort buttons; no shown code reads it.
	 */
	int errorState = 0; // 当前需要重新获取数据的状态,重要
	boolean dialogState = true; // 页面未销毁时为true

	/**
	 * Runs on the main thread and gets messages from the worker in thread(), and FAILURE also from
	 * the filter button. After onDestroy every message is dropped, so no dialog is shown for a
	 * finished activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialogState == true) {
				// Only closes the progress dialog.
				if (msg.what == PROGRESS) {
					if (dialog != null) {
						dialog.cancel();
					}
				} else if (msg.what == SUCCEED) {
					// init() reads the fields the worker wrote before posting, then the dialog is
					// closed.
					init();
					if (dialog != null) {
						dialog.cancel();
					}
				} else if (msg.what == FAILURE) {
					if (dialog != null) {
						dialog.cancel();
					}
					// A failed page may be asked for again by scrolling.
					isRefresh = true;
					// goSearch is false only after the first search came back empty, so this
					// repeats the not-found message instead of a server one.
					if (goSearch == false && flag == true) {
						AlertDialog.Builder adb = new AlertDialog.Builder(
								ClothesListBySearchActivity.this);
						adb.setTitle("抱歉！");
						adb.setMessage("没有找到符合您要求的\"" + keyword + "\"商品");

						adb.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

									}
								});
						adb.show();

					} else if (flag == true) {
						AlertDialog.Builder adb = new AlertDialog.Builder(
								ClothesListBySearchActivity.this);
						// A server reply marked "failure" carries its own title and text; any
						// other missing list is shown as a timeout.
						if (ph.result != null && ph.result.equals("failure")) {// 没有结果
							adb.setTitle(ph.title);
							adb.setMessage(ph.des);
						} else {
							adb.setTitle(R.string.errorTitle);
							adb.setMessage(R.string.timeout);
						}
						adb.setPositiveButton("确定", null);
						adb.show();
					}// end if flag
				} else if (msg.what == ERROR) {
					if (dialog != null) {
						dialog.cancel();
					}
					isRefresh = true;
					// The retry dialog appears after any failed load, also one of a sort button.
					if (flag == true) {

						AlertDialog.Builder adb = new AlertDialog.Builder(
								ClothesListBySearchActivity.this);
						adb.setTitle(R.string.errorTitle);
						adb.setMessage(R.string.errorContent);
						adb.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface d,
											int w) {
										// Retry reuses the current pageNum and sortNum, so the
										// same page and order are asked for again.
										dialog();
										thread(pageNum, sortNum);
									}

								});
						adb.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface d,
											int w) {

									}

								});
						adb.show();
					}
				}
			}// end if
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Requested before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.clotheslistbysearch);
		clothesList = (ListView) findViewById(R.id.cloList);
		
		// Initial parameter map from Tools, then keyword, category and price from the extras fill
		// in the search.
		clothesList.setTag(0);
		choose = (TextView) findViewById(R.id.choose);
		back = (TextView) findViewById(R.id.back);
		result = (TextView) findViewById(R.id.result);

		cate_segment1 = (TextView) findViewById(R.id.cate_segment1);
		cate_segment1.setTextColor(Color.WHITE);
		cate_segment2 = (TextView) findViewById(R.id.cate_segment2);
		cate_segment2.setTextColor(Color.BLACK);
		cate_segment3 = (TextView) findViewById(R.id.cate_segment3);
		cate_segment3.setTextColor(Color.BLACK);
		padb = new AlertDialog.Builder(this);
		parameter = Tools.getDefaultMap(this);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			keyword = bundle.getString("keyword"); // 搜索关键词
			parameter.put("keyword", keyword);
			cate = (Cate) bundle.getSerializable("cate");
			if (cate != null) {
				parameter.put("cateid", cate.cateId);
			}
			price = (Price) bundle.getSerializable("price");
			if (price != null) {
				parameter.put("pricemin", price.minPrice);
				parameter.put("pricemax", price.maxPrice);
			}

			if (bundle.getSerializable("allcatelist") != null) {
				cateAll = (ArrayList<AllCate>) bundle
						.getSerializable("allcatelist");
			}

			// title must hold at least two entries: the last is shown as the result label and the
			// one before it as the back text.
			title = (ArrayList<String>) bundle.getSerializable("title");
			if (title != null) {

				back.setText(title.get(title.size() - 2));
				result.setText(title.get(title.size() - 1));

			}

		}
		// The method name is set after the extras, so a value there cannot replace it.
		parameter.put("method", "getproductlistbysearch");

		initToolBar(); // 初始化底部菜单

		shopcar_num = (ImageView) findViewById(R.id.shopcar_num);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		listener();
		// The first load is page 1 with sortNum 0; without network only the error is shown and
		// nothing is requested.
		if (Tools.isAccessNetwork(this) == false) {
			Tools.netError(this);
			if (dialog != null)
				dialog.cancel();
		} else {
			dialog();
			thread(pageNum, sortNum);
		}
	}

	/**
	 * Each call makes a new ProgressDialog, and the handler cancels the newest one on any reply.
	 */
	private void dialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.loadTitle) + ","
				+ getString(R.string.LoadContent));
		dialog.show();
	}

	/**
	 * Cleared in onDestroy; the handler shows failure dialogs only while it is true.
	 */
	boolean flag = true; // 调用onDestroy后为false

	/**
	 * Takes page and sorttype as arguments rather than reading the fields later, so the stale
	 * check below can compare them with what the UI wants now.
	 */
	private void thread(final int page, final int sorttype) {
		if (Tools.isAccessNetwork(this) == false) {
			Tools.netError(this);
			if (dialog != null)
				dialog.cancel();
		} else {
			// Each request sends its own copy of the parameters, so a running one and a newer one
			// don't write the same map.
			final Map<String, String> map = new HashMap<String, String>(parameter);
			t = new Thread(new Runnable() {
				@Override
				public synchronized void run() {
					String url = getResources().getString(R.string.searchurl);
					// The timestamp and the MD5 sign of appkey plus timestamp are added per
					// request, so each copy carries a fresh pair.
					map.put("t", Tools.getNowTime());
					map.put("sign", Tools.md5(map.get("appkey")
							+ map.get("t")));
					// For example, page 2 in price order sends "pageindex"="2" and "sorttype"="3".
					map.put("pageindex", page + "");
					map.put("sorttype", sorttype + "");

					ph = (ProductListHandler) Tools.requestToParse(
							ClothesListBySearchActivity.this, url, map,
							new ProductListHandler());
					// A reply to a page or sort order that a newer request replaced is dropped.
					if (page != pageNum || sorttype != sortNum) {
						return;
					}

					// These fields are written on the worker thread before the message is sent, so
					// init() on the main thread reads the values of this response. A reply without
					// a product list leaves those of the pages shown, so paging goes on.
					if (ph.productList != null) {
						pageProducts = ph.productList;
						cateList = ph.cateList;
						allCateList = ph.allCateList;
						pageCount = ph.pageCount;
						curPage = ph.curPage;
						totalCount = ph.totalCount;
						prices = ph.prices;
					}

					// Tools.responseValue 1 with a list gives SUCCEED, 1 without a list gives
					// FAILURE, and any other value gives ERROR with a retry offer.
					if (Tools.responseValue == 1) {
						if (ph.productList != null) {
							handler.sendMessage(handler.obtainMessage(SUCCEED));
						} else {
							handler.sendMessage(handler.obtainMessage(FAILURE));
						}
					} else {
						handler.sendMessage(handler.obtainMessage(ERROR));
					}
				}
			});
			t.start();
		}
	}

	/**
	 * Merges the latest response into the shown list. It must be called only after a SUCCEED,
	 * since pageProducts is read without a null check.
	 */
	public void init() {

		// Once the first search has come back empty, none stays true and every later response is
		// ignored. An empty reload after a shown list (a filter that finds nothing) only tells so.
		if (none == false) {
			for (int i = 0; i < pageProducts.size(); i++) {
				productList.add(pageProducts.get(i));
			}

			// With no rows at all and no adapter yet, the search itself found nothing: the filter
			// button is hidden and goSearch turns false. pageNum is not advanced, so a retry asks
			// for the same page.
			if (productList.size() == 0) {
				if (ca == null) {
					none = true;
					goSearch = false;
					choose.setVisibility(View.GONE);
				}
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle("抱歉！");
				adb.setMessage("没有找到符合您要求的\"" + keyword + "\"商品");

				adb.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
				adb.show();

				return;
			}

			// Page 1 always gets a new adapter over the current productList, which replaces rows
			// from an earlier sort or filter.
			if (pageNum == 1) {
				ca = new ClothesAdapter(this, productList, clothesList);
				if ("1".equals(pageCount)) {
				}
				clothesList.setAdapter(ca);
			} else {
				if (ca == null) {
					return;
				}
				ca.notifyDataSetChanged();
				// Scrolls to the first new row, assuming ten rows per page: after page 2 is added
				// (pageNum still 2) the selection is position 10.
				clothesList.setSelection((pageNum - 1) * 10);
				isRefresh = true;
			}
			// Advanced only after a page is shown, so pageNum is always the next page to request.
			pageNum++;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1111 comes back when a child screen left through the bottom bar; passing it on and
		// finishing closes this screen as well.
		if (requestCode == 0 && resultCode == 1111) {
			setResult(1111);
			finish();
		} else if (resultCode == 123456789) {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				keyword = bundle.getString("keyword"); // 搜索关键词
				parameter.put("keyword", keyword);

				cate = (Cate) data.getSerializableExtra("cate");
				// A missing category removes cateid so the search widens, while a missing price
				// keeps any earlier pricemin and pricemax.
				if (cate != null) {
					parameter.put("cateid", cate.cateId);
				} else {
					parameter.remove("cateid");
				}
				price = (Price) data.getSerializableExtra("price");
				if (price != null) {
					parameter.put("pricemin", price.minPrice);
					parameter.put("pricemax", price.maxPrice);
				}

				if (cate != null) {
					parameter.put("sign", Tools.md5(parameter.get("appkey")
							+ parameter.get("t")));
				} else {
					parameter.put("sign", Tools.md5(parameter.get("appkey")
							+ parameter.get("t")));
				}

				if (bundle.getSerializable("allcatelist") != null) {
					cateAll = (ArrayList<AllCate>) bundle
							.getSerializable("allcatelist");
				}

				title = (ArrayList<String>) bundle.getSerializable("title"); // 动态结果的显示

				if (title != null) {
					back.setText(title.get(title.size() - 2));
					result.setText(title.get(title.size() - 1));
				}
			}
			parameter.put("method", "getproductlistbysearch");

			// Paging restarts from page 1 in an empty list, with the earlier rows cleared, before
			// the new request.
			this.pageNum = 1;
			productList = new ArrayList<Product>();
			if (ca != null) {
				ca.clear();
			}
			dialog();
			thread(pageNum, sortNum);
		} else {
			// Any other result lands here, including a return from the product page; only a
			// non-null data reloads, and it does so in sort type 1 without changing the sort
			// buttons.
			if (resultCode == 1) {
				choose.setVisibility(View.GONE);
			}

			if (data != null) { // 筛选页带回结果后重新加载
				cate = (Cate) data.getSerializableExtra("cate");
				if (cate != null) {
					parameter.put("cateid", cate.cateId);
				}
				sortNum = 1;
				this.pageNum = 1;
				productList = new ArrayList<Product>();
				dialog();
				thread(pageNum, sortNum);

			}

		}
	}

	private void listener() {
		// Opens the filter screen with the categories from the last response, or those from the
		// launch extras when the response had none.
		choose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.isAccessNetwork(ClothesListBySearchActivity.this) == false) {
					Tools.netError(ClothesListBySearchActivity.this);
				} else if (goSearch == false) {
					handler.sendEmptyMessage(FAILURE);
				} else {
					if (allCateList == null || allCateList.size() == 0) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("allcatelist", cateAll);
						bundle.putString("keyword", keyword);
						bundle.putSerializable("title", title);
						bundle.putSerializable("prices", prices);
						Intent mIntent = new Intent(
								ClothesListBySearchActivity.this,
								ClothesChooseActivity.class);
						mIntent.putExtras(bundle);
						startActivityForResult(mIntent, 0);
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("allcatelist", allCateList);
						bundle.putString("keyword", keyword);
						bundle.putSerializable("cateAll",cateAll);
						bundle.putSerializable("title", title);// 字符串动态结果显示
						bundle.putSerializable("prices", prices);
						Intent mIntent = new Intent(
								ClothesListBySearchActivity.this,
								ClothesChooseActivity.class);
						mIntent.putExtras(bundle);
						startActivityForResult(mIntent, 0);

					}
				}
			}
		});

		clothesList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView v, int s) {
			}

			@Override
			public void onScroll(AbsListView v, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// An empty list (a layout before the page is shown) is not a list scrolled to its end.
				if (pageProducts == null || totalItemCount == 0) {
					return;
				} else if (isFirstRun) {
					isFirstRun = false;
				} else {
					if (pageCount == null) {
						return;
					}
					// Both are strings, so "3" equals "3" on the last page and paging stops; a
					// null curPage with a non-null pageCount would throw here.
					if (curPage.equals(pageCount)) {
						return;
					}
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						// isRefresh stays false until init() shows the next page or the request
						// fails, so repeated callbacks start only one request.
						if (isRefresh) {
							isRefresh = false;
							dialog();
							thread(pageNum, sortNum);
						}
					}
				}
			}
		});

		// Rows whose styleCount is null, empty or "0" only get a notice; others open the product
		// page by product code and image URL.
		clothesList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (Tools.isAccessNetwork(ClothesListBySearchActivity.this) == false) {
					Tools.netError(ClothesListBySearchActivity.this);
				} else {
					product = (Product) parent.getItemAtPosition(position);
					if (product.styleCount == null
							|| product.styleCount.equals("0")
							|| product.styleCount.equals("")) {
						alertDialog("温馨提示", "该产品已下架");
						return;
					}

					Bundle bundle = new Bundle();
					bundle.putString("productcode", product.productCode);
					bundle.putString("imgurl", product.imgUrl);
					bundle.putString("productDetailBack","1");

					Intent mIntent = new Intent(
							ClothesListBySearchActivity.this,
							ProductDetailActivity.class);
					mIntent.putExtras(bundle);
					startActivityForResult(mIntent, 0);
				}
			}
		});

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				  finish();
			}
		});

		// Sort type 1; tapping it while already on sort type 1 does nothing.
		cate_segment1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sortNum != 1) {
					if (Tools.isAccessNetwork(ClothesListBySearchActivity.this) == false) {
						Tools.netError(ClothesListBySearchActivity.this);
					} else {
						cate_segment1
								.setBackgroundResource(R.drawable.categories3_segment_selected_1_bg);
						cate_segment1.setTextColor(Color.WHITE);
						cate_segment2
								.setBackgroundResource(R.drawable.categories3_segment_normal_2_bg);
						cate_segment2.setTextColor(Color.BLACK);
						cate_segment3
								.setBackgroundResource(R.drawable.categories3_segment_normal_3_bg);
						cate_segment3.setTextColor(Color.BLACK);
						sort_price = 1;
						sort_sale = 0; // 选择置0
						if (sort_new == 1) {
							// sort_new is 1 at every assignment shown, so this case always runs.
							switch (sort_new) {
							case 1:
								errorState = 1;
								if (pageCount != null) {
									Integer.valueOf(curPage);
									Integer.valueOf(pageCount);
								}
								dialog();
								// pageNum and sortNum are set before thread() so that any reply
								// still in flight for the old order is dropped as stale.
								sortNum = 1;
								pageNum = 1;
								productList = new ArrayList<Product>();
								thread(pageNum, sortNum);
								break;
							default:
								break;
							}
						}
					}
				}
			}
		});

		// Each tap reloads and flips between price sort 3 and 4: with sort_price 1 the label
		// becomes low to high and sortNum 3, and the next tap gives sortNum 4.
		cate_segment2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.isAccessNetwork(ClothesListBySearchActivity.this) == false) {
					Tools.netError(ClothesListBySearchActivity.this);
				} else {
					sortNum = 1;
					cate_segment1
							.setBackgroundResource(R.drawable.categories3_segment_normal_1_bg);
					cate_segment1.setTextColor(Color.BLACK);
					cate_segment2
							.setBackgroundResource(R.drawable.categories3_segment_selected_2_bg);
					cate_segment2.setTextColor(Color.WHITE);
					cate_segment3
							.setBackgroundResource(R.drawable.categories3_segment_normal_3_bg);
					cate_segment3.setTextColor(Color.BLACK);

					if (sort_price == 1) {
						cate_segment2.setText("价格从低到高");
						errorState = 2; // 重要
						if (pageCount != null) {
							Integer.valueOf(curPage);
							Integer.valueOf(pageCount);
						}
						dialog();
						sort_price = 0;
						sortNum = 3;
					} else {
						cate_segment2.setText("价格从高到低");
						errorState = 2; // 重要
						if (pageCount != null) {
							Integer.valueOf(curPage);
							Integer.valueOf(pageCount);
						}
						dialog();
						sort_price = 1;
						sortNum = 4;
					}
					pageNum = 1;
					productList = new ArrayList<Product>();
					thread(pageNum, sortNum);
					sort_new = 1;
					sort_sale = 0;
				}
			}
		});

		// Sort type 2; tapping it while already on sort type 2 does nothing.
		cate_segment3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sortNum != 2) {
					if (Tools.isAccessNetwork(ClothesListBySearchActivity.this) == false) {
						Tools.netError(ClothesListBySearchActivity.this);
					} else {
						errorState = 3;
						cate_segment1
								.setBackgroundResource(R.drawable.categories3_segment_normal_1_bg);
						cate_segment1.setTextColor(Color.BLACK);

						cate_segment2
								.setBackgroundResource(R.drawable.categories3_segment_normal_2_bg);
						cate_segment2.setTextColor(Color.BLACK);

						cate_segment3
								.setBackgroundResource(R.drawable.categories3_segment_selected_3_bg);
						cate_segment3.setTextColor(Color.WHITE);
						// sort_sale is 0 at every assignment shown, so case 0 always runs.
						switch (sort_sale) {
						case 0:
							if (pageCount != null) {
								Integer.valueOf(curPage);
								Integer.valueOf(pageCount);
							}
							dialog();
							sortNum = 2;
							pageNum = 1;
							productList = new ArrayList<Product>();
							thread(pageNum, sortNum);
							break;
						 default:break;
						}
						sort_new = 1;
						sort_price = 1;
					}
				}
			}
		});
	}

	private ImageView shopcar_num;

	/**
	 * Wires the five bottom-bar icons to this activity's onClick; the search icon starts out
	 * selected.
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
		search.setImageResource(R.drawable.home_menu_search_selected);
	}

	Intent intent;

	/**
	 * Each bottom-bar tap starts its screen and then finishes this one with result 1111, which
	 * onActivityResult treats as closing the chain back.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.index) {
			index.setImageResource(R.drawable.home_menu_home_selected);
			search.setImageResource(R.drawable.home_menu_search_normal);
			intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// setFlags replaces the earlier flags, so this intent carries only
			// FLAG_ACTIVITY_CLEAR_TOP.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, IndexActivity.class);
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.classify) {
			classify.setImageResource(R.drawable.home_menu_class_selected);
			search.setImageResource(R.drawable.home_menu_search_normal);
			intent = new Intent();
			intent.setClass(this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.search) {
			search.setImageResource(R.drawable.home_menu_search_selected);
			intent = new Intent();
			intent.setClass(this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.shopcar) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			search.setImageResource(R.drawable.home_menu_search_normal);
			intent = new Intent();
			intent.setClass(this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
		} else if (v.getId() == R.id.more) {
			more.setImageResource(R.drawable.home_menu_more_selected);
			search.setImageResource(R.drawable.home_menu_search_normal);
			intent = new Intent();
			intent.setClass(this, MoreActivity.class);
			startActivityForResult(intent, 0);
		}

		setResult(1111);
		finish();
	}

	/**
	 * Reuses the one builder made in onCreate; padb is null after onDestroy.
	 */
	private void alertDialog(String title, String str) {
		padb.setTitle(title);
		padb.setMessage(str);
		padb.setPositiveButton("确定", null);
		padb.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// dm is filled in onCreate, which runs before onStart and onRestart, so the badge is drawn
		// with the screen metrics.
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Both flags are cleared before the superclass call so that a worker reply arriving later
		// shows no dialogs.
		flag = false;
		padb = null;
		dialogState = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call below, so each pause follows a resume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
