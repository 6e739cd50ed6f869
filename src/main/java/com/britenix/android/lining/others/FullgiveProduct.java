/*
 * Plain holder of public string fields for one free gift item.
 */
package com.britenix.android.lining.others;

public class FullgiveProduct {
	public String v;
	public String goodsName;//全讚赠品名称
	public String goodsStyleId;//款式流水號
	public String microPicturePath;
	public String k;
	public String num;
	
}
