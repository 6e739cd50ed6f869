/*
 * Changes the version and update method the test server reports, runs the splash screen and checks
 * where it leads: the update screen and then the installer, a dialog whose buttons lead to
 * different screens, or the home screen directly. The shared data values are captured at
 * construction and written back after each test.
 */
package com.britenix.android.lining;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update: a newer version on the server, forced ("2") or offered ("1"). */
public class UpdateTest extends AppTest {

	private final String versionCode = data.versionCode, updateMethod = data.updateMethod;

	@After
	public void restoreVersion() {
		data.versionCode = versionCode;
		data.updateMethod = updateMethod;
	}

	/** A forced update opens the update screen, which downloads the package and hands it to the installer. */
	@Test
	public void forcedUpdateDownloadsAndInstalls() throws Exception {
		serve("2", "2");
		Intent next = waitForNext(splash());
		assertEquals(VersionActivity.class.getName(), next.getComponent().getClassName());
		Intent install = waitForNext(open(next));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer's file is opened as a zip, and the first line of its assets/version.txt
		// must read versionCode=2, the version that was served.
		try (ZipFile apk = new ZipFile(new File(install.getData().getPath()))) {
			assertEquals("versionCode=2", new String(apk.getInputStream(apk.getEntry("assets/version.txt"))
					.readAllBytes(), "UTF-8").split("\n")[0]);
		}
	}

	/** An offered update asks: 升级 opens the update screen, 暂不 the home screen. */
	@Test
	public void offeredUpdateAsksFirst() {
		serve("2", "1");
		assertEquals(VersionActivity.class.getName(), answer(AlertDialog.BUTTON_POSITIVE));
		assertEquals(IndexActivity.class.getName(), answer(AlertDialog.BUTTON_NEGATIVE));
	}

	/** The same version, a version that is not a number, or an unknown method: straight home. */
	@Test
	public void otherRepliesGoHome() {
		// Three replies, version code then method: code 1 with a forced method, code 1.3 that is
		// not a whole number, and code 2 with an empty method.
		for (String[] reply : new String[][] { { "1", "2" }, { "1.3", "2" }, { "2", "" } }) {
			serve(reply[0], reply[1]);
			// The joined reply, such as 1.3,2, names the failing case in the assertion message.
			assertEquals(String.join(",", reply), IndexActivity.class.getName(),
					waitForNext(splash()).getComponent().getClassName());
		}
	}

	private void serve(String code, String method) {
		data.versionCode = code;
		data.updateMethod = method;
	}

	private static LiNingActivity splash() {
		return Robolectric.buildActivity(LiNingActivity.class).setup().get();
	}

	/** Starts the splash screen, answers its update question, and returns the screen it opens. */
	private static String answer(int button) {
		LiNingActivity splash = splash();
		// A one-element array, since the lambda can't assign a local; it keeps the dialog found by
		// the wait.
		AlertDialog[] asked = new AlertDialog[1];
		waitFor(() -> (asked[0] = alert()) != null && asked[0].isShowing());
		asked[0].getButton(button).performClick();
		String next = waitForNext(splash).getComponent().getClassName();
		// Clears Robolectric's record of the latest alert dialog, so a later splash run does not
		// start with this one on record.
		ShadowAlertDialog.reset();
		return next;
	}
}
