/*
 * Lets the user edit an invoice title, starting from any title passed in as "invoicetitle". Save
 * returns the entered title and the edit_piao text with result code 506, and refuses an empty
 * title with a toast. The paycenter text closes without a result. The title cursor stays hidden
 * until the field is first touched.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

public class InvoiceActivity extends Activity implements OnClickListener {

	private TextView back;
	private TextView ok;

	private TextView edit_piao;

	private EditText titleView;
	private String invoicetitle;
	private String[] pArray;
	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.invoice);

		invoicetitle = getIntent().getStringExtra("invoicetitle");

		initPages();

	}

	private void initPages() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		pArray = new String[] { "体育用品" };
		edit_piao = (TextView) findViewById(R.id.edit_piao);
		back = (TextView) findViewById(R.id.paycenter);
		ok = (TextView) findViewById(R.id.save);
		titleView = (EditText) findViewById(R.id.title);
		// Hidden until the first touch, when the touch listener below makes it visible.
		titleView.setCursorVisible(false);

		titleView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				titleView.setCursorVisible(true);

				// Returning false lets the EditText still handle the touch as usual, taking focus
				// and opening the keyboard.
				return false;
			}
		});

		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		titleView.setOnClickListener(this);
		// Null when the caller sent no "invoicetitle" extra, and then the field starts empty.
		if (invoicetitle != null) {
			titleView.setText(invoicetitle);
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.save) {
			String title = titleView.getText().toString();
			String classify = edit_piao.getText().toString();
			// Only an empty string is refused; a title of just spaces passes this check.
			if (title.length() > 0) {
				Intent intent = new Intent();
				intent.putExtra("title", title);
				intent.putExtra("classify", classify);
				// The caller reads the "title" and "classify" extras when it gets result code 506.
				setResult(506, intent);
				finish();
			} else
				Toast.makeText(this, "发票抬头不能为空！", Toast.LENGTH_LONG).show();

		} else if (v.getId() == R.id.paycenter) {
			// Finishing without setResult gives the caller the default RESULT_CANCELED and no
			// data.
			finish();
		}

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
