package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the MobclickAgent analytics service, which can't be had. A plain stand-in: the
 * screens report errors, resumes and pauses to it, and it records nothing, since no caller reads
 * anything back.
 */
public class MobclickAgent {

	/** Turns on error reporting for the app; the stand-in reports nothing. */
	public static void onError(Context context) {
	}

	/** Marks the start of a screen's visit; the stand-in records nothing. */
	public static void onResume(Context context) {
	}

	/** Marks the end of a screen's visit; the stand-in records nothing. */
	public static void onPause(Context context) {
	}
}
