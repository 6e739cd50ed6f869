/*
 * Parses a paged order list from attributes. home supplies the result, title and description.
 * orderlist supplies page count, current page, url and method and starts a new list. Each order
 * element becomes one Order, added at its start tag.
 */
package com.britenix.android.lining.handler;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OrderHandler extends DefaultHandler {

	public String result,title,des,pageCount,curPage,url,method;
	public Order order = null;
	public List<Order> orderList = null;

	/**
	 * One row of the list: id, total price, status, time and payment type as sent.
	 */
	public static class Order {
		public String orderId, totalPrice, status, time, payType;
	}
	
	public OrderHandler() {
		super();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("home".equals(localName)) {
			result = attributes.getValue("result");
			title = attributes.getValue("title");
			des = attributes.getValue("des");
			Log.e("result", result+" "+title+" "+des);
		}else if("orderlist".equals(localName)){
			pageCount = attributes.getValue("pagecount");
			curPage = attributes.getValue("curpage");
			url = attributes.getValue("url");
			method = attributes.getValue("method");
			// The old list is emptied before being replaced, so a caller still holding that
			// reference sees it become empty.
			if (orderList != null) {
				orderList.clear();
			}
			orderList = new ArrayList<OrderHandler.Order>();
		}else if("order".equals(localName)){
			// An order element needs a preceding orderlist, since orderList starts as null.
			order = new Order();
			order.orderId = attributes.getValue("orderid");
			order.totalPrice = attributes.getValue("totalprice");
			order.status = attributes.getValue("status");
			order.time = attributes.getValue("time");
			order.payType = attributes.getValue("paytype");
			orderList.add(order);
		}
	}
}
