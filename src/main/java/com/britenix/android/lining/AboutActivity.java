/*
 * Shows an about screen with a fixed version line, a back control that closes it, and a
 * five-button bottom toolbar that jumps to the other main screens. onCreate builds the views and
 * fills the display metrics. onStart and onRestart pass those metrics and the cart badge view to
 * Tools.drawShopCarNum. Each toolbar click marks its icon, starts the target screen and finishes
 * this one; all but the more button first set result 1111 for the caller. onPause and onResume
 * report to MobclickAgent.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.tools.Tools;

public class AboutActivity extends Activity implements View.OnClickListener {

	private SharedPreferences pref;
	private ImageView shopcar_num;
	TextView back;
	/**
	 * Filled once in onCreate, which the platform runs before onStart, so the badge drawing in
	 * onStart gets measured values.
	 */
	private DisplayMetrics dm;
	private ImageView index,classify,search,shop_car,more;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar has to be removed before setContentView, or the platform refuses the
		// window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.about_more);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		((TextView)findViewById(R.id.version)).setText("版本号:1.2.0 For android");
		initToolBar();
		shopcar_num=(ImageView)findViewById(R.id.shopcar_num);
		pref = getSharedPreferences("user", MODE_PRIVATE);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Swaps the back background on press and release for visual feedback; returning false
		// leaves the event unconsumed, so the click listener still runs and finishes the screen.
		back.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.back_bg_selected);
				}else if (event.getAction()==MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.back_bg_normal);
				}
				return false;
			}
		});
	}	
	
	private void initToolBar(){
		index=(ImageView)findViewById(R.id.index);
		classify=(ImageView)findViewById(R.id.classify);
		search=(ImageView)findViewById(R.id.search);
		shop_car=(ImageView)findViewById(R.id.shopcar);
		more=(ImageView)findViewById(R.id.more);	
		
		index.setOnClickListener(this);
		classify.setOnClickListener(this);
		search.setOnClickListener(this);
		shop_car.setOnClickListener(this);	
		more.setOnClickListener(this);
		// Marks the more tab as the active one while this screen is open.
		more.setImageResource(R.drawable.home_menu_more_selected);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==back.getId()) {
			finish();
		}else if (v.getId()==R.id.index) {
			index.setImageResource(R.drawable.home_menu_home_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			
			Intent intent = new Intent();
			// CLEAR_TOP goes back to an existing home screen in the task and removes the screens
			// above it, rather than stacking a fresh copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(this, IndexActivity.class);
			startActivityForResult(intent, 0);
			// The result has to be set before finish so that it reaches the screen that started
			// this one.
			setResult(1111);
			finish();
		}else if (v.getId()==R.id.classify) {
			classify.setImageResource(R.drawable.home_menu_class_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setClass(this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		}else if (v.getId()==R.id.search) {
			search.setImageResource(R.drawable.home_menu_search_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setClass(this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		}
		else if (v.getId()==R.id.shopcar) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);
			Intent intent = new Intent();
			intent.setClass(this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		}
		else if(v.getId()==R.id.more){
			more.setImageResource(R.drawable.home_menu_more_selected);
			index.setImageResource(R.drawable.home_menu_home_normal);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(this, MoreActivity.class);
			startActivityForResult(intent, 0);
			finish();
		}
	}

	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Tools.drawShopCarNum(this, dm, shopcar_num);
	}

	/**
	 * Redraws the cart count badge each time the screen becomes visible, so a count changed on
	 * another screen shows on return.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Tools.drawShopCarNum(this, dm, shopcar_num);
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
	
}
