/*
 * Shows each file path in list as an image cell of a Gallery, decoding the file again on every
 * getView call. The cell size is fixed at construction at 190 by 250 dp, turned into pixels with
 * the screen density.
 */
package com.britenix.android.lining.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 套装搭配画廊的适配器
 * 
 */
public class SuitGalleryAdapter extends BaseAdapter {

	private final ArrayList<String> list;

	/**
	 * Placeholders; the constructor always overwrites both.
	 */
	private int width = 141;
	private int height = 336;

	private Context context = null;

	public SuitGalleryAdapter(Context context, ArrayList<String> list,
			DisplayMetrics displayMetrics) {
		this.context = context;
		this.list = list;
		// Scaling by density turns dp into pixels, e.g. density 1.5 gives 285 by 375, and the int
		// cast truncates any fraction.
		this.width = (int) (190 * displayMetrics.density);
		this.height = (int) (250 * displayMetrics.density);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused as the ImageView when one is given.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(context);
		}

		try {
			// decodeFile returns null for a path it cannot decode, which leaves the cell without
			// an image.
			iv.setImageBitmap(BitmapFactory.decodeFile(list.get(position)));
			iv.setLayoutParams(new Gallery.LayoutParams(width, height));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} catch (NullPointerException e) {
			Log.e("空指针", "ImageAdapter出现空指针异常");
			e.printStackTrace();
		}

		return iv;
	}
}
