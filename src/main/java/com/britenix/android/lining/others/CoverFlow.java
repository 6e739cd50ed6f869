/*
 * Adds nothing to Gallery; ImageAdapter takes this type so it can find cells by their tag.
 */
package com.britenix.android.lining.others;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The picture gallery of the product, flash-sale and suit screens, fed by adapter.ImageAdapter.
 */
public class CoverFlow extends Gallery {

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
