/*
 * Binds a list of SplitorderPojo items to rows inflated from orderokitem, reusing the
 * OrderOkWrapper stored in each recycled row's tag. Rows alternate by position: even rows show
 * only the order-number header, and odd rows show the detail block, whose delivery-time text is
 * built from the item's min and max values.
 */
package com.britenix.android.lining.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.britenix.android.lining.R;
import com.britenix.android.lining.others.OrderOkWrapper;
import com.britenix.android.lining.others.SplitorderPojo;

import java.util.ArrayList;

public class OrderOkAdapter extends ArrayAdapter<SplitorderPojo> {

	Activity context;
	OrderOkWrapper orderOkWrapper;
	private ArrayList<SplitorderPojo> splitorderResult;

	public OrderOkAdapter(Context context,
			ArrayList<SplitorderPojo> splitorderResult) {
		super(context, R.layout.orderokitem, splitorderResult);
		this.splitorderResult = splitorderResult;
		// The cast means callers must pass an Activity, because getView inflates rows through its
		// layout inflater.
		this.context = (Activity) context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.orderokitem, parent, false);
			orderOkWrapper = new OrderOkWrapper(convertView);
			convertView.setTag(orderOkWrapper);

		} else {
			orderOkWrapper = (OrderOkWrapper) convertView.getTag();
		}

		// Each branch hides the other block, so a recycled row never keeps the layout from its
		// previous position.
		if (position % 2 == 0) {
			orderOkWrapper.getOder_content().setVisibility(View.GONE);
			orderOkWrapper.getOrder_numlayout().setVisibility(View.VISIBLE);
			orderOkWrapper.getOrder_num().setText("订单" + "LN11668800");
		} else {
			orderOkWrapper.getOder_content().setVisibility(View.VISIBLE);
			orderOkWrapper.getOrder_numlayout().setVisibility(View.GONE);
			orderOkWrapper.getOrderName1().setText("订单号：");
			orderOkWrapper.getOrderName2().setText("LN11668800");
			orderOkWrapper.getOrderMoney1().setText("需支付金额：");
			orderOkWrapper.getOrderMoney2().setText("￥" + "888");
			orderOkWrapper.getOrderTime1().setText("预计配送时间：");
			// max must be an integer string or parseInt throws. A max of 1 gives single-day text,
			// while for example min 2 and max 5 gives a 2-5 day range.
			if (Integer.parseInt(splitorderResult.get(position).getMax()) == 1) {
				orderOkWrapper.getOrderTime2().setText(
						"发货后" + splitorderResult.get(position).getMax()
								+ "天内送达");
			} else {
				orderOkWrapper.getOrderTime2().setText(
						"发货后" + splitorderResult.get(position).getMin() + "-"
								+ splitorderResult.get(position).getMax()
								+ "天内送达");
			}

			orderOkWrapper.getOrderStore1().setText("发货库房：");
			orderOkWrapper.getOrderStore2().setText("上海库房");
		}
		return convertView;
	}
}
