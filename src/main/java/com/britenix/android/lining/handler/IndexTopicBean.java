/*
 * Serializable holder for one home page topic as IndexXMLHandler builds it. Attribute values sit
 * in public string fields, the topic's text, news title and publish date sit behind getters, and
 * itemList holds the items nested in the topic.
 */
package com.britenix.android.lining.handler;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class IndexTopicBean implements Serializable {
	/**
	 * 团购新属性
	 */
	public String killId; 
	
	private String content;
	private String newsTitle;
	private String publish_date;
	
	public String type = null;
	public String title = null;
	public String sub = null;
	public String cover = null;
	public String url = null;
	public String method = null;
	public String api = null;
	public String productcode = null;
	public String cateid = null;
	public Bitmap bmp;
	public String topicid;

	public String getKillId() {
		return killId;
	}

	public void setKillId(String killId) {
		this.killId = killId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	public String getPublish_date() {
		return publish_date;
	}

	public void setPublish_date(String publishDate) {
		publish_date = publishDate;
	}

	/**
	 * Taken from the topic's mode attribute.
	 */
	public String mode;
	/**
	 * Stays null until the handler reaches the topic's end tag and attaches the items collected
	 * for it.
	 */
	public ArrayList<IndexItemBean> itemList = null;

}
