/*
 * Runs the download on a worker thread and reports to the screen only through the Handler.
 * PROGRESS messages carry the percentage in arg1, DONE starts the install, and FAILED shows an
 * error dialog whose button closes the screen. The constructor must run after the activity's
 * layout is set, since it looks up the progress views and picks the target file. update() then
 * starts the thread. The isback flag is the only state that the worker and the screen share.
 */
package com.britenix.android.lining.others;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britenix.android.lining.R;
import com.britenix.android.lining.VersionActivity;
import com.britenix.android.lining.tools.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本升级: downloads the installation package at the VersionActivity's apkUrl on its own
 * thread, shows the percentage in the screen's progress bar (id progress) and text (id
 * progressNum), and then hands the file to the package installer and closes the screen.
 */
public class UpdateAPK {

	private static final int PROGRESS = 1;
	private static final int DONE = 2;
	private static final int FAILED = 3;

	/** The download goes on while this is true; the back key sets it false. */
	public boolean isback = true;

	private VersionActivity activity;

	private ProgressBar progress;

	private TextView progressNum;

	private File apkFile;

	/**
	 * Created on the constructing thread, so messages sent from the worker are handled on that
	 * thread's looper, normally the main one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PROGRESS) {
				progress.setProgress(msg.arg1);
				progressNum.setText(msg.arg1 + "%");
			} else if (msg.what == DONE) {
				install();
			} else if (msg.what == FAILED && !activity.isFinishing()) {
				AlertDialog.Builder adb = new AlertDialog.Builder(activity);
				adb.setTitle(R.string.errorTitle);
				adb.setMessage("安装包下载失败，请稍后再试！");
				adb.setCancelable(false);
				adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				});
				adb.show();
			}
		}
	};

	public UpdateAPK(VersionActivity activity) {
		this.activity = activity;
		progress = (ProgressBar) activity.findViewById(R.id.progress);
		progressNum = (TextView) activity.findViewById(R.id.progressNum);
		progress.setMax(100);
		// The package goes to the card's download folder when there is a card, else to the
		// cache, made readable for the installer.
		File dir = activity.getCacheDir();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		}
		apkFile = new File(dir, "lining.apk");
	}

	/**
	 * Starts the download.
	 */
	public void update() {
		new Thread(new Runnable() {
			public void run() {
				download();
			}
		}).start();
	}

	private void download() {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean done = false;
		try {
			conn = (HttpURLConnection) new URL(activity.apkUrl).openConnection();
			conn.setConnectTimeout(Constant.TIMEOUT_TIME);
			conn.setReadTimeout(Constant.TIMEOUT_TIME);
			// Any status but 200, such as a redirect or a 404, goes down the IOException path and
			// counts as a failed download.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			int length = conn.getContentLength();
			in = conn.getInputStream();
			// If the folder can't be made, the FileOutputStream below throws and the download
			// counts as failed.
			apkFile.getParentFile().mkdirs();
			out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[8192];
			int read;
			int count = 0;
			// Starts at -1 so that the first chunk always sends a message, even at 0%.
			int percent = -1;
			while (isback && (read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				count += read;
				// An unknown length shows 0% until the end.
				int now = length > 0 ? (int) (count * 100L / length) : 0;
				// A message goes out only when the whole percent changes, so at most 101 progress
				// messages are sent. The percentage is computed in long (count * 100L), so counts
				// over about 21 million bytes don't overflow int; for example, 5,000,000 of
				// 20,000,000 bytes gives 25.
				if (now != percent) {
					percent = now;
					handler.obtainMessage(PROGRESS, now, 0).sendToTarget();
				}
			}
			// When the back key stops the loop early, no error is raised; done stays false, so the
			// download is treated as unfinished.
			done = isback;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// An unfinished file is deleted. FAILED is sent only if the user did not leave with Back,
		// so leaving drops the download silently.
		if (done) {
			// A final 100 is sent because, with an unknown length, the loop only ever showed 0.
			handler.obtainMessage(PROGRESS, 100, 0).sendToTarget();
			handler.sendEmptyMessage(DONE);
		} else {
			apkFile.delete();
			if (isback) {
				handler.sendEmptyMessage(FAILED);
			}
		}
	}

	/**
	 * Opens the downloaded package with the installer and closes the update screen.
	 */
	private void install() {
		// setReadable(true, false) grants read access to everyone, not only the owning app.
		apkFile.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
