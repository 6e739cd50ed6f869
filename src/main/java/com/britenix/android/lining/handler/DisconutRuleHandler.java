/*
 * A SAX handler that keeps the des attribute of the home element as the rule text and ignores
 * every other element and attribute.
 */
package com.britenix.android.lining.handler;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析使用规则/抽奖规则的说明文字
 * <p>
 * Reply shape: {@code <home result="success" title=".." des="rule text"/>}.
 */
public class DisconutRuleHandler extends DefaultHandler {
	/**
	 * 规则说明; "" until a reply with des is parsed, never null.
	 */
	public String des = "";

	/**
	 * @param context the screen that shows the rules
	 */
	public DisconutRuleHandler(Context context) {
		// The context is not kept.
		super();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Only a present des overwrites the field, so with several home elements the last one that
		// has des wins.
		if (localName.equals("home") && attributes.getValue("des") != null) {
			this.des = attributes.getValue("des");
		}
	}
}
