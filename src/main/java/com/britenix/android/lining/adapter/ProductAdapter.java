/*
 * Fills favoriteitem_more rows from IndexItemBean items, loading each row's image asynchronously
 * and choosing fields by status. With status 1 a row shows amount and name and applies the
 * wrapper's group-price setup; any other status shows price and title. In edit mode each row shows
 * a delete button whose clicks go to the hosting activity.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.britenix.android.lining.R;
import com.britenix.android.lining.handler.IndexItemBean;
import com.britenix.android.lining.others.AsyncImageLoader;
import com.britenix.android.lining.others.AsyncImageLoader.ImageCallback;
import com.britenix.android.lining.others.FavoriteWrappper;

import java.text.NumberFormat;
import java.util.ArrayList;

public class ProductAdapter extends ArrayAdapter<IndexItemBean> {

	Activity context;
	ArrayList<IndexItemBean> items;
	ImageView imageView = null;
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;
	FavoriteWrappper favoriteWrappper;
	private boolean isEdit;
	private int status;
	private NumberFormat format;

	public ProductAdapter(Context context, ArrayList<IndexItemBean> items,
			ListView listView, boolean isEdit, int status) {
		super(context, R.layout.favoriteitem_more, items);
		this.items = items;
		// The context must be an Activity, and when isEdit is true it must also implement
		// OnClickListener, because the delete button is wired to it.
		this.context = (Activity) context;
		asyncImageLoader = new AsyncImageLoader();
		this.listView = listView;
		this.isEdit = isEdit;
		format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(2);
		format.setMinimumIntegerDigits(1);
		this.status = status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.favoriteitem_more, parent, false);
			favoriteWrappper = new FavoriteWrappper(convertView);
			convertView.setTag(favoriteWrappper);
		} else {
			favoriteWrappper = (FavoriteWrappper) convertView.getTag();
		}

		imageView = favoriteWrappper.getItem_icon();

		String imgUrl = items.get(position).image;

		// Tagging the ImageView with its URL lets the callback find the row that still wants this
		// image. A row recycled for another URL no longer matches, so a late download for the old
		// URL is dropped.
		imageView.setTag(imgUrl);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imgUrl,
				new ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl, String tag) {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				}, null);
		if (cachedImage != null) {
			imageView.setImageDrawable(cachedImage);
		}
		if (isEdit) {
			favoriteWrappper.getDelete().setVisibility(View.VISIBLE);
			favoriteWrappper.getDelete().setOnClickListener(
					(OnClickListener) context);
			// The bean is stored in the button's tag so the single shared listener can tell which
			// item was tapped.
			favoriteWrappper.getDelete().setTag(items.get(position));
		} else {
			favoriteWrappper.getDelete().setVisibility(View.GONE);
		}
		// The chosen string must parse as a float. The value is printed using Float's default
		// text, so "12.5" shows as 12.5 after the currency sign.
		float user_price = 0.0f;
		if (status == 1)
			user_price = Float.parseFloat(items.get(position).amount);
		else
			user_price = Float.parseFloat(items.get(position).price);
		favoriteWrappper.getPrice().setText("￥" + user_price);
		if (status == 1) {
			favoriteWrappper.getMarket_price().setText(
					"￥" + items.get(position).market_price);
			// setFlags replaces the paint's whole flag set with strike-through only, so the market
			// price is drawn crossed out.
			favoriteWrappper.getMarket_price().getPaint()
					.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			favoriteWrappper.setGroupPrice();
		} else {
			favoriteWrappper.getPrice();
			favoriteWrappper.getMarket_price().setText(
					"￥" + items.get(position).market_price);
			favoriteWrappper.getMarket_price().getPaint()
					.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		favoriteWrappper.isGroup();

		if (status == 1)
			favoriteWrappper.getTitle().setText(items.get(position).name);
		else
			favoriteWrappper.getTitle().setText(items.get(position).title);

		return convertView;
	}

}
