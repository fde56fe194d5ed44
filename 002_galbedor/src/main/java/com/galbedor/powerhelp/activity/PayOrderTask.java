/*
 * Runs the Alipay PayTask with the prepared order string and posts the returned result as message
 * 1 to PayActivity's handler.
 */
package com.galbedor.powerhelp.activity;

import com.alipay.sdk.app.PayTask;

/**
 * 调用支付宝支付，结果交给handler
 */
class PayOrderTask implements Runnable {

	final PayActivity activity;
	private final String payInfo;

	PayOrderTask(PayActivity activity, String payInfo) {
		this.activity = activity;
		this.payInfo = payInfo;
	}

	@Override
	public void run() {
		PayTask payTask = new PayTask(activity);
		String result = payTask.pay(payInfo, true);
		// The result goes through the handler so PayHandler processes it on the handler's thread
		// rather than here.
		activity.handler.obtainMessage(1, result).sendToTarget();
	}
}
