/*
 * Supplies bold, centered TextView cells for a size picker grid, capped at maxNum cells. Each call
 * restyles a new or reused TextView, gives the selected index the selected background and shows
 * "000" as 均码. When there are more sizes than maxNum, the last cell shows 更多 on the more
 * background instead of a size.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.britenix.android.lining.R;

import java.util.List;

/**
 * 尺码选择的适配器
 */
public class SizesImageAdapter extends BaseAdapter {

	private List<String> sizes = null;
	private Activity context = null;
	LayoutInflater inflater;
	/**
	 * Cap on the number of cells; the last cell becomes 更多 when the sizes exceed it.
	 */
	private int maxNum;
	private GridView grid;
	/**
	 * Index drawn with the selected background; a value outside 0..count-1 marks no cell.
	 */
	private int IsSelected;


	/**
	 * 
	 * @param context
	 *            运行上下文
	 * @param sizes
	 *            尺码列表
	 * @param grid
	 *            尺码列表对应的网格对象
	 * @param maxnum
	 *            最多显示的个数
	 * @param moreIsSelected
	 *            选中的位置
	 */
	public SizesImageAdapter(Context context, List<String> sizes,
			GridView grid, int maxnum, int moreIsSelected) {
		this.sizes = sizes;
		this.maxNum = maxnum;
		this.context = (Activity) context;
		this.grid = grid;
		IsSelected = moreIsSelected;
		inflater = this.context.getLayoutInflater();
	}

	@Override
	public int getCount() {
		// E.g. 10 sizes with maxNum 6 give 6 cells, the sixth being 更多; 4 sizes give 4 cells.
		return sizes.size() > maxNum ? maxNum : sizes.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
		}

		// All styling is reapplied on every call, because convertView may come from another
		// position.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.BLACK);
		tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		if(IsSelected==position){
			tv.setBackgroundResource(R.drawable.sizechoose_bg_selected);
		}else{
			tv.setBackgroundResource(R.drawable.sizechoose_bg_normal);
		}	

		if (sizes != null) {
			// 超出最大个数时，最后一格显示“更多”
			if (sizes.size() > this.maxNum && position == this.maxNum - 1) {
				tv.setBackgroundResource(R.drawable.more);
				tv.setText("更多");
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.BLACK);
			} else {
				if (sizes.get(position).equals("000")) {
					tv.setText("均码");
				} else {
					tv.setText(sizes.get(position));
				}
			}
		}

		return tv;
	}
}
