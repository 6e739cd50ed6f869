/*
 * Fills favoriteitem_more rows from FavoriteBean items with an image, price and name, plus a
 * delete button when the adapter is built in edit mode. Views are cached in a FavoriteWrappper
 * stored on the row's tag. Images come from an AsyncImageLoader that either returns one at once or
 * delivers it later through a callback.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.britenix.android.lining.R;
import com.britenix.android.lining.others.AsyncImageLoader;
import com.britenix.android.lining.others.AsyncImageLoader.ImageCallback;
import com.britenix.android.lining.others.FavoriteBean;
import com.britenix.android.lining.others.FavoriteWrappper;

import java.util.ArrayList;

public class ProductListAdapter extends ArrayAdapter<FavoriteBean> {

	Activity context;
	ArrayList<FavoriteBean> items;
	ImageView imageView = null;
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;
	FavoriteWrappper favoriteWrappper;
	private boolean isEdit;

	public ProductListAdapter(Context context,
			ArrayList<FavoriteBean> items, ListView listView, boolean isEdit) {
		super(context, R.layout.favoriteitem_more, items);
		this.items = items;
		// Callers must pass an Activity, and with isEdit it must also implement OnClickListener
		// for the delete buttons.
		this.context = (Activity) context;
		asyncImageLoader = new AsyncImageLoader();
		this.listView = listView;
		this.isEdit = isEdit;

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

		String imgUrl = items.get(position).getImgurl();

		// The callback searches listView for this URL tag, so only a row still showing this item
		// receives the downloaded drawable.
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
			// Each button carries its FavoriteBean, which lets the single activity listener
			// identify the row that was tapped.
			favoriteWrappper.getDelete().setTag(items.get(position));
		} else {
			favoriteWrappper.getDelete().setVisibility(View.GONE);
		}
		// The price is shown as its stored string after the currency sign, without numeric
		// parsing.
		favoriteWrappper.getPrice().setText(
				"￥" + items.get(position).getPrice());
		favoriteWrappper.getTitle().setText(items.get(position).getName());

		return convertView;
	}

}
