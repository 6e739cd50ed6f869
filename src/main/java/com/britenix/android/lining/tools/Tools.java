/*
 * Static helpers that share two pieces of state: the header map, filled by setHttpHeader and
 * merged into every request by setHttpData and getDefaultMap; and the per-thread reply bytes,
 * which requestToParse stores and saveXML writes out. A request normally goes through
 * getDefaultMap, then the caller's own fields, then requestToParse on a worker thread, then a read
 * of responseValue, and optionally saveXML on that same thread. The other methods stand alone:
 * connectivity checks, error dialogs posted to the main thread, the cart badge bitmap, storage
 * sizes, recursive deletion, and image download and saving.
 */
package com.britenix.android.lining.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.britenix.android.lining.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 公共工具: requests to the shop server, the request's common fields, network checks and
 * dialogs, the cart badge, storage sizes and image files.
 */
public class Tools {
	/**
	 * 最近一次 requestToParse 的结果: 1 the reply was parsed, 3 the server answered with an error
	 * status or a reply that does not parse, 2 no connection or the request failed on the way.
	 * Set just before requestToParse returns; read on the same thread right after it.
	 */
	public static volatile int responseValue = 0;

	/**
	 * 设备和应用信息 gathered by setHttpHeader, copied into each form by setHttpData. Empty
	 * until setHttpHeader has run in this process.
	 */
	private static final Map<String, String> header = new HashMap<String, String>();

	/**
	 * The reply body last fetched by requestToParse on each thread, for saveXML.
	 */
	private static final ThreadLocal<byte[]> lastReply = new ThreadLocal<byte[]>();

