package com.britenix.android.lining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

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
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("user", 0)
				.getString("weblogid", "").isEmpty());
	}
}
