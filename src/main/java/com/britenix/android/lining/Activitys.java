/*
 * Plain holder pairing a name string with a des string.
 */
package com.britenix.android.lining;

public class Activitys {
	public String name;
	public String des;
}
