/*
 * Fills each row of a product list from ProductListHandler.Product entries: the name, the regular
 * price, the sale price, a thumbnail loaded through AsyncImageLoader, and the new and
 * special-offer badges. A row passed in by the ListView is reused, so every field is set again on
 * each call. The image callback finds its target by searching the ListView for a view tagged with
 * the image URL. Because of that, a download that finishes late is not placed on a row that has
 * since been tagged for another product.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.britenix.android.lining.R;
import com.britenix.android.lining.handler.ProductListHandler;
import com.britenix.android.lining.others.AsyncImageLoader;

import java.text.NumberFormat;
import java.util.List;

public class ClothesAdapter extends ArrayAdapter<ProductListHandler.Product> {

	Activity context;
	List<ProductListHandler.Product> items;
	ProductListHandler.Product product;
	View item;
	TextView name;
	TextView clothprice;
	TextView clothvipprice;
	float price;
	float vipprice;
	TextView clothdiscount;// 折扣
	String discount;
	ImageView isNew;
	ImageView isSale;
	private AsyncImageLoader asyncImageLoader;
	ImageView pic;
	String cloName;
	
	ListView lv;
	private NumberFormat format;// 数字格式，整数部分至少1位，小数部分最多两位

	public ClothesAdapter(Context context, List<ProductListHandler.Product> items, ListView lv) {
		super(context, R.layout.clothesitems, items);
		this.context = (Activity) context;
		this.items = items;
		this.lv = lv;
		asyncImageLoader = new AsyncImageLoader();
		format = NumberFormat.getNumberInstance();	
		format.setMinimumIntegerDigits(1);
		format.setMaximumFractionDigits(2);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item = convertView;

		if (item == null)
			item = context.getLayoutInflater().inflate(
					R.layout.clothesitems, parent, false);

		product = items.get(position);
		pic = (ImageView) item.findViewById(R.id.clothesIcon);
		String imgUrl=product.imgUrl;
		// The tag must be exactly the URL given to loadDrawable, because the callback looks the
		// view up by that string.
		pic.setTag(imgUrl);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imgUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl, String size) {
						ImageView imageViewByTag = (ImageView) lv
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				}, null);
		// When loadDrawable returns a drawable, it is shown at once. When it returns null, the row
		// keeps its current image until the callback sets one.
		if (cachedImage != null) {
			pic.setImageDrawable(cachedImage);	
		}
		name = (TextView) item.findViewById(R.id.clotheName);
		cloName=product.name;
		name.setText(cloName);
		clothprice = (TextView) item.findViewById(R.id.clothePrice);
		clothprice.setText("￥"+product.price);
		clothvipprice = (TextView) item.findViewById(R.id.vipPrice);
		clothvipprice.setText("￥"+product.sale);

		// Prices are compared as trimmed strings, so "199" and "199.00" count as different and the
		// regular price is struck through. setFlags replaces the paint's flags, and the else
		// branch removes the strike from a reused row.
		if (!product.price.trim().equals(product.sale.trim())) {
			clothprice.getPaint()
					.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			clothprice.getPaint().setFlags(0);
		}

		discount=String.valueOf((price-vipprice)/price*100);
		clothdiscount = (TextView) item.findViewById(R.id.discount);

		isNew = (ImageView) item.findViewById(R.id.isNew);
		isSale = (ImageView) item.findViewById(R.id.isSale);
		
		// A badge shows only when its field is exactly the string "true"; "True" or any other
		// value hides it. Both branches set visibility so a reused row drops the previous
		// product's badge.
		if (product.isTeHui.equals("true")) {
			isSale.setVisibility(View.VISIBLE);
		} else {
			isSale.setVisibility(View.GONE);
		}
		if (product.isNew.equals("true")) {
			isNew.setVisibility(View.VISIBLE);
		} else {
			isNew.setVisibility(View.GONE);
		}

		return item;
	}

}
