/*
 * Adapts a list of orders so that each position except the last shows one order: its number,
 * warehouse and delivery days, and the amount due. The amount due is the value of the order's own
 * last price entry. The last position instead shows a totals panel filled from priceinfo, with up
 * to eleven key/value rows; entries past index 10 are not shown. Rows are recycled through a
 * CartOrderWrapper kept in the view's tag.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.britenix.android.lining.R;
import com.britenix.android.lining.others.CartOrderWrapper;
import com.britenix.android.lining.others.OderListPojo;
import com.britenix.android.lining.others.OrderdetailsPojo;

import java.util.ArrayList;

public class CartOrderAdapter extends ArrayAdapter<OderListPojo>
{

    ArrayList<OderListPojo>         	items;
    ArrayList<OrderdetailsPojo>			priceinfo;
    Activity                            context;
    CartOrderWrapper                    cartOrderWrapper;

    int location,type;// 位置

    public CartOrderAdapter(Context context,  ArrayList<OderListPojo> items,ArrayList<OrderdetailsPojo> priceinfo)
    {

        super(context, R.layout.cart_order_item,items);
        this.items     	= items;
        // The cast requires an Activity, because getView uses its layout inflater.
        this.context   	= (Activity) context;
        this.priceinfo	= priceinfo;
    }


    public View getView(int i,// 要返回区的数据项编号
            View oldView,// 可以重新使用的view
            ViewGroup parent)// 你可以依据情况inflate一个新的view或使用已有的oldView
    {

        View cartOrderItem = oldView;

//      数据项visitem的显示对象缓存
        if (oldView == null)
        {
//          LayoutInflater是用来找res/layout样式的对象
            LayoutInflater inflater = context.getLayoutInflater();
            cartOrderItem = inflater.inflate(R.layout.cart_order_item, parent, false);
//          缓存对象
            cartOrderWrapper = new CartOrderWrapper(cartOrderItem);
            // Tagging the view with its wrapper lets a recycled row reuse the lookups instead of
            // finding its views again.
            cartOrderItem.setTag(cartOrderWrapper);
        }
        else
        {
//      mView即为上一次的可复用的visitem视图对象
            cartOrderWrapper = (CartOrderWrapper) cartOrderItem.getTag();
        }

        // The last position always renders as the totals row, so a one-element list shows only
        // totals.
        if (i == items.size()-1)
        {
        	cartOrderWrapper.getList_item().setVisibility(View.GONE);
        	cartOrderWrapper.getTotal_info().setVisibility(View.VISIBLE);
        	// Entry k goes to panel slot k+2 with its key followed by a colon, e.g. entry 0 with
        	// key K fills getOrderdetail2 with "K:". Only slots that have an entry are made
        	// visible here, so three entries show slots 2, 3 and 4.
        	for(int k = 0;k<priceinfo.size();k++){
        		if(k == 0){
        			cartOrderWrapper.getOrderdetail2().setVisibility(View.VISIBLE);
        			cartOrderWrapper.getInfova2().setText(priceinfo.get(k).getKey()+":");
        			cartOrderWrapper.getInfovalue2().setText(priceinfo.get(k).getValue());
        		}else if(k == 1){
        			cartOrderWrapper.getOrderdetail3().setVisibility(View.VISIBLE);
        			cartOrderWrapper.getInfova3().setText(priceinfo.get(k).getKey()+":");
        			cartOrderWrapper.getInfovalue3().setText(priceinfo.get(k).getValue());
        		}else if(k == 2){
        			cartOrderWrapper.getOrderdetail4().setVisibility(View.VISIBLE);
        			cartOrderWrapper.getInfova4().setText(priceinfo.get(k).getKey()+":");
        			cartOrderWrapper.getInfovalue4().setText(priceinfo.get(k).getValue());
        		}else if(k == 3){
        			cartOrderWrapper.getOrderdetail5().setVisibility(View.VISIBLE);
        			cartOrderWrapper.getInfova5().setText(priceinfo.get(k).getKey()+":");
        			cartOrderWrapper.getInfovalue5().setText(priceinfo.get(k).getValue());
        		}else if(k == 4){
        			cartOrderWrapper.getOrderdetail6().setVisibility(View.VISIBLE);
        			cartOrderWrapper.getInfova6().setText(priceinfo.get(k).getKey()+":");
        			cartOrderWrapper.getInfovalue6().setText(priceinfo.get(k).getValue());
        		}else if(k == 5){
        			cartOrderWrapper.getOrderdetail7().setVisibility(View.VISIBLE);
        			cartOrderWrapper.getInfova7().setText(priceinfo.get(k).getKey()+":");
        			cartOrderWrapper.getInfovalue7().setText(priceinfo.get(k).getValue());
        		}else if(k == 6){
        			cartOrderWrapper.getOrderdetail8().setVisibility(View.VISIBLE);
        			cartOrderWrapper.getInfova8().setText(priceinfo.get(k).getKey()+":");
        			cartOrderWrapper.getInfovalue8().setText(priceinfo.get(k).getValue());
        		}else if(k == 7){
        			cartOrderWrapper.getOrderdetail9().setVisibility(View.VISIBLE);
        			cartOrderWrapper.getInfova9().setText(priceinfo.get(k).getKey()+":");
        			cartOrderWrapper.getInfovalue9().setText(priceinfo.get(k).getValue());
        		}else if(k == 8){
        			cartOrderWrapper.getOrderdetail10().setVisibility(View.VISIBLE);
        			cartOrderWrapper.getInfova10().setText(priceinfo.get(k).getKey()+":");
        			cartOrderWrapper.getInfovalue10().setText(priceinfo.get(k).getValue());
        		}else if(k == 9){
        			cartOrderWrapper.getOrderdetail11().setVisibility(View.VISIBLE);
        			cartOrderWrapper.getInfova11().setText(priceinfo.get(k).getKey()+":");
        			cartOrderWrapper.getInfovalue11().setText(priceinfo.get(k).getValue());
        		}else if(k == 10){
        			cartOrderWrapper.getOrderdetail12().setVisibility(View.VISIBLE);
        			cartOrderWrapper.getInfova12().setText(priceinfo.get(k).getKey()+":");
        			cartOrderWrapper.getInfovalue12().setText(priceinfo.get(k).getValue());
        		}
        	}
        } else
        {
            items.get(i).getSkus();
            
        	// Both parts are toggled because a recycled view may come from the totals row.
        	cartOrderWrapper.getList_item().setVisibility(View.VISIBLE);
        	cartOrderWrapper.getTotal_info().setVisibility(View.GONE);
        	// Order numbers are one-based, e.g. position 0 shows 订单1.
        	cartOrderWrapper.getOrder_name().setText("订单" + ( i + 1 ));
        	
        	// getMax is a numeric string, and parseInt throws NumberFormatException if it is not.
        	// A max of 1 shows a single figure, e.g. 1天内送达; otherwise a min-max range is shown,
        	// e.g. min 2 and max 5 give 2-5天内送达.
        	if (Integer.parseInt(items.get(i).getMax()) ==  1 ) {
        		cartOrderWrapper.getOrder_addr().setText("发货仓库：" + items.get(i).getName() + "后预计" + items.get(i).getMax() + "天内送达");
			}else {
				cartOrderWrapper.getOrder_addr().setText("发货仓库：" + items.get(i).getName() + "后预计" + items.get(i).getMin() + "-" + items.get(i).getMax() + "天内送达");
			}    	
        	// The order's last price entry is used as the amount due; an empty list makes size()-1
        	// equal -1, and get then throws.
        	cartOrderWrapper.getOrder_price().setText("应收款金额：" + 
        	items.get(i).getPriceinfo().
        	get(items.get(i).getPriceinfo().size()-1).getValue());
        }
        return cartOrderItem;
    }
}
