/*
 * Binds ShopCarBean items into rows of a caller-given layout for a list. A recycled row's wrapper
 * is kept in the row tag, so widget lookups are not repeated. For each row it sets name, shortened
 * size and color, unit price, line total and an image decoded from a file path.
 */
package com.britenix.android.lining.others;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.britenix.android.lining.R;

import java.text.NumberFormat;
import java.util.ArrayList;

public class SplitOrderDetailAdapter extends ArrayAdapter<ShopCarBean> {

	private ArrayList<ShopCarBean> list;
	private int itemslayout;
	private Activity context;
	private ImageView imageView;
	private OderListPojo oderListPojo;
	private boolean isShowOrderDetail;
	private boolean isShowTotalInfo;
	private MyStockOutListView stockoutListView;
	private SplitOrderDetailWrapper splitOrderDetailWrapper;
	private AsyncImageLoader asyncImageLoader;
	private NumberFormat format;
	private float totalNum = 0;
	public SplitOrderDetailAdapter(Context context,
			ArrayList<ShopCarBean> list, boolean isShowTotalInfo,
			boolean isShowOrderDetail, OderListPojo oderListPojo,
			int itemslayout, MyStockOutListView stockoutListView) {
		// The base adapter and the list field get the same reference, so getView reads the same
		// items that the base adapter counts.
		super(context, itemslayout, list);
		this.list = list;
		this.itemslayout = itemslayout;
		this.isShowTotalInfo = isShowTotalInfo;
		this.isShowOrderDetail = isShowOrderDetail;
		this.oderListPojo = oderListPojo;
		// The context must be an Activity, or this cast throws ClassCastException. getView needs
		// its getLayoutInflater.
		this.context = (Activity) context;
		this.stockoutListView = stockoutListView;
		format = NumberFormat.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = this.context.getLayoutInflater();
			convertView = inflater.inflate(itemslayout, parent, false);
			splitOrderDetailWrapper = new SplitOrderDetailWrapper(convertView);
			convertView.setTag(splitOrderDetailWrapper);
		} else {
			// Every row made in this adapter gets its wrapper tag above, so the cast holds for
			// rows this adapter recycled.
			splitOrderDetailWrapper = (SplitOrderDetailWrapper) convertView
					.getTag();
		}
		// These visibility and background settings are applied on every bind. A recycled row
		// therefore always ends up in the same state, whatever it showed before.
		splitOrderDetailWrapper.getItem_icon_layout().setVisibility(View.VISIBLE);
		splitOrderDetailWrapper.getOrder_layout().setBackgroundResource(
				R.drawable.categories3_cell_bg_normal);
		splitOrderDetailWrapper.getList_item().setVisibility(View.GONE);
		splitOrderDetailWrapper.getCart_layout().setVisibility(View.VISIBLE);
		splitOrderDetailWrapper.getName().setText(
				list.get(position).getProduct_name());
		String size = list.get(position).getProduct_size();
		// The size must be non-null. If it is longer than 2 characters, it is cut to 2 and given
		// an ellipsis: "XXL" becomes "XX...", while "M" is shown as is.
		if (size.length() > 2) {
			splitOrderDetailWrapper.getSize().setText(
					"尺码：" + size.substring(0, 2) + "...");
		} else {
			splitOrderDetailWrapper.getSize().setText("尺码：" + size);
		}
		String color = list.get(position).getProduct_styles();
		if (color.length() > 2) {
			splitOrderDetailWrapper.getColor().setText(
					"颜色：" + color.substring(0, 2) + "...");
		} else {
			splitOrderDetailWrapper.getColor().setText("颜色：" + color);
		}
		String strPrice = list.get(position).getProduct_price();
		float price;
		// A null or empty price counts as 0.0. Any other text must parse as a float, and this
		// parse sits outside the try below.
		if (strPrice == null || "".equals(strPrice)) {
			price = 0.0f;
		} else {
			price = Float.parseFloat(strPrice);
		}
		splitOrderDetailWrapper.getPrice().setText("￥" + price);
		try {
			// For example, a count of "3" and a price of 19.5 show "3" and "￥58.5". A null or
			// non-numeric count is caught and shows the loading placeholders.
			float num = Float.parseFloat(list.get(position).getProduct_count());
			float nprice = num * price;
			splitOrderDetailWrapper.getNum().setText((int) num + "");
			splitOrderDetailWrapper.getNprice().setText("￥" + nprice);
		} catch (Exception e) {
			splitOrderDetailWrapper.getNum().setText("loading...");
			splitOrderDetailWrapper.getNprice().setText("￥loading...");
		}

		imageView = splitOrderDetailWrapper.getImage_icon();
		String imgUrl = list.get(position).getProduct_image();
		// The tag keeps the path. The bitmap is then decoded synchronously from that path. If
		// decoding fails, decodeFile returns null and the image is cleared.
		imageView.setTag(imgUrl);// 用作该ImageView的tag标记
		splitOrderDetailWrapper.getImage_icon().setImageBitmap(
				BitmapFactory.decodeFile(list.get(position).getProduct_image()));
		return convertView;
	}
}
