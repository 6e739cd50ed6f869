/*
 * Screen built on the suit_list layout, with a back button and the same bottom toolbar of home,
 * categories, search, cart and more. A toolbar tap highlights the tapped icon, resets the "more"
 * icon, starts the target for result with request code 0, sets result 1111 and finishes. A 1111
 * coming back from a child is passed up the same way, so stacked screens unwind together. The cart
 * badge is redrawn through Tools.drawShopCarNum in onStart, onResume and onPause.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.britenix.android.lining.tools.Tools;

public class ProductListActivity extends Activity implements View.OnClickListener{

	private ImageView index;
	private ImageView classify;
	private ImageView shop_car;
	private ImageView search;
	private ImageView more;
	
	private TextView back;
	
	/**
	 * Filled in initPages, which onCreate runs before any lifecycle redraw, so it is set when
	 * Tools.drawShopCarNum first reads it.
	 */
	private DisplayMetrics metrics = null;
	private ImageView shopcar_num;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉电池条
		setContentView(R.layout.suit_list);
		initPages();
		initToolBar();
	}
	
	private void initPages(){
		back = (TextView) findViewById(R.id.suit_top_back);
		back.setOnClickListener(this);
		
		shopcar_num = (ImageView) findViewById(R.id.shopcar_num);//显示购物车内商品总数
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}
	
	private void initToolBar(){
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
	}

	@Override
	public void onClick(View v) {
		// Back finishes without a result, so only the toolbar paths unwind the screens beneath.
		if(v.getId() == R.id.suit_top_back){
			this.finish();
		}else if(v.getId() == R.id.index){
			index.setImageResource(R.drawable.home_menu_home_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(ProductListActivity.this, IndexActivity.class);
			// The target starts before this screen finishes; result 1111 tells the opener to
			// finish too.
			this.startActivityForResult(intent, 0);
			this.setResult(1111);
			this.finish();
		}else if(v.getId() == R.id.classify){
			classify.setImageResource(R.drawable.home_menu_class_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent2 = new Intent();
			intent2.setClass(ProductListActivity.this, CategoriesActivity.class);
			this.startActivityForResult(intent2, 0);
			this.setResult(1111);
			this.finish();
		}else if(v.getId() == R.id.search){
			search.setImageResource(R.drawable.home_menu_search_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent3 = new Intent();
			intent3.setClass(ProductListActivity.this, ClothesSearchActivity.class);
			this.startActivityForResult(intent3, 0);
			this.setResult(1111);
			this.finish();
		}else if(v.getId() == R.id.shopcar){
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent4 = new Intent();
			intent4.setClass(ProductListActivity.this, ShopCarActivity.class);
			this.startActivityForResult(intent4, 0);
			this.setResult(1111);
			this.finish();
		}else if(v.getId() == R.id.more){
			index.setImageResource(R.drawable.home_menu_home_normal);
			// The "more" tab is the only one that highlights the "more" icon; every other tab
			// resets it to normal.
			more.setImageResource(R.drawable.home_menu_more_selected);
			Intent intent5 = new Intent();
			intent5.setClass(ProductListActivity.this, MoreActivity.class);
			this.startActivityForResult(intent5, 0);
			this.setResult(1111);
			this.finish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Redrawn on resume so the badge reflects cart changes made on other screens.
		Tools.drawShopCarNum(this, metrics, shopcar_num);
	}
	@Override
	protected void onStart() {
		super.onStart();
		Tools.drawShopCarNum(this, metrics, shopcar_num);
	}
	@Override
	protected void onPause() {
		super.onPause();
		Tools.drawShopCarNum(this, metrics, shopcar_num);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is used for every toolbar launch here, so a 1111 from any of them is
		// passed up.
		if (requestCode == 0) {
			if (resultCode == 1111) {
				setResult(1111);
				finish();
			}
		}
	}
}
