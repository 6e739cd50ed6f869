/*
 * A serializable cart entry for a bundle, adding bundle prices, quantity, a name and its component
 * goods to the base cart fields.
 */
package com.britenix.android.lining.others;

import java.io.Serializable;
import java.util.ArrayList;

public class CarSuitBean extends ShopCarBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String des;
	public int num;
	public float amount;// 套餐原价
	public float aamount;// 套餐现价
	public String gsku;
	public String name;
	public ArrayList<CarSuitGoods> goods = new ArrayList<CarSuitGoods>();

}
