/*
 * Lists cart items for order submission in a caller-chosen item layout, each row showing the name,
 * "x count" and count times unit price to two decimals. The constructor calls getTotalNumAndPrice
 * to sum product counts into totalNum, which needs list and isSubmit assigned first. getView
 * recomputes each line total from the bean's strings, taking a null or empty price as zero.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.britenix.android.lining.others.AsyncImageLoader;
import com.britenix.android.lining.others.OrderdetailsPojo;
import com.britenix.android.lining.others.ShopCarBean;
import com.britenix.android.lining.others.ShopCarWrapper;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * 购物车适配器
 * 
 */
public class SubmiteCarAdapter extends ArrayAdapter<ShopCarBean> {

	private ArrayList<ShopCarBean> list;
	private ArrayList<OrderdetailsPojo> orderDetailsList;
	private Activity context;
	private boolean isEdit;
	private boolean isSubmit;
	/**
	 * Wrapper of the row being bound; reassigned on every getView call.
	 */
	private ShopCarWrapper shopCarWrapper;

	/**
	 * Sum of counts computed in the constructor; later changes to the list do not update it.
	 */
	private float totalNum = 0;
	private String integrate;
	private String totalPrice;

	private ListView listView;

	/**
	 * 加载图片
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	private NumberFormat format;

	private DigitsKeyListener numericOnlyListener;

	/**
	 * 折扣的List
	 */
	private ArrayList<OrderdetailsPojo> discountList;
	
	/**
	 * Layout resource given to ArrayAdapter and inflated in getView for every row.
	 */
	private int itemlayout;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param list
	 * @param isEdit
	 * @param isSubmit
	 * @param orderDetailsList
	 * @param integrate
	 * @param totalPrice
	 * @param discountList
	 * @param itemlayout
	 * @param listView
	 */
	public SubmiteCarAdapter(Context context, ArrayList<ShopCarBean> list,
			boolean isEdit, boolean isSubmit, ArrayList<OrderdetailsPojo> orderDetailsList,
			String integrate, String totalPrice,
			ArrayList<OrderdetailsPojo> discountList, int itemlayout, ListView listView) {
		// ArrayAdapter gets the same list, so its count follows this list's size.
		super(context, itemlayout, list);
		this.list = list;
		this.listView = listView;
		this.itemlayout = itemlayout;
		this.orderDetailsList = orderDetailsList;
		this.context = (Activity) context;
		this.isSubmit = isSubmit;
		this.isEdit = isEdit;
		this.integrate = integrate;
		this.totalPrice = totalPrice;
		this.discountList = discountList;

		// 计算出商品的件数
		getTotalNumAndPrice();

		// Accepts digits and a decimal point, with no sign.
		this.numericOnlyListener = new DigitsKeyListener(false, true);

		this.format = NumberFormat.getNumberInstance();
	}

	// 累计商品的件数
	private void getTotalNumAndPrice() {

		// In submit mode every entry except the last is counted; otherwise the first and last are
		// skipped, e.g. four items count only positions 1 and 2. An empty list adds nothing.
		for (int i = 0; i < list.size(); i++) {
			if (isSubmit) {
				if (i != list.size() - 1) {
					float curNum = Float.parseFloat(list.get(i)
							.getProduct_count());

					totalNum += curNum;
				}
			} else {

				if (i != 0 && i != list.size() - 1) {
					float curNum = Float.parseFloat(list.get(i)
							.getProduct_count());
					
					String strPrice = list.get(i).getProduct_price();
					float curPrice = 0;
					if (strPrice == null || "".equals(strPrice)) {
					} else {
						curPrice = Float.parseFloat(strPrice);
					}

					totalNum += curNum;
				}
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = this.context.getLayoutInflater();
			convertView = inflater.inflate(itemlayout, parent,
					false);
			this.shopCarWrapper = new ShopCarWrapper(convertView);

			convertView.setTag(shopCarWrapper);

		} else {
			shopCarWrapper = (ShopCarWrapper) convertView.getTag();

		}

		// Any exception while binding is printed, and the row is returned with whatever was set
		// before the failure.
		try {
			shopCarWrapper.getName().setText(
					list.get(position).getProduct_name());
			
			String strPrice = list.get(position).getProduct_price();

			// E.g. count "2" and price "59.5" give nprice 119.0, shown as "x 2" and "￥: 119.00";
			// the shown count is cut to an int, so "2.7" shows x 2 while the total still uses 2.7.
			float curNum = Float.parseFloat(list.get(position)
					.getProduct_count());
			float curPrice = 0;
			if (strPrice == null || "".equals(strPrice)) {
			} else {
				curPrice = Float.parseFloat(strPrice);
			}
			// 单价乘以数量
			float nprice = curNum * curPrice;
			
			shopCarWrapper.getNum().setText(
					"x "
							+ (int) curNum);

			// String.format uses the default locale, so the decimal separator can differ from ".".
			shopCarWrapper
					.getNprice()
					.setText(
							"￥: " + String.format("%.2f", nprice));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
