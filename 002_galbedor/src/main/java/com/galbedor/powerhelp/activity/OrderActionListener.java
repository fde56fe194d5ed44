/*
 * Receives row-button callbacks from OrderActivity's lists as (index, tag, position). index picks
 * a list in orderLists and position picks the order within it. Tag 2 opens PayActivity for that
 * order with request code 0. Tag 3 shows a loading dialog and sends request 805 with the order id
 * and a mapped type. Other tags do nothing.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galbedor.powerhelp.model.ProductInfo;
import com.galbedor.powerhelp.callback.TripleIntListener;
import com.galbedor.managepro.view.LoadingDialog;

class OrderActionListener implements TripleIntListener {
	
	final OrderActivity activity;

	OrderActionListener(OrderActivity orderActivity) {
		activity = orderActivity;
	}

	@Override
	public void onResult(int index, int tag, int position) {
		switch (tag) {
		case 2:
			// 付款
			Intent intent = new Intent(activity, PayActivity.class);
			intent.putExtra("pageFlag", activity.type);
			Bundle bundle = new Bundle();
			bundle.putSerializable("orders", activity.orderLists.get(index).get(position));
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 0);
			break;
		case 3:
			LoadingDialog.show(activity, "");
			ProductInfo info = activity.orderLists.get(index).get(position);

			int ss = 0;
			// activity.type 1, 2 and 3 map to 2, 3 and 1. Any other type sends 0.
			switch (activity.type) {
			case 1:
				ss = 2;
				break;
			case 2:
				ss = 3;
				break;
			case 3:
				ss = 1;
				break;
			}

			String[][] array = { { "", info.getId() + "" }, { "type", ss + "" } };
			activity.requestVolley("805", 4, array, false, true);

			break;
		}
	}
}
