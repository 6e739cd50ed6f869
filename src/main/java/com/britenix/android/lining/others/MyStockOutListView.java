/*
 * Adds no behaviour to MyListView; it only gives the cart and order lists a type of their own.
 */
package com.britenix.android.lining.others;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The cart's and the order's lists (lines in stock, out of stock, gifts), sized by their screen
 * through width and height as {@link MyListView} is.
 */
public class MyStockOutListView extends MyListView {

	public MyStockOutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
