/*
 * Shows key/value pairs as rows with two texts, inflated from the layout id passed to the
 * constructor. With isMoney true, each value gets a ¥ prefix, so the pair ("Total", "120") shows
 * "Total" and "￥120". Otherwise the value appears unchanged.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.britenix.android.lining.R;
import com.britenix.android.lining.others.AddressWrapper;
import com.britenix.android.lining.others.KeyValue;

import java.util.List;

public class OrderDetailMoneyAdapter extends ArrayAdapter<KeyValue> {

	List<KeyValue> items;

	Activity context;
	AddressWrapper addressWrapper;
	TextView title;
	TextView content;
	String location;
	private int itemlayout;
	private boolean isMoney;
	int type;

	public OrderDetailMoneyAdapter(Context context, List<KeyValue> items,int itemlayout,boolean isMoney) {
		super(context, R.layout.order_detail_money, items);
		this.items = items;
		this.context = (Activity) context;
		// Rows are inflated from itemlayout rather than the layout given to super, so itemlayout
		// must contain TextViews with the ids title and content.
		this.itemlayout = itemlayout;
		this.isMoney=isMoney;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater layoutInflater = context.getLayoutInflater();
			convertView = layoutInflater.inflate(itemlayout, parent, false);
		}

		title = (TextView) convertView.findViewById(R.id.title);
		content = (TextView) convertView.findViewById(R.id.content);
		// If items is null, the texts are not set, and a reused row keeps whatever it showed
		// before.
		if (items != null) {
			title.setText(items.get(position).key);
			if(isMoney){
				content.setText("￥" + items.get(position).value);
			}else{
				content.setText(items.get(position).value);
				Log.e("items.get(position).value",items.get(position).key+"    "+items.get(position).value);
			}
		}

		return convertView;

	}

}
