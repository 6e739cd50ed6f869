/*
 * Serializable data holder for one item inside a home page topic; IndexXMLHandler fills its public
 * string fields directly.
 */
package com.britenix.android.lining.handler;

import java.io.Serializable;

public class IndexItemBean implements Serializable {
	/**
	 * 团购的属性
	 */
	public String amount,market_price,groupid,starttime,endtime,date,note,url;
	public String bigimage =null;
	public String image = null;
	public String productcode = null;
	public String title = null;
	public String price = null;
	public String name = null;
}
