/*
 * Inflates the refund-submit layout and, in initView, reads the order code and the refund id
 * (default 0) from the launching intent.
 */
package com.galbedor.managepro.activity;

import android.os.Bundle;

import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;

/**
 * 退款申请提交
 *
 */
public class OrderRefundSubmitActivity extends BaseActivity {
	
	private String orderCode;
	private int refundId;
	
	@Override
	public void initView(int contentResId) {
		super.initView(contentResId);

		orderCode = getIntent().getStringExtra("ordercode");
		refundId = getIntent().getIntExtra("id", 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_orderrefund_submit);
			
	}
}
