/*
 * Binds shopping cart rows from a list of ShopCarBean into a list view, choosing a suit row layout
 * or a plain product row layout for each item. getView inflates or reuses a row, reads its wrapper
 * back from the view tag and fills it. In submit mode the last plain row shows up to eleven
 * key/value order detail lines instead of a product. Images come through loadImage, and each
 * ImageView is tagged with a url-plus-key string so a later loader callback can find the row by
 * tag in listView. Edit mode swaps the count text for an editable field and shows a delete button
 * whose clicks go to the hosting activity.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.britenix.android.lining.R;
import com.britenix.android.lining.others.AsyncImageLoader;
import com.britenix.android.lining.others.CarSuitBean;
import com.britenix.android.lining.others.CarSuitGoods;
import com.britenix.android.lining.others.MyStockOutListView;
import com.britenix.android.lining.others.OrderdetailsPojo;
import com.britenix.android.lining.others.ShopCarBean;
import com.britenix.android.lining.others.ShopCarSuitWrapper;
import com.britenix.android.lining.others.ShopCarWrapper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 购物车适配器
 * 
 */
public class ShopCarAdapter extends BaseAdapter {

	/**
	 * Items in display order; position indexes straight into it, and in submit mode its last entry
	 * is the summary row rather than a product.
	 */
	private LinkedList<ShopCarBean> list;
	/**
	 * Key/value pairs for the summary row; when null, every detail line stays hidden.
	 */
	private ArrayList<OrderdetailsPojo> orderDetailsList;
	/**
	 * Must be an Activity, since getView takes its layout inflater; in edit mode it is also cast
	 * to View.OnClickListener for the delete buttons, which throws ClassCastException if it does
	 * not implement that interface.
	 */
	private Activity context;
	private boolean isEdit;
	private boolean isSubmit;
	/**
	 * Wrapper of the plain row being bound; reassigned on every getView call, so it only means
	 * something during that call.
	 */
	private ShopCarWrapper shopCarWrapper;
	/**
	 * Wrapper of the suit row being bound; like shopCarWrapper, it is reassigned on each getView
	 * call.
	 */
	private ShopCarSuitWrapper carSuitWrapper;
	/**
	 * View searched by tag when an image arrives late; a row that has scrolled off or been rebound
	 * to another item no longer carries the tag, so the image is dropped.
	 */
	private MyStockOutListView listView;

	/**
	 * 加载图片
	 */
	private AsyncImageLoader asyncImageLoader;

