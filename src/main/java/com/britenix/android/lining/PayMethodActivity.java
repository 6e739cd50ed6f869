/*
 * Lets the user pick a delivery time slot and enter a delivery note, then stores both in the
 * "user" SharedPreferences. onCreate reads the slot list from the intent's "sendTimeList" extra,
 * restores the saved note, freight price and spinner index from preferences, and fills the
 * spinner. The listener set up in spinnerAction keeps deliver_time and spinner_position in step
 * with the selection. Save writes the note, slot id, slot text and index back to preferences and
 * finishes, while back finishes without saving.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.britenix.android.lining.others.SendTimePojo;

import java.util.ArrayList;

/**
 *	支付方式选择及送货信息录入
 */
public class PayMethodActivity extends Activity implements View.OnClickListener{

	private TextView back;
	private TextView ok;
	
	private EditText edit;
	
	private TextView freight_price;//运费
	private Spinner spinner_time;// 送货时间
	/**
	 * Starts at 3 and serves as the fallback source for sp_position; the spinner listener then
	 * overwrites it with the real selected index, which save stores.
	 */
	private int spinner_position = 3;// 送货时间spinner的选中项索引值
	private String[] spinner_id;//送货时间ID
	private String[] spinner_str;//送货时间字符
	
	/**
	 * Numeric id of the selected slot, set by the spinner listener; save reads the slot text at
	 * deliver_time-1, so ids are taken as numbered from 1 in list order.
	 */
	private int deliver_time;
	private String freight_Pric;//运费
	
	ArrayList<SendTimePojo> sendTimeList;
	ArrayAdapter<String> spinner_adapter;// 送货时间spinner适配器
	
	public SharedPreferences userPreference;// 用户配置及数据
	/**
	 * Index restored from preferences and applied to the spinner when the screen opens.
	 */
	private int sp_position = 3;
	
	private String money;// 总计金额
	private String hdfkValue;
	private String cashType;
	private String edit_content;//文字编辑选项
	private boolean ispaybyvirtualaccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.paymethod);
		userPreference = this.getSharedPreferences("user",MODE_PRIVATE);
		
		Bundle bundle = getIntent().getExtras();
		
		// With nothing saved yet this falls back to spinner_position-1, i.e. 3-1 = 2, the third
		// slot.
		sp_position = userPreference.getInt("SpinnerPosition", (spinner_position-1));
		money = getIntent().getStringExtra("value");
		cashType = getIntent().getStringExtra("cashType");
		ispaybyvirtualaccount =  getIntent().getBooleanExtra("ispaybyvirtualaccount", false);
		// The caller must supply this list, since its size sizes the spinner arrays below.
		sendTimeList = (ArrayList<SendTimePojo>) bundle.getSerializable("sendTimeList");
		edit_content = userPreference.getString("DeliverRequest", "");
		
		back = (TextView) findViewById(R.id.paycenter);
		ok = (TextView) findViewById(R.id.save);
		
		freight_price = (TextView) findViewById(R.id.freight_price);
		spinner_time = (Spinner) findViewById(R.id.spinner_time);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		edit = (EditText) findViewById(R.id.edit);
		// The cursor stays hidden until the user touches the field; see the touch listener below.
		edit.setCursorVisible(false);
		//输入法
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		
		// getCurrentFocus can return null this early, so the keyboard is hidden only when some
		// view has focus.
		if(view != null){
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		
		edit.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edit.setCursorVisible(true);
				// Moves the caret to the end of the restored note; returning false lets the
				// EditText still handle the touch itself.
				edit.setSelection(edit.getText().length());
				return false;
			}
			
		});
		edit.setText(edit_content);
		
		
		// "00.00" is shown when no freight price has been stored.
		freight_Pric = userPreference.getString("Freight_Pric", "00.00");
		freight_price.setText("￥" + freight_Pric);
		
		/* 送货时间 制作spinner的选择数据  */
		spinner_id = new String[sendTimeList.size()];
		spinner_str = new String[sendTimeList.size()];
		// spinner_str and spinner_id are parallel arrays: index i holds the label and the id of
		// the i-th slot.
		for(int i=0;i<sendTimeList.size();i++){
			spinner_str[i] = sendTimeList.get(i).getTimedes();
			spinner_id[i] = sendTimeList.get(i).getId();
		}
		
		// 将可选内容与ArrayAdapter连接起来
		spinner_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,spinner_str);
		// 设置下拉列表的风格
		spinner_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		spinner_time.setAdapter(spinner_adapter);
		// The listener is attached just after this, and the spinner reports its selection to it
		// once laid out, which sets deliver_time before any save.
		spinner_time.setSelection(sp_position);
		
		spinnerAction();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.paycenter){
			
			this.finish();
			
		}else if(v.getId() == R.id.save){
			
			// An empty or blank note is stored as "".
			edit_content = edit.getText().toString().trim();
			
			userPreference = this.getSharedPreferences("user", MODE_PRIVATE);
			
			// commit() writes synchronously, so the values are stored before finish. Example: slot
			// id "2" at position 1 stores DeliverTimeId "2", DeliverTimeStr spinner_str[1] and
			// SpinnerPosition 1.
			userPreference.edit()
			.putString("DeliverRequest", edit_content)
			.putString("DeliverTimeId", ""+deliver_time)//送货时间选择项Id
			.putString("DeliverTimeStr", spinner_str[deliver_time-1])//送货时间选择项内容
			.putInt("SpinnerPosition", spinner_position)
			.commit();
			
			Toast.makeText(PayMethodActivity.this, "送货信息已保存", Toast.LENGTH_LONG).show();
			
			this.finish();
		}
		
	}

	
	/**
	 * Defaults to cash payment with type "1" when no method was chosen, then returns the method
	 * name, type and virtual-account flag to the caller with result code 502.
	 */
	private void savePaymethod(){
		if (hdfkValue == null || "".equals(hdfkValue)) {
			hdfkValue = "现金支付";
			cashType = "1";
		}
		Intent intent = new Intent();
		intent.putExtra("zffs", hdfkValue);
		intent.putExtra("type", cashType);
		intent.putExtra("ispaybyvirtualaccount", ispaybyvirtualaccount);
		this.setResult(502,intent);
		this.finish();
	}
	
	private void spinnerAction() {
		// 设置送货时间spinner的事件监听
		spinner_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The id string must parse as an integer, or parseInt throws
				// NumberFormatException.
				deliver_time = Integer.parseInt(spinner_id[position]);
				spinner_position = position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}
	
  @Override
 	protected void onPause() {
 		super.onPause();
 		// MobclickAgent is told of each pause here and of each resume in onResume, so the two
 		// calls stay paired.
 		MobclickAgent.onPause(this);
 	}

 	@Override
 	protected void onResume() {
 		super.onResume();
 		MobclickAgent.onResume(this);
 	}
}
