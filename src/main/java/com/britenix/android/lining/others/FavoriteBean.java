/*
 * Favorite-list entry holding either a normal product (code, style id, prices, image, name, date)
 * or a group or bundle item (group id, name, price, market price, image, note, end time). Which
 * kind it is gets recorded in status. Status is set as a side effect of setProductcode and
 * setGroupid, not by a setter of its own.
 */
package com.britenix.android.lining.others;

public class FavoriteBean {
//0	普通产品
//1   团购产品及套餐产品
	private String date;//String	收藏日期
	private String imgurl;//String	图片
	private String price;//String	价格
	private String name	;//String	名称
	private String market_price;//String
	private String goodsStyleId;//String
	private String productcode;//String

	private String groupprice;//String
	private String groupimgurl;//图片
	private String groupname;//团购产品名称
	private String groupid;//String
	private String groupnote;//String
	private String groupendtime;//String
	private String groupmarketprice;

	
	/**
	 * Stays -1 until setProductcode sets 0 or setGroupid sets 1. Whichever of the two is called
	 * last wins, so a bean given both values reports the later call.
	 */
	private int status = -1;
	
	
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public String getGroupname() {
		return groupname;
	}
	public void setGroupimgurl(String groupimgurl) {
		this.groupimgurl = groupimgurl;
	}
	public String getGroupimgurl() {
		return groupimgurl;
	}
	public void setGroupprice(String groupprice) {
		this.groupprice = groupprice;
	}
	public String getGroupprice() {
		return groupprice;
	}
	public void setGroupmarketprice(String groupmarketprice) {
		this.groupmarketprice = groupmarketprice;
	}
	public String getGroupmarketprice() {
		return groupmarketprice;
	}
	
	
	
	public void setGroupid(String groupid) {
		this.groupid = groupid;
		// Marks the bean as a group item; the other group setters leave status unchanged.
		this.status = 1;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupnote(String groupnote) {
		this.groupnote = groupnote;
	}
	public String getGroupnote() {
		return groupnote;
	}
	public void setGroupendtime(String groupendtime) {
		this.groupendtime = groupendtime;
	}
	public String getGroupendtime() {
		return groupendtime;
	}
	public int getStatus() {
		return status;
	}
	

	public String getGoodsStyleId() {
		return goodsStyleId;
	}
	public void setGoodsStyleId(String goodsStyleId) {
		this.goodsStyleId = goodsStyleId;
	}
	public String getMarket_price() {
		return market_price;
	}
	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}
	public String getProductcode() {
		return productcode;
	}
	public void setProductcode(String productcode) {
		this.productcode = productcode;
		// Marks the bean as a normal product; setting only the name, price or image leaves status
		// at -1.
		this.status = 0;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
	
}