	/**
	 * POST 请求服务器并解析返回的XML. The map goes as a UTF-8 form; a reply with status 200 is
	 * parsed namespace-aware by the handler, so its localName matches. Sets responseValue.
	 * 
	 * @param context
	 *            the caller (an Activity, or a receiver's Context)
	 * @param url
	 *            请求地址
	 * @param map
	 *            请求参数
	 * @param handler
	 *            解析器
	 * @return the handler passed in, also when the request or the parse failed
	 */
	public static DefaultHandler requestToParse(Context context, String url,
			Map<String, String> map, DefaultHandler handler) {
		// Cleared first, so that after a failed request saveXML has nothing to write rather than
		// an older reply.
		lastReply.remove();
		int value;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, Constant.TIMEOUT_TIME);
		HttpConnectionParams.setSoTimeout(httpParams, Constant.TIMEOUT_TIME);
		// A new client is made for each call and shut down in finally, so no connection outlives
		// the request.
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		try {
			HttpPost httpPost = new HttpPost(url);
			ArrayList<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			// A null map throws NullPointerException here, which the generic catch turns into
			// status 3.
			for (Map.Entry<String, String> m : map.entrySet()) {
				postData.add(new BasicNameValuePair(m.getKey(), m.getValue()));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(postData, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			// Only exactly 200 is parsed; any other status, including other 2xx codes, gives 3
			// without reading the body.
			if (response.getStatusLine().getStatusCode() != 200) {
				value = 3;
			} else {
				// The body is buffered so it can be both parsed and kept for saveXML. A 200 reply
				// with no entity is parsed as empty bytes, which the parser rejects as a premature
				// end of document, giving 3.
				byte[] body = response.getEntity() == null ? new byte[0]
						: EntityUtils.toByteArray(response.getEntity());
				lastReply.set(body);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				xr.setContentHandler(handler);
				xr.parse(new InputSource(new ByteArrayInputStream(body)));
				value = 1;
			}
		} catch (IOException e) {
			e.printStackTrace();
			value = 2;
		} catch (SAXException e) {
			e.printStackTrace();
			value = 3;
		} catch (Exception e) {
			// ParserConfigurationException, or a handler that fails on the reply
			e.printStackTrace();
			value = 3;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		responseValue = value;
		return handler;
	}

	/**
	 * 保存XML: writes the reply that requestToParse just fetched on this thread, for the same url
	 * and map, to the file {@code name} in getFilesDir(). The request is not sent again. Nothing
	 * is written when that request got no reply.
	 */
	public static void saveXML(Context context, String url, String name,
			Map<String, String> map) {
		// Called on a different thread from the request, this finds null and writes nothing.
		byte[] body = lastReply.get();
		if (body == null) {
			return;
		}
		// The file is overwritten each time, in the app's private files directory.
		try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
			out.write(body);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置http请求的公共参数: authtype, appkey, ver, sourceid, and the device and app fields of
	 * setHttpHeader when it has run. The caller adds api/method, t, sign and the rest.
	 */
	public static void setHttpData(Map<String, String> map) {
		// Locking the header map pairs with the clear-and-fill in setHttpHeader, so a form never
		// copies it half rebuilt.
		synchronized (header) {
			map.putAll(header);
		}
		// The fixed fields are put after the header copy, so they win if the header ever holds the
		// same keys.
		map.put("authtype", Constant.AUTHTYPEVALUE);
		map.put(Constant.APPKEY, Constant.APPKEYVALUE);
		map.put(Constant.VER, Constant.VERVALUE);
		map.put(Constant.SOURCEID, Constant.SOURCEIDVALUE);
	}

	/**
	 * 采集设备和应用信息 (once, on the splash screen). They are kept for setHttpData and stored in
	 * the prefs "httphead". The device id is also stored where it is read: as "Uid" in
	 * "Httpheader" (the cart and order requests' uid) and as "udid" in "user" (the order list of a
	 * user who is not logged in).
	 */
	public static void setHttpHeader(Context context) {
		Map<String, String> fields = new HashMap<String, String>();
		// The constant version is the fallback when the package lookup fails or returns no
		// versionName.
		String version = Constant.APPVERVALUE;
		try {
			version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String udid = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		fields.put(Constant.APPVERSION, version == null ? Constant.APPVERVALUE : version);
		fields.put(Constant.CLIENT_V, Constant.APPVERVALUE);
		// A null Android id becomes the empty string, so the udid key is always present and is
		// what the two other prefs receive.
		fields.put(Constant.UDID, udid == null ? "" : udid);
		fields.put(Constant.LANGUAGE, Locale.getDefault().toString());
		fields.put(Constant.OS, "android");
		fields.put(Constant.OSVERSION, Build.VERSION.RELEASE);
		fields.put(Constant.DEVICENAME, Build.DEVICE);
		fields.put(Constant.MODEL, Build.MODEL);
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			fields.put(Constant.CARRIER, tm.getNetworkOperatorName());
			fields.put(Constant.CN_OPERATOR, tm.getNetworkOperator());
			// Reading the IMEI and IMSI needs the phone-state permission; without it the
			// SecurityException leaves both out.
			try {
				fields.put(Constant.IMEI, tm.getDeviceId());
				fields.put(Constant.IMSI, tm.getSubscriberId());
			} catch (SecurityException e) {
				// 没有读取手机状态的权限
			}
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		fields.put(Constant.WANTYPE, info == null ? "" : info.getTypeName());
		SharedPreferences.Editor editor = context.getSharedPreferences(
				Constant.HTTPHEAD, Context.MODE_PRIVATE).edit();
		synchronized (header) {
			// Cleared and refilled under the lock, so a second call replaces the fields rather
			// than mixing old ones in.
			header.clear();
			for (Map.Entry<String, String> m : fields.entrySet()) {
				// Null values, such as those from a missing SIM or operator, are dropped from both
				// the map and the prefs, so setHttpData never sends a null field.
				if (m.getValue() != null) {
					header.put(m.getKey(), m.getValue());
					editor.putString(m.getKey(), m.getValue());
				}
			}
		}
		// commit writes synchronously, so the prefs hold the fields once this method returns.
		editor.commit();
		context.getSharedPreferences(Constant.HTTPHEADER, Context.MODE_PRIVATE)
				.edit().putString(Constant.K_UID, fields.get(Constant.UDID)).commit();
		context.getSharedPreferences(Constant.USER, Context.MODE_PRIVATE)
				.edit().putString(Constant.UDID, fields.get(Constant.UDID)).commit();
	}

	/**
	 * 默认请求参数: a new map with setHttpData's fields and "t" (getNowTime).
	 */
	public static Map<String, String> getDefaultMap(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		setHttpData(map);
		// The timestamp is taken when the map is built, so a map reused later still carries its
		// old time.
		map.put("t", getNowTime());
		return map;
	}

	/**
	 * 会话编号, the "weblogid" saved in the prefs "user"; "" if none.
	 */
	public static String getWeblogID(Context context) {
		return context.getSharedPreferences(Constant.USER, Context.MODE_PRIVATE)
				.getString(Constant.WEBLOGID, "");
	}

	/**
	 * MD5, 32 lowercase hex digits of the UTF-8 bytes.
	 */
	public static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// String.valueOf makes null hash as the text "null" instead of throwing.
			byte[] digest = md.digest(String.valueOf(str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from printing sign-extended; for example,
				// byte -1 gives ff, not ffffffff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these checked failures are
			// turned into unchecked exceptions.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 当前时间, seconds since 1970 as a string: the "t" of a request.
	 */
	public static String getNowTime() {
		// Dividing by 1000 truncates to whole seconds; for example, 12,999 ms gives 12.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean isAccessNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is known but still connecting, or already lost, counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 网络不可用提示. Shown on the main thread, so it may be called from a worker.
	 */
	public static void netError(final Context context) {
		// Posting to the main looper means the dialog appears later, even when this is called on
		// the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// No dialog is built for an activity that is already closing.
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					return;
				}
				AlertDialog.Builder adb = new AlertDialog.Builder(context);
				adb.setTitle(R.string.errorTitle);
				adb.setMessage(R.string.nonetwork);
				adb.setPositiveButton("确定", null);
				adb.show();
			}
		});
	}

	/**
	 * 网络不可用提示, whose button closes the screen.
	 */
	public static void netErrorToBack(final Activity activity) {
		// runOnUiThread runs the code at once when already on the main thread, and posts it
		// otherwise.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder adb = new AlertDialog.Builder(activity);
				adb.setTitle(R.string.errorTitle);
				adb.setMessage(R.string.nonetwork);
				// The dialog is not cancelable, so the button, and the finish it calls, is the
				// only way out.
				adb.setCancelable(false);
				adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				});
				adb.show();
			}
		});
	}

	/**
	 * 购物车数量: draws the "shopcartnum" pref of "user" on the badge background into the
	 * ImageView, which is hidden while the count is 0.
	 */
	public static void drawShopCarNum(Activity activity, DisplayMetrics dm,
			ImageView shopcar_num) {
		int num = activity.getSharedPreferences(Constant.USER, Context.MODE_PRIVATE)
				.getInt(Constant.SHOPCARTNUM, 0);

		float left = 0;
		// The text's left offset shrinks as the digits grow, so the number stays roughly centred.
		// For example, at scaledDensity 2 the count 5 is drawn at 24 + 3 = 27 px, 42 at 18 px and
		// 420 at 12 px; 0 and counts of 1000 and up take the 24 px offset.
		if (num >= 100 && num < 1000) {
			left = dm.scaledDensity * 6;
		} else if (num >= 10 && num < 100) {
			left = dm.scaledDensity * 9;
		} else {
			left = dm.scaledDensity * 13 - 2;
		}

		Bitmap bitmap_bg = null;
		Bitmap newb = null;
		// Below 1000 the badge is a square 33 units wide; from 1000 up, the wide background sets
		// the width, and the height stays at 33 units.
		if (num < 1000) {
			bitmap_bg = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.shopcar_number_bg)).getBitmap();
			newb = Bitmap.createBitmap((int) (dm.scaledDensity * 33),
					(int) (dm.scaledDensity * 33), Bitmap.Config.ARGB_8888);
		} else {
			bitmap_bg = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.shopcar_number_bg_100)).getBitmap();
			newb = Bitmap.createBitmap(bitmap_bg.getWidth(),
					(int) (dm.scaledDensity * 33), Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(newb);
		canvas.drawBitmap(bitmap_bg, 0, 0, null);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setTextSize(dm.scaledDensity * 12);
		paint.setARGB(0xff, 0xff, 0xff, 0xff);
		// The baseline is 18 units down; one-digit counts move 3 px right, and counts of 1000 and
		// up move 2 px up.
		if (num > 0 && num < 10) {
			canvas.drawText(num + "", left + 3, dm.scaledDensity * 18, paint);
		} else if (num < 1000 && num >= 10) {
			canvas.drawText(num + "", left, dm.scaledDensity * 18, paint);
		} else {
			canvas.drawText(num + "", left, dm.scaledDensity * 18 - 2, paint);
		}

		shopcar_num.setImageBitmap(newb);
		// The bitmap is still set when the count is 0; it is only hidden.
		if (num == 0) {
			shopcar_num.setVisibility(View.GONE);
		} else {
			shopcar_num.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * SD卡可用空间 in bytes; 0 when no card is mounted.
	 */
	public static long getSDSize() {
		// Usable space counts only the bytes this app may write, which can be less than the card's
		// free space.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/**
	 * 手机内部存储可用空间 in bytes.
	 */
	public static long getAvailableInternalMemorySize() {
		return Environment.getDataDirectory().getUsableSpace();
	}

	/**
	 * 删除缓存: deletes every file and folder under the directory, and keeps the directory.
	 */
	public static void deleteAllFiles(String path) {
		// listFiles returns null for a path that is missing or not a directory, so such a path
		// does nothing.
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Folders are emptied first because File.delete fails on a non-empty folder;
				// failed deletions are ignored.
				deleteAllFiles(file.getPath());
			}
			file.delete();
		}
	}

	/**
	 * 下载图片; null when the download or the decoding fails.
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Constant.TIMEOUT_TIME);
			conn.setReadTimeout(Constant.TIMEOUT_TIME);
			// An error status of 400 or more makes getInputStream throw an IOException, and bytes
			// that are not an image make decodeStream return null; either way the result is null.
			conn.connect();
			try (InputStream str = conn.getInputStream()) {
				return BitmapFactory.decodeStream(str);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 保存图片 as dir + fileName, creating dir; JPEG for a .jpg/.jpeg name, PNG otherwise.
	 */
	public static void saveImageToSD(Bitmap bitmap, String dir, String fileName) {
		// A null bitmap, or a null or empty name, saves nothing.
		if (bitmap == null || fileName == null || "".equals(fileName)) {
			return;
		}
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// Locale.US keeps the lower-casing of the extension the same whatever the device's locale
		// is, for example under Turkish casing rules.
		String lower = fileName.toLowerCase(Locale.US);
		Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
			// Quality 100 matters only for JPEG; PNG is lossless and ignores it.
			bitmap.compress(format, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文件名: the last path segment of the url ("" for null).
	 */
	public static String getFileName(String url) {
		if (url == null) {
			return "";
		}
		// With no slash, lastIndexOf returns -1 and the whole string comes back; a trailing slash
		// gives the empty string. For example, "a/b/c.jpg" gives "c.jpg".
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 商品图片名 from a product code or an image url: the file name under which the image is
	 * cached (a bare code comes back as it is).
	 */
	public static String GetImgPathByProCode(String code) {
		return getFileName(code);
	}
}
