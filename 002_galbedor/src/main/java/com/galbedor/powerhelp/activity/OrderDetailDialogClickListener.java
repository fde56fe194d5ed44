/*
 * Closes OrderDetailActivity when the dialog's first button is pressed; clicks from any other view
 * id are ignored.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;

import com.galbedor.powerhelp.R;

/**
 * 弹窗点击事件
 * 
 */
class OrderDetailDialogClickListener implements View.OnClickListener {
	
	final OrderDetailActivity activity;

	OrderDetailDialogClickListener(OrderDetailActivity orderDetailActivity) {
		activity = orderDetailActivity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_notic_1:
			activity.finish();
			break;
		}
	}
}
