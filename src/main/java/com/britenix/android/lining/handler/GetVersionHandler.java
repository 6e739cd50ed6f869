/*
 * A SAX handler that copies the four update attributes of the version element into public fields;
 * the home element's attributes are ignored, and the caller reads the fields after parsing.
 */
package com.britenix.android.lining.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析服务器上的最新版本信息
 * <p>
 * Reply shape: {@code <home result="success" title=".." des=".."><version versionCode="2"
 * updatemethod="1" updateurl=".." updatemess=".."/></home>}.
 */
public class GetVersionHandler extends DefaultHandler {
	/**
	 * 程序下载地址
	 */
	public String updateurl;
	/**
	 * 升级方式: "1" 提示升级, "2" 强制升级
	 */
	public String updatemethod;
	/**
	 * 升级说明
	 */
	public String updatemess;
	/**
	 * 服务器端版本号 (digits); stays null if the reply has no version element.
	 */
	public String versionCode;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Each field is null when its attribute is missing, and a later version element replaces
		// all four together.
		if (localName.equals("version")) {
			this.versionCode = attributes.getValue("versionCode");
			this.updatemethod = attributes.getValue("updatemethod");
			this.updateurl = attributes.getValue("updateurl");
			this.updatemess = attributes.getValue("updatemess");
		}
	}
}
