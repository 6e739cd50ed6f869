/*
 * Collects search hot words from attributes. home supplies result, title and description; hotlist
 * creates a fresh word list and records its url and method; each hot element adds its name to that
 * list.
 */
package com.britenix.android.lining.handler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HotWordsHandler extends DefaultHandler {

	public String result,title,des,url,method;
	
	public ArrayList<String> hotWords = null;
	
	public HotWordsHandler() {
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
		}else if ("hotlist".equals(localName)) {
			// A new list is made for each hotlist, so a later hotlist replaces the words of an
			// earlier one, and hot elements need a preceding hotlist.
			hotWords = new ArrayList<String>();
			url = attributes.getValue("url");
			method = attributes.getValue("method");
		}
		else if ("hot".equals(localName)) {
			// An empty name is skipped, but a missing name attribute yields null, which is not
			// equal to "" and is added.
			if(!"".equals(attributes.getValue("name")))
			hotWords.add(attributes.getValue("name"));
		}
	}
}
