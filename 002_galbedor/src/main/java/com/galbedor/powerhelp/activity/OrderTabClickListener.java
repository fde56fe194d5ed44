/*
 * Navigation tab click handler bound to one tab index. A click makes OrderActivity load the orders
 * for that tab.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;

/**
 * 导航栏点击
 * 
 */
class OrderTabClickListener implements View.OnClickListener {
	
	final OrderActivity activity;
	private final int position;

	OrderTabClickListener(OrderActivity orderActivity, int index) {
		activity = orderActivity;
		position = index;
	}

	@Override
	public void onClick(View arg0) {
		activity.loadOrders(position);
	}
}
