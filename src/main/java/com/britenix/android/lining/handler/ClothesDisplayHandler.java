/*
 * Parses a styles listing XML with SAX into the home result fields, the detail URL and method, and
 * a list of styles that each carry their sizes.
 */
package com.britenix.android.lining.handler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ClothesDisplayHandler extends DefaultHandler {
	public String result,title,des;
	public String detailUrl, detailMethod;
	public Size size = null;
	public Style style = null;
	public List<Style> styleList = null;
	
	public static class Style{
		public String proId,name,price,imgUrl,color;
		public List<Size> sizeList;
	}
	
	public static class Size{
		public String sku,name;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if(localName.equals("home")) {
			result = attributes.getValue("result");
			title = attributes.getValue("title");
			des = attributes.getValue("des");
		}else if (localName.equals("styles")) {
			styleList = new ArrayList<Style>();
			detailUrl = attributes.getValue("detailurl");
			detailMethod = attributes.getValue("detailmethod");
		}else if (localName.equals("style")) {
			style = new Style();
			style.proId = attributes.getValue("proid");
			style.name = attributes.getValue("name");
			style.price = attributes.getValue("price");
			style.imgUrl = attributes.getValue("imgurl");
			style.color = attributes.getValue("color");
		}else if (localName.endsWith("sizes")) {
			style.sizeList = new ArrayList<Size>();
		}else if (localName.endsWith("size")) {
			size = new Size();
			size.name = attributes.getValue("name");
			size.sku = attributes.getValue("sku");
			style.sizeList.add(size);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		// A style joins styleList only when it closes, after its sizes were added; styleList comes
		// from the styles element, which must open first.
		if (localName.equals("style")) {
			styleList.add(style);
		}
	}
}
