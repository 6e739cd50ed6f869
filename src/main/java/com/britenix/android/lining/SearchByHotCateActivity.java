/*
 * Runs a two-level category picker over a flat category list handed in through the launching
 * intent's extras. initPageData filters that list down to the entries whose parentid equals the
 * current parentId, and shows them through CateAdapter. A click on a top-level row descends one
 * level, while a click on a child row, or reaching a level with no entries, ends in forward().
 * forward() returns the chosen id and name to the caller and finishes. The bottom toolbar opens
 * other screens and closes this one, and a 1111 result is passed back up the chain of activities.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.handler.ProductListHandler;
import com.britenix.android.lining.tools.Tools;

import java.util.ArrayList;
import java.util.Map;

/**
 * Two-level category picker. parentId is the parentid whose children are listed, and "0" means the
 * top level. Picking a leaf hands the choice back to the caller with result code 56789.
 */
public class SearchByHotCateActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Message codes read by handler: only DOWNLOAD_SUCCESS does anything, DOWNLOAD_FAILURE is an
	 * empty case and ERROR has no case.
	 */
	private static final int DOWNLOAD_SUCCESS = 100;

	private static final int DOWNLOAD_FAILURE = 101;

	private static final int ERROR = 103;

	private ListView clothesList = null;
	private TextView back = null;
	private TextView label = null;
	private ImageView cateSeg1 = null;
	private TextView cate_segment1, cate_segment2, cate_segment3;
	private LinearLayout optionLayout = null;

	private ProgressDialog progressDialog = null;
	private View loadView = null;

	AlertDialog.Builder adb = null;
	private DisplayMetrics dm = null;
	/**
	 * Flat list of the categories at every level, taken from the extras, where children point to
	 * their parent through parentid; it is never altered here.
	 */
	public ArrayList<ProductListHandler.AllCate> allCateList = null;
	public ArrayList<ProductListHandler.Cate> cateList = null;
	/**
	 * Entries of the level now shown, rebuilt by each initPageData call and used as the adapter's
	 * backing list.
	 */
	private ArrayList<ProductListHandler.AllCate> allList = null;
	private ArrayList<ProductListHandler.AllCate> allList2 = null;
	private CateAdapter categoriesAdapter = null;
	private String title = null;
	private int pageNum = 1;
	private boolean isRefresh = true;
	private int pageCount;
	/**
	 * The selection returned by forward(); catename is built across the two clicks, e.g. "Shoes "
	 * then "Shoes Running".
	 */
	private String cateid;
	private String catename;

	int type = 1;
	/**
	 * Gate for handler: it is cleared in onDestroy so that messages arriving late are ignored.
	 */
	boolean flag = true;
	String parentId = "0";

	// 控件
	private SharedPreferences userPref;
	private ImageView index;
	private ImageView classify;
	private ImageView search;
	private ImageView shop_car;
	private ImageView more;
	private ImageView shopcar_num;
	private String sdPath;
	private String style;
	private String keyword;

	private LinearLayout layout2;
	private TextView top_label;
	Map<String, String> parameter;
	ProductListHandler ph;

	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.clotheslist_for_listview_categorie);
		// dm must be filled here because onStart, which runs after onCreate, passes it to
		// Tools.drawShopCarNum.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		userPref = getSharedPreferences("user", Context.MODE_PRIVATE);

		// The extras Bundle is kept because forward() writes the selection into it, so the result
		// also carries the caller's own extras such as keyword.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			allCateList = (ArrayList<ProductListHandler.AllCate>) bundle
					.getSerializable("allCateList");
			keyword = bundle.getString("keyword");
		}
		// The views must be bound first, because initPageData sets the adapter on clothesList.
		initPages();
		initPageData();
		label.setText("全部分类");
		clothesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int pos, long id) {
				// At the top level a click descends: parentId becomes the clicked cateId and the list
				// is refilled with its children. If there are none, initPageData calls forward()
				// with the cateid and catename set here.
				if (parentId.equals("0")) {
					// Example: a row with cateId "12", name "Shoes" and count "1" gives parentId
					// "12", cateid "12" and catename "Shoes". With any other count, catename
					// becomes "Shoes " so that a child name can be appended to it.
					parentId = allList.get(pos).cateId + "";
					catename = allList.get(pos).name + " ";
					if ("1".equals(allList.get(pos).count)) {
						cateid = allList.get(pos).cateId;
						catename = allList.get(pos).name;
					}
					top_label.setText(catename);
					initPageData();
					categoriesAdapter.notifyDataSetChanged();
				} else {
					// At the second level the choice is final; only positions inside allList are
					// taken as a selection.
					if (pos < allList.size()) {
						cateid = allList.get(pos).cateId;
						catename = catename + allList.get(pos).name;
						forward();
					}
				}
			}
		});
	}

	// 统计
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported to MobclickAgent as statistics, in step with the activity
		// lifecycle.
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The cart badge is redrawn on each return to this screen, since another screen may have
		// changed the cart.
		Tools.drawShopCarNum(this, dm, shopcar_num);

	}

	@Override
	protected void onStart() {
		super.onStart();
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}

	private void initPages() {

		initToolBar();
		top_label = (TextView) findViewById(R.id.top_label);
		back = (TextView) findViewById(R.id.back);
		back.setText("返回");

		layout2 = (LinearLayout) findViewById(R.id.layout2);
		// The second header row is not used on this screen.
		layout2.setVisibility(View.GONE);

		loadView = SearchByHotCateActivity.this.getLayoutInflater().inflate(
				R.layout.loading_more, null);

		clothesList = (ListView) findViewById(R.id.cloList);
		label = (TextView) findViewById(R.id.top_label);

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
		search.setImageResource(R.drawable.home_menu_search_selected);
	}

	/**
	 * 初始化页面数据
	 */
	private void initPageData() {
		// With no allCateList in the extras, nothing is listed. allList is rebuilt on every call
		// and holds only the entries whose parentid equals parentId.
		if (allCateList != null) {
			// A new list is built on each call, so the adapter built below always gets the entries
			// of the current level only.
			allList = new ArrayList<ProductListHandler.AllCate>();
			if (allCateList.size() > 0) {
				for (int i = 0; i < allCateList.size(); i++) {
					if (allCateList.get(i).parentid.equals(parentId)) {
						allList.add(allCateList.get(i));
					}
				}
				// A level with no entries means the previous click hit a leaf, so the picker
				// returns at once. When allCateList is itself empty, nothing is listed and nothing
				// is returned.
				if (allList.size() == 0) {
					forward();
					return;
				} else {
					// pageNum stays 1 everywhere in this class, so each non-empty level gets a
					// fresh CateAdapter set on the list.
					if (pageNum == 1 && allList.size() != 0) {
						categoriesAdapter = new CateAdapter(
								SearchByHotCateActivity.this, allList, type,
								clothesList);
						clothesList.setAdapter(categoriesAdapter);
					} else {
						if (categoriesAdapter != null) {
							categoriesAdapter.notifyDataSetChanged();
							isRefresh = true;
						}
					}
				}
			}
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.index) {
			// Each toolbar button starts its screen with request code 0, sets result 1111 and
			// finishes, so the caller of this screen closes as well.
			index.setImageResource(R.drawable.home_menu_home_selected);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(SearchByHotCateActivity.this, IndexActivity.class);
			startActivityForResult(intent, 0);
			this.setResult(1111);
			finish();
		} else if (v.getId() == R.id.classify) {
			classify.setImageResource(R.drawable.home_menu_class_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(SearchByHotCateActivity.this,
					CategoriesActivity.class);
			startActivityForResult(intent, 0);
			this.setResult(1111);
			finish();
		} else if (v.getId() == R.id.search) {
			search.setImageResource(R.drawable.home_menu_search_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(SearchByHotCateActivity.this,
					ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			this.setResult(1111);
			finish();
		} else if (v.getId() == R.id.shopcar) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(SearchByHotCateActivity.this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
			this.setResult(1111);
			finish();
		} else if (v.getId() == R.id.more) {
			more.setImageResource(R.drawable.home_menu_more_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(SearchByHotCateActivity.this, MoreActivity.class);
			startActivityForResult(intent, 0);
			this.setResult(1111);
			finish();
		} else if (v.getId() == R.id.back) {
			// Back at the top level leaves the picker; at the second level it returns to the top
			// list, and the next top-level click overwrites catename.
			if (parentId.equals("0")) {
				finish();
			} else {
				parentId = "0";
				initPageData();
				label.setText("全部分类");
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes a 1111 result from a screen opened by the toolbar on to this screen's caller,
		// closing each level in turn.
		if (requestCode == 0 && resultCode == 1111) {
			this.setResult(1111);
			finish();
		}
	}

	/**
	 * 返回
	 */
	private void forward() {
		Intent intent = new Intent();
		// bundle is never null here, because both paths to forward() need allCateList, which only
		// comes from the extras.
		bundle.putSerializable("cateId", cateid);
		bundle.putSerializable("cateName", catename);
		bundle.putSerializable("catelist", cateList);
		bundle.putSerializable("allcatelist", allCateList);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setClass(SearchByHotCateActivity.this,
				ClothesChooseActivity.class);
		// The intent is only handed back through setResult and never started, so the caller sees
		// result code 56789 with these extras.
		setResult(56789, intent);
		finish();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// After onDestroy has cleared flag, every message is dropped, so progressDialog is not
			// touched once the activity is gone.
			if (flag) {
				switch (msg.what) {
				case DOWNLOAD_SUCCESS:
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					break;
				case DOWNLOAD_FAILURE:
					break;
				}
			}
		}
	};

	/**
	 * Shows each AllCate in the list as a plain text row, with its icon hidden.
	 */
	class CateAdapter extends ArrayAdapter<ProductListHandler.AllCate> {

		private Activity context;
		private LayoutInflater inflater;
		private ArrayList<ProductListHandler.AllCate> list;
		private int type;
		private ListView listView;
		private String filePath;

		public CateAdapter(Context context,
				ArrayList<ProductListHandler.AllCate> objects, int type,
				ListView listView) {
			// objects is passed to the superclass as well, so the adapter's count follows the same
			// list that getView reads.
			super(context, R.layout.categoryitems1, objects);
			this.list = objects;
			this.type = type;
			this.listView = listView;

			this.context = (Activity) context;
			inflater = this.context.getLayoutInflater();
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View rowView = convertView;

			final CategorieHolder holder;
			// A new row is inflated only when no recycled view is given; a recycled row gets its
			// holder back from the tag set below.
			if (rowView == null) {
				holder = new CategorieHolder();
				rowView = inflater.inflate(R.layout.categoryitems1, parent,
						false);

				holder.textView = (TextView) rowView
						.findViewById(R.id.categoryContent);

				holder.imageView = (ImageView) rowView
						.findViewById(R.id.categoryIcon);

			} else {
				holder = (CategorieHolder) rowView.getTag();
			}

			ProductListHandler.AllCate cate = list.get(position);
			holder.cate = cate;
			// The icon is hidden on every row, recycled or new, so no row shows an image.
			holder.imageView.setVisibility(View.GONE);
			holder.textView.setText(cate.name);
			rowView.setTag(holder);
			return rowView;
		}

		class CategorieHolder {
			ImageView imageView;
			TextView textView;
			public ProductListHandler.AllCate cate;
		}

	}

	@Override
	protected void onDestroy() {
		// flag is cleared before super.onDestroy so that handler ignores any message still queued.
		// An open progress dialog is dismissed so that it does not outlive its window.
		flag = false;
		adb = null;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

}
