/*
 * Lists discount coupons from MyDisconutHandler.MyDisconut entries. Each coupon is drawn as an
 * image chosen by its amount ("50", "15" or "10"), in either a select style or a normal style.
 * When couponid is "000", the selected row is the one at the position held in the public index
 * field. Otherwise, the selected row is the coupon whose cardid matches the "coupon" value in the
 * given SharedPreferences. The constructor copies the stored "couponid" into "coupon" before any
 * row is drawn.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.britenix.android.lining.R;
import com.britenix.android.lining.handler.MyDisconutHandler;

import java.text.NumberFormat;
import java.util.List;

public class MyDisconutListAdapter extends ArrayAdapter<MyDisconutHandler.MyDisconut> {

	Activity context;
	List<MyDisconutHandler.MyDisconut> mydisconutitems;

	MyDisconutHandler.MyDisconut mydisconut;
	View item ;
	ImageView tv1;
	TextView tv2;
	TextView tv3;
	String couponid;

	Float price;
    ListView lv;
    SharedPreferences pre;
    /**
     * The caller sets this to a position for the "000" mode; -1 leaves every row in the normal
     * style.
     */
    public int index=-1;
	private NumberFormat format;// 数字格式，整数部分至少1位，小数部分最多两位
	
	LinearLayout ll;
	
	boolean status;
	int length;
	int num =0;
	int num_val =0;
	
	public MyDisconutListAdapter(Context context, List<MyDisconutHandler.MyDisconut> items,ListView lv,SharedPreferences pre,boolean status_val,String couponid_val) {
		super(context, R.layout.mydisconutitem, items);
		this.context = (Activity) context;
		this.mydisconutitems = items;
		this.lv=lv;
		this.pre=pre;
		String coupon=this.pre.getString("couponid", "");
           // commit() writes synchronously, so "coupon" holds the copied value before getView
           // reads it.
           this.pre.edit().putString("coupon", coupon).commit();
		format = NumberFormat.getNumberInstance();	
		format.setMinimumIntegerDigits(1);
		format.setMaximumFractionDigits(2);
		
		status = status_val;
		couponid=couponid_val;
		System.out.println("couponid == "+couponid);
	}

	@Override
	public MyDisconutHandler.MyDisconut getItem(int position) {
		return mydisconutitems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;	}    
	
	@Override
	public int getCount() {
		return mydisconutitems.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		item = convertView;
		
		if (item == null){
			item = context.getLayoutInflater()
						.inflate(R.layout.mydisconutitem, parent, false);
		}
		
		mydisconut = mydisconutitems.get(position);
		ll=(LinearLayout)item.findViewById(R.id.mydisconutitem);
		// The ImageView is stored on the coupon object itself, so each coupon refers to the row
		// view that last displayed it.
		mydisconut.tv = (ImageView) item.findViewById(R.id.tv1);
		
		// couponid must not be null, since equals is called on it.
		if (couponid.equals("000")) {
					if(index==position&&index!=-1){ // index为-1时表示没有选中项
				// Only the amounts "50", "15" and "10" have drawables. For any other amount, the
				// image view is left unchanged.
				if("50".equals(mydisconut.amount)){
					mydisconut.tv.setImageResource(R.drawable.dicount_select3);
				}else if("15".equals(mydisconut.amount)){
					mydisconut.tv.setImageResource(R.drawable.dicount_select2);
				}else if("10".equals(mydisconut.amount)){
					mydisconut.tv.setImageResource(R.drawable.dicount_select1);
				}
			}else{
				if("50".equals(mydisconut.amount)){
					mydisconut.tv.setImageResource(R.drawable.dicount_normal3);
				}else if("15".equals(mydisconut.amount)){
					mydisconut.tv.setImageResource(R.drawable.dicount_normal2);
				}else if("10".equals(mydisconut.amount)){
					mydisconut.tv.setImageResource(R.drawable.dicount_normal1);
				}
			}
		}else{
			// For example, if the preference "coupon" is "C1", only the row whose cardid is "C1"
			// gets a select drawable. All other rows get normal ones.
			if(mydisconut.cardid.equals(pre.getString("coupon", ""))){
				if("50".equals(mydisconut.amount)){
					mydisconut.tv.setImageResource(R.drawable.dicount_select3);
				}else if("15".equals(mydisconut.amount)){
					mydisconut.tv.setImageResource(R.drawable.dicount_select2);
				}else if("10".equals(mydisconut.amount)){
					mydisconut.tv.setImageResource(R.drawable.dicount_select1);
				}
			}else{
				if("50".equals(mydisconut.amount)){
					mydisconut.tv.setImageResource(R.drawable.dicount_normal3);
				}else if("15".equals(mydisconut.amount)){
					System.out.println("popopopopo");
					mydisconut.tv.setImageResource(R.drawable.dicount_normal2);
				}else if("10".equals(mydisconut.amount)){
					mydisconut.tv.setImageResource(R.drawable.dicount_normal1);
				}
			}
		}
		// The coupon is attached as the image view's tag only when status is true; otherwise the
		// tag is left as it was.
		if(status)
		{
		mydisconut.tv.setTag(mydisconut);
		}
		return item;
	}
	

}
