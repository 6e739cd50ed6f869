/*
 * Shows a product's text description passed in the "detail" extra, with a bottom toolbar for
 * jumping to home, categories, search, cart or more. Each toolbar tap starts its target screen for
 * result with request code 0, sets result 1111 and finishes. onActivityResult passes a 1111 from a
 * child up the same way, so a chain of such screens unwinds together. The cart badge is redrawn by
 * Tools.drawShopCarNum in onStart and onRestart, using display metrics read in onCreate.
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

public class ProductDescribtionActivity extends Activity implements View.OnClickListener{

	private TextView back;//返回
	private ImageView index;//首页
	private ImageView classify;//分类
	private ImageView shop_car;//购物车
	private ImageView search;//搜索
	private ImageView more;//更多


	private ImageView shopcar_num;//显示购物车内商品总数

	/**
	 * Filled in onCreate and passed with the badge view to Tools.drawShopCarNum.
	 */
	private DisplayMetrics dm = null;
	
	private TextView productDescribtion;
	private ImageView servicePNG;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉电池条
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setContentView(R.layout.product_describtion);
		
		String detail = getIntent().getStringExtra("detail");
		productDescribtion = (TextView) findViewById(R.id.productDescribtion);
		
		// A null or empty detail leaves the layout's own text in place.
		if(detail!=null && !"".equals(detail)){
			productDescribtion.setText(detail);
		}
		
		initToolBar();
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Back finishes without setting a result, so the opener is not unwound.
		case R.id.back:
			finish();
			break;
		case R.id.index://首页
			index.setImageResource(R.drawable.home_menu_home_selected);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(ProductDescribtionActivity.this, IndexActivity.class);
			// The target is started before this screen finishes; result 1111 then tells whichever
			// screen opened this one to finish as well.
			ProductDescribtionActivity.this.startActivityForResult(intent, 0);
			setResult(1111);
			finish();
			
			break;
		case R.id.classify://分类
			classify.setImageResource(R.drawable.home_menu_class_selected);
			Intent intent2 = new Intent();
			intent2.setClass(ProductDescribtionActivity.this, CategoriesActivity.class);
			ProductDescribtionActivity.this.startActivityForResult(intent2, 0);
			setResult(1111);
			finish();
			break;
		case R.id.search://搜索
			search.setImageResource(R.drawable.home_menu_search_selected);
			Intent intent3 = new Intent();
			intent3.setClass(ProductDescribtionActivity.this, ClothesSearchActivity.class);
			ProductDescribtionActivity.this.startActivityForResult(intent3, 0);
			setResult(1111);
			finish();
			break;
		case R.id.shopcar://购物车
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			Intent intent4 = new Intent();
			intent4.setClass(ProductDescribtionActivity.this, ShopCarActivity.class);
			ProductDescribtionActivity.this.startActivityForResult(intent4, 0);
			setResult(1111);
			finish();
			break;
		case R.id.more://更多
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent5 = new Intent();
			intent5.setClass(ProductDescribtionActivity.this, MoreActivity.class);
			ProductDescribtionActivity.this.startActivityForResult(intent5, 0);
			setResult(1111);
			finish();
			break;
		}
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws after coming back from another screen so the count reflects cart changes made
		// there.
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}
	@Override
	protected void onStart() {
		super.onStart();
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}
	
	
	/**
	 * Must run after setContentView, because every view here comes from the product_describtion
	 * layout.
	 */
	private void initToolBar(){
		index = (ImageView) findViewById(R.id.index);//首页
		classify = (ImageView) findViewById(R.id.classify);//分类
		search = (ImageView) findViewById(R.id.search);//搜索
		shop_car = (ImageView) findViewById(R.id.shopcar);//购物车
		more = (ImageView) findViewById(R.id.more);//更多
		

		back = (TextView) findViewById(R.id.back);//返回
		shopcar_num = (ImageView) findViewById(R.id.shopcar_num);//显示购物车内商品总数
		
		
		index.setOnClickListener(this);
		classify.setOnClickListener(this);
		search.setOnClickListener(this);
		shop_car.setOnClickListener(this);
		more.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one used by every toolbar launch above, so only results from those
		// screens are passed up.
		if (requestCode == 0) {
			if (resultCode == 1111) {
				setResult(1111);
				finish();
			}
		}
	}
}
