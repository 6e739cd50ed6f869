/*
 * Supplies square thumbnails for a GridView of colour choices, loading each image through
 * AsyncImageLoader. At most maxnum cells are shown. When there are more URLs than that, the last
 * cell shows a "more colours" drawable instead of an image. The cell whose position equals
 * IsSelected gets the selected background, and the other image cells get the normal one.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.britenix.android.lining.R;
import com.britenix.android.lining.others.AsyncImageLoader;

import java.util.List;

public class ColorImageAdapter extends BaseAdapter
{
	private Activity context;
	private List<String> urls;
	private List<String> urlsResult;
	//颜色最大显示数目
	private int maxnum;
	private GridView grid;
	private int IsSelected;
	private int height;
	private int width;
	LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader;
	private DisplayMetrics metrics;
	public ColorImageAdapter(Context context, List<String> imageList,GridView grid,int maxnum,int moreIsSelected,DisplayMetrics metrics)
	{
		urls = imageList;
		this.grid = grid;
		this.maxnum=maxnum;
		this.context = (Activity) context;
		this.IsSelected = moreIsSelected;
		inflater = this.context.getLayoutInflater();
		asyncImageLoader = new AsyncImageLoader();
		this.metrics=metrics;
		// Cells are 45 scaled pixels on each side; with a scaledDensity of 2.0 that is 90 pixels,
		// cut to an int.
		width=(int)(45*this.metrics.scaledDensity);
		height=width;
	}

	public int getCount()
	{
        // Caps the count at maxnum. For example, 12 URLs with maxnum 8 give 8 cells, and 5 URLs
        // give 5 cells.
        return urls.size()>maxnum?maxnum:urls.size();
	}

	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView image;
		if (convertView == null)
		{
			image = new ImageView(context);
		}
		else
		{
			image = (ImageView) convertView;
		}
		if(urls!=null){
			if(urls.size()>maxnum){
				// With more URLs than fit, position maxnum-1 shows the more-colours drawable. With
				// maxnum 8, only URLs 0 to 6 get their own images.
				if(position==maxnum-1){
					image.setImageResource(R.drawable.morecolor);
				}else{
					String imgUrl=urls.get(position);
					// The position is appended to the URL so that two cells showing the same image
					// still get different tags. The same string is passed as loadDrawable's last
					// argument, and the callback looks the view up by its newUrl argument.
					image.setTag(imgUrl+position);
					Drawable cachedImage = asyncImageLoader.loadDrawable(imgUrl,new AsyncImageLoader.ImageCallback() 
					{
						public void imageLoaded(Drawable imageDrawable,String imageUrl,String newUrl) 
						{
							ImageView imageViewByTag = (ImageView) grid.findViewWithTag(newUrl);
							if (imageViewByTag != null) 
							{
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					},imgUrl+position);
	                // The background is set on every call because convertView may be a reused cell
	                // that was highlighted before.
	                if(IsSelected==position){
	                	image.setBackgroundResource(R.drawable.color_more_selected);
	                }else{
	                	image.setBackgroundResource(R.drawable.color_more_normal);
	                }
					if (cachedImage != null) {
						image.setImageDrawable(cachedImage);
					}
				}
			}else{
				String imgUrl=urls.get(position);
				image.setTag(imgUrl+position);
				Drawable cachedImage = asyncImageLoader.loadDrawable(imgUrl,new AsyncImageLoader.ImageCallback() 
				{
					public void imageLoaded(Drawable imageDrawable,String imageUrl,String newUrl) 
					{
						ImageView imageViewByTag = (ImageView) grid.findViewWithTag(newUrl);
						if (imageViewByTag != null) 
						{
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				},imgUrl+position);
		        if(IsSelected==position){
		        	image.setBackgroundResource(R.drawable.color_more_selected);
		        }else{
		        	image.setBackgroundResource(R.drawable.color_more_normal);
		        }
				if (cachedImage != null) {
					image.setImageDrawable(cachedImage);
				}
			}
		}

		// The layout params and scale type are applied on each call, so new and reused cells get
		// the same size.
		image.setLayoutParams(new AbsListView.LayoutParams(width, height));
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		return image;
	}

}
