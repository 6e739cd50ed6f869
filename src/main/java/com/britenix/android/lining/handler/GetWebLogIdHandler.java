/*
 * A SAX handler that keeps home's result and session's sessionid, so the caller can check the
 * result before it uses the id.
 */
package com.britenix.android.lining.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析会话编号(weblogid)
 * <p>
 * Reply shape: {@code <home result="success" title=".." des=".."><session sessionid=".."/></home>}.
 */
public class GetWebLogIdHandler extends DefaultHandler {
	/**
	 * home@result, "success" or "failure"
	 */
	public String result;
	/**
	 * 会话编号, session@sessionid; stays null if the reply has no session element.
	 */
	public String sessionid;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// The two elements are tracked independently, so sessionid can be set even when result is
		// failure; a repeated element overwrites the earlier value.
		if (localName.equals("home")) {
			this.result = attributes.getValue("result");
		} else if (localName.equals("session")) {
			this.sessionid = attributes.getValue("sessionid");
		}
	}
}
