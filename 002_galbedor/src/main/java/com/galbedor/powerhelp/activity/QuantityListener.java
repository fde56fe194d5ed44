/*
 * Handles the release fee popup. Plus and minus change the quantity shared on
 * ReleaseDetailActivity and refresh the shown count and total. Close dismisses the popup, and buy
 * dismisses it and sends request 711 to create the fee order.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.util.PriceCalculator;
import com.galbedor.managepro.view.LoadingDialog;

/**
 * 发布费用弹窗：数量加减、关闭、购买
 */
class QuantityListener implements View.OnClickListener {

	final ReleaseDetailActivity activity;
	private final TextView num, total;

	QuantityListener(ReleaseDetailActivity activity, TextView num, TextView total) {
		this.activity = activity;
		this.num = num;
		this.total = total;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buyconfirm_btn_jia:
			activity.quantity++;
			break;
		case R.id.buyconfirm_btn_jian:
			// This button never takes the quantity below 1.
			if (activity.quantity > 1) {
				activity.quantity--;
			}
			break;
		case R.id.buyconfirm_close:
			activity.payPopup.dismiss();
			// Close and buy return early, so the count and total labels are left as they are.
			return;
		case R.id.buyconfirm_buy:
			// 创建发布费用订单，结果在 volleyResult 的 4 中
			activity.payPopup.dismiss();
			LoadingDialog.show(activity, "");
			// Sends the release id, type 1 when pageType is 2 and 0 otherwise, and the current
			// quantity; code 4 tells the activity's result handler which reply this is.
			activity.requestVolley("711", 4, new String[][] {
					{ "", activity.releaseInfo.getReleaseId() + "" },
					{ "type", activity.pageType == 2 ? "1" : "0" },
					{ "num", activity.quantity + "" } }, false, true);
			return;
		}
		num.setText(activity.quantity + "");
		// The total is totalPrice multiplied by the quantity through PriceCalculator, recomputed
		// after every change.
		total.setText(PriceCalculator.multiply(activity.totalPrice, activity.quantity) + "");
	}
}
