/*
 * Carries one split order's fields as strings, each set separately; only min, max and k can be
 * read back through getters.
 */
package com.britenix.android.lining.others;

import java.io.Serializable;

/**
 * 拆分后的订单: id, name, delivery days (min to max), amount and key. Serializable, so that the list can
 * go to the confirmation screen in a Bundle.
 */
public class SplitorderPojo implements Serializable {

	/**
	 * A fixed serial version lets a serialized list be read back as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 订单编号
	 */
	private String orderid;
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
	 * 订单金额
	 */
	private String money;
	private String k;

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public void setName(String name) {
		this.name = name;
	}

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

	public void setMoney(String money) {
		this.money = money;
	}

	public String getK() {
		return k;
	}

	public void setK(String k) {
		this.k = k;
	}
}
