/*
 * Serializable name, color and size of one good inside a bundle.
 */
package com.britenix.android.lining.others;

import java.io.Serializable;

public class CarSuitGoods  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String name;
	public String color;
	public String size;
}
