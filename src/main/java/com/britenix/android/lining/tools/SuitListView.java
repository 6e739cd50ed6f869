/*
 * Adds nothing to MyListView: it only passes the layout's context and attributes to the parent
 * constructor, so it behaves exactly like the parent.
 */
package com.britenix.android.lining.tools;

import android.content.Context;
import android.util.AttributeSet;

import com.britenix.android.lining.others.MyListView;

/**
 * The list of a suit's products, sized by Suit_Activity through width and height as
 * {@link MyListView} is.
 */
public class SuitListView extends MyListView {

	public SuitListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
