/*
 * Holds one split order's name, delivery-day range, price lines and items as plain fields with
 * getters and setters; nothing is checked or computed.
 */
package com.britenix.android.lining.others;

import java.util.ArrayList;

/**
 * 拆分订单预览: one order of a split cart, its delivery days, price breakdown and items.
 */
public class OderListPojo {

	private String name;
	/**
	 * 最少送货天数
	 */
	private String min;
	/**
	 * 最多送货天数
	 */
	private String max;
	/**
	 * 价格明细 (k/v)
	 */
	private ArrayList<OrderdetailsPojo> priceinfo;
	/**
	 * 订单商品 (sku/amount)
	 */
	private ArrayList<OrderdetailsPojo> skus;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * min and max stay as the strings received, so comparing them needs parsing first.
	 */
	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	/**
	 * priceinfo and skus share the OrderdetailsPojo type, read as k/v and sku/amount pairs
	 * respectively, and the getters return the stored lists.
	 */
	public ArrayList<OrderdetailsPojo> getPriceinfo() {
		return priceinfo;
	}

	public void setPriceinfo(ArrayList<OrderdetailsPojo> priceinfo) {
		this.priceinfo = priceinfo;
	}

	public ArrayList<OrderdetailsPojo> getSkus() {
		return skus;
	}

	public void setSkus(ArrayList<OrderdetailsPojo> skus) {
		this.skus = skus;
	}
}
