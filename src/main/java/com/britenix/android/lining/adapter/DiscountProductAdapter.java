/*
 * Builds rows for a list of FullgiveProduct entries. Each row shows the item's goods name and its
 * num value, and every price reads ¥0. A fresh row is inflated on every call, so no view passed in
 * by the list is reused.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britenix.android.lining.R;
import com.britenix.android.lining.others.AsyncImageLoader;
import com.britenix.android.lining.others.DiscountListView;
import com.britenix.android.lining.others.FullgiveProduct;
import com.britenix.android.lining.others.ShopCarWrapper;

import java.text.NumberFormat;
import java.util.ArrayList;

public class DiscountProductAdapter extends ArrayAdapter<FullgiveProduct>{
	private ShopCarWrapper shopCarWrapper;
	private ArrayList<FullgiveProduct> list;
	private NumberFormat format;// 数字格式，整数部分至少1位，小数部分最多两位
	View item;
	Activity context;
	private DiscountListView listView;
	private AsyncImageLoader asyncImageLoader;
	private ImageView item_icon;
	private TextView name;
	private TextView color;
	private TextView aumount;
	private TextView size;
	private TextView price;

	public DiscountProductAdapter(Context context,ArrayList<FullgiveProduct> list) {
		super(context, R.layout.discount_item, list);
		this.list=list;
		this.context=(Activity)context;
		asyncImageLoader = new AsyncImageLoader();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item = convertView;
		// This inflation replaces the convertView assigned just above, so each call starts from a
		// new view with none of a previous row's state.
		item = context.getLayoutInflater().inflate(R.layout.discount_item,parent, false);
		name=(TextView)item.findViewById(R.id.name);
		name.setText(list.get(position).goodsName);
		price=(TextView)item.findViewById(R.id.price);
		// The price text is the literal ¥0 for every entry; only the name and num come from the
		// list.
		price.setText("￥0");
		aumount=(TextView)item.findViewById(R.id.aumount);
		aumount.setText(list.get(position).num);
		
		
		return item;
	}

}
