/*
 * Receives a broadcast and polls the server for a push message, showing it as a system
 * notification. onReceive keeps the context, preferences and telephony manager in fields and runs
 * requestOnlineData on a new thread, which builds a signed request and parses the reply with
 * PushHandler. When the reply carries a message id, the content and id are kept in fields and OK
 * is posted to the handler. The handler saves the id as "mesid", which the next poll sends back,
 * and shows a notification if the content is not empty.
 */
package com.britenix.android.lining;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.britenix.android.lining.handler.PushHandler;
import com.britenix.android.lining.tools.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送消息接收器
 *
 */
public class PushService extends BroadcastReceiver{
	
	private static final int OK = 100;
	private Context context = null;
	private SharedPreferences userPreferences = null;
	private TelephonyManager tm = null;
	private String content = null;
	private String msgid = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		userPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				requestOnlineData();
			}
		}).start();
		
	}
	
	private void requestOnlineData(){
		Map<String,String> map = new HashMap<String, String>();
		String t = Tools.getNowTime();
		Tools.setHttpData(map);
		
		map.put("method", "androidpush");
		map.put("t", t);
		map.put("switch", "1");
		// uid is null when no user id is stored; HashMap accepts a null value.
		map.put("userid", userPreferences.getString("uid", null));
		// Last stored message id, or "0" before any message has been saved.
		map.put("msgid", userPreferences.getString("mesid", "0"));
		map.put("deviceid", tm.getDeviceId());
		map.put("os", "os");
		map.put("weblogid", Tools.getWeblogID(context));
		// The sign hashes the device id, the key and the same t sent in the "t" field above, so
		// both must use one timestamp.
		map.put("sign", Tools.md5((tm.getDeviceId() + "YOUR_SIGN_KEY" + t)));
		
		PushHandler xmlhandler = new PushHandler();
		// Tools.requestToParse fills xmlhandler's msgid and content; this runs on the worker
		// thread started in onReceive.
		Tools.requestToParse(context, context.getString(R.string.pushmesaage), map, xmlhandler);
		
		// A null or empty msgid means no message was returned, and nothing is posted.
		if(xmlhandler.msgid == null || xmlhandler.msgid.equals("")){
		}else{
			content = xmlhandler.content;
			msgid = xmlhandler.msgid;
			handler.sendEmptyMessage(OK);
		}
		
	}
	
	/**
	 * Created with the receiver, so handleMessage runs on that thread's looper rather than on the
	 * worker thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OK:
				// The id is stored even when the content is empty, so the saved id moves on
				// without a notification.
				userPreferences.edit().putString("mesid", msgid)
				.commit();
				if(content == null || "".equals(content)){
				}else{
					showNotification();
				}
				break;

			default:
				break;
			}
		}
	};
	
	
	/**
	 * The fixed notification id 0 makes each new push replace the last one; FLAG_AUTO_CANCEL
	 * removes it when it is tapped, which opens LiNingActivity.
	 */
	private void showNotification(){ 
		//取得系统提供的通知服务
        NotificationManager manager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
        //构造一条通知
        Notification notification = new Notification(R.drawable.icon, "SHOPAPP", System.currentTimeMillis()); 
        //声明自动消失
        notification.flags = Notification.FLAG_AUTO_CANCEL; 
        //声明点击通知后跳转到LiNingActivity
        Intent intent=new Intent(context,LiNingActivity.class); 
        //封装成PendingIntent 
        PendingIntent pendingintent=PendingIntent.getActivity(context, 0, intent, 0); 
        //提供信息
        notification.setLatestEventInfo(context, "商城提醒您", content, pendingintent); 
        //开始发出通知（id=0） 
        manager.notify(0,notification); 

	}
}
