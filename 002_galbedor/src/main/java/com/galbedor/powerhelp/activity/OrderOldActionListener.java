/*
 * Handles row-button callbacks for OrderOldActivity: index picks a list in orderLists and position
 * picks the order within it. Tag 2 opens PayActivity with request code 0 and, unlike
 * OrderActionListener, no page flag. Tags 3 and 4 show a loading dialog and send request 309 or
 * 306 with only the order id. Their second arguments, 4 and 5, differ.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galbedor.powerhelp.model.ProductInfo;
import com.galbedor.powerhelp.callback.TripleIntListener;
import com.galbedor.managepro.view.LoadingDialog;

class OrderOldActionListener implements TripleIntListener {
	
	final OrderOldActivity activity;

	OrderOldActionListener(OrderOldActivity orderOldActivity) {
		activity = orderOldActivity;
	}

	@Override
	public void onResult(int index, int tag, int position) {
		Intent intent;
		switch (tag) {
		case 2:
			// 付款

			intent = new Intent(activity, PayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("orders", activity.orderLists.get(index).get(position));
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 0);
			break;
		case 3:
			ProductInfo info = activity.orderLists.get(index).get(position);
			LoadingDialog.show(activity, "");
			String[][] array = { { "", info.getId() + "" } };
			activity.requestVolley("309", 4, array, false, true);
			break;
		case 4:
			ProductInfo info2 = activity.orderLists.get(index).get(position);
			LoadingDialog.show(activity, "");
			String[][] array2 = { { "", info2.getId() + "" } };
			activity.requestVolley("306", 5, array2, false, true);
			break;
		}
	}
}
