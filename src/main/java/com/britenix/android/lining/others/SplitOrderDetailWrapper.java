/*
 * Holds one inflated view and hands out its child widgets by id. Each widget is looked up with
 * findViewById the first time its getter is called, and the result is kept in a field for later
 * calls. Every getter follows the same check-then-find pattern over the one shared root, so a
 * lookup costs at most one search per widget once that widget is found. The numbered getters come
 * in three parallel series, a row layout, an infovalue text and an infova text, and each pulls its
 * own matching id. The wrapper keeps no other state and needs no call order, but the root given at
 * construction must be non-null.
 */
package com.britenix.android.lining.others;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britenix.android.lining.R;

public class SplitOrderDetailWrapper
{

	/**
	 * Root whose subtree every getter searches; it is set once in the constructor and never
	 * reassigned, so each cached child comes from this one view.
	 */
	private View					view;
	/**
	 * Cached text widgets, each null until its getter first finds it; the infovalue and infova
	 * series run from 2 to 12 with no index 1, matching the numbered ids they are read from.
	 */
	private TextView				order_name, order_addr, order_price,
			size, num, price, color, nprice, name, infovalue2, infovalue3,
			infovalue4, infovalue5, infovalue6, infovalue7, infovalue8,
			infovalue9, infovalue10, infovalue11, infovalue12, infova2,
			infova3, infova4, infova5, infova6, infova7, infova8, infova9,
			infova10, infova11, infova12;
	/**
	 * Cached layout containers, filled on first lookup the same way as the texts; the orderdetail
	 * series also runs from 2 to 12.
	 */
	private RelativeLayout			list_item, cart_layout, item_icon_layout,
			orderdetail2, orderdetail3, orderdetail4, orderdetail5,
			orderdetail6, orderdetail7, orderdetail8, orderdetail9,
			orderdetail10, orderdetail11, orderdetail12;
	private LinearLayout			order_layout, total_info;
	private ImageView				image_icon;

	/**
	 * Stores the root only and performs no lookups, so building a wrapper is cheap; a null view is
	 * accepted here but makes the first getter call throw NullPointerException.
	 */
	public SplitOrderDetailWrapper(View view)
	{
		this.view = view;
	}

	public TextView getOrder_name()
	{
		// The null check doubles as the cache test: if the id is absent from this layout,
		// findViewById returns null, the field stays null, and every later call repeats the search
		// and hands the caller null.
		if (order_name == null)
		{
			order_name = (TextView) view.findViewById(R.id.order_name);
		}
		return order_name;
	}

	public TextView getOrder_addr()
	{
		if (order_addr == null)
		{
			order_addr = (TextView) view.findViewById(R.id.order_addr);
		}
		return order_addr;
	}

	public TextView getOrder_price()
	{
		if (order_price == null)
		{
			order_price = (TextView) view.findViewById(R.id.order_price);
		}
		return order_price;
	}

	public LinearLayout getOrder_layout()
	{
		if (order_layout == null)
		{
			order_layout = (LinearLayout) view.findViewById(R.id.order_layout);
		}
		return order_layout;
	}

	public LinearLayout getTotal_info()
	{
		if (total_info == null)
		{
			total_info = (LinearLayout) view.findViewById(R.id.total_info);
		}
		return total_info;
	}

	public RelativeLayout getList_item()
	{
		if (list_item == null)
		{
			list_item = (RelativeLayout) view.findViewById(R.id.list_item);
		}
		return list_item;
	}

	public ImageView getImage_icon()
	{
		if (image_icon == null)
		{
			// Reads the item_icon id, not one named after the field, so the layout must define
			// item_icon for this getter to return a widget.
			image_icon = (ImageView) view.findViewById(R.id.item_icon);
		}
		return image_icon;
	}

	public TextView getSize()
	{
		if (size == null)
		{
			size = (TextView) view.findViewById(R.id.size);
		}
		return size;
	}

	public TextView getNum()
	{
		if (num == null)
		{
			num = (TextView) view.findViewById(R.id.num);
		}
		return num;
	}

	public TextView getPrice()
	{
		if (price == null)
		{
			price = (TextView) view.findViewById(R.id.price);
		}
		return price;
	}

