/*
 * Overrides measuring so that the list uses its width and height fields as exact sizes instead of
 * what its parent offers.
 */
package com.britenix.android.lining.others;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that takes the size its caller computed. A ListView inside a ScrollView would show only
 * one row, so the screens work out the height of all rows and put it in height (and the screen
 * width in width) before or after setting the adapter; the sizes are read at measure time.
 * A height of 0 gives no height at all; a width of 0 leaves the width to the parent.
 */
public class MyListView extends ListView {

	/** Width in pixels, or 0 to take the width the parent offers. */
	public int width;

	/** Height in pixels; 0 hides the rows. */
	public int height;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only a positive width is forced; for example, width 720 makes the spec exactly 720,
		// while width 0 keeps the parent's spec.
		if (width > 0) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		}
		// The height is always exact, and a change to the fields takes effect only at the next
		// measure, for example after requestLayout.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
