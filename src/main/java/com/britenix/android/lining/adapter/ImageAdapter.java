/*
 * Fills a gallery with square image cells, one per URL, whose pictures load in the background
 * through AsyncImageLoader. getView reuses or makes a cell, tags it with its URL, and shows a
 * cached picture at once. Otherwise the loader's callback later finds the cell in the gallery by
 * that tag, so a picture lands only in a cell that still shows its URL.
 */
package com.britenix.android.lining.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.britenix.android.lining.others.AsyncImageLoader;
import com.britenix.android.lining.others.CoverFlow;

import java.util.List;

/**
 * The pictures of a product or a suit in its CoverFlow, one URL a cell, each a square of 150
 * scaled pixels loaded asynchronously. The item and its id are both just the position.
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;

	private List<String> urls;

	private CoverFlow gallery;

	private int width;

	private int height;

	/**
	 * There is one loader per adapter, so its memory cache lives as long as the adapter does.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	/**
	 * @param unused every caller passes false, and nothing tells what true would change, so it
	 *            is not read
	 * @param gallery the gallery the cells live in, where a loaded picture finds its cell
	 */
	public ImageAdapter(Context context, List<String> urls, DisplayMetrics dm, boolean unused,
			CoverFlow gallery) {
		this.context = context;
		this.urls = urls;
		this.gallery = gallery;
		// For example, a scaledDensity of 1.5 gives cells of 225 by 225 pixels.
		width = (int) (150 * dm.scaledDensity);
		height = width;
	}

	@Override
	public int getCount() {
		return urls.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView != null) {
			// A reused cell keeps the size and scale type it was given when it was made.
			image = (ImageView) convertView;
		} else {
			image = new ImageView(context);
			image.setLayoutParams(new Gallery.LayoutParams(width, height));
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		String url = urls.get(position);
		// The tag marks the URL the cell shows now, so that a late picture goes to no recycled
		// cell that shows another one.
		image.setTag(url);
		// Clears the old picture so that a reused cell shows nothing, not another URL's image,
		// while it loads.
		image.setImageDrawable(null);
		if (url != null) {
			Drawable cachedImage = asyncImageLoader.loadDrawable(url,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl,
								String tag) {
							// The lookup goes through the gallery by tag rather than using the
							// captured cell, which may show another URL by now; null means no cell
							// shows this URL.
							ImageView imageViewByTag = (ImageView) gallery
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					}, null);
			if (cachedImage != null) {
				image.setImageDrawable(cachedImage);
			}
		}
		return image;
	}
}
