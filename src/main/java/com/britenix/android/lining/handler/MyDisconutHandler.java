/*
 * Parses a coupon list. startDocument creates an empty list, and home supplies the result, title
 * and description. Each cate element becomes one MyDisconut, filled from its attributes (card id,
 * end time, usability flag, amount, image, target amount and note) and added at its start tag.
 * Text content is ignored.
 */
package com.britenix.android.lining.handler;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyDisconutHandler extends DefaultHandler {

	private MyDisconut mydisconut;
	public List<MyDisconut> mydisconutList;
	public String result,title,des,url,method;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mydisconutList = new ArrayList<MyDisconutHandler.MyDisconut>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if(localName.equals("home")){
			result = attributes.getValue("result");
			title = attributes.getValue("title");
			des = attributes.getValue("des");
		}
		else if (localName.equals("cate")) {
			mydisconut = new MyDisconut();
			mydisconut.cardid = attributes.getValue("cardid");
			mydisconut.endtime = attributes.getValue("endtime");
			mydisconut.is_usable = attributes.getValue("is_usable");
			mydisconut.amount = attributes.getValue("amount");
			mydisconut.couimg = attributes.getValue("couimg");
			mydisconut.targetamount = attributes.getValue("targetamount");
			mydisconut.note = attributes.getValue("note");
			mydisconutList.add(mydisconut);
		}
	}
	
	/**
	 * A non-static inner class, so each instance keeps a reference to the handler that created it;
	 * tv is not set while parsing.
	 */
	public class MyDisconut{
		public String cardid;
		public String endtime;
		public String is_usable;
		public String amount;
		public String couimg;
		public String targetamount,note;
		public ImageView tv;
		
	}
}
