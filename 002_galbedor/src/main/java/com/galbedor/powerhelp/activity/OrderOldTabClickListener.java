/*
 * Tab click handler fixed to one tab index when it is built. A click asks OrderOldActivity to
 * request the orders for that tab.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;

/**
 * 点击
 * 
 */
class OrderOldTabClickListener implements View.OnClickListener {

	final OrderOldActivity activity;

	private final int position;

	OrderOldTabClickListener(OrderOldActivity orderOldActivity, int index) {
		activity = orderOldActivity;
		position = index;
	}

	@Override
	public void onClick(View arg0) {
		activity.requestOrders(position);
	}
}
