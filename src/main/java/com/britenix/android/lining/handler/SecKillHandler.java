/*
 * Parses a flash-sale response with SAX. It takes the status attributes from "home", the system
 * time from "seckill", one Products record per "product" tag, and the text inside "rule".
 * Attribute tags are handled in startElement. Rule text is gathered over several characters calls
 * into sb and finished in endElement, with currentLocalName acting as the switch. A "list" tag
 * must come before the "product" tags, because only that tag creates killList.
 */
package com.britenix.android.lining.handler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SecKillHandler extends DefaultHandler {
	/**
	 * 返回结果
	 */
	public String result;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 描述
	 */
	public String des;
	/**
	 * 当前系统时间
	 */
	public String systime;
	/**
	 * 秒杀规则
	 */
	public String killrule;
	/**
	 * 秒杀商品集合
	 */
	public ArrayList<Products> killList = null;
	/**
	 * 秒杀商品
	 */
	private Products product;
	
	/**
	 * Holds "rule" only between the start and the end of the rule element. characters appends text
	 * only while it holds that value.
	 */
	String currentLocalName;
	/**
	 * A SAX parser may deliver the text of one element in several chunks, so the chunks are joined
	 * here.
	 */
	public StringBuffer sb=new StringBuffer();
	
	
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
		} else if (localName.equals("seckill")) {
			systime = attributes.getValue("systime");
		} else if (localName.equals("list")) {
			this.killList = new ArrayList<Products>();
			
		} else if (localName.equals("product")) {
			product = new Products();
			product.killId = attributes.getValue("killid");
			product.killStatus = attributes.getValue("killtatus");
			// The stock is turned into an int, so "12" becomes 12. A value that is not a number
			// throws NumberFormatException, and that stops the parse.
			product.killStock = Integer.parseInt(attributes.getValue("killstock"));
			product.startTime = attributes.getValue("starttime");
			product.endTime = attributes.getValue("endtime");
			product.productCode = attributes.getValue("productcode");
			product.name = attributes.getValue("name");
			product.killPrice = attributes.getValue("killprice");
			product.price = attributes.getValue("price");
			product.imgurl = attributes.getValue("imgurl");
			killList.add(product);
		}else if (localName.equals("rule")) {
			currentLocalName="rule";
		}

	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("rule")) {
			// Trimming removes whitespace around the joined text, so "\n  text  \n" becomes
			// "text". The buffer and the marker are then reset so later text is not collected.
			killrule=sb.toString().trim();
			sb.setLength(0);
			currentLocalName="";
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if ("rule".equals(currentLocalName)) {
			
			sb.append(ch, start, length);
			
		}
	}

	/**
	 * 秒杀商品信息
	 */
	public static class Products {
		/**
		 * 编号
		 */
		public String killId;
		/**
		 * 状态
		 */
		public String killStatus;
		/**
		 * 开始时间
		 */
		public String startTime;
		/**
		 * 结束时间
		 */
		public String endTime;
		/**
		 * 商品编号
		 */
		public String productCode;
		/**
		 * 商品名称
		 */
		public String name;
		/**
		 * 秒杀价
		 */
		public String killPrice;
		/**
		 * 原价
		 */
		public String price;
		/**
		 * 商品图片路径
		 */
		public String imgurl;
		/**
		 * Not filled in during parsing, so it stays 0 unless other code sets it.
		 */
		public int state;
		/**
		 * 其中。。。件开抢
		 */
		public int killStock;
		public int title;
	}
}
