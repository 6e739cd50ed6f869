/*
 * Caches the child views of one order row: name, address, price, two layouts, a list item
 * container, and eleven numbered detail slots from 2 to 12. Each slot has a RelativeLayout plus
 * two TextViews from the infova and infovalue id series. Every getter searches the root view by id
 * once, keeps a non-null result in its field and returns that field afterwards. The getters share
 * no state beyond their own field and the root view, so they can be called in any order.
 */
package com.britenix.android.lining.others;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britenix.android.lining.R;

public class CartOrderWrapper {
	/**
	 * All lookups search beneath this root; an id outside its subtree gives null, which is
	 * returned and not cached.
	 */
	private View view;
	private TextView order_name;
	private TextView order_addr;
	private TextView order_price;
	private LinearLayout order_layout;
	private LinearLayout total_info;
	private RelativeLayout list_item;
	/**
	 * Containers for detail slots 2 through 12, each filled on first call of the getOrderdetail
	 * getter with the same number.
	 */
	private RelativeLayout orderdetail2;
	private RelativeLayout orderdetail3;
	private RelativeLayout orderdetail4;
	private RelativeLayout orderdetail5;
	private RelativeLayout orderdetail6;
	private RelativeLayout orderdetail7;
	private RelativeLayout orderdetail8;
	private RelativeLayout orderdetail9;
	private RelativeLayout orderdetail10;
	private RelativeLayout orderdetail11;
	private RelativeLayout orderdetail12;
	/**
	 * First text series for slots 2 through 12; each shares its number with an orderdetail field
	 * and is found by the infova id of that number.
	 */
	private TextView infova2;
	private TextView infova3;
	private TextView infova4;
	private TextView infova5;
	private TextView infova6;
	private TextView infova7;
	private TextView infova8;
	private TextView infova9;
	private TextView infova10;
	private TextView infova11;
	private TextView infova12;
	/**
	 * Second text series for slots 2 through 12, found by the infovalue ids of the same numbers.
	 */
	private TextView infovalue2;
	private TextView infovalue3;
	private TextView infovalue4;
	private TextView infovalue5;
	private TextView infovalue6;
	private TextView infovalue7;
	private TextView infovalue8;
	private TextView infovalue9;
	private TextView infovalue10;
	private TextView infovalue11;
	private TextView infovalue12;
	
	
	/**
	 * No lookup happens here, so building a wrapper is cheap and the first getter call pays for
	 * the search.
	 */
	public CartOrderWrapper(View view){
		this.view = view;
	}
	public TextView getOrder_name() {
		// The null check makes the search run once; after a successful lookup, later calls return
		// the same TextView.
		if(order_name==null){
			order_name = (TextView)view.findViewById(R.id.order_name);
		}
		return order_name;
	}

	public TextView getOrder_addr() {
		if(order_addr==null){
			order_addr = (TextView)view.findViewById(R.id.order_addr);
		}
		return order_addr;
	}

	public TextView getOrder_price() {
		if(order_price==null){
			order_price = (TextView)view.findViewById(R.id.order_price);
		}
		return order_price;
	}

	public LinearLayout getOrder_layout() {
		// The result is cast to LinearLayout, so an id bound to another view type throws
		// ClassCastException on this first lookup.
		if(order_layout==null){
			order_layout = (LinearLayout)view.findViewById(R.id.order_layout);
		}
		return order_layout;
	}

	public LinearLayout getTotal_info() {
		if(total_info==null){
			total_info = (LinearLayout)view.findViewById(R.id.total_info);
		}
		return total_info;
	}

	public RelativeLayout getList_item() {
		// Cast to RelativeLayout, unlike the two LinearLayout getters above.
		if(list_item==null){
			list_item = (RelativeLayout)view.findViewById(R.id.list_item);
		}
		return list_item;
	}
	

	/**
	 * Each orderdetail getter follows the same lazy pattern with its own id. A new slot needs a
	 * field, a getter and a matching id in the layout.
	 */
	public RelativeLayout getOrderdetail2() {
		if(orderdetail2==null){
			orderdetail2 = (RelativeLayout)view.findViewById(R.id.orderdetail2);
		}
		return orderdetail2;
	}

	public RelativeLayout getOrderdetail3() {
		if(orderdetail3==null){
			orderdetail3 = (RelativeLayout)view.findViewById(R.id.orderdetail3);
		}
		return orderdetail3;
	}

	public RelativeLayout getOrderdetail4() {
		if(orderdetail4==null){
			orderdetail4 = (RelativeLayout)view.findViewById(R.id.orderdetail4);
		}
		return orderdetail4;
	}

	public RelativeLayout getOrderdetail5() {
		if(orderdetail5==null){
			orderdetail5 = (RelativeLayout)view.findViewById(R.id.orderdetail5);
		}
		return orderdetail5;
	}

	public RelativeLayout getOrderdetail6() {
		if(orderdetail6==null){
			orderdetail6 = (RelativeLayout)view.findViewById(R.id.orderdetail6);
		}
		return orderdetail6;
	}

	public RelativeLayout getOrderdetail7() {
		if(orderdetail7==null){
			orderdetail7 = (RelativeLayout)view.findViewById(R.id.orderdetail7);
		}
		return orderdetail7;
	}

