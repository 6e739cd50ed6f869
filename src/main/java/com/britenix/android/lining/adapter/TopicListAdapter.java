/*
 * Shows topic subtitles and titles as a list that repeats the items 100 times, so scrolling
 * appears to loop. Each position maps back to an item by taking it modulo the item count. A flag
 * of 1 turns titles black, and rows reuse a tagged holder.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britenix.android.lining.R;
import com.britenix.android.lining.handler.IndexTopicBean;

import java.util.ArrayList;

public class TopicListAdapter extends BaseAdapter {

	ArrayList<IndexTopicBean> items;
	Activity context;
	int flag=0;
	boolean isFirst=true;
	public TopicListAdapter(Context activity,
			ArrayList<IndexTopicBean> items,int flag) {
		super();
		this.items = items;
		this.context=(Activity) activity;
		this.flag=flag;
	}

	public int getCount() {
		// Three items give 300 positions. With no items the count is 0, so getView, which divides
		// by size, is never reached.
		return items.size()*100;
	}

	public Object getItem(int index) {
		// Returns null for every position, so callers get items from the list and not from this
		// adapter.
		return null;
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(int index, View view, ViewGroup arg2) {
		ViewHodler viewHodler;
		if (view == null) {
			view=context.getLayoutInflater().inflate(R.layout.index_topic_item, arg2,false);
			viewHodler=new ViewHodler();
			viewHodler.topic_sub=(TextView) view.findViewById(R.id.topic_sub);
			viewHodler.topic_title_txt=(TextView) view.findViewById(R.id.topic_title);
			view.setTag(viewHodler);
		}else {
			viewHodler=(ViewHodler) view.getTag();
		}
		// Position modulo the item count picks the topic: with 3 items, position 7 shows item 1.
		viewHodler.topic_sub.setText(items.get(index%items.size()).sub);
		viewHodler.topic_title_txt.setText(items.get(index%items.size()).title);
		// Only flag 1 sets a color. Other flags leave the layout's or a recycled view's color as
		// it was.
		if (flag==1) {
			viewHodler.topic_title_txt.setTextColor(Color.BLACK);
		}
		return view;
	}

	class ViewHodler {
		public TextView topic_sub;
		public TextView topic_title_txt;
	}

}
