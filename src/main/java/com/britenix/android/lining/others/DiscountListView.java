/*
 * Adds no behaviour to MyListView; the subclass only gives the gift list a type of its own.
 */
package com.britenix.android.lining.others;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list of an order's gift products, sized through width and height as {@link MyListView}
 * is.
 */
public class DiscountListView extends MyListView {

	public DiscountListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
