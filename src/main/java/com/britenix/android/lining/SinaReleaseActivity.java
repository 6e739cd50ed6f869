/*
 * Reads the bound account's token and secret from the weibo preferences, then either leaves at
 * once or shows the editable share text. With no token it passes its extras to SinaOAuthActivity,
 * or shows the failure toast when SinaOAuthActivity is the calling activity; both cases finish
 * before any layout is set. A tap on send posts from a worker thread, which reports SUCCEED or
 * FAILURE to handler on the main thread. There the dialog closes, and the screen either finishes
 * or lets the user try again.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import sina.OAuthConstant;
import sina.Weibo;
import sina.WeiboException;

/**
 * Shares a product on Weibo: shows the share text (productName, the shop's link and the product
 * code or group id in data) for editing, and posts it with the imageUrl picture using the tokens
 * saved in the "weibo" prefs. Without a bound account it hands its extras to SinaOAuthActivity,
 * which binds one and then starts this screen again.
 */
public class SinaReleaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes the worker thread sends to handler; handler treats any code other than SUCCEED
	 * as a failure.
	 */
	private static final int SUCCEED = 1;
	private static final int FAILURE = 2;

	private EditText editContent;
	private TextView textSend;
	private ProgressDialog progressdialog;
	/**
	 * These are set once in onCreate and read later by the posting thread; imageUrl is null when
	 * the starting intent has no imageUrl extra.
	 */
	private String token, tokenSecret, imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		SharedPreferences prefs = getSharedPreferences("weibo", Context.MODE_APPEND);
		// The empty default stands for no bound account, which the length check below tests.
		token = prefs.getString("sina_accesstoken", "");
		tokenSecret = prefs.getString("sina_accesssecret", "");
		if (token.length() == 0) {
			// Coming back unbound from SinaOAuthActivity means the binding failed; asking again
			// would loop.
			if (getCallingActivity() != null
					&& SinaOAuthActivity.class.getName().equals(getCallingActivity().getClassName())) {
				Toast.makeText(this, "微博绑定失败", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, SinaOAuthActivity.class);
				intent.putExtras(getIntent());
				startActivity(intent);
			}
			finish();
			return;
		}

		setContentView(R.layout.sinareleaseactivity);
		Intent intent = getIntent();
		imageUrl = intent.getStringExtra("imageUrl");
		((TextView) findViewById(R.id.shareContentTitle)).setText("分享到新浪微博："
				+ prefs.getString("sina_username", ""));
		editContent = (EditText) findViewById(R.id.editContent);
		editContent.setText(intent.getStringExtra("productName") + getString(R.string.shareUrl)
				+ intent.getStringExtra("data"));
		textSend = (TextView) findViewById(R.id.textSend);
		textSend.setOnClickListener(this);
		findViewById(R.id.textBack).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.textBack) {
			finish();
		} else if (v.getId() == R.id.textSend) {
			// The button stays disabled until handler reports a failure, so a second tap cannot
			// start a second post while one is running.
			textSend.setEnabled(false);
			progressdialog = new ProgressDialog(this);
			progressdialog.setMessage("正在发送，请稍候.....");
			progressdialog.show();
			// The text is read here on the main thread, so the worker thread never touches the
			// EditText.
			final String text = editContent.getText().toString();
			new Thread(new Runnable() {
				public void run() {
					// The Weibo object comes from the shared OAuthConstant instance, so this
					// screen's token is set on it just before each post.
					Weibo weibo = OAuthConstant.getInstance().getWeibo();
					weibo.setToken(token, tokenSecret);
					try {
						// This is a blocking network call, hence the worker thread; only a
						// WeiboException becomes FAILURE.
						weibo.updateStatus(text, imageUrl);
						handler.sendEmptyMessage(SUCCEED);
					} catch (WeiboException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(FAILURE);
					}
				}
			}).start();
		}
	}

	/** Closes the progress dialog, then says how the post went; a sent post closes the screen. */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The null check and reset mean that a second message cannot cancel the dialog twice.
			if (progressdialog != null) {
				progressdialog.cancel();
				progressdialog = null;
			}
			if (msg.what == SUCCEED) {
				Toast.makeText(SinaReleaseActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(SinaReleaseActivity.this, "分享失败，请重试", Toast.LENGTH_SHORT).show();
				textSend.setEnabled(true);
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Each pause is reported to MobclickAgent, matched by the report in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