	// 最多保留两位小数
	private NumberFormat format;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param list
	 * @param isEdit
	 * @param isSubmit
	 * @param orderDetailsList
	 * @param listView
	 */
	public ShopCarAdapter(Context context, LinkedList<ShopCarBean> list,
			boolean isEdit, boolean isSubmit, ArrayList<OrderdetailsPojo> orderDetailsList,
			MyStockOutListView listView) {
		this.list = list;
		this.orderDetailsList=orderDetailsList;
		// A context that is not an Activity fails here with ClassCastException, before any row is
		// bound.
		this.context = (Activity) context;
		this.isSubmit = isSubmit;
		this.isEdit = isEdit;
		this.listView = listView;
		this.asyncImageLoader = new AsyncImageLoader();

		this.format = NumberFormat.getInstance();
		this.format.setMaximumFractionDigits(2);
		this.format.setMinimumIntegerDigits(1);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ShopCarBean carBean = list.get(position);

		// The view's tag holds its wrapper. On reuse, the tag is cast by the current item's kind;
		// getItemViewType hands back only a view inflated for the same kind, suit or plain.
		if (convertView == null) {
			LayoutInflater inflater = this.context.getLayoutInflater();
			// The layout is chosen only when inflating; a reused view keeps the layout of its own
			// type, as getItemViewType guarantees.
			if (carBean.isSuit()) {
				convertView = inflater.inflate(R.layout.shopcarsuititem, parent,
						false);
				this.carSuitWrapper = new ShopCarSuitWrapper(convertView);

				convertView.setTag(carSuitWrapper);
			} else {
				convertView = inflater.inflate(R.layout.shopcaritem, parent,
						false);
				this.shopCarWrapper = new ShopCarWrapper(convertView);

				convertView.setTag(shopCarWrapper);
			}

		} else {
			if (carBean.isSuit()) {
				carSuitWrapper = (ShopCarSuitWrapper) convertView.getTag();
			} else {
				shopCarWrapper = (ShopCarWrapper) convertView.getTag();
			}
		}

		if (carBean.isSuit()) {
			// Suit rows must be CarSuitBean instances, or this cast throws ClassCastException.
			CarSuitBean carSuitBean = (CarSuitBean) list.get(position);
			carSuitWrapper.getSuit_close_name().setText(
					carSuitBean.getProduct_name());
			// 上衣
			CarSuitGoods closeGoods = carSuitBean.goods.get(0);
			// goods[0] is always the top; a suit needs at least two goods, because index 1 is read
			// below without a check.
			carSuitWrapper.getSuit_close_title().setText(closeGoods.name);
			carSuitWrapper.getSuit_close_color()
					.setText(closeGoods.color);
			// "000" is the one-size code and is shown as 均码; trim lets " 000" match too, and a
			// null size throws NullPointerException.
			if ("000".equals(closeGoods.size.trim())) {
				carSuitWrapper.getSuit_close_size().setText("均码");
			} else {
				carSuitWrapper.getSuit_close_size().setText(
						closeGoods.size);
			}

			// 裤子或者鞋，根据数量判断
			if (carSuitBean.goods.size() < 3) {
				// 只有上衣和鞋
				carSuitWrapper.getSuit_trouse_layout().setVisibility(
						View.GONE);

				// With two goods the second fills the shoe slots and the trouser block is hidden,
				// e.g. [top, shoes] fills the top and shoe slots.
				CarSuitGoods trouseGoods = carSuitBean.goods.get(1);
				carSuitWrapper.getSuit_shoe_name()
						.setText(trouseGoods.name);
				carSuitWrapper.getSuit_shoe_color().setText(
						trouseGoods.color);
				if ("000".equals(trouseGoods.size.trim())) {
					carSuitWrapper.getSuit_shoe_size().setText("均码");
				} else {
					carSuitWrapper.getSuit_shoe_size().setText(
							trouseGoods.size);
				}

			} else {
				// With three or more goods, goods[1] fills the trouser slots.
				carSuitWrapper.getSuit_trouse_layout().setVisibility(
						View.VISIBLE);

				CarSuitGoods trouseGoods = carSuitBean.goods.get(1);
				carSuitWrapper.getSuit_trouse_name().setText(
						trouseGoods.name);
				carSuitWrapper.getSuit_trouse_color().setText(
						trouseGoods.color);
				if ("000".equals(trouseGoods.size.trim())) {
					carSuitWrapper.getSuit_trouse_size().setText("均码");
				} else {
					carSuitWrapper.getSuit_trouse_size().setText(
							trouseGoods.size);
				}

				// The shoe slots are filled from goods[2] only when there are exactly three goods.
				if (carSuitBean.goods.size() == 3) {
					// 显示鞋子
					CarSuitGoods shoeGoods = carSuitBean.goods.get(2);
					carSuitWrapper.getSuit_shoe_name().setText(
							shoeGoods.name);
					carSuitWrapper.getSuit_shoe_color().setText(
							shoeGoods.color);
					if ("000".equals(shoeGoods.size.trim())) {
						carSuitWrapper.getSuit_shoe_size().setText("均码");
					} else {
						carSuitWrapper.getSuit_shoe_size().setText(
								shoeGoods.size);
					}

				}
			}

			// aamount and amount are printed exactly as stored, after a ￥ sign, with no number
			// formatting.
			carSuitWrapper.getSuit_number_price().setText(
					"￥" + carSuitBean.aamount);
			carSuitWrapper.getSuit_save_price().setText(
					"￥" + carSuitBean.amount);
			// Copies num into product_count, so for suits both the edit field and the read-only
			// count show num.
			carSuitBean.setProduct_count(carSuitBean.num + "");
			carSuitWrapper.getSuit_num().setText(carSuitBean.num + "");

			// The tag is url + gsku; loadImage builds its key from an empty size plus gsku, so the
			// callback rebuilds this same string and finds the view.
			carSuitWrapper.getSuit_image().setTag(
					carSuitBean.getProduct_imageUrl() + carSuitBean.gsku);
			// 加载图片
			Drawable drawable = loadImage(
					carSuitBean.getProduct_imageUrl(), carSuitBean.gsku, "");
			// A non-null result is shown at once; otherwise the image is set only if the callback
			// runs later.
			if (drawable != null) {
				carSuitWrapper.getSuit_image().setImageDrawable(drawable);
			}

			// 是否可编辑
			if (isEdit) {
				carSuitWrapper.getSuit_delete().setVisibility(View.VISIBLE);
				carSuitWrapper.getSuit_delete().setOnClickListener(
						(View.OnClickListener) context);
				// The button's tag carries this row's bean for the click listener to read.
				carSuitWrapper.getSuit_delete().setTag(list.get(position));

				carSuitWrapper.getSuit_edit_num().setVisibility(
						View.VISIBLE);
				carSuitWrapper.getSuit_num().setVisibility(View.GONE);
				carSuitWrapper.getSuit_edit_num().setText(
						carBean.getProduct_count());
			} else {
				// In read-only mode only the plain count is shown and the delete button is hidden.
				carSuitWrapper.getSuit_edit_num()
						.setVisibility(View.GONE);
				carSuitWrapper.getSuit_num().setText(
						list.get(position).getProduct_count());
				carSuitWrapper.getSuit_num().setVisibility(View.VISIBLE);
				carSuitWrapper.getSuit_delete().setVisibility(View.GONE);
			}

		} else {
			// In submit mode the last plain row is the summary: all product views and every detail
			// line are hidden first, then one line is shown per entry.
			if (isSubmit && position == list.size() - 1) {
				// 隐藏商品信息，显示订单详情

				shopCarWrapper.getContent().setVisibility(View.GONE);
				shopCarWrapper.getImage_icon().setVisibility(View.GONE);
				shopCarWrapper.getDelete().setVisibility(View.GONE);
				shopCarWrapper.getNum_edit().setVisibility(View.GONE);
				shopCarWrapper.getOrderdetail2().setVisibility(View.GONE);
				shopCarWrapper.getOrderdetail3().setVisibility(View.GONE);
				shopCarWrapper.getOrderdetail4().setVisibility(View.GONE);
				shopCarWrapper.getOrderdetail5().setVisibility(View.GONE);
				shopCarWrapper.getOrderdetail6().setVisibility(View.GONE);
				shopCarWrapper.getOrderdetail7().setVisibility(View.GONE);
				shopCarWrapper.getOrderdetail8().setVisibility(View.GONE);
				shopCarWrapper.getOrderdetail9().setVisibility(View.GONE);
				shopCarWrapper.getOrderdetail10().setVisibility(View.GONE);
				shopCarWrapper.getOrderdetail11().setVisibility(View.GONE);
				shopCarWrapper.getOrderdetail12().setVisibility(View.GONE);
				
				if(orderDetailsList!=null){
					shopCarWrapper.getItem_icon_layout().setVisibility(View.GONE);
					int size = orderDetailsList.size();
					for (int i = 0; i < size; i++) {
						if(i==0){
							shopCarWrapper.getOrderdetail2().setVisibility(View.VISIBLE);
							shopCarWrapper.getInfova2().setText(orderDetailsList.get(i).getKey()+":");
							shopCarWrapper.getInfovalue2().setText(orderDetailsList.get(i).getValue());
						}else if(i==1){
							shopCarWrapper.getOrderdetail3().setVisibility(View.VISIBLE);
							shopCarWrapper.getInfova3().setText(orderDetailsList.get(i).getKey()+":");
							shopCarWrapper.getInfovalue3().setText(orderDetailsList.get(i).getValue());
						}else if(i==2){
							shopCarWrapper.getOrderdetail4().setVisibility(View.VISIBLE);
							shopCarWrapper.getInfova4().setText(orderDetailsList.get(i).getKey()+":");
							shopCarWrapper.getInfovalue4().setText(orderDetailsList.get(i).getValue());
						}else if(i==3){
							shopCarWrapper.getOrderdetail5().setVisibility(View.VISIBLE);
							shopCarWrapper.getInfova5().setText(orderDetailsList.get(i).getKey()+":");
							shopCarWrapper.getInfovalue5().setText(orderDetailsList.get(i).getValue());
						}else if(i==4){
							shopCarWrapper.getOrderdetail6().setVisibility(View.VISIBLE);
							shopCarWrapper.getInfova6().setText(orderDetailsList.get(i).getKey()+":");
							shopCarWrapper.getInfovalue6().setText(orderDetailsList.get(i).getValue());
						}else if(i==5){
							shopCarWrapper.getOrderdetail7().setVisibility(View.VISIBLE);
							shopCarWrapper.getInfova7().setText(orderDetailsList.get(i).getKey()+":");
							shopCarWrapper.getInfovalue7().setText(orderDetailsList.get(i).getValue());
						}else if(i==6){
							shopCarWrapper.getOrderdetail8().setVisibility(View.VISIBLE);
							shopCarWrapper.getInfova8().setText(orderDetailsList.get(i).getKey()+":");
							shopCarWrapper.getInfovalue8().setText(orderDetailsList.get(i).getValue());
						}else if(i==7){
							shopCarWrapper.getOrderdetail9().setVisibility(View.VISIBLE);
							shopCarWrapper.getInfova9().setText(orderDetailsList.get(i).getKey()+":");
							shopCarWrapper.getInfovalue9().setText(orderDetailsList.get(i).getValue());
						}else if(i==8){
							shopCarWrapper.getOrderdetail10().setVisibility(View.VISIBLE);
							shopCarWrapper.getInfova10().setText(orderDetailsList.get(i).getKey()+":");
							shopCarWrapper.getInfovalue10().setText(orderDetailsList.get(i).getValue());
						}else if(i==9){
							shopCarWrapper.getOrderdetail11().setVisibility(View.VISIBLE);
							shopCarWrapper.getInfova11().setText(orderDetailsList.get(i).getKey()+":");
							shopCarWrapper.getInfovalue11().setText(orderDetailsList.get(i).getValue());
						}else if(i==10){
							shopCarWrapper.getOrderdetail12().setVisibility(View.VISIBLE);
							shopCarWrapper.getInfova12().setText(orderDetailsList.get(i).getKey()+":");
							shopCarWrapper.getInfovalue12().setText(orderDetailsList.get(i).getValue());
						}
					}
					
				}
				
			} else {

				// 设置数据
				shopCarWrapper.getLayout_Icon().setVisibility(View.VISIBLE);
				shopCarWrapper.getItem_icon_layout().setVisibility(View.VISIBLE);
				shopCarWrapper.getContent().setVisibility(View.VISIBLE);
				shopCarWrapper.getImage_icon().setVisibility(View.VISIBLE);
				shopCarWrapper.getName().setText(
						list.get(position).getProduct_name());
				// "000" becomes 均码 here, and that display value is also used in the image tag and
				// the loader key below.
				String size = list.get(position).getProduct_size().toString()
						.trim();
				if (size.equals("000")) {
					size = "均码";
				}
				shopCarWrapper.getSize().setText("尺寸: " + size);
				// Prices are parsed as float and printed in Float's string form, e.g. "199" shows
				// as ￥199.0; a null or non-numeric price throws.
				shopCarWrapper.getPrice().setText(
						"￥"
								+ Float.parseFloat(list.get(position)
										.getProduct_price()));
				shopCarWrapper.getNprice().setText(
						"￥"
								+ Float.parseFloat(list.get(position)
										.getSave_price()));
				shopCarWrapper.getColor().setText(
						"颜色: " + list.get(position).getProduct_styles());

				// 设置图片
				String code = carBean.getProduct_code();
				String imageurl = carBean.getProduct_imageUrl();

				// The tag is url + size + code, which equals the url plus the size+code key that
				// loadImage hands to the loader.
				shopCarWrapper.getImage_icon().setTag(imageurl + size + code);
				// 加载图片
				Drawable drawable = loadImage(imageurl, code, size);
				if (drawable != null) {
					shopCarWrapper.getImage_icon().setImageDrawable(drawable);
				}

				// 是否可编辑
				if (isEdit) {
					shopCarWrapper.getDelete().setVisibility(View.VISIBLE);
					shopCarWrapper.getDelete().setOnClickListener(
							(View.OnClickListener) context);
					// The bean rides on the delete button's tag, as in the suit branch.
					shopCarWrapper.getDelete().setTag(list.get(position));

					shopCarWrapper.getNum_edit().setVisibility(View.VISIBLE);
					shopCarWrapper.getNum().setVisibility(View.GONE);
					shopCarWrapper.getNum_edit().setText(
							carBean.getProduct_count());

				} else {
					shopCarWrapper.getNum_edit().setVisibility(View.GONE);
					shopCarWrapper.getNum().setText(
							list.get(position).getProduct_count());
					shopCarWrapper.getNum().setVisibility(View.VISIBLE);
					shopCarWrapper.getDelete().setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// One row per list entry, the summary row included.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must be larger than the largest value getItemViewType returns, which is 2.
		return 3;
	}

	/**
	 * Suit rows, product rows and the submit summary row (whose order details product rows don't
	 * hide) are each recycled only for their own kind.
	 */
	@Override
	public int getItemViewType(int position) {
		// The suit check wins first. For example, in submit mode with four items, a plain item at
		// position 3 gets 2, a suit at position 3 gets 1, and every other plain item gets 0.
		return list.get(position).isSuit() ? 1 : isSubmit && position == list.size() - 1 ? 2 : 0;
	}

	/**
	 * 加载图片
	 */
	private Drawable loadImage(final String imageurl, final String code,
			final String size) {
		Drawable drawable = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Passes size + code as the key; the callback joins the url it receives with that key
			// to match the tag set in getView.
			drawable = asyncImageLoader.loadDrawable(imageurl,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl, String imageSize) {

							// findViewWithTag searches listView's views; null means no shown row
							// carries that tag any more, and the image is simply not applied.
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl + imageSize);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					}, size + code);
		} else {
			drawable = asyncImageLoader.loadDrawable(imageurl,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl, String imageSize) {

							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl + imageSize);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					}, size + code);
		}

		// Whatever loadDrawable returned, possibly null; getView applies it only when it is
		// non-null.
		return drawable;
	}

}
