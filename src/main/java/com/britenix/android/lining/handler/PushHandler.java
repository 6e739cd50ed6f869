/*
 * A SAX handler that copies the msgid and content of the push element into public fields, which
 * the caller reads after parsing.
 */
package com.britenix.android.lining.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析推送消息
 * <p>
 * Reply shape: {@code <home result="success" title=".." des=".."><push msgid="7"
 * content=".."/></home>}.
 * With no newer message the reply has no push element, and msgid stays null.
 */
public class PushHandler extends DefaultHandler {
	/**
	 * 消息编号
	 */
	public String msgid;
	/**
	 * 消息内容
	 */
	public String content;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Only push is matched, and with several push elements the last one's values remain.
		if (localName.equals("push")) {
			this.msgid = attributes.getValue("msgid");
			this.content = attributes.getValue("content");
		}
	}
}
