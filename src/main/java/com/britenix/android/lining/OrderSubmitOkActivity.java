/*
 * Confirmation screen shown after an order is submitted. It shows the order number from the
 * "order_id" extra, resets the stored cart count to zero, and, when a "splitorderResult" list
 * arrives whose first entry has non-empty K text, shows that text in an alert. Toolbar and button
 * taps open other screens, most of them returning 1111 and finishing so earlier screens close as
 * well. onStart and onRestart hide or draw the cart badge from the stored count.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.adapter.OrderOkAdapter;
import com.britenix.android.lining.others.AddressPojo;
import com.britenix.android.lining.others.MyStockOutListView;
import com.britenix.android.lining.others.SplitorderPojo;
import com.britenix.android.lining.tools.Tools;

import java.util.ArrayList;

public class OrderSubmitOkActivity extends Activity implements View.OnClickListener {

	private TextView back;
	private ScrollView scrollview;
	private ImageView index, classify, search, shop_car, more;
	private TextView order_id;
	private ImageView shopcar_num;
	private SharedPreferences pref;
	private DisplayMetrics dm;
	private String  order_number;
	private String _order_id,fullname,address,cellphone;
	private Button goshopping;
	private AlertDialog.Builder adb;
	private AddressPojo r_address;
	private ArrayList<SplitorderPojo> splitorderResult;

	private StringBuffer data;
	private StringBuffer sprices;

	private MyStockOutListView listView;
	private TextView order_tip;
	private OrderOkAdapter orderOkAdapter;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		r_address = (AddressPojo) this.getIntent().getSerializableExtra("r_address");
		setContentView(R.layout.wsubmit_order_ok);
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// One builder is shared; alertDialog2 overwrites its title and message on every call.
		adb = new AlertDialog.Builder(OrderSubmitOkActivity.this);
		goshopping = (Button) findViewById(R.id.goshopping);
		goshopping.setOnClickListener(this);

		initToolBar();
	}

	private void alertDialog2(String title,String des)
	{
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton("确定", null);
		adb.show();
	}
	
	@Override
	public void onClick(View v) {
		// Back and home both go to the index screen; the second setFlags replaces the first,
		// leaving only FLAG_ACTIVITY_CLEAR_TOP.
		if (v.getId() == R.id.index || v.getId() == R.id.back) {
			
			index.setImageResource(R.drawable.home_menu_home_selected);
			shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
			
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(OrderSubmitOkActivity.this, IndexActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();

		} else if(v.getId() == R.id.goshopping) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
			index.setImageResource(R.drawable.home_menu_home_selected);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClass(OrderSubmitOkActivity.this, IndexActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		}else if (v.getId() == R.id.classify) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
			classify.setImageResource(R.drawable.home_menu_class_selected);

			Intent intent = new Intent();
			intent.setClass(OrderSubmitOkActivity.this, CategoriesActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.shopcar) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
			more.setImageResource(R.drawable.home_menu_more_normal);

			Intent intent = new Intent();
			intent.setClass(OrderSubmitOkActivity.this, ShopCarActivity.class);
			startActivityForResult(intent, 0);
		}  else if (v.getId() == R.id.search) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
			search.setImageResource(R.drawable.home_menu_search_selected);

			Intent intent = new Intent();
			intent.setClass(OrderSubmitOkActivity.this, ClothesSearchActivity.class);
			startActivityForResult(intent, 0);
			setResult(1111);
			finish();
		} else if (v.getId() == R.id.more) {
			shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
			more.setImageResource(R.drawable.home_menu_more_selected);

			Intent intent = new Intent();
			intent.setClass(OrderSubmitOkActivity.this, MoreActivity.class);
			startActivityForResult(intent, 0);
			finish();
		} 
	}

	// 下面是工具条的代码

	private void initToolBar() {
		pref = getSharedPreferences("user", MODE_PRIVATE);
		// Runs during onCreate, before onStart reads the count, so the badge is hidden on first
		// display.
		pref.edit().putInt("shopcartnum", 0).commit();
		shopcar_num = (ImageView) findViewById(R.id.shopcar_num);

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
		shop_car.setImageResource(R.drawable.home_menu_shopping_selected);

		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);

		order_id = (TextView) findViewById(R.id.order_id);
		
		pref = getSharedPreferences("user", MODE_PRIVATE);
		pref.edit().putInt("shopcartnum", 0).commit();
		Bundle bundle = getIntent().getExtras();
		// A missing or empty id shows the failure text in place of an order number.
		_order_id = bundle.getString("order_id");
		
		if (_order_id != null && !_order_id.toString().equals("")) {

			order_id.setText("您的订单编号为:" + _order_id);

		} else {
			order_id.setText("订单编号获取失败！");
		}
		
		if (this.getIntent().getExtras() != null) {
			// Only the first entry's K is checked; the alert shows only when it is non-null and
			// non-empty.
			if(null != this.getIntent().getExtras().getSerializable("splitorderResult")) {
				splitorderResult = (ArrayList<SplitorderPojo>) this.getIntent().getExtras().getSerializable("splitorderResult");
				if( splitorderResult.get(0).getK() != null && !"".equals(splitorderResult.get(0).getK())){
					String title = "温馨提示";
					String msg = splitorderResult.get(0).getK();
					alertDialog2(title,msg);
				}
			}
		}
	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// 1111 from a child screen is passed up and this screen finishes, closing the chain.
		if (requestCode == 0 && resultCode == 1111) {
			setResult(1111);
			finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		int num = pref.getInt("shopcartnum", 0);
		// A count of 0 hides the badge; any other value has drawShopCarNum draw it.
		if (num == 0) {
			shopcar_num.setVisibility(View.GONE);
		} else {
			Tools.drawShopCarNum(this, dm, shopcar_num);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		int num = pref.getInt("shopcartnum", 0);
		if (num == 0) {
			shopcar_num.setVisibility(View.GONE);
		} else {
			Tools.drawShopCarNum(this, dm, shopcar_num);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so the analytics session covers only visible time.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
