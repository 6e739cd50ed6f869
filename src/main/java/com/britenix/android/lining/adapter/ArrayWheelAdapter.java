/*
 * Serves an array's items to a wheel as text and reports the length of the longest text, measured
 * once in the constructor over the array it keeps.
 */
package com.britenix.android.lining.adapter;

/**
 * A wheel adapter over an array: each item shows as its toString().
 * 
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	private int maximumLength;

	/**
	 * @param items the wheel items; the longest of their texts is the maximum length
	 */
	public ArrayWheelAdapter(T[] items) {
		this.items = items;
		// Null items are skipped, so an array of only nulls gives 0; for example, {"S", "XL",
		// null} gives 2.
		for (T item : items) {
			if (item != null && item.toString().length() > maximumLength) {
				maximumLength = item.toString().length();
			}
		}
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	/**
	 * @return the item's text, or null for an index outside the array
	 */
	@Override
	public String getItem(int index) {
		// A null element also returns null rather than the text "null".
		if (index < 0 || index >= items.length || items[index] == null) {
			return null;
		}
		return items[index].toString();
	}

	@Override
	public int getMaximumLength() {
		return maximumLength;
	}
}
