package com.galbedor.powerhelp.listener;

import android.view.View;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.callback.TripleIntListener;

/**
 * 订单行按钮: hands (page, action, row) to the order screen's listener. Action 4 is cancel (the
 * first button); the second button pays an unpaid order (2) or confirms a delivered one (3).
 */
public class OrderButtonClickListener implements View.OnClickListener {

	private final int pageIndex;
	private final TripleIntListener listener;
	private final int position;
	private final int orderState;

	public OrderButtonClickListener(int pageIndex, TripleIntListener listener, int position, int orderState) {
		this.pageIndex = pageIndex;
		this.listener = listener;
		this.position = position;
		this.orderState = orderState;
	}

	@Override
	public void onClick(View v) {
		int action;
		if (v.getId() == R.id.item_orderlist_btn1) {
			action = 4;
		} else {
			action = orderState == 0 ? 2 : 3;
		}
		listener.onResult(pageIndex, action, position);
	}
}
