/*
 * Caches the child views of one favorite row, looking each up by id on first use. Several getters
 * also change their view, and they differ in whether that change happens once or on every call.
 */
package com.britenix.android.lining.others;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britenix.android.lining.R;

public class FavoriteWrappper {
private TextView date;
private TextView title;
private TextView price;
private TextView market_price;
private TextView delete;
private TextView price_title;
private TextView price_discount;
private TextView price_save;
private ImageView delete2;
private LinearLayout isgroup;
private View view;
private ImageView item_icon;

public LinearLayout isGroup() {
	if(isgroup==null){
		// Hidden only on the first lookup. Later calls return the cached layout without hiding it
		// again, so a caller that shows it must hide it again itself.
		isgroup = (LinearLayout)view.findViewById(R.id.layout_isgroup);
		isgroup.setVisibility(View.GONE);
	}
	return isgroup;
}

public TextView getPrice_discount() {
	if(price_discount==null){
		price_discount = (TextView)view.findViewById(R.id.price_discount);
	}
	return price_discount;
}
public TextView getSave_price() {
	if(price_save==null){
		price_save = (TextView)view.findViewById(R.id.price_save);
	}
	return price_save;
}


public FavoriteWrappper(View view){
	this.view = view;
}
public ImageView getItem_icon() {
	if(item_icon==null){
		item_icon = (ImageView)view.findViewById(R.id.item_icon);
	}
	return item_icon;
}

public TextView getTitle() {
	if(title==null){
		title = (TextView)view.findViewById(R.id.title);
	}
	return title;
}

public TextView setGroupPrice() {
	// The label text is set once, on the first lookup, and later calls only return the cached
	// view.
	if(price_title==null){
		price_title = (TextView)view.findViewById(R.id.price_title);
		price_title.setText("套餐价:");
	}
	return price_title;
}
public TextView getPrice() {
	if(price==null){
		price = (TextView)view.findViewById(R.id.price);
	}
	return price;
}
public TextView getMarket_price() {
	if(market_price==null){
		market_price = (TextView)view.findViewById(R.id.market_price);
	}
	return market_price;
}
public TextView getDelete() {
	if(delete==null){
		delete = (TextView)view.findViewById(R.id.delete);
	}
	// Runs on every call, unlike the one-time setup in isGroup and setGroupPrice; a missing delete
	// id throws NullPointerException here.
	delete.setText("删除");
	return delete;
}
}
