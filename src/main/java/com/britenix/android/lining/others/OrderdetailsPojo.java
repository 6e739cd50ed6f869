/*
 * Holds one key/value pair of strings, with plain getters and setters and no checks on either
 * value, so both may be null.
 */
package com.britenix.android.lining.others;

/**
 * 键值对: one line of a price breakdown (k/v) or of an order's items (sku/amount).
 */
public class OrderdetailsPojo {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
