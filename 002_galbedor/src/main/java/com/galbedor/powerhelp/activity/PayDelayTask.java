/*
 * Runnable that shows the loading dialog on PayActivity when run, unless that activity is already
 * finishing.
 */
package com.galbedor.powerhelp.activity;

import com.galbedor.managepro.view.LoadingDialog;

/**
 * 微信支付返回后查询订单
 */
class PayDelayTask implements Runnable {

	final PayActivity activity;

	PayDelayTask(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isFinishing()) {
			LoadingDialog.show(activity, "");
		}
	}
}
