/*
 * Builds the splash screen under Robolectric and follows the intent it starts next, once with the
 * shop server answering and once with no active network; both runs must end at IndexActivity.
 */
package com.britenix.android.lining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: the splash screen gets a session id, checks the version and opens the home screen. */
public class StartTest extends AppTest {

	@Test
	public void splashGetsSessionAndOpensHome() {
		LiNingActivity splash = Robolectric.buildActivity(LiNingActivity.class).setup().get();
		Intent next = waitForNext(splash);
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		// The empty default makes a missing weblogid fail the same way as an empty one.
		assertFalse(prefs("user").getString("weblogid", "").isEmpty());
	}

	/** Without network the splash screen says so, and its button leads to the home screen. */
	@Test
	public void withoutNetworkTheDialogLeadsHome() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Set before buildActivity, because the dialog is pressed right after setup returns, with
		// no wait.
		shadowOf(cm).setActiveNetworkInfo(null);
		LiNingActivity splash = Robolectric.buildActivity(LiNingActivity.class).setup().get();
		press(alert());
		assertEquals(IndexActivity.class.getName(), waitForNext(splash).getComponent().getClassName());
	}
}
