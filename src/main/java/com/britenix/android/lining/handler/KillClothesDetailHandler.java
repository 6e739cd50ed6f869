/*
 * Parses a flash-sale product detail page. Attributes of basicinfo, seckill and color fill scalar
 * fields. images and sizes create lists that the following image and size elements append to. Each
 * item element adds its info line to a product offer text. Character data goes into buff, which
 * basicinfo creates, and is kept only for description and sizedetail: their start tags raise a
 * flag, and their end tags copy and clear the buffer. basicinfo must therefore open before any
 * text arrives, because characters appends to buff unconditionally.
 */
package com.britenix.android.lining.handler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KillClothesDetailHandler extends DefaultHandler {

	public List<Size> sizeList;
	public ArrayList<KillImages> imageList;
	public String styleid,name,price,killid,systime,starttime,endtime,description
	,sizedetail,killprice,colorName;
	/**
	 * Replaced by the color element's killstock attribute, which becomes null if a color omits it.
	 */
	public String killstock = "1"; //限量，默认为1
	public int defaultPos = 0;
	public StringBuffer buff = null;
	public KillImages image = null;
	public Size size = null;
	public String productOffer = null;
	/**
	 * Collects one line per item element. It is created with the handler and never cleared, so
	 * items "A" and "B" give "A\nB\n".
	 */
	StringBuffer productbuf = new StringBuffer();
	public boolean isDescription = false;
	public boolean isSizeDetail = false;
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Every chunk is appended, whitespace included, so buff holds all text since it was last
		// cleared.
		buff.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("description")) {
			// buff is cleared only here and at the sizedetail end tag, so the stored text also
			// includes any text that arrived after the previous clear, not only the description
			// body.
			if (isDescription) {
				description =buff.toString();
			}
			buff.setLength(0);
			isDescription = false;
		}
		else if (localName.equals("sizedetail")) {
			if (isSizeDetail) {
				sizedetail =buff.toString();
			}
			buff.setLength(0);
			isSizeDetail = false;
		}
		else if (localName.equals("basicinfo")) {
			// productOffer gets every item line collected before the basicinfo end tag.
			productOffer = productbuf.toString();
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	private int  index = 0;
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals("basicinfo")) {
			// A fresh buffer per basicinfo element, dropping any text gathered before it.
			buff = new StringBuffer();
			styleid= attributes.getValue("styleid");
			name= attributes.getValue("name");
			price= attributes.getValue("price");
			killprice= attributes.getValue("killprice");
		}
		else if (localName.equals("seckill")) {
			killid= attributes.getValue("killid");
			systime= attributes.getValue("systime");
			starttime= attributes.getValue("starttime");
			endtime= attributes.getValue("endtime");
		}
		else if (localName.equals("color")) {
			colorName= attributes.getValue("name");
			killstock= attributes.getValue("killstock");
		}
		else if (localName.equals("images")) {
			imageList= new ArrayList<KillImages>();
		}
		else if (localName.equals("image")) {
			image=new KillImages();
			image.bigImageUrl =attributes.getValue("bigimgurl");
			image.smallImageUrl = attributes.getValue("smallimgurl");
			imageList.add(image);
		}
		else if (localName.equals("sizes")) {
			sizeList = new ArrayList<KillClothesDetailHandler.Size>();
		}
		else if (localName.equals("size")) {
			size = new Size();
			size.name = attributes.getValue("name");
			size.code = attributes.getValue("code");
			size.stock = attributes.getValue("stock");
			sizeList.add(size);
		}
		else if (localName.equals("description")) {
			isDescription = true;
		}
		else if (localName.equals("sizedetail")) {
			isSizeDetail = true;
		}
		else if (localName.equals("item")) {
			// A missing info attribute appends the text "null" and a newline, through string
			// concatenation.
			productbuf.append(attributes.getValue("info")+"\n");
		}
	}
	
	/**
	 * One selectable size with name, code and stock strings as sent.
	 */
	public static class Size{
		public String stock;
		public String code;
		public String name;
	}
	
	/**
	 * One product image as a pair of URLs, big and small.
	 */
	public static class KillImages implements Serializable{
		public String smallImageUrl;
		public String bigImageUrl;
	}

	
}
