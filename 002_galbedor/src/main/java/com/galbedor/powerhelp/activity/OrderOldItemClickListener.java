/*
 * Opens OrderDetailActivity for a tapped row on one page of OrderOldActivity, passing pageFlag 0
 * and the tapped order as a serializable "orders" extra.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * 点击二手订单进入订单详情 (pageFlag 0: the second-hand order detail)
 */
class OrderOldItemClickListener implements AdapterView.OnItemClickListener {

	final OrderOldActivity activity;
	final int page;

	OrderOldItemClickListener(OrderOldActivity activity, int page) {
		this.activity = activity;
		this.page = page;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
		Intent intent = new Intent(activity, OrderDetailActivity.class);
		intent.putExtra("pageFlag", 0);
		Bundle bundle = new Bundle();
		// The page fixed at construction picks the list inside orderLists and the row position
		// picks the order, so each page's list must match its adapter's row order.
		bundle.putSerializable("orders", activity.orderLists.get(page).get(i));
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
