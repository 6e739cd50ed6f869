/*
 * Holds one shopping-cart line as serializable string fields plus a suit flag, with plain getters
 * and setters. Its fields mirror the columns of the shopcar table in ShopCarDbHelper. When
 * SearchData reads rows back, it fills only code, sku and count.
 */
package com.britenix.android.lining.others;

import java.io.Serializable;

public class ShopCarBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * False unless set. The shopcar table has no column for it, so ShopCarDbHelper does not store
	 * it.
	 */
	private boolean isSuit = false;
	
	private String product_code;
	private String product_name;
	private String product_price;
	private String product_styles;
	/**
	 * Both an image value and an image URL are kept, and the table stores them in separate
	 * columns, image and imageUrl.
	 */
	private String product_image;
	private String product_imageUrl;
	private String product_size;
	private String product_sku;
	
	/**
	 * Kept as a string, but ShopCarDbHelper parses it as an integer when merging a repeated code
	 * and sku. It should therefore hold only digits.
	 */
	private String product_count;
	
	private String save_price;

	public boolean isSuit() {
		return isSuit;
	}

	public void setSuit(boolean isSuit) {
		this.isSuit = isSuit;
	}

	public String getProduct_imageUrl() {
		return product_imageUrl;
	}

	public void setProduct_imageUrl(String product_imageUrl) {
		this.product_imageUrl = product_imageUrl;
	}

	public String getSave_price() {
		return save_price;
	}

	public void setSave_price(String save_price) {
		this.save_price = save_price;
	}

	public String getProduct_code() {
		return product_code;
	}

	public void setProduct_code(String product_code) {
		this.product_code = product_code;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getProduct_price() {
		return product_price;
	}

	public void setProduct_price(String product_price) {
		this.product_price = product_price;
	}

	public String getProduct_styles() {
		return product_styles;
	}

	public void setProduct_styles(String product_styles) {
		this.product_styles = product_styles;
	}

	public String getProduct_image() {
		return product_image;
	}

	public void setProduct_image(String product_image) {
		this.product_image = product_image;
	}

	public String getProduct_size() {
		return product_size;
	}

	public void setProduct_size(String product_size) {
		this.product_size = product_size;
	}

	public String getProduct_sku() {
		return product_sku;
	}

	public void setProduct_sku(String product_sku) {
		this.product_sku = product_sku;
	}

	public String getProduct_count() {
		return product_count;
	}

	public void setProduct_count(String product_count) {
		this.product_count = product_count;
	}

}
