/*
 * Shows topic cover images in a ListView. It reports twenty rows per topic and maps each row back
 * to a topic by position modulo the topic count, so the topics repeat. Each image is read from a
 * file under the external storage path in lining/index, named after the URL's last segment. When
 * that file is missing, AsyncImageLoader fetches the image, and its callback both shows it and
 * writes the file. The constructor reads the display metrics once, and getView uses them to size
 * every image.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.britenix.android.lining.R;
import com.britenix.android.lining.handler.IndexTopicBean;
import com.britenix.android.lining.others.AsyncImageLoader;
import com.britenix.android.lining.others.FavoriteWrappper;
import com.britenix.android.lining.tools.Tools;

import java.io.File;
import java.util.ArrayList;

public class TopicPicListItemAdapter extends BaseAdapter {
	Activity context;
	ArrayList<IndexTopicBean> items;
	ImageView imageView = null;
	private AsyncImageLoader asyncImageLoader;
	private ListView listView;
	//私人搜藏对象
	FavoriteWrappper favoriteWrappper;
	private String sdPath = Environment.getExternalStorageDirectory().getPath();
	DisplayMetrics dm;
	
	/**
	 * 
	 * @param context Context对象
	 * @param items 商品数组
	 * @param listView ListView对象
	 */
	public TopicPicListItemAdapter(Context context, ArrayList<IndexTopicBean> items,ListView listView) {
		this.items = items;
		this.context = (Activity) context;
		asyncImageLoader = new AsyncImageLoader();
		this.listView = listView;
		dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item;
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.index_topic_pic_item, parent, false);
			item = convertView;
		} else {
			// Reused rows carry themselves as their tag (set at the end of this method), so item
			// is the same view as convertView.
			item = (View) convertView.getTag();
		}
		imageView = (ImageView) item.findViewById(R.id.topic_item_pic);

		// Wraps the position over the topics: with 3 topics getCount gives 60 rows, and row 7
		// shows topic 7 % 3 = 1.
		String imgUrl = items.get(position % items.size()).cover;
		// The URL tag lets the download callback find this ImageView again; once a recycled row
		// gets a new URL tag, a late image for the old URL finds no view with that tag.
		imageView.setTag(imgUrl);
		// 当URL不为空时
		if (null != imgUrl && !imgUrl.equals("")) {
			String[] imgurls = imgUrl.split("/");
			final String imgName = imgurls[imgurls.length - 1];
			File file = new File(sdPath + "/lining/index/" + imgName);
			// 当图片在本地不存在时
			if (!file.exists()) {
				Drawable cachedImage = asyncImageLoader.loadDrawable(imgUrl,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl,String size) {
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag.setBackgroundDrawable(imageDrawable);
									// 保存图片到SD卡
									BitmapDrawable bitmap = (BitmapDrawable) imageDrawable;
									if (bitmap != null) {

										Tools.saveImageToSD(bitmap.getBitmap(),
												sdPath + "/lining/index/",
												imgName);
									}
								}

							}
						},null);

				// A non-null return is shown at once; otherwise the row waits for the callback.
				if (cachedImage != null) {
					imageView.setBackgroundDrawable(cachedImage);
				}
			} else {//在当图片存在在sd卡时
				Bitmap bmp = BitmapFactory.decodeFile(sdPath + "/lining/index/" + imgName);
				imageView.setBackgroundDrawable(new BitmapDrawable(bmp));
			}
			
		}
		
		// Example: scaledDensity 1.5 on a 480-pixel-wide screen gives a minimum width of 540 and,
		// through the else branch, a minimum height of 285; screens 540 pixels or wider get a
		// fixed 380.
		imageView.setMinimumWidth((int)(360 * dm.scaledDensity));
		if(dm.widthPixels >= 540){
			imageView.setMinimumHeight(380);
		}else{
			imageView.setMinimumHeight((int)(190 * dm.scaledDensity));
		}
		

		convertView.setTag(item);
		return convertView;
	}
	
	@Override
	public int getCount() {
		// With no topics this is 0, so a ListView asks for no rows and the modulo in getView is
		// not reached.
		return items.size() * 20;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	

	

}
