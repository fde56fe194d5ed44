/*
 * Click handler built with an action code. Action 0 dismisses the loading dialog and sends request
 * 211 again on OrderConfirmActivity with no parameters; other codes do nothing.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;

import com.galbedor.managepro.view.LoadingDialog;

/**
 * 点击事件
 * 
 */
class OrderConfirmClickListener implements View.OnClickListener {
	
	final OrderConfirmActivity activity;
	private final int action;

	OrderConfirmClickListener(OrderConfirmActivity orderConfirmActivity, int i) {
		activity = orderConfirmActivity;
		action = i;
	}

	@Override
	public void onClick(View v) {
		switch (action) {
		case 0:
			LoadingDialog.dismiss();
			activity.requestVolley("211", 0, null, false, false);
			break;
		}
	}
}
