/*
 * Adds no behaviour to MyListView; it only gives the order lists a type of their own.
 */
package com.britenix.android.lining.others;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The lists of an order's items and sums, sized by OrderDetailActivity through width and height
 * as {@link MyListView} is.
 */
public class MyOrderListView extends MyListView {

	public MyOrderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
