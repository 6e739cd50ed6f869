/*
 * Turns a favorites response into a list of FavoriteBean objects plus paging data. startElement
 * reads only attributes: a productlist element supplies url, page count and current page, a home
 * element supplies result and title, and each product element starts a new bean filled from its
 * attributes. endElement appends that bean to the list when its product element closes. Text
 * content is ignored, and the getters are meant to be read once parsing has finished.
 */
package com.britenix.android.lining.handler;

import android.util.Log;

import com.britenix.android.lining.others.FavoriteBean;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FavoriteXMLHandler extends DefaultHandler {

	public String result ;
	public String value ;
	
	/**
	 * Created once with the handler and not reset by startDocument, so parsing again with the same
	 * handler appends to the earlier results; setFavoriteList swaps in another list.
	 */
	private ArrayList<FavoriteBean> favoriteList = new ArrayList<FavoriteBean>();
	public ArrayList<FavoriteBean> getFavoriteList() {
		return favoriteList;
	}
	public void setFavoriteList(ArrayList<FavoriteBean> favoriteList) {
		this.favoriteList = favoriteList;
	}
	/**
	 * The bean for the product element now open; it is built at the start tag and handed to the
	 * list at the matching end tag.
	 */
	private FavoriteBean favoriteBean;
	private String pagecount,curpage,url;
	
	public String getPagecount() {
		return pagecount;
	}
	
	public String getCurpage() {
		return curpage;
	}
	public String getUrl() {
		return url;
	}
	public FavoriteXMLHandler() {
		super();
	}

	public String getResult() {
		return result;
	}
	public String getValue() {
		return value;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// The bean is already complete here because every field came from the start tag's
		// attributes.
		if (localName.equals("product")) {
			favoriteList.add(favoriteBean);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attr) throws SAXException {
		super.startElement(uri, localName, qName, attr);
		if (localName.equals("productlist")) {
			url = attr.getValue("url");
			pagecount = attr.getValue("pagecount");
			curpage = attr.getValue("curpge");
			Log.e("productlist", "111111111111111");
		} else if(localName.equals("product")){
			favoriteBean = new FavoriteBean();
			// A product carries either a group id or a product code. When groupid is present,
			// productcode is not read; otherwise productcode is stored, and it is null if that
			// attribute is absent too.
			if (attr.getValue("groupid")!=null) {
				favoriteBean.setGroupid(attr.getValue("groupid"));
				Log.e("groupid", "22222222--"+attr.getValue("groupid"));
			} else {
				favoriteBean.setProductcode(attr.getValue("productcode"));
			}
			favoriteBean.setName(attr.getValue("name"));
			favoriteBean.setDate(attr.getValue("date"));
			favoriteBean.setImgurl(attr.getValue("imgurl"));
			// The bean's price comes from the "sale" attribute and its market price from "price",
			// so sale="59" price="99" gives price 59 and market price 99.
			favoriteBean.setPrice(attr.getValue("sale"));
			favoriteBean.setMarket_price(attr.getValue("price"));
			favoriteBean.setGoodsStyleId(attr.getValue("goodsStyleId"));
			Log.e("productlist", "22222222");
			Log.e("setName", attr.getValue("name") + "");
			Log.e("setMarket_price", attr.getValue("price") + "");
		} else if(localName.equals("home")){
			// value holds the home element's title attribute.
			result = attr.getValue("result");
			value = attr.getValue("title");
			Log.e("productlist", "333333333");
		}
		
		 
	}

}
