/*
 * Parses a shopping-cart response into lists that callers read through getters. Three flags decide
 * where each "item" tag goes. Each flag is set when "offsells", "discount" or "fullgive" starts
 * and cleared when that element ends. Items outside these sections become key/value pairs in
 * orderListTotalPrice. Items in offsells become SKU strings, items in discount become k/v pairs,
 * and items in fullgive become FullgiveProduct records. Package groups are built between the start
 * and end of "group", collect their "grogoods" children, and are added to suitbeans, which a
 * "grouplist" tag creates.
 */
package com.britenix.android.lining.handler;

import com.britenix.android.lining.others.CarSuitBean;
import com.britenix.android.lining.others.CarSuitGoods;
import com.britenix.android.lining.others.FullgiveProduct;
import com.britenix.android.lining.others.OrderdetailsPojo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ShopCarHandler extends DefaultHandler {
	private ArrayList<OrderdetailsPojo> orderdetailsList;
	/**
	 * Items found outside the three flagged sections, in document order.
	 */
	private ArrayList<OrderdetailsPojo> orderListTotalPrice;
	private String result;
	private String des;
	private String title;
	private ArrayList<OrderdetailsPojo> discounts;//优惠券
	private ArrayList<String> skus;
	private ArrayList<FullgiveProduct> fullgives;
     private ArrayList<CarSuitBean> suitbeans;
	/**
	 * Returns null if the document had no "grouplist" tag, since only that tag creates the list.
	 */
	public ArrayList<CarSuitBean> getSuitbeans() {
		return suitbeans;
	}

	private boolean isReadOff;
	private boolean isReadDiscount;//优惠券
	private boolean isReadFullgive;
	/**
	 * The group being built. It is null outside a "group" element.
	 */
	private CarSuitBean suitBean;
     
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("offsells".equals(localName)) {
			isReadOff = false;
		}else  if ("discount".equals(localName)) {//优惠券
			isReadDiscount  = false;
		}else if ("fullgive".equals(localName)) {
			isReadFullgive=false;
		}
		else if ("group".equals(localName)) {
			// The group is added only when it closes, so it already holds all its "grogoods". It
			// is then set to null so goods outside any group are not attached.
			suitbeans.add(suitBean);
			suitBean=null;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		// These lists are replaced at the start of every parse. suitbeans is not replaced here;
		// only a "grouplist" tag replaces it.
		orderdetailsList = new ArrayList<OrderdetailsPojo>();
		discounts = new ArrayList<OrderdetailsPojo>();//优惠券
		fullgives = new ArrayList<FullgiveProduct>();
		skus = new ArrayList<String>();
		orderListTotalPrice = new ArrayList<OrderdetailsPojo>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attr) throws SAXException {
		if ("item".equals(localName)) {
			// An item outside "offsells", "discount" and "fullgive" is stored as a key/value pair in
			// orderListTotalPrice.
			if (!isReadOff && !isReadDiscount && !isReadFullgive) {//优惠券
				OrderdetailsPojo orderdetailsPojo = new OrderdetailsPojo();
				orderdetailsPojo.setKey(attr.getValue("key"));
				orderdetailsPojo.setValue(attr.getValue("value"));
				orderListTotalPrice.add(orderdetailsPojo);
			} else {
				if (!isReadOff && !isReadDiscount && !isReadFullgive) {
					OrderdetailsPojo orderdetailsPojo = new OrderdetailsPojo();
					orderdetailsPojo.setKey(attr.getValue("key"));
					orderdetailsPojo.setValue(attr.getValue("value"));
					orderdetailsList.add(orderdetailsPojo);
				} else if (isReadOff && !"".equals(attr.getValue("sku").trim())) {
					skus.add(attr.getValue("sku"));
				} else if (isReadDiscount) {//优惠券
					OrderdetailsPojo orderdetailsPojo = new OrderdetailsPojo();
					// Discount items use the short attribute names "k" and "v", not "key" and
					// "value".
					orderdetailsPojo.setKey(attr.getValue("k"));
					orderdetailsPojo.setValue(attr.getValue("v"));
					discounts.add(orderdetailsPojo);
				}else if (isReadFullgive) {//订单详情满减优惠
					FullgiveProduct fullgiveProduct=new FullgiveProduct();
					fullgiveProduct.k=attr.getValue("k");
					fullgiveProduct.v=attr.getValue("v");
					fullgiveProduct.num=attr.getValue("num");
					fullgiveProduct.goodsName=attr.getValue("goodsName");
					fullgiveProduct.microPicturePath=attr.getValue("microPicturePath");
					fullgiveProduct.goodsStyleId=attr.getValue("goodsStyleId");
					fullgives.add(fullgiveProduct);
				}
			}
		} else if ("home".equals(localName)) {
			this.result = attr.getValue("result");
			this.title = attr.getValue("title");
			this.des = attr.getValue("des");
		} else if ("offsells".equals(localName)) {
			isReadOff = true;
		} else if ("discount".equals(localName)) {//优惠券
			isReadDiscount = true;
		} else if("fullgive".equals(localName)){
			isReadFullgive=true;
		}else if("grouplist".equals(localName)){
			suitbeans=new ArrayList<CarSuitBean>();
		}else if("group".equals(localName)){
			suitBean=new CarSuitBean();
			suitBean.gsku=attr.getValue("sku");
			suitBean.name=attr.getValue("name");
			// The numeric attributes are converted here, so "2" becomes 2 and "199.5" becomes
			// 199.5f. A value that is not a number throws, and that stops the parse.
			suitBean.num=Integer.valueOf(attr.getValue("number"));
			suitBean.amount=Float.valueOf(attr.getValue("amount"));
			suitBean.aamount=Float.valueOf(attr.getValue("aamount"));
			suitBean.des=attr.getValue("des");
		}else if("grogoods".equals(localName)){
			CarSuitGoods goods=new CarSuitGoods();
			goods.name=attr.getValue("name");
			goods.color=attr.getValue("color");
			goods.size=attr.getValue("size");
			// Goods that appear outside a "group" element are dropped, because suitBean is null
			// there.
			if(suitBean!=null){
				suitBean.goods.add(goods);
			}
		}
	}

	public ArrayList<FullgiveProduct> getFullgives() {
		return fullgives;
	}

	public ArrayList<OrderdetailsPojo> getOrderdetailsList() {
		return orderdetailsList;
	}
	
	/**
	 * Returns the key/value items found outside the offsells, discount and fullgive sections.
	 */
	public ArrayList<OrderdetailsPojo> getorderListTotalPrice() {
		return orderListTotalPrice;
	}
	
	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getResult() {
		return result;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<String> getSkus() {
		return skus;
	}

	public ArrayList<OrderdetailsPojo> getDiscounts() { //优惠券
		return discounts;
	}

	
}
