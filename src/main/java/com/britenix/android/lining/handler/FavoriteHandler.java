/*
 * A SAX handler that copies the title and des attributes of the home element into public fields,
 * which the caller reads after parsing.
 */
package com.britenix.android.lining.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析加入收藏的结果
 * <p>
 * Reply shape: {@code <home result="success|failure" title=".." des=".."/>}; the title and des are
 * shown to the user as they are.
 */
public class FavoriteHandler extends DefaultHandler {
	/**
	 * 提示标题
	 */
	public String title;
	/**
	 * 提示内容
	 */
	public String des;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Both fields are overwritten on each home element and become null when their attribute is
		// absent; result is never read.
		if (localName.equals("home")) {
			this.title = attributes.getValue("title");
			this.des = attributes.getValue("des");
		}
	}
}
