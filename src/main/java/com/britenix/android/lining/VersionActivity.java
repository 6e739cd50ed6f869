/*
 * Shows a new-version message built from the vermsg extra and keeps the url extra in apkUrl. When
 * a network is available it starts an UpdateAPK for this activity; otherwise Tools.netErrorToBack
 * handles the screen.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.britenix.android.lining.others.UpdateAPK;
import com.britenix.android.lining.tools.Tools;

public class VersionActivity extends Activity{
    private UpdateAPK update;
    public String apkUrl = null;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉标题栏
		setContentView(R.layout.version);
		
		TextView verMsg = (TextView)findViewById(R.id.vermsg);
		verMsg.setText("检测到新版本" + this.getIntent().getStringExtra("vermsg") + " 正在下载安装包...");
		
		this.apkUrl = this.getIntent().getStringExtra("url");
		
		if(Tools.isAccessNetwork(this)){
			this.update = new UpdateAPK(VersionActivity.this);
			this.update.update();
		}else{
			Tools.netErrorToBack(this);
		}
	}
	
	/**
	 * Back clears update.isback before the default handling runs. Without a network update stays
	 * null, so nothing is cleared.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK && this.update != null){
    		this.update.isback = false;
    	}
    	return super.onKeyDown(keyCode, event);
	}
}
