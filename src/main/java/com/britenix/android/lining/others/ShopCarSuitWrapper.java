/*
 * Caches the child views of one suit row in a shopping-cart layout, so each view is looked up by
 * id at most once. The constructor keeps the row's root view. Each getter calls findViewById on it
 * the first time and returns the stored reference after that. The row has close, trouse and shoe
 * sections, each with a name, size and color text. It also has an image, a delete control, price
 * and saving texts, and display and edit views for the quantity.
 */
package com.britenix.android.lining.others;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britenix.android.lining.R;

public class ShopCarSuitWrapper {
	
	private View view;
	
	/**
	 * The view must be the inflated row that contains these ids; the wrapper only looks views up
	 * inside it.
	 */
	public ShopCarSuitWrapper(View view) {
		this.view = view;
	}
	
	/**
	 * Each field starts null and is filled by its getter on the first call.
	 */
	private LinearLayout suit_layout_all;
	
	private LinearLayout suit_close_layout;
	
	private LinearLayout suit_trouse_layout;
	
	private LinearLayout suit_shoe_layout;
	
	private TextView suit_delete;
	
	private ImageView suit_image;
	
	private TextView suit_close_name;
	
	private TextView suit_close_title;
	
	private TextView suit_close_size;
	
	private TextView suit_close_color;
	
	private TextView suit_trouse_name;
	
	private TextView suit_trouse_size;
	
	private TextView suit_trouse_color;
	
	private TextView suit_shoe_name;
	
	private TextView suit_shoe_size;
	
	private TextView suit_shoe_color;
	
	private TextView suit_number_price;
	
	private TextView suit_save_price;
	
	private TextView suit_num;
	
	private EditText suit_edit_num;
	
	public LinearLayout getSuit_layout_all() {
		// If the id is not found, findViewById returns null, the field stays null and the lookup
		// runs again on the next call.
		if (suit_layout_all == null) {
			suit_layout_all = (LinearLayout) view.findViewById(R.id.suit_layout_all);
		}
		return suit_layout_all;
	}

	public TextView getSuit_num() {
		if (suit_num == null) {
			// This getter reads the id suit_shop_num; the editable quantity comes from
			// suit_edit_num instead.
			suit_num = (TextView)view.findViewById(R.id.suit_shop_num);
		}
		return suit_num;
	}

	public EditText getSuit_edit_num() {
		if (suit_edit_num == null) {
			suit_edit_num = (EditText)view.findViewById(R.id.suit_edit_num);
		}
		return suit_edit_num;
	}

	public LinearLayout getSuit_close_layout() {
		if (suit_close_layout == null) {
			// The three section layouts use ids with the linerlayout_ prefix, unlike the other
			// views.
			suit_close_layout = (LinearLayout) view.findViewById(R.id.linerlayout_suit_close);
		}
		return suit_close_layout;
	}

	public LinearLayout getSuit_trouse_layout() {
		if (suit_trouse_layout == null) {
			suit_trouse_layout = (LinearLayout) view.findViewById(R.id.linerlayout_suit_trouse);
		}
		return suit_trouse_layout;
	}

	public LinearLayout getSuit_shoe_layout() {
		if (suit_shoe_layout == null) {
			suit_shoe_layout = (LinearLayout) view.findViewById(R.id.linerlayout_suit_shoe);
		}
		return suit_shoe_layout;
	}

	public TextView getSuit_delete() {
		if (suit_delete == null) {
			// The cast throws ClassCastException if the layout gives this id to a view that is not
			// a TextView.
			suit_delete = (TextView) view.findViewById(R.id.suit_delete);
		}
		return suit_delete;
	}

	public ImageView getSuit_image() {
		if (suit_image == null) {
			suit_image = (ImageView) view.findViewById(R.id.suit_image);
		}
		return suit_image;
	}

	public TextView getSuit_close_name() {
		if (suit_close_name == null) {
			suit_close_name = (TextView) view.findViewById(R.id.suit_close_name);
		}
		return suit_close_name;
	}

	public TextView getSuit_close_title() {
		if (suit_close_title == null) {
			suit_close_title = (TextView) view.findViewById(R.id.suit_close_title);
		}
		return suit_close_title;
	}

	public TextView getSuit_close_size() {
		if (suit_close_size == null) {
			suit_close_size = (TextView) view.findViewById(R.id.suit_close_size);
		}
		return suit_close_size;
	}

	public TextView getSuit_close_color() {
		if (suit_close_color == null) {
			suit_close_color = (TextView) view.findViewById(R.id.suit_close_color);
		}
		return suit_close_color;
	}

	public TextView getSuit_trouse_name() {
		if (suit_trouse_name == null) {
			suit_trouse_name = (TextView) view.findViewById(R.id.suit_trouse_name);
		}
		return suit_trouse_name;
	}

	public TextView getSuit_trouse_size() {
		if (suit_trouse_size == null) {
			suit_trouse_size = (TextView) view.findViewById(R.id.suit_trouse_size);
		}
		return suit_trouse_size;
	}

	public TextView getSuit_trouse_color() {
		if (suit_trouse_color == null) {
			suit_trouse_color = (TextView) view.findViewById(R.id.suit_trouse_color);
		}
		return suit_trouse_color;
	}

	public TextView getSuit_shoe_name() {
		if (suit_shoe_name == null) {
			suit_shoe_name = (TextView) view.findViewById(R.id.suit_shoe_name);
		}
		return suit_shoe_name;
	}

	public TextView getSuit_shoe_size() {
		if (suit_shoe_size == null) {
			suit_shoe_size = (TextView) view.findViewById(R.id.suit_shoe_size);
		}
		return suit_shoe_size;
	}

	public TextView getSuit_shoe_color() {
		if (suit_shoe_color == null) {
			suit_shoe_color = (TextView) view.findViewById(R.id.suit_shoe_color);
		}
		return suit_shoe_color;
	}

	public TextView getSuit_number_price() {
		if (suit_number_price == null) {
			suit_number_price = (TextView) view.findViewById(R.id.suit_number_price);
		}
		return suit_number_price;
	}

	public TextView getSuit_save_price() {
		if (suit_save_price == null) {
			suit_save_price = (TextView) view.findViewById(R.id.suit_save_price);
		}
		return suit_save_price;
	}

}