	public TextView getColor()
	{
		if (color == null)
		{
			color = (TextView) view.findViewById(R.id.color);
		}
		return color;
	}

	public TextView getNprice()
	{
		if (nprice == null)
		{
			nprice = (TextView) view.findViewById(R.id.nprice);
		}
		return nprice;
	}

	public TextView getName()
	{
		if (name == null)
		{
			// The name field is filled from the title id, not from a name id.
			name = (TextView) view.findViewById(R.id.title);
		}
		return name;
	}

	public RelativeLayout getCart_layout()
	{
		if (cart_layout == null)
		{
			cart_layout = (RelativeLayout) view.findViewById(R.id.cart_layout);
		}
		return cart_layout;
	}

	public RelativeLayout getItem_icon_layout()
	{
		if (item_icon_layout == null)
		{
			item_icon_layout = (RelativeLayout) view
					.findViewById(R.id.item_icon_layout);
		}
		return item_icon_layout;
	}

	/**
	 * First of eleven numbered row getters, 2 to 12, identical apart from the field and id each
	 * uses; nothing here loops over the series, so adding a thirteenth needs its own field, id and
	 * getter.
	 */
	public RelativeLayout getOrderdetail2()
	{
		if (orderdetail2 == null)
		{
			orderdetail2 = (RelativeLayout) view
					.findViewById(R.id.orderdetail2);
		}
		return orderdetail2;
	}

	public RelativeLayout getOrderdetail3()
	{
		if (orderdetail3 == null)
		{
			orderdetail3 = (RelativeLayout) view
					.findViewById(R.id.orderdetail3);
		}
		return orderdetail3;
	}

	public RelativeLayout getOrderdetail4()
	{
		if (orderdetail4 == null)
		{
			orderdetail4 = (RelativeLayout) view
					.findViewById(R.id.orderdetail4);
		}
		return orderdetail4;
	}

	public RelativeLayout getOrderdetail5()
	{
		if (orderdetail5 == null)
		{
			orderdetail5 = (RelativeLayout) view
					.findViewById(R.id.orderdetail5);
		}
		return orderdetail5;
	}

	public RelativeLayout getOrderdetail6()
	{
		if (orderdetail6 == null)
		{
			orderdetail6 = (RelativeLayout) view
					.findViewById(R.id.orderdetail6);
		}
		return orderdetail6;
	}

	public RelativeLayout getOrderdetail7()
	{
		if (orderdetail7 == null)
		{
			orderdetail7 = (RelativeLayout) view
					.findViewById(R.id.orderdetail7);
		}
		return orderdetail7;
	}

	public RelativeLayout getOrderdetail8()
	{
		if (orderdetail8 == null)
		{
			orderdetail8 = (RelativeLayout) view
					.findViewById(R.id.orderdetail8);
		}
		return orderdetail8;
	}

	public RelativeLayout getOrderdetail9()
	{
		if (orderdetail9 == null)
		{
			orderdetail9 = (RelativeLayout) view
					.findViewById(R.id.orderdetail9);
		}
		return orderdetail9;
	}

	public RelativeLayout getOrderdetail10()
	{
		if (orderdetail10 == null)
		{
			orderdetail10 = (RelativeLayout) view
					.findViewById(R.id.orderdetail10);
		}
		return orderdetail10;
	}

	public RelativeLayout getOrderdetail11()
	{
		if (orderdetail11 == null)
		{
			orderdetail11 = (RelativeLayout) view
					.findViewById(R.id.orderdetail11);
		}
		return orderdetail11;
	}

	public RelativeLayout getOrderdetail12()
	{
		if (orderdetail12 == null)
		{
			orderdetail12 = (RelativeLayout) view
					.findViewById(R.id.orderdetail12);
		}
		return orderdetail12;
	}

	/**
	 * Each infovalue getter casts its result to TextView, so the matching id in the layout must
	 * name a TextView or a subclass, or the cast throws ClassCastException.
	 */
	public TextView getInfovalue2()
	{
		if (infovalue2 == null)
		{
			infovalue2 = (TextView) view.findViewById(R.id.infovalue2);
		}
		return infovalue2;
	}

