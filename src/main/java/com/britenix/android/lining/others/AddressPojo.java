/*
 * Carries one delivery address as plain string fields, each with a getter and setter; nothing is
 * checked or formatted, and every field is null until it is set.
 */
package com.britenix.android.lining.others;

import java.io.Serializable;

/**
 * 收货地址. Serializable, so that an address can go to another screen in a Bundle.
 */
public class AddressPojo implements Serializable {

	/**
	 * Kept fixed so that serialized addresses still read back after compatible changes to the
	 * fields.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 地址编号 (the reply's addressid)
	 */
	private String uid;
	/**
	 * 收货人
	 */
	private String fullname;
	/**
	 * The three region levels are kept as separate strings, and each one is null until it is set.
	 */
	private String province;
	private String city;
	private String area;
	/**
	 * 详细地址
	 */
	private String addressdetail;
	/**
	 * 邮编
	 */
	private String post;
	/**
	 * 手机
	 */
	private String mobile;
	/**
	 * 电话
	 */
	private String phone;

	public String getUid() {
		return uid;
	}

	/**
	 * Setters accept any value, including null or empty, without checks.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddressdetail() {
		return addressdetail;
	}

	public void setAddressdetail(String addressdetail) {
		this.addressdetail = addressdetail;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	/**
	 * mobile and phone are separate fields, and either one may be null on its own.
	 */
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
