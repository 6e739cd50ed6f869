/*
 * Caches the child views of one order layout so each one is looked up with findViewById at most
 * once once found. Every getter searches the wrapped view on its first call and returns the stored
 * reference after that. The wrapped view is fixed at construction, so one wrapper serves a single
 * inflated layout.
 */
package com.britenix.android.lining.others;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britenix.android.lining.R;

/**
 * 我的订单final下视图
 * **/
public class OrderOkWrapper {
	
	/**
	 * Root whose subtree every getter searches. If an id refers to a different view type, the cast
	 * throws ClassCastException.
	 */
	private View view;
	
	private TextView orderName1; //商品名称
	private TextView orderName2; //优惠商品名称
	
	private TextView orderMoney1; //商品金额
	private TextView orderMoney2; //优惠商品金额
	
	private TextView orderStore1; //商品购买数量 xNUM
	private TextView orderStore2; //优惠商品购买数量 xNUM
	
	private TextView orderTime1; //时间1
	private TextView orderTime2; //时间2
	
	private RelativeLayout order_numlayout;
	private TextView order_num; //共0份商品
	
	private LinearLayout oder_content; //层叠的线性视图
	
	public OrderOkWrapper (View view){
		this.view = view;
	}
	
	/**
	 * If the id is absent, null is stored and the search repeats on every call.
	 */
	public TextView getOrderName1(){
		if(orderName1 == null){
			orderName1 = (TextView)view.findViewById(R.id.order_name1);
		}
		return orderName1;
	}
	public TextView getOrderName2(){
		if(orderName2 == null){
			orderName2 = (TextView)view.findViewById(R.id.order_name2);
		}
		return orderName2;
	}
	
	public TextView getOrderMoney1(){
		if(orderMoney1 == null){
			orderMoney1 = (TextView)view.findViewById(R.id.order_money1);
		}
		return orderMoney1;
	}
	public TextView getOrderMoney2(){
		if(orderMoney2 == null){
			orderMoney2 = (TextView)view.findViewById(R.id.order_money2);
		}
		return orderMoney2;
	}
	
	public TextView getOrderStore1(){
		if(orderStore1 == null){
			orderStore1 = (TextView)view.findViewById(R.id.order_store1);
		}
		return orderStore1;
	}
	public TextView getOrderStore2(){
		if(orderStore2 == null){
			orderStore2 = (TextView)view.findViewById(R.id.order_store2);
		}
		return orderStore2;
	}
	
	public TextView getOrderTime1(){
		if(orderTime1 == null){
			orderTime1 = (TextView)view.findViewById(R.id.order_time1);
		}
		return orderTime1;
	}
	public TextView getOrderTime2(){
		if(orderTime2 == null){
			orderTime2 = (TextView)view.findViewById(R.id.order_time2);
		}
		return orderTime2;
	}
	
	/**
	 * Container around the order_num count text.
	 */
	public RelativeLayout getOrder_numlayout(){
		if(order_numlayout == null){
			order_numlayout = (RelativeLayout)view.findViewById(R.id.order_numlayout);
		}
		return order_numlayout;
	}
	
	public TextView getOrder_num(){
		if(order_num == null){
			order_num = (TextView)view.findViewById(R.id.order_num);
		}
		return order_num;
	}
	
	/**
	 * Found by the oder_content id and cast to LinearLayout.
	 */
	public LinearLayout getOder_content(){
		if(oder_content == null){
			oder_content = (LinearLayout)view.findViewById(R.id.oder_content);
		}
		return oder_content;
	}
}
