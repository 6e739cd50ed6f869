/*
 * A SAX handler that turns each msg element into an MSG and appends it to msglist in document
 * order.
 */
package com.britenix.android.lining.handler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析消息列表
 * <p>
 * Reply shape: {@code <home result="success" title=".." des=".."><msg msgid="1"
 * content=".."/>...</home>}.
 */
public class MessageHandler extends DefaultHandler {
	/**
	 * 消息列表; empty, never null, when the reply has no msg element.
	 */
	public ArrayList<MSG> msglist = new ArrayList<MSG>();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals("msg")) {
			// A new MSG is made for each element, and a missing msgid or content stays null.
			// Duplicate msgids are kept as separate entries, and reusing the handler appends to
			// the same list.
			MSG msg = new MSG();
			msg.msgid = attributes.getValue("msgid");
			msg.content = attributes.getValue("content");
			msglist.add(msg);
		}
	}

	/**
	 * 一条消息
	 */
	public static class MSG {
		/**
		 * 消息编号
		 */
		public String msgid;
		/**
		 * 消息内容
		 */
		public String content;
	}
}
