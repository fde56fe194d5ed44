/*
 * Receives the Alipay result string on the handler's thread and dismisses the loading dialog. It
 * then extracts the resultStatus value and either asks PayActivity to query the order or shows a
 * failure toast.
 */
package com.galbedor.powerhelp.activity;

import android.os.Handler;
import android.os.Message;

import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.managepro.view.LoadingDialog;

/**
 * 支付宝支付结果
 */
class PayHandler extends Handler {

	final PayActivity activity;

	PayHandler(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		LoadingDialog.dismiss();
		String status = "";
		for (String part : String.valueOf(msg.obj).split(";")) {
			if (part.startsWith("resultStatus=")) {
				// 13 is the length of "resultStatus=" and braces are stripped, so
				// "resultStatus={9000}" yields "9000"; without that part the status stays empty
				// and counts as failure.
				status = part.substring(13).replace("{", "").replace("}", "");
			}
		}
		// 9000 支付成功, 8000 支付结果确认中：查询订单状态
		if (status.equals("9000") || status.equals("8000")) {
			LoadingDialog.show(activity, "");
			activity.requestOrderByType();
		} else {
			ToastUtil.show(activity, "支付失败");
		}
	}
}
