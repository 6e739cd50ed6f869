/*
 * Parses a paged order-list response into Order records with SAX. An "orderlist" tag creates
 * orders and copies the paging attributes. Each "order" tag builds an Order, which gets its
 * tracking pairs when "tracks" ends and its product when a "product" tag starts. The order is
 * added to orders when its element ends. The order, pro and tracks fields hold the element in
 * progress, so the tags must arrive nested in that order.
 */
package com.britenix.android.lining.handler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UndeliveredOrderHandler extends DefaultHandler {
	public String result;
	public String title;
	public String des;
	public String pageCount;
	public String curPage;
	public String totalCount;
	public List<Order> orders;
	public String url;
	public String method;
	Order order;
	Product pro;
	/**
	 * Each track is a two-element array, with the key at index 0 and the value at index 1.
	 */
	ArrayList<String[]> tracks = null;
	StringBuffer value=new StringBuffer();
	String[] track;
	int num = 0;
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals("home")) {
			this.result = attributes.getValue("result");
			this.title = attributes.getValue("title");
			this.des = attributes.getValue("des");
		} else if (localName.equals("orderlist")) {
			orders = new ArrayList<UndeliveredOrderHandler.Order>();
			this.pageCount = attributes.getValue("pagecount");
			this.curPage = attributes.getValue("curpage");
			this.totalCount = attributes.getValue("totalcount");
			this.url = attributes.getValue("url");
			this.method = attributes.getValue("method");
		} else if (localName.equals("order")) {
			order = new Order();
			order.orderId = attributes.getValue("orderid");
			order.date = attributes.getValue("date");
			order.totalPrice = attributes.getValue("totalprice");
			order.productCount = attributes.getValue("productcount");
		}else if (localName.equals("tracks")) {
			// A new list for each "tracks" element gives every order its own tracking history.
			tracks = new ArrayList<String[]>();
		}else if (localName.equals("track")) {
			track = new String[2];
			track[0] = attributes.getValue("key");
			track[1] = attributes.getValue("value");
			tracks.add(track);
		}else if (localName.equals("product")) {
			pro = new Product();
			pro.name = attributes.getValue("name");
			pro.imageUrl = attributes.getValue("imageurl");
			pro.size = attributes.getValue("size");
			pro.num = attributes.getValue("num");
			pro.price = attributes.getValue("price");
			pro.color=attributes.getValue("color");
			// An order holds one product, so a second "product" tag inside the same order replaces
			// the first.
			order.pro = pro;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("tracks")) {
			// The list is attached when "tracks" closes. An order with no "tracks" element keeps
			// tracks as null.
			order.tracks = tracks;
		} else if (localName.equals("order")) {
			// The order is added when its element closes, after its tracks and product are set.
			orders.add(order);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		value.append(ch, start, length);
	}

	public static class Order {
		public String orderId;
		public String date;
		public String totalPrice;
		public String productCount;
		public ArrayList<String[]> tracks;
		public Product pro;
	}

	public static class Product {
		public String name;
		public String imageUrl;
		public String size;
		public String num;
		public String price;
		public String color;
	}
}
