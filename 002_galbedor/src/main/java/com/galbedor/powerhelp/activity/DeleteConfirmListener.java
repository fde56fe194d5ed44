/*
 * Closes the dialog on any button. Only dialog_notic_1 shows the loading dialog and sends request
 * "210" with the id of activity.address, passing 1 as requestVolley's second argument.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.view.DialogHelper;
import com.galbedor.managepro.view.LoadingDialog;

/**
 * 确认删除收货地址
 */
class DeleteConfirmListener implements View.OnClickListener {

	final AddressEditActivity activity;

	DeleteConfirmListener(AddressEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		DialogHelper.dismiss();
		if (v.getId() == R.id.dialog_notic_1) {
			LoadingDialog.show(activity, "");
			activity.requestVolley("210", 1, new String[][] { { "addressId", activity.address.getId() + "" } }, false, true);
		}
	}
}
