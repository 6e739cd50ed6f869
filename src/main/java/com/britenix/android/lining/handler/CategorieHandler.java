/*
 * Reads a category XML response with SAX into public fields: the home element's result, title and
 * des; the catelist's url and method; and one Cate per cate element.
 */
package com.britenix.android.lining.handler;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategorieHandler extends DefaultHandler {
	public String result,title,des;
	public String url,method;
	public ArrayList<Cate> cateList = null;
	private Cate cate;
	
	public static class Cate{
		public String name,cateId,parentId,icon;
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		if(localName.equals("home")) {
			result = attributes.getValue("result");
			title = attributes.getValue("title");
			des = attributes.getValue("des");
		}else if (localName.equals("catelist")) {
			url = attributes.getValue("url");
			method = attributes.getValue("method");
			// cateList exists only from a catelist start onward, so cate elements must follow it;
			// a second catelist starts a new list.
			cateList = new ArrayList<CategorieHandler.Cate>();
		}else if (localName.equals("cate")) {
			cate = new Cate();
			cate.name = attributes.getValue("name");
			// Every attribute is logged at error level, and a missing one logs as the text null
			// through the string concatenation.
			Log.e("这是名字zzzzzzz",cate.name+"");
			cate.cateId = attributes.getValue("cateid");
			Log.e("这是IDddddddddd",cate.cateId+"");
			cate.parentId = attributes.getValue("parentid");
			Log.e("这也是id",cate.parentId+"");
			cate.icon = attributes.getValue("icon");
			Log.e("就是icon出不来来来来lllllll",cate.icon+"");
			Log.e("11", "3333333333333333333333333");
			cateList.add(cate);
		}
	}
	
	
}
