/*
 * Handles a broadcast by requesting a push message from a server on a background thread and, when
 * one arrives, posting a system notification. onReceive stores the context, the "user" preferences
 * and the telephony service in fields, then starts a thread that runs requestOnlineData. That
 * method sends the last seen message id; if the parsed reply carries a non-empty msgid, it copies
 * content and msgid into fields and signals the handler. The handler saves the new id back to
 * preferences and shows the notification when the content is not empty.
 */
package com.britenix.android.lining.others;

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

import com.britenix.android.lining.LiNingActivity;
import com.britenix.android.lining.R;
import com.britenix.android.lining.handler.PushHandler;
import com.britenix.android.lining.tools.Tools;

import java.util.HashMap;
import java.util.Map;

public class PushService extends BroadcastReceiver {

    private Context context = null;

    private SharedPreferences userPreferences = null;
    private TelephonyManager tm = null;

    private String content = null;

    private String msgid = null;

    private static final int OK = 100;

    @Override
    public void onReceive(Context context, Intent intent) {
        // These fields must be set before the thread starts, because requestOnlineData and the
        // handler read them later from other threads.
        this.context = context;
        userPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The network request runs off the calling thread, so onReceive returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestOnlineData();
            }
        }).start();
    }

    private void requestOnlineData() {
        String url = context.getString(R.string.pushmesaage);
        Map<String, String> params = new HashMap<String, String>();
        String t = Tools.getNowTime();
        Tools.setHttpData(params);
        params.put("method", "androidpush");
        params.put("t", t);
        params.put("switch", "1");
        params.put("userid", userPreferences.getString("uid", null));
        // Sends the id the handler stored after the last message, or "0" if none has been stored
        // yet.
        params.put("msgid", userPreferences.getString("mesid", "0"));
        params.put("deviceid", tm.getDeviceId());
        params.put("os", "os");
        params.put("weblogid",Tools.getWeblogID(context));
        // request signature: md5 of device id, shared key and timestamp
        params.put("sign", Tools.md5(tm.getDeviceId()+ "SIGN_KEY_PLACEHOLDER"+t));
        PushHandler xmlhandler = new PushHandler();
        Tools.requestToParse(context, url, params, xmlhandler);
        // An absent or empty msgid means there is no message, so nothing is stored and no
        // notification appears.
        if (xmlhandler.msgid != null && !xmlhandler.msgid.equals("")) {
            content = xmlhandler.content;
            msgid = xmlhandler.msgid;
            handler.sendEmptyMessage(OK);
        }
    }

    /**
     * Created when the receiver is constructed, so handleMessage runs on that thread's looper
     * rather than on the request thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OK:
                    // The id is stored even when content is empty and no notification follows.
                    userPreferences.edit().putString("mesid", msgid).commit();
                    if (content != null && !"".equals(content)) {
                         showNotification();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    

    private void showNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(R.drawable.icon, "VANCL", System.currentTimeMillis());
        // The notification is removed when the user taps it, which opens LiNingActivity.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(context, LiNingActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notification.setLatestEventInfo(context, "凡客提醒您", content, pendingIntent);

        // Notification id 0 is reused, so each new message replaces the previous one still on
        // screen.
        notificationManager.notify(0, notification);
    }
}
