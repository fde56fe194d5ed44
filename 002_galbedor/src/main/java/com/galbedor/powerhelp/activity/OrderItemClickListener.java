/*
 * Opens OrderDetailActivity for a tapped order. Each instance is bound to one list index, so
 * position picks the orderLists entry and i picks the order within it. The page flag carries
 * activity.type, and needRefresh is set on the activity after the launch.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galbedor.powerhelp.model.ProductInfo;

/**
 * 点击
 * 
 */
class OrderItemClickListener implements AdapterView.OnItemClickListener {
	
	final OrderActivity activity;
	int position = 0;

	public OrderItemClickListener(OrderActivity orderActivity, int index) {
		activity = orderActivity;
		position = index;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
		// 点击进入订单详情
		ProductInfo info = activity.orderLists.get(position).get(i);

		Intent intent = new Intent(activity, OrderDetailActivity.class);
		intent.putExtra("pageFlag", activity.type);
		Bundle bundle = new Bundle();
		bundle.putSerializable("orders", info);
		intent.putExtras(bundle);
		activity.startActivity(intent);

		activity.needRefresh = true;
	}
}
