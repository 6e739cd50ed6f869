/*
 * Adapts category records to list rows with an optional icon and a name, loading icons through an
 * AsyncImageLoader that uses a directory under external storage. A row whose icon string is null
 * or empty hides its image. When a load finishes later, the callback finds the image view whose
 * tag equals the icon URL, so the image lands only on a row still showing that category.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.britenix.android.lining.R;
import com.britenix.android.lining.handler.CategorieHandler;
import com.britenix.android.lining.others.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CategorieAdapter extends ArrayAdapter<CategorieHandler.Cate> {
	private LayoutInflater inflater;
	private ArrayList<CategorieHandler.Cate> list;
	private AsyncImageLoader asyncImageLoader;
	private ListView listView;
	private Activity context;
	private String filePath;

	public CategorieAdapter(Context context, List<CategorieHandler.Cate> items, ListView listView) {
		super(context, R.layout.categoryitems1, items);
		
		// The cast requires the caller to pass an ArrayList; any other List throws
		// ClassCastException.
		this.list = (ArrayList<CategorieHandler.Cate>) items;
		this.listView = listView;
		// The path is the external storage root followed by lining/categories/, e.g. a root of
		// /sdcard gives /sdcard/lining/categories/.
		filePath = Environment.getExternalStorageDirectory() + "/lining/categories/";
		asyncImageLoader = new AsyncImageLoader(filePath);
		
		this.context = (Activity) context;
		this.inflater = this.context.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategorieHolder cateHolder;
		if (convertView == null) {
			cateHolder = new CategorieHolder();
			convertView = this.inflater.inflate(R.layout.categoryitems1, parent, false);
			cateHolder.imageView = (ImageView) convertView.findViewById(R.id.categoryIcon);
			cateHolder.textView = (TextView) convertView.findViewById(R.id.categoryContent);			
		} else {
			cateHolder = (CategorieHolder) convertView.getTag();
		}
		
		CategorieHandler.Cate cate = list.get(position);
		cateHolder.cate = cate;
		
		if (cate.icon == null || cate.icon.equals("")) {
			cateHolder.imageView.setVisibility(View.GONE);
		} else {
			cateHolder.imageView.setVisibility(View.VISIBLE);
			// Tagging with the URL lets the callback find this view; a recycled row takes the new
			// URL, so a late image for its old item finds no match.
			cateHolder.imageView.setTag(cate.icon);
			// A non-null result is set at once below; otherwise the row relies on the callback to
			// supply the image.
			Drawable d = asyncImageLoader.loadDrawable(cate.icon, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl,String tag) {
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			}, null);
			if (d != null) {
				cateHolder.imageView.setImageDrawable(d);
			}
		}
		cateHolder.textView.setText(cate.name);
		
		// The tag is set on every call, not only after inflating, because the else branch above
		// reads the holder back from it.
		convertView.setTag(cateHolder);
		return convertView;
	}
	
	/**
	 * Holds the views of one row and the category it currently shows, so a recycled row skips
	 * findViewById.
	 */
	public static class CategorieHolder {
		public CategorieHandler.Cate cate;
		ImageView imageView;
		TextView textView;
	}
	
}
