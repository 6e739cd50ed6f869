/*
 * Reads a user-info response with SAX. It takes the status attributes from the root "home" element
 * and, if a "user" tag appears, builds a User from that tag's attributes. Both are left in public
 * fields for the caller once parsing ends. User stays null when the document has no "user" tag.
 */
package com.britenix.android.lining.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析用户信息
 */
public class UserHandler extends DefaultHandler {
	public String result;
	public String title;
	public String des;
	public User user = null;
	/**
	 * Not changed during parsing, so it stays 0 unless other code sets it.
	 */
	public int state = 0;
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
			// Prints the title to standard output.
			System.out.println(title);
			this.des = attributes.getValue("des");
		} else if (localName.equals("user")) {
			this.user = new User();
			user.name = attributes.getValue("name");
			// The "class" attribute is stored in class_ because class is a reserved word in Java.
			user.class_ = attributes.getValue("class");
			user.point = attributes.getValue("point");
			user.uid = attributes.getValue("uid");
			user.sign = attributes.getValue("sign");
		}
	}

	/**
	 * 用户信息
	 */
	public static class User {
		/**
		 * 用户名
		 */
		public String name;
		/**
		 * 用户等级
		 */
		public String class_;
		/**
		 * 用户积分
		 */
		public String point;
		/**
		 * 用户编号
		 */
		public String uid;
		/**
		 * 标记
		 */
		public String sign;
		/**
		 * Not read from the "user" tag, so it stays null unless other code sets it.
		 */
		public String sessionid;
	}
}
