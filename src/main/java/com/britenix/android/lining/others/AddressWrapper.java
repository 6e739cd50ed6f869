/*
 * Caches child views of one row or form view: each getter looks its view up by id on the first
 * call, then returns the stored reference so later calls skip the tree search.
 */
package com.britenix.android.lining.others;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britenix.android.lining.R;

public class AddressWrapper {
	private View view;
	private TextView name;
			private TextView cityName;
			private TextView cityDetail;
			private TextView phone;
			private TextView tele;
			private TextView postcode;
			private ImageView ok;
			private LinearLayout addr_layout;
	
	/**
	 * The given view is the root that every getter searches beneath.
	 */
	public AddressWrapper(View view){
		this.view = view;
	}
		public TextView getName() {
		// Only a non-null result is kept, so an id that is not found is searched again on each
		// call.
		if(name==null){
			name = (TextView)view.findViewById(R.id.name);
		}
		return name;
	}

		public TextView getCityDetail() {
			if(cityDetail==null){
				cityDetail = (TextView)view.findViewById(R.id.city_detail);
			}
		return cityDetail;
	}

		public TextView getTele() {
			if(tele==null){
				tele = (TextView)view.findViewById(R.id.tele);
			}
		return tele;
	}

		public ImageView getOk() {
			if(ok==null){
				ok = (ImageView)view.findViewById(R.id.addr_ok);
			}
			return ok;
		}

		public LinearLayout getAddr_layout() {
			if(addr_layout==null){
				addr_layout = (LinearLayout)view.findViewById(R.id.addr_layout);
			}
			return addr_layout;
		}
}
