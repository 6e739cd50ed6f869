/*
 * Holds one string key and its string value as public fields.
 */
package com.britenix.android.lining.others;

/**
 * 一个键值对
 **/
public class KeyValue {
	public String key;
	public String value;
}
