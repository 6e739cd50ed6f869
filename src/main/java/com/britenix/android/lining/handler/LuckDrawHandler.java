/*
 * A SAX handler that keeps the des attribute of the home element as the message about the draw.
 */
package com.britenix.android.lining.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析抽奖结果
 * <p>
 * Reply shape: {@code <home result="success|failure" title=".." des="what came of the draw"/>}.
 */
public class LuckDrawHandler extends DefaultHandler {
	/**
	 * 抽奖结果说明; "" when the reply has none.
	 */
	public String des = "";

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// A home element without des keeps the earlier text; result is not read, so success and
		// failure both show only through des.
		if (localName.equals("home") && attributes.getValue("des") != null) {
			this.des = attributes.getValue("des");
		}
	}
}
