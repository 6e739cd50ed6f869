/*
 * Parses one order's detail: the home status, lists of address, detail and total key-value pairs,
 * the ordered items and a transport pair. Most entries are read from attributes and added at their
 * start tag. Detail entries are added at their end tag instead, so a detail with no value
 * attribute can take its text content. Each list is created by its container element (addresses,
 * details, totals, list), which must come before its entries.
 */
package com.britenix.android.lining.handler;

import android.util.Log;

import com.britenix.android.lining.others.KeyValue;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OrderDetailHandler extends DefaultHandler {

	public String result,des,title;
	public List<KeyValue> list_address,list_total,list_detail;
	public List<Item> List_item;
	/**
	 * Shared by address, detail and total entries; a detail entry waits here until its end tag.
	 */
	KeyValue kv;
	public KeyValue transport;
	/**
	 * Collects all character data, but is cleared only after a text-valued detail is stored, so
	 * that detail's text includes whatever arrived since the last clear.
	 */
	public StringBuffer value = new StringBuffer();
	public Item item = null;
	public OrderDetailHandler() {
		super();
	}

	public static class Item{
		public String name,price,unit,amount,size,url,color,productcode;
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		value.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	/**
	 * Set to 1 while the current detail lacks a value attribute, telling endElement to use the
	 * collected text.
	 */
	int num =0;
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("detail")) {
			// With no value attribute, <detail key="note"> gift </detail> gets the value "gift"
			// after trimming. A detail with value="y" keeps "y" and leaves the buffer untouched.
			if(num ==1){
				kv.value = value.toString().trim();
				value.setLength(0);
				num = 0;
			}
			list_detail.add(kv);
		}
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
		}else if ("addresses".equals(localName)) {
			list_address = new ArrayList<KeyValue>();
		}else if("address".equals(localName)){
			kv = new KeyValue();
			kv.key = attributes.getValue("key");
			kv.value = attributes.getValue("value");
			Log.e("key", "kv.key: "+kv.key+"kv.value: "+kv.value);
			list_address.add(kv);
		}else if("details".equals(localName)){
			list_detail = new ArrayList<KeyValue>();
		}else if("detail".equals(localName)){
			kv = new KeyValue();
			kv.key = attributes.getValue("key");
			kv.value = attributes.getValue("value");
			if (kv.value==null) {
				num = 1;
			}
			
			
		}else if("totals".equals(localName)){
			list_total =new ArrayList<KeyValue>();
		}else if("total".equals(localName)){
			kv = new KeyValue();
			kv.key = attributes.getValue("key");
			kv.value = attributes.getValue("value");
			list_total.add(kv);
		}else if("list".equals(localName)){
			List_item =new ArrayList<OrderDetailHandler.Item>();
		}else if("item".equals(localName)){
			item = new Item();
			item.productcode = attributes.getValue("productcode");
			item.name= attributes.getValue("name");
			item.unit= attributes.getValue("unit");
			item.price= attributes.getValue("price");
			item.amount= attributes.getValue("amount");
			item.size= attributes.getValue("size");
			item.url= attributes.getValue("url");
			item.color= attributes.getValue("color");
			List_item.add(item);
		}else if("transport".equals(localName)){
			transport = new KeyValue();
			transport.key = attributes.getValue("key");
			transport.value = attributes.getValue("value");
		}
	}
}
