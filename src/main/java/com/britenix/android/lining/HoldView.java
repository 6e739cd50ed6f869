/*
 * Groups the image and text views that show one product, plus the SecKillHandler.Products item
 * they display, so they travel together.
 */
package com.britenix.android.lining;

import android.widget.ImageView;
import android.widget.TextView;

import com.britenix.android.lining.handler.SecKillHandler;

public class HoldView {

	public ImageView pic;
	public TextView name;
	public TextView oldPrice;
	public TextView price;
	public TextView time;
	public TextView secState;
	public TextView downTime;
	public TextView secFont;
	public SecKillHandler.Products product;
	
}
