/*
 * Builds the home page model: a list of topics, each with its nested items, the result, title and
 * description from the home element, and an optional list of promotional activities. startDocument
 * has to run first because it creates the topic list, the pending item list and the text buffer. A
 * topic start tag creates a new bean and clears the buffer. Each item is built at its start tag
 * and added to the pending list at its end tag. The topic's end tag attaches the pending items and
 * collected text to the bean, then starts a fresh item list.
 */
package com.britenix.android.lining.handler;

import android.content.Context;
import android.util.Log;

import com.britenix.android.lining.Activitys;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class IndexXMLHandler extends DefaultHandler {

	/**
	 * Recreated in startDocument, so each parse starts with no topics.
	 */
	private ArrayList<IndexTopicBean> topicList = null;
	private String result,title,des;
	/**
	 * Items seen since the last topic closed; given to the topic at its end tag and then replaced
	 * by a new list, so no two topics share one.
	 */
	private ArrayList<IndexItemBean> itemList = null;
	private IndexTopicBean indexTopicBean;
	private IndexItemBean indexItemBean;
	/**
	 * Cleared at each topic start, so a topic's content is all character data up to its end tag,
	 * including whitespace and text between nested items.
	 */
	private StringBuffer buffer;
	private Context context;
	private String currentElement;
	/*优惠活动*/
	public List<Activitys> activitylist = null;
	Activitys activitys;

	public IndexXMLHandler(Context context) {
		this.context = context;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// buffer is only null if characters arrive before startDocument has run.
		if (buffer != null) {
			buffer.append(ch, start, length);
		}
		
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if ("topic".equals(localName)) {
			indexTopicBean.itemList = itemList;
			indexTopicBean.setContent(buffer.toString());
			topicList.add(indexTopicBean);
			// A new list rather than clear(), because the old list now belongs to the finished
			// topic.
			itemList = new ArrayList<IndexItemBean>();
		}
		else if ("item".equals(localName)) {
			itemList.add(indexItemBean);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		topicList = new ArrayList<IndexTopicBean>();
		itemList = new ArrayList<IndexItemBean>();
		buffer = new StringBuffer();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attr) throws SAXException {
		super.startElement(uri, localName, qName, attr);
		if("home".equals(localName)){
			result = attr.getValue("result");
			title = attr.getValue("title");
			des = attr.getValue("des");
		}else if ("topic".equals(localName)) {
			currentElement = "topic";
			indexTopicBean = new IndexTopicBean();
			buffer.setLength(0);
			indexTopicBean.killId = attr.getValue("killid");

			indexTopicBean.type = attr.getValue("type");
			
			indexTopicBean.title = attr.getValue("title");
			indexTopicBean.sub = attr.getValue("sub");
			indexTopicBean.cover = attr.getValue("cover");
			indexTopicBean.url = attr.getValue("url");
			indexTopicBean.api = attr.getValue("api");
			indexTopicBean.mode = attr.getValue("mode");
			/*slider列表的id*/
			indexTopicBean.topicid = attr.getValue("topicid");
			indexTopicBean.productcode = attr.getValue("productcode");
			indexTopicBean.cateid = attr.getValue("cateid");

			indexTopicBean.setNewsTitle(attr.getValue("newstitle"));
			indexTopicBean.setPublish_date(attr.getValue("publish_date"));

		}
		else if ("item".equals(localName)) {
			// The item layout depends on the enclosing topic's type, so an item needs a preceding
			// topic start. Group topics use group purchase fields; all others use product fields.
			// market_price comes from "sale" for product items but from "marketprice" for group
			// items. For example, inside type="group", marketprice="99" gives market_price "99".
			if(!"group".equals(indexTopicBean.type))
			{
				indexItemBean = new IndexItemBean();
				indexItemBean.image = attr.getValue("image");
				indexItemBean.bigimage = attr.getValue("bigimage");
				indexItemBean.productcode = attr.getValue("productcode");
				indexItemBean.name = attr.getValue("name");
				indexItemBean.title = attr.getValue("title");
				indexItemBean.url = attr.getValue("url");
				indexItemBean.price = attr.getValue("price");
				indexItemBean.market_price = attr.getValue("sale");
				
			}
			else{
				indexItemBean = new IndexItemBean();
				indexItemBean.name = attr.getValue("name");
				indexItemBean.groupid = attr.getValue("groupid");
				indexItemBean.amount = attr.getValue("amount");
				indexItemBean.market_price = attr.getValue("marketprice");
				Log.e("indexItemBean.market_price", indexItemBean.market_price+"");
				indexItemBean.image = attr.getValue("image");
				indexItemBean.starttime = attr.getValue("starttime");
				indexItemBean.endtime = attr.getValue("endtime");
				indexItemBean.note = attr.getValue("note");
			}
			
		}
		else if("activities".equals(localName)){
			// Each activities element starts a new list, and every following act element is added
			// to it at its start tag.
			activitylist = new ArrayList<Activitys>();
		}else if("act".equals(localName)){
			activitys = new Activitys();
			activitys.name=attr.getValue("name");
			activitys.des=attr.getValue("des");
			Log.e("", activitys.name+"  "+activitys.des);
			activitylist.add(activitys);
		}
		

	}

	public String getResult() {
		return result;
	}

	public ArrayList<IndexTopicBean> getTopicList() {
		return topicList;
	}

	public String getTitle() {
		return title;
	}

	public String getDes() {
		return des;
	}
}
