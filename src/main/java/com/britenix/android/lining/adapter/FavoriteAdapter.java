/*
 * Renders favourites rows from FavoriteBean entries. Each row's child views are kept in a
 * FavoriteWrappper stored as the row's tag, so a reused row needs no new lookups. A row shows a
 * thumbnail loaded through AsyncImageLoader, the user and market prices, the name and a delete
 * control. The hosting Activity is cast to View.OnClickListener and receives the delete clicks.
 * setEdit decides whether the delete control is visible.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.britenix.android.lining.R;
import com.britenix.android.lining.others.AsyncImageLoader;
import com.britenix.android.lining.others.FavoriteBean;
import com.britenix.android.lining.others.FavoriteWrappper;

import java.text.NumberFormat;
import java.util.ArrayList;

public class FavoriteAdapter extends ArrayAdapter<FavoriteBean> {
	ArrayList<FavoriteBean> items;
	
	Activity context;
	private AsyncImageLoader asyncImageLoader;

	FavoriteWrappper favoriteWrappper;
	ImageView imageView=null;
	private ListView listView;
	private boolean isEdit;
	private NumberFormat format;// 数字格式，整数部分至少1位，小数部分最多两位

	public FavoriteAdapter(Context context, 
			ArrayList<FavoriteBean> items, ListView listView,boolean isEdit) {
		super(context, R.layout.favoriteitem_more, items);
		this.items = items;
		this.context = (Activity) context;
		asyncImageLoader = new AsyncImageLoader();
		this.listView=listView;
		System.out.println("FavoriteAdapter初始化 isEdit------->"+isEdit);
		this.isEdit=isEdit;
		format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(2);
		format.setMinimumIntegerDigits(1);
		
	}
	/**
	 * Only the flag changes here. Rows already on screen keep their current delete visibility
	 * until getView binds them again.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The first time a row is used, it is inflated and its wrapper is built once. Later calls
		// read the wrapper back from the tag.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.favoriteitem_more, parent, false);
			favoriteWrappper = new FavoriteWrappper(convertView);
			convertView.setTag(favoriteWrappper);
		} else {
			favoriteWrappper = (FavoriteWrappper) convertView.getTag();
		}
		// 设置listview的排版
		imageView = favoriteWrappper.getItem_icon();
		String imgUrl = items.get(position).getImgurl();
		// The callback below finds this ImageView by searching the list for this exact URL tag.
		imageView.setTag(imgUrl);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imgUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl, String size) {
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
		
		System.out.println("FavoriteAdapter isEdit------->"+isEdit);
		// The cast throws ClassCastException if the context does not implement
		// View.OnClickListener. The FavoriteBean set as the button's tag tells the listener which
		// entry was clicked.
		favoriteWrappper.getDelete().setOnClickListener((View.OnClickListener)context);
		favoriteWrappper.getDelete().setTag(items.get(position));
		favoriteWrappper.getDelete().setVisibility(isEdit?View.VISIBLE:View.GONE);
		

		
		String user_price=items.get(position).getPrice();
		String market_price=items.get(position).getMarket_price();
		Log.e("market_price ------->", items.get(position).getMarket_price());
		favoriteWrappper.getPrice().setText("￥"+user_price);
		favoriteWrappper.getMarket_price().setText("￥"+market_price);
		// The market price is struck through only when the trimmed price strings differ; the else
		// branch clears the strike on a reused row.
		if (!items.get(position).getPrice().trim().equals(
				items.get(position).getMarket_price().trim())) {
			favoriteWrappper.getMarket_price().getPaint()
					.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			favoriteWrappper.getMarket_price().getPaint().setFlags(0);
		}
		
		
		// Only a status of 1 calls setGroupPrice on the wrapper.
		if(items.get(position).getStatus()==1){
			favoriteWrappper.setGroupPrice();
		}
		favoriteWrappper.getTitle().setText(items.get(position).getName());
		
		
		return convertView;
	}
}
