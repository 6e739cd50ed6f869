/*
 * Adapts a list of address records to rows of the addressitem_more layout, reusing recycled rows
 * through a wrapper kept in each view's tag. Each row shows the full name, then province, city and
 * area joined with the address detail, then the mobile number. When type is 1, the check mark
 * appears only on the row whose uid equals location.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.britenix.android.lining.R;
import com.britenix.android.lining.others.AddressPojo;
import com.britenix.android.lining.others.AddressWrapper;

import java.util.ArrayList;

public class AddressAdapter extends ArrayAdapter<AddressPojo>
{

    ArrayList<AddressPojo>  items;
    Activity                context;
    AddressWrapper          addressWrapper;
    String                  location; //上次所选好的地址的id
    /**
     * Only the value 1 enables the selection mark; any other value hides it on every row.
     */
    int 					type;

    public AddressAdapter(Context context,  ArrayList<AddressPojo> items, String location,int type)
    {

        super(context, R.layout.addressitem_more,items);
        this.items     = items;
        // The cast requires an Activity, because getView uses its layout inflater; a plain Context
        // throws ClassCastException here.
        this.context   = (Activity)context;
        this.location  = location;
        this.type	   = type;

    }


    public View getView(int i,// 要返回区的数据项编号
            View oldView,// 可以重新使用的view
            ViewGroup parent)// 你可以依据情况inflate一个新的view或使用已有的oldView
    {

        View addressItem = oldView;

//      数据项visitem的显示对象缓存
        if (oldView == null)
        {
//          LayoutInflater是用来找res/layout样式的对象
            LayoutInflater inflater = context.getLayoutInflater();
            addressItem = inflater.inflate(R.layout.addressitem_more, parent, false);
//          缓存对象
            addressWrapper = new AddressWrapper(addressItem);
            // The wrapper is stored as the tag so a recycled row skips the view lookups; the
            // addressWrapper field only holds the wrapper of the row most recently bound.
            addressItem.setTag(addressWrapper);
        }
        else
        {
//      mView即为上一次的可复用的visitem视图对象
            addressWrapper = (AddressWrapper) addressItem.getTag();
        }

        // With a null list nothing is bound, so a recycled row keeps whatever it showed before.
        if (items != null)
        {
        	addressWrapper.getAddr_layout().setBackgroundResource(R.anim.shape_rounded_rectangle_updown);
        	addressWrapper.getName().setText(items.get(i).getFullname());
        	// The parts are joined with no separator, e.g. province A, city B, area C and detail D
        	// display as ABCD.
        	String city_name = items.get(i).getProvince() + items.get(i).getCity() + items.get(i).getArea();
        	addressWrapper.getCityDetail().setText(city_name + items.get(i).getAddressdetail());
        	addressWrapper.getTele().setText(items.get(i).getMobile());

        	if(type == 1){
        	// equals is called on uid, so a null uid throws; a null location simply matches no
        	// row.
        	if(items.get(i).getUid().equals(location)){
        		addressWrapper.getOk().setVisibility(View.VISIBLE);
        		addressWrapper.getOk().setImageResource(R.drawable.submit_order_ok);
        	}else{
        		// Hidden explicitly because a recycled row may still show the mark from its
        		// previous item.
        		addressWrapper.getOk().setVisibility(View.GONE);
        	}
        	}else{
        		addressWrapper.getOk().setVisibility(View.GONE);
        	}
            
        }
        return addressItem;
    }
}
