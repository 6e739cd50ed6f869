/*
 * Shows flash-sale products in seckillitems rows, each with an image, name, struck-through regular
 * price, sale price and a time line. getView calls getTime to classify a product as running,
 * upcoming or ended by comparing its start and end with the current time shifted by
 * SecKillActivity.diffTime. It then sets the countdown text, button label, colours and the
 * product's state field. Ended or sold-out products are also written to
 * SecKillActivity.removeProduct. Each row's views are held in a HoldView stored as the row tag.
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

import com.britenix.android.lining.HoldView;
import com.britenix.android.lining.R;
import com.britenix.android.lining.SecKillActivity;
import com.britenix.android.lining.handler.SecKillHandler.Products;
import com.britenix.android.lining.others.AsyncImageLoader;
import com.britenix.android.lining.others.AsyncImageLoader.ImageCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 秒杀产品平铺adapter
 * 
 */
public class SecKillAdapter extends ArrayAdapter<Products> {

	Activity context;
	List<Products> items;
	ListView lv;
	private AsyncImageLoader asyncImageLoader;
	int num = 0;
	/**
	 * Holds the most recent getTime result and is overwritten on every getView call; index 0 is
	 * the phase, and indexes 1 to 3 hold hours, minutes and seconds.
	 */
	int[] trackTimes;
	/**
	 * sdf parses the product timestamps; displaySdf formats them for display as month, day, hour and
	 * minute.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat displaySdf = new SimpleDateFormat("MM月dd日 HH:mm");

	public SecKillAdapter(Context context, List<Products> items, ListView lv) {
		super(context, R.layout.seckillitems, items);
		this.context = (Activity) context;
		this.items = items;
		this.lv = lv;
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView view = null;
		if (convertView == null) {
			view = new HoldView();
			convertView = context.getLayoutInflater().inflate(
					R.layout.seckillitems, parent, false);
			view.pic = (ImageView) convertView.findViewById(R.id.clothesIcon);

			view.oldPrice = (TextView) convertView
					.findViewById(R.id.clothesOldPrice);
			view.secFont = (TextView) convertView.findViewById(R.id.secFont);
			view.downTime = (TextView) convertView.findViewById(R.id.downTime);
			view.secState = (TextView) convertView.findViewById(R.id.secState);
			view.price = (TextView) convertView
					.findViewById(R.id.clothesPrice);
			view.name = (TextView) convertView
					.findViewById(R.id.clothesName);
			view.time = (TextView) convertView
					.findViewById(R.id.time);
		} else {
			view = (HoldView) convertView.getTag();

		}

		String imgUrl = items.get(position).imgurl;
		view.pic.setTag(imgUrl);
		// The tag argument here is the URL itself. The three-argument callback delegates to the
		// two-argument one, which updates whichever ImageView in lv still carries this URL.
		Drawable cachedImage = asyncImageLoader.loadDrawable(imgUrl,
				new ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) lv
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl, String tag) {
						imageLoaded(imageDrawable, imageUrl);
					}
				}, imgUrl);
		if (cachedImage != null) {
			view.pic.setImageDrawable(cachedImage);
		} else {
			// Clearing the drawable when nothing is cached keeps a recycled row from showing the
			// previous product's picture until the download arrives.
			view.pic.setImageDrawable(null);
		}

		view.product = items.get(position);
		view.name.setText(view.product.name);
		view.oldPrice.setText("￥" + view.product.price);
		view.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		trackTimes = getTime(view.product.startTime, view.product.endTime);
		view.price.setText("￥" + view.product.killPrice);

		// A running sale with stock left counts down to its end. The countdown drops the hour part
		// when it is zero, and the minute part too when that is also zero; for example 0, 0, 42
		// prints only 42 seconds.
		if (trackTimes[0] == 1 && view.product.killStock > 0) {
			try {
				view.time.setText(" 正在进行中："
						+ displaySdf.format(sdf.parse(view.product.startTime)) + "—"
						+ displaySdf.format(sdf.parse(view.product.endTime)));
				view.downTime.setVisibility(View.VISIBLE);
				if (trackTimes[1] == 0 && trackTimes[2] > 0) {
					view.downTime.setText(" ( 剩余：" + trackTimes[2] + "分 "
							+ trackTimes[3] + "秒" + "  结束 )");
				} else if (trackTimes[1] == 0 && trackTimes[2] == 0) {
					view.downTime.setText(" ( 剩余：" + trackTimes[3] + "秒" + "  结束 )");
				} else {
					view.downTime.setText(" ( 剩余：" + trackTimes[1] + "小时"
							+ trackTimes[2] + "分" + trackTimes[3] + "秒"
							+ "  结束 )");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			view.secState.setBackgroundResource(R.drawable.addshop_bg_normal);
			view.secState.setText("立即秒杀");
			view.price.setTextColor(0xffc21513);
			view.product.state = 1;

		} else if (trackTimes[0] != 2 && view.product.killStock > 0) {
				try {
					view.downTime.setVisibility(View.VISIBLE);
					view.time.setText("  开始时间："
							+ displaySdf.format(sdf.parse(view.product.startTime))
							+ "—"
							+ displaySdf.format(sdf.parse(view.product.endTime)));
					if (trackTimes[1] == 0 && trackTimes[2] > 0) {
						view.downTime.setText(" ( 还有：  " + trackTimes[2] + "分"
								+ trackTimes[3] + "秒" + "  开始 ) ");
					} else if (trackTimes[1] == 0 && trackTimes[2] == 0) {
						view.downTime.setText(" ( 还有：  " + trackTimes[3] + "秒"
								+ "  开始 )");
					} else {
						view.downTime.setText(" ( 还有：  " + trackTimes[1] + "小时"
								+ trackTimes[2] + "分" + trackTimes[3] + "秒"
								+ "  开始 ) ");
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				view.product.state = 1;
				view.downTime.setVisibility(View.VISIBLE);
				view.secState.setBackgroundResource(R.drawable.kill_start_bg);
				view.secState.setText("即将开始");
				view.secFont.setTextColor(0xff666666);
				view.price.setTextColor(0xff666666);
		} else {
			try {
				if (view.product.killStock <= 0) {
					view.time.setText(" 此秒杀商品库存不足");
				} else {
					view.time.setText(" 已结束于："
							+ displaySdf.format(sdf.parse(view.product.endTime)));
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			view.downTime.setVisibility(View.GONE);
			SecKillActivity.removeProduct = view.product;
			// A sold-out product gets the out-of-stock label only while the sale has not ended; an
			// ended sale always shows the ended label, whatever its stock.
			if (view.product.killStock <= 0 && trackTimes[0] != 2) {
				view.secState.setText("库存不足");
			} else {
				view.secState.setText("已经结束");
			}
			view.secState.setBackgroundResource(R.drawable.kill_start_bg);
			view.secFont.setTextColor(0xff666666);
			view.price.setTextColor(0xff666666);
			view.product.state = 0;
		}
		convertView.findViewById(R.id.timeLayout).setVisibility(View.VISIBLE);

		// The tag is set after binding on both paths, so a freshly inflated row also gets its
		// HoldView for later reuse.
		convertView.setTag(view);
		return convertView;
	}

	/**
	 * Both strings must match yyyy-MM-dd HH:mm:ss. The phase is 1 when now lies strictly between
	 * start and end, 2 when now is after end, and 0 otherwise, which includes the exact start
	 * instant.
	 */
	public int[] getTime(String startTime, String endTime) {
		int[] time = new int[4];
		/**
		 * 计算秒杀活动时间的差值
		 */

		Date d1 = null;
		Date d2 = null;
		Date d3 = null;
		try {
			d1 = new Date(new Date().getTime() + SecKillActivity.diffTime);
			d2 = sdf.parse(startTime);
			d3 = sdf.parse(endTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 如果当前时间在开始和结束之间
		if (d1.before(d3) && d1.after(d2)) {
			time[0] = 1;

			Date d = new Date(d3.getTime() - d1.getTime());

			// The difference in milliseconds is split into whole hours, leftover minutes and
			// leftover seconds: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds.
			time[1] = (int) (d.getTime() / (1000 * 60 * 60));
			time[2] = (int) (d.getTime() % (1000 * 60 * 60) / (1000 * 60));
			time[3] = (int) (d.getTime() % (1000 * 60 * 60) % (1000 * 60) / 1000);

		} else if (d1.after(d3)) {
			time[0] = 2;
		} else {
			time[0] = 0;
			Date d = new Date(d2.getTime() - d1.getTime());

			time[1] = (int) (d.getTime() / (1000 * 60 * 60));
			time[2] = (int) (d.getTime() % (1000 * 60 * 60) / (1000 * 60));
			time[3] = (int) (d.getTime() % (1000 * 60 * 60) % (1000 * 60) / 1000);
		}
		return time;
	}
}