	public TextView getInfovalue3()
	{
		if (infovalue3 == null)
		{
			infovalue3 = (TextView) view.findViewById(R.id.infovalue3);
		}
		return infovalue3;
	}

	public TextView getInfovalue4()
	{
		if (infovalue4 == null)
		{
			infovalue4 = (TextView) view.findViewById(R.id.infovalue4);
		}
		return infovalue4;
	}

	public TextView getInfovalue5()
	{
		if (infovalue5 == null)
		{
			infovalue5 = (TextView) view.findViewById(R.id.infovalue5);
		}
		return infovalue5;
	}

	public TextView getInfovalue6()
	{
		if (infovalue6 == null)
		{
			infovalue6 = (TextView) view.findViewById(R.id.infovalue6);
		}
		return infovalue6;
	}

	public TextView getInfovalue7()
	{
		if (infovalue7 == null)
		{
			infovalue7 = (TextView) view.findViewById(R.id.infovalue7);
		}
		return infovalue7;
	}

	public TextView getInfovalue8()
	{
		if (infovalue8 == null)
		{
			infovalue8 = (TextView) view.findViewById(R.id.infovalue8);
		}
		return infovalue8;
	}

	public TextView getInfovalue9()
	{
		if (infovalue9 == null)
		{
			infovalue9 = (TextView) view.findViewById(R.id.infovalue9);
		}
		return infovalue9;
	}

	public TextView getInfovalue10()
	{
		if (infovalue10 == null)
		{
			infovalue10 = (TextView) view.findViewById(R.id.infovalue10);
		}
		return infovalue10;
	}

	public TextView getInfovalue11()
	{
		if (infovalue11 == null)
		{
			infovalue11 = (TextView) view.findViewById(R.id.infovalue11);
		}
		return infovalue11;
	}

	public TextView getInfovalue12()
	{
		if (infovalue12 == null)
		{
			infovalue12 = (TextView) view.findViewById(R.id.infovalue12);
		}
		return infovalue12;
	}

	/**
	 * The infova ids are a separate set from the infovalue ids despite the shared prefix, so
	 * infova2 and infovalue2 are two different widgets.
	 */
	public TextView getInfova2()
	{
		if (infova2 == null)
		{
			infova2 = (TextView) view.findViewById(R.id.infova2);
		}
		return infova2;
	}

	public TextView getInfova3()
	{
		if (infova3 == null)
		{
			infova3 = (TextView) view.findViewById(R.id.infova3);
		}
		return infova3;
	}

	public TextView getInfova4()
	{
		if (infova4 == null)
		{
			infova4 = (TextView) view.findViewById(R.id.infova4);
		}
		return infova4;
	}

	public TextView getInfova5()
	{
		if (infova5 == null)
		{
			infova5 = (TextView) view.findViewById(R.id.infova5);
		}
		return infova5;
	}

	public TextView getInfova6()
	{
		if (infova6 == null)
		{
			infova6 = (TextView) view.findViewById(R.id.infova6);
		}
		return infova6;
	}

	public TextView getInfova7()
	{
		if (infova7 == null)
		{
			infova7 = (TextView) view.findViewById(R.id.infova7);
		}
		return infova7;
	}

	public TextView getInfova8()
	{
		if (infova8 == null)
		{
			infova8 = (TextView) view.findViewById(R.id.infova8);
		}
		return infova8;
	}

	public TextView getInfova9()
	{
		if (infova9 == null)
		{
			infova9 = (TextView) view.findViewById(R.id.infova9);
		}
		return infova9;
	}

	public TextView getInfova10()
	{
		if (infova10 == null)
		{
			infova10 = (TextView) view.findViewById(R.id.infova10);
		}
		return infova10;
	}

	public TextView getInfova11()
	{
		if (infova11 == null)
		{
			infova11 = (TextView) view.findViewById(R.id.infova11);
		}
		return infova11;
	}

	public TextView getInfova12()
	{
		if (infova12 == null)
		{
			// Last of the infova lookups; like every getter, a widget found once is returned from
			// the field on later calls even if the layout beneath the root has changed since.
			infova12 = (TextView) view.findViewById(R.id.infova12);
		}
		return infova12;
	}
}
