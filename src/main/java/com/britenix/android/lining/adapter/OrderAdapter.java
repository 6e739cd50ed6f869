/*
 * Binds each OrderHandler.Order to a reused or newly inflated row. The row shows the order id, the
 * total price with a ¥ prefix, the status text and the time. The values are shown exactly as
 * given, with no parsing of the price.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.britenix.android.lining.R;
import com.britenix.android.lining.handler.OrderHandler;

import java.text.NumberFormat;
import java.util.List;

public class OrderAdapter  extends ArrayAdapter<OrderHandler.Order> {
	
	View item ;
	Activity context;
	List<OrderHandler.Order> items;
	
	OrderHandler.Order order;
	TextView orderID;
	TextView price;
	TextView state;
	TextView time;
	
	private NumberFormat format;// 数字格式，整数部分至少1位，小数部分最多两位

	public OrderAdapter(Context context, List<OrderHandler.Order> items){
		super(context, R.layout.orderitems_more, items);
		this.context = (Activity) context;
		this.items = items;
		format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(2);
		format.setMinimumIntegerDigits(1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// A row offered by the ListView is reused. Because all four text fields are rewritten on
		// each call, no data from an earlier order stays on a reused row.
		item = convertView;
		
		if (item == null)
			item = context.getLayoutInflater()
						.inflate(R.layout.orderitems_more, parent, false);
		
		order = items.get(position);
		
		orderID = (TextView) item.findViewById(R.id.orderID);
		orderID.setText(order.orderId);
		
		price = (TextView) item.findViewById(R.id.price);
		price.setText("￥" + order.totalPrice);
		
		state = (TextView) item.findViewById(R.id.state);
		state.setText(order.status);
		
		time = (TextView) item.findViewById(R.id.time);
		time.setText(order.time);
	
		return item;
	}
}
