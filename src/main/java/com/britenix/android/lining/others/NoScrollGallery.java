/*
 * Replaces Gallery's fling with a single arrow-key press, so each fling moves exactly one item.
 */
package com.britenix.android.lining.others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The big-picture gallery: a fling moves to the next or previous picture only, not several.
 */
public class NoScrollGallery extends Gallery {

	public NoScrollGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling to the left shows the next picture, as the right arrow key does.
		int keyCode = velocityX < 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		// onKeyDown moves the selection one step whatever the speed; a velocityX of exactly 0 goes
		// to the previous picture.
		return onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}
}
