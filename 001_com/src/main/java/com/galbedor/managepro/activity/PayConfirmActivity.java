/*
 * Lets the user confirm the payment of the order whose code came in the intent. The confirm button
 * starts a query, and volleyResult parses the reply. A positive order state leads to
 * showPaySuccess, which leaves the screen in a way chosen by the pageFlag extra.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 支付结果确认
 *
 */
public class PayConfirmActivity extends BaseActivity {
	private Button confirmButton;

	/*
	 *	订单编号
	 */
	private String orderCode;

	/*
	 * 标志是从哪里点过来的，用于点击返回的处理
	 */
	private int pageFlag;

	/*
	 * 支付成功提示
	 */
	public void showPaySuccess() {
		// pageFlag picks the exit path: 1 or 3 open OrderActivity and finish at once, with no
		// dialog. 2 or 4 report RESULT_OK to the caller once the notice is clicked. Any other
		// value, including the default 0, just finishes on click.
		OnClickListener clickListen;
		switch (pageFlag) {
			case 1:
			case 3:
				startActivity(new Intent(this, OrderActivity.class));
				finish();
				return;
			case 2:
			case 4:
				clickListen = new OnClickListener() {

					@Override
					public void onClick(View v) {
						setResult(RESULT_OK);
						finish();
					}
				};
				break;
			default:
				clickListen = new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				};
		}

		CommonUtils.showNoticeDialog(this, "支付成功", clickListen);
	}

	/*
	 * 确认结果
	 */
	public void confirmPay(int retry) {
		// Only retry value 1 sends the request, and its reply returns to volleyResult under flag
		// 1.
		LoadingDialog.show(this, "");
		switch (retry) {
			// 查询
			case 1:
				requestVolley("N0058", 1, new String[][]{{"code", orderCode}},false);
				break;
		}

	}

	@Override
	public void initView(int layout) {
		super.initView(layout);
		setHeadTitle("支付结果确认");
		setHeadBack(true);
		confirmButton = (Button) findViewById(R.id.payconfirm_confirm);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.payconfirm_confirm:
				LoadingDialog.show(this, "支付结果确认中");
				confirmPay(1);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderCode = getIntent().getStringExtra("ordercode");
		// A missing pageFlag extra gives 0, which takes the default branch in showPaySuccess.
		pageFlag = getIntent().getIntExtra("pageFlag", 0);
		initView(R.layout.activity_payconfirm);
	}

	@Override
	protected void volleyResult(ResultBean result) {
		super.volleyResult(result);
		// The loading dialog is closed before the success check, so it also closes on a failed
		// request.
		LoadingDialog.dismiss();
		if (!result.isSucceed()) {
			CommonUtils.showToast(this, "网络异常,请检测网络链接");
			return;
		}
		CommonUtils.debugLog("服务器返回的数据:" + result.getStr_result());
		switch (result.getFlag()) {
			case 1:
				try {
					JSONObject obj = new JSONObject(result.getStr_result());
					String msg;
					// The order counts as paid only when msg is "ok" and orderstate is above 0. An
					// "ok" reply with orderstate 0 asks the user to retry, and any other msg is
					// shown as it is. Missing keys throw and end in the catch.
					if (obj.getString("msg").equals("ok")) {
						if (obj.getInt("orderstate") > 0) {
							showPaySuccess();
							return;
						}
						msg = "支付结果确认中,请重试";
					} else {
						msg = obj.getString("msg");
					}
					CommonUtils.showToast(this, msg);
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showToast(this, "数据异常,请重试或联系平台服务人员");
				}
				break;
		}
	}
}
