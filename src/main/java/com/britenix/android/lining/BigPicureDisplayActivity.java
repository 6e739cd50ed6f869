/*
 * Shows a full-screen, swipeable gallery of product images passed in by the launching intent, with
 * previous/next arrows, a page counter, a bottom toolbar and a share button. onCreate binds the
 * views through initPages, checks the network, then copies the "imagelist" extra into a
 * de-duplicated list that ImageAdapter turns into asynchronously loaded image views. The current
 * index itemNum is shared by the gallery's selection listener and the arrow handlers, and both
 * refresh the counter and arrows through updatePage. Toolbar taps, and child screens that return
 * result 1111, make this screen set 1111 and finish so a whole chain of screens closes.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.others.AsyncImageLoader;
import com.britenix.android.lining.others.NoScrollGallery;
import com.britenix.android.lining.tools.Tools;

import java.util.ArrayList;
import java.util.List;

//显示大图
public class BigPicureDisplayActivity extends Activity implements
		View.OnClickListener {

	// 下载图片成功
	private static final int DOWNLOAD_SUCCESS = 100;
	/**
	 * De-duplicated image URLs; stays null when the intent carries no extras, which the adapter
	 * setup in onCreate checks for.
	 */
	private List<String> list;
	/**
	 * Zero-based index of the image on screen, seeded from the "num" extra and kept in step with
	 * the gallery selection.
	 */
	private int itemNum;
	private String cloName;
	/**
	 * Product id from the "id" extra; sharing only goes ahead when it is non-null and non-empty.
	 */
	private String id;
	private TextView back = null;
	private TextView title;
	private TextView num;
	private TextView total;
	private ImageAdapter adapter;
	/**
	 * One loader serves every adapter view; loadDrawable either returns a drawable at once or
	 * delivers it later through its callback.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * Filled in onCreate before the adapter exists, because ImageAdapter sizes its views from
	 * dm.scaledDensity and the cart badge is drawn with it.
	 */
	private DisplayMetrics dm = null;
	private ProgressDialog progress;
	private ImageView pre;
	private ImageView next;
	private NoScrollGallery cloGallery;
	private String[] imageList = null;
	private String userSinaName;
	private SharedPreferences userPref;
	// 底部按钮
	private ImageView index;
	private ImageView classify;
	private ImageView search;
	private ImageView shop_car;
	private ImageView more;
	/**
	 * Cart badge, redrawn by Tools.drawShopCarNum on both onStart and onRestart so the count is
	 * current whenever the screen becomes visible.
	 */
	private ImageView shopcar_num;
	private TextView rightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bigpicdisplay);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Views are bound before the extras are read, since the title, total and gallery fields
		// are written right after.
		initPages();
		// With no network the screen loads nothing and the dialog's only button closes it.
		if (!Tools.isAccessNetwork(this)) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.errorTitle);
			adb.setMessage(R.string.nonetwork);
			adb.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							BigPicureDisplayActivity.this.finish();
						}
					});
			adb.show();
		} else {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				list = new ArrayList<String>();
				// The extra is read as a String[] and copied into an ArrayList because
				// removeDuplicates removes entries in place.
				imageList = (String[]) bundle.getSerializable("imagelist");
				for (int i = 0; i < imageList.length; i++) {
					list.add(imageList[i]);
				}
				// For example [a, b, a, c] becomes [a, b, c], so the total label shows 3.
				list = removeDuplicates(list);
				cloName = bundle.getString("cloName");
				// getInt yields 0 when "num" is absent, so the gallery then starts at the first
				// image.
				itemNum = bundle.getInt("num");
				id = bundle.getString("id");
				title.setText(cloName);
				total.setText(list.size() + "");
			}
			// The progress dialog is opened and cancelled within this same onCreate call, around
			// the adapter setup and initial selection.
			dialog();
			if (list != null && list.size() > 0) {
				adapter = new ImageAdapter(this, list, cloGallery);
				cloGallery.setAdapter(adapter);
			}
			// Selecting itemNum lets the gallery report the selection to the listener set in
			// initPages, which runs updatePage.
			cloGallery.setSelection(itemNum);
			if (progress != null) {
				progress.cancel();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so a dialog still showing does not outlive the activity's window.
		if (progress != null) {
			progress.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent's onPause and onResume calls are paired across the two lifecycle methods.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Child screens are all started with request code 0; a 1111 result is passed on to this
		// screen's caller before finishing, unwinding the stack one level at a time.
		if (requestCode == 0 && resultCode == 1111) {
			setResult(1111);
			finish();
		}
	}

	/**
	 * Any earlier dialog is cancelled first so only one progress dialog is ever showing.
	 */
	private void dialog() {
		if (progress != null) {
			progress.cancel();
			progress = null;
		}
		progress = new ProgressDialog(this);
		progress.setMessage("正在加载数据,请稍等......");
		progress.show();
	}

	/**
	 * The counter is one-based; the back arrow hides on the first image and the forward arrow on
	 * the last. With 3 images, position 2 shows "3" with only the back arrow; with 1 image both
	 * arrows are hidden.
	 */
	private void updatePage(int position) {
		num.setText((position + 1) + "");
		next.setVisibility(View.VISIBLE);
		pre.setVisibility(View.VISIBLE);
		if (position == 0) {
			pre.setVisibility(View.GONE);
			next.setVisibility(View.VISIBLE);
		}
		if (position == list.size() - 1) {
			next.setVisibility(View.GONE);
			pre.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		}

	}

	/**
	 * Must run before anything touches the view fields, since they are all null until bound here.
	 */
	private void initPages() {
		initToolBar();
		rightButton = (TextView) findViewById(R.id.rightButton);
		back = (TextView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		num = (TextView) findViewById(R.id.num);
		total = (TextView) findViewById(R.id.total);
		pre = (ImageView) findViewById(R.id.pre);
		next = (ImageView) findViewById(R.id.next);
		cloGallery = (NoScrollGallery) findViewById(R.id.cloGallery);
		back.setOnClickListener(this);
		pre.setOnClickListener(this);
		next.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		cloGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long rowId) {
						// Every selection change rechecks the network; when offline the dialog
						// closes the screen and itemNum is left unchanged.
						if (!Tools.isAccessNetwork(BigPicureDisplayActivity.this)) {
							AlertDialog.Builder adb = new AlertDialog.Builder(
									BigPicureDisplayActivity.this);
							adb.setTitle(R.string.errorTitle);
							adb.setMessage(R.string.nonetwork);
							adb.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											BigPicureDisplayActivity.this
													.finish();
										}
									});
							adb.show();
						} else {
							// Keeping itemNum in sync makes the arrow buttons step from the image
							// the user swiped to.
							itemNum = position;
							updatePage(position);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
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

	@Override
	public void onClick(View v) {
		// Each toolbar branch highlights its icon, opens the target screen with request code 0,
		// then sets 1111 and finishes so the caller closes too.
		if (v.getId() == R.id.index) {
			index.setImageResource(R.drawable.home_menu_home_selected);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, IndexActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.classify) {
			classify.setImageResource(R.drawable.home_menu_class_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.search) {
			search.setImageResource(R.drawable.home_menu_search_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.shopcar) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.more) {
			more.setImageResource(R.drawable.home_menu_more_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setClass(this, MoreActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.next) {
			if (!Tools.isAccessNetwork(BigPicureDisplayActivity.this)) {
				Tools.netError(BigPicureDisplayActivity.this);
			} else {
				// The bounds check keeps itemNum within 0 to size-1; updatePage is also called
				// directly here, besides moving the gallery.
				if (itemNum + 1 < list.size()) {
					itemNum = itemNum + 1;
					cloGallery.setSelection(itemNum);
					updatePage(itemNum);
				}
			}
		} else if (v.getId() == R.id.pre) {
			if (!Tools.isAccessNetwork(BigPicureDisplayActivity.this)) {
				Tools.netError(BigPicureDisplayActivity.this);
			} else {
				if ((itemNum - 1) >= 0) {
					itemNum = itemNum - 1;
					cloGallery.setSelection(itemNum);
					updatePage(itemNum);
				}
			}
		} else if (v.getId() == R.id.rightButton) {
			// Sharing needs a stored "sina_username" in the "weibo" preferences; if it is empty
			// the login screen opens instead, otherwise the share screen gets the product id, a
			// message built from cloName and an image URL.
			if (Tools.isAccessNetwork(BigPicureDisplayActivity.this)) {
				userPref = getSharedPreferences("weibo", MODE_APPEND);
				userSinaName = userPref.getString("sina_username", "");
				if (!"".equals(userSinaName)) {
					if (id != null && !"".equals(id) && list != null) {
						Intent intent = new Intent();
						intent.putExtra("data", id);
						intent.putExtra("productName", "我觉得这个“"
								+ cloName + "”挺赞的，用#示例商城#，收到货再付款也不迟哦~  ");
						intent.putExtra("vanclWapUrl", "wap.shop.example");
						// The first unique image is sent, whichever image is currently on screen.
						intent.putExtra("imageUrl", list.get(0));
						intent.putExtra("fromModel", "nomore");
						intent.setClass(BigPicureDisplayActivity.this,
								SinaReleaseActivity.class);
						startActivityForResult(intent, 0);
					}
				} else {
					Intent intent = new Intent(BigPicureDisplayActivity.this,
							SinaOAuthActivity.class);
					startActivityForResult(intent, 0);
				}
			} else {
				Tools.netError(BigPicureDisplayActivity.this);
			}
		}
	}

	// 去掉重复的图片地址，保留第一次出现的
	private List<String> removeDuplicates(List<String> arrayNew) {
		List<String> list = null;
		try {
			List<String> emptyList = new ArrayList<String>();
			if (arrayNew != null) {
				for (int i = 0; i < arrayNew.size(); i++) {
					for (int j = 0; j < i; j++) {
						if (arrayNew.get(j).equals(arrayNew.get(i))) {
							arrayNew.remove(i);
							i--;
							break;
						}
					}
				}
				return arrayNew;
			}
			list = emptyList;
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Supplies one square ImageView per URL, reusing recycled views when the gallery offers them.
	 */
	class ImageAdapter extends BaseAdapter {
		Activity context = null;
		int width;
		int height;
		List<String> urls;
		Gallery gallery;

		public ImageAdapter(Context context, List<String> urls, Gallery gallery) {
			this.context = (Activity) context;
			// The side is 320 scaled by the display's scaledDensity; at 1.5 that is 480 pixels,
			// used for both width and height.
			width = (int) (320 * dm.scaledDensity);
			height = width;
			this.urls = urls;
			this.gallery = gallery;
		}

		public int getCount() {
			return urls.size();
		}

		public Object getItem(int position) {
			// Returns the position itself rather than the URL.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i;

			if (convertView != null) {
				i = (ImageView) convertView;
			} else {
				i = new ImageView(this.context);
			}

			String url = urls.get(position);

			if (url != null) {
				// The URL tag lets the later callback find this view with findViewWithTag; if the
				// view has since been reused for another URL or left the gallery, the lookup
				// returns null and the late image is dropped.
				i.setTag(url);
				// 异步图片加载
				Drawable cachedImage = asyncImageLoader.loadDrawable(url,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl, String size) {
								ImageView imageViewByTag = (ImageView) gallery
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						}, null);
				// An image available immediately is set at once instead of waiting for the
				// callback.
				if (cachedImage != null) {
					i.setImageDrawable(cachedImage);
				}
				// Layout size and crop are only set for non-null URLs; a null entry returns the
				// view unchanged.
				i.setLayoutParams(new Gallery.LayoutParams(width, height));
				i.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			return i;
		}
	}
}
