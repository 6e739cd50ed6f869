/*
 * Binds each OrderDetailHandler.Item of an order to a row that shows its name, its price and its
 * quantity. A row offered by the ListView is reused, and all three texts are rewritten on every
 * call. The totals list passed to the constructor is kept in a field next to the items.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.britenix.android.lining.R;
import com.britenix.android.lining.handler.OrderDetailHandler;
import com.britenix.android.lining.others.AsyncImageLoader;
import com.britenix.android.lining.others.KeyValue;

import java.util.List;

public class OrderListAdapter  extends ArrayAdapter<OrderDetailHandler.Item> {
	
	View item ;
	View item1 ;
	Activity context;
	List<OrderDetailHandler.Item> items;
	OrderDetailHandler.Item data;
	
	List<KeyValue> totals;
	KeyValue total;
	
	
	TextView total1;
	TextView total3;
	TextView total6;
	
	
	TextView totalKey1;
	TextView totalKey3;
	TextView totalKey6;
	
	
	TextView name;
	TextView price;
	TextView aumount;
	TextView color;
	TextView size;
	
	TextView productcode;
	
	ImageView item_icon;
	private AsyncImageLoader asyncImageLoader;
	ListView detailTotal;

	public OrderListAdapter(Context context, List<OrderDetailHandler.Item> items,List<KeyValue> totals){
		super(context, R.layout.orderdetaillistitems_more, items);
		this.context = (Activity) context;
		this.items = items;
		this.totals = totals;
		asyncImageLoader = new AsyncImageLoader();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		item = convertView;
		
		if (item == null){
			item = context.getLayoutInflater().inflate(R.layout.orderdetaillistitems_more, parent, false);
		}
		data = items.get(position);
		name = (TextView) item.findViewById(R.id.name);
		name.setText(data.name);
		price = (TextView) item.findViewById(R.id.price);
		// The price gets four leading spaces and a ¥, and the amount gets " X ". A price of 59
		// reads "    ￥59", and an amount of 2 reads " X 2".
		price.setText("    ￥" +data.price);
		aumount = (TextView) item.findViewById(R.id.aumount);
		aumount.setText(" X " +data.amount);
		
		return item;
	}

}