	public RelativeLayout getOrderdetail8() {
		if(orderdetail8==null){
			orderdetail8 = (RelativeLayout)view.findViewById(R.id.orderdetail8);
		}
		return orderdetail8;
	}

	public RelativeLayout getOrderdetail9() {
		if(orderdetail9==null){
			orderdetail9 = (RelativeLayout)view.findViewById(R.id.orderdetail9);
		}
		return orderdetail9;
	}

	public RelativeLayout getOrderdetail10() {
		if(orderdetail10==null){
			orderdetail10 = (RelativeLayout)view.findViewById(R.id.orderdetail10);
		}
		return orderdetail10;
	}

	public RelativeLayout getOrderdetail11() {
		if(orderdetail11==null){
			orderdetail11 = (RelativeLayout)view.findViewById(R.id.orderdetail11);
		}
		return orderdetail11;
	}

	public RelativeLayout getOrderdetail12() {
		if(orderdetail12==null){
			orderdetail12 = (RelativeLayout)view.findViewById(R.id.orderdetail12);
		}
		return orderdetail12;
	}

	/**
	 * Value views for slots 2 through 12; each caches its own field and never touches another
	 * slot.
	 */
	public TextView getInfovalue2() {
		if(infovalue2==null){
			infovalue2 = (TextView)view.findViewById(R.id.infovalue2);
		}
		return infovalue2;
	}

	public TextView getInfovalue3() {
		if(infovalue3==null){
			infovalue3 = (TextView)view.findViewById(R.id.infovalue3);
		}
		return infovalue3;
	}

	public TextView getInfovalue4() {
		if(infovalue4==null){
			infovalue4 = (TextView)view.findViewById(R.id.infovalue4);
		}
		return infovalue4;
	}

	public TextView getInfovalue5() {
		if(infovalue5==null){
			infovalue5 = (TextView)view.findViewById(R.id.infovalue5);
		}
		return infovalue5;
	}

	public TextView getInfovalue6() {
		if(infovalue6==null){
			infovalue6 = (TextView)view.findViewById(R.id.infovalue6);
		}
		return infovalue6;
	}

	public TextView getInfovalue7() {
		if(infovalue7==null){
			infovalue7 = (TextView)view.findViewById(R.id.infovalue7);
		}
		return infovalue7;
	}

	public TextView getInfovalue8() {
		if(infovalue8==null){
			infovalue8 = (TextView)view.findViewById(R.id.infovalue8);
		}
		return infovalue8;
	}

	public TextView getInfovalue9() {
		if(infovalue9==null){
			infovalue9 = (TextView)view.findViewById(R.id.infovalue9);
		}
		return infovalue9;
	}

	public TextView getInfovalue10() {
		if(infovalue10==null){
			infovalue10 = (TextView)view.findViewById(R.id.infovalue10);
		}
		return infovalue10;
	}

	public TextView getInfovalue11() {
		if(infovalue11==null){
			infovalue11 = (TextView)view.findViewById(R.id.infovalue11);
		}
		return infovalue11;
	}

	public TextView getInfovalue12() {
		if(infovalue12==null){
			infovalue12 = (TextView)view.findViewById(R.id.infovalue12);
		}
		return infovalue12;
	}

	/**
	 * Views of the infova series for slots 2 through 12, cached under the same null-check rule as
	 * the value views.
	 */
	public TextView getInfova2() {
		if(infova2==null){
			infova2 = (TextView)view.findViewById(R.id.infova2);
		}
		return infova2;
	}

	public TextView getInfova3() {
		if(infova3==null){
			infova3 = (TextView)view.findViewById(R.id.infova3);
		}
		return infova3;
	}

	public TextView getInfova4() {
		if(infova4==null){
			infova4 = (TextView)view.findViewById(R.id.infova4);
		}
		return infova4;
	}

	public TextView getInfova5() {
		if(infova5==null){
			infova5 = (TextView)view.findViewById(R.id.infova5);
		}
		return infova5;
	}

	public TextView getInfova6() {
		if(infova6==null){
			infova6 = (TextView)view.findViewById(R.id.infova6);
		}
		return infova6;
	}

	public TextView getInfova7() {
		if(infova7==null){
			infova7 = (TextView)view.findViewById(R.id.infova7);
		}
		return infova7;
	}

	public TextView getInfova8() {
		if(infova8==null){
			infova8 = (TextView)view.findViewById(R.id.infova8);
		}
		return infova8;
	}

	public TextView getInfova9() {
		if(infova9==null){
			infova9 = (TextView)view.findViewById(R.id.infova9);
		}
		return infova9;
	}

	public TextView getInfova10() {
		if(infova10==null){
			infova10 = (TextView)view.findViewById(R.id.infova10);
		}
		return infova10;
	}

	public TextView getInfova11() {
		if(infova11==null){
			infova11 = (TextView)view.findViewById(R.id.infova11);
		}
		return infova11;
	}

	/**
	 * Slot 12 is the highest number these getters cover.
	 */
	public TextView getInfova12() {
		if(infova12==null){
			infova12 = (TextView)view.findViewById(R.id.infova12);
		}
		return infova12;
	}
	
	
	
}
