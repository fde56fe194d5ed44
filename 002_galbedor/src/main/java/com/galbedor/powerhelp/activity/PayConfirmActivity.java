/*
 * Shows the name, code and price of the order passed in the "orders" extra. When the orders button
 * is tapped, it opens the order list that matches the pageFlag extra and closes itself.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.ProductInfo;

/**
 * 支付结果：订单尚未确认支付时显示，可查看对应的订单列表
 */
public class PayConfirmActivity extends BaseActivity {

	private int pageFlag;

	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		setHeadBack("支付结果");
		// The extra must be present; without it the first getter below fails on a null order.
		ProductInfo order = (ProductInfo) getIntent().getSerializableExtra("orders");
		((TextView) findViewById(R.id.payconfirm_ordername)).setText(order.getName());
		((TextView) findViewById(R.id.payconfirm_ordercode)).setText(order.getCode());
		((TextView) findViewById(R.id.payconfirm_orderprice)).setText(order.getPrice() + "");
		setListener(findViewById(R.id.payconfirm_orders));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.payconfirm_orders) {
			Intent intent;
			// Flag 0 opens the second-hand orders, flags up to 3 open OrderActivity with the same
			// flag, and higher flags open ReleaseListActivity shifted down by 3, e.g. 5 becomes 2.
			if (pageFlag == 0) {
				intent = new Intent(this, OrderOldActivity.class);
			} else if (pageFlag <= 3) {
				intent = new Intent(this, OrderActivity.class);
				intent.putExtra("pageFlag", pageFlag);
			} else {
				intent = new Intent(this, ReleaseListActivity.class);
				intent.putExtra("pageFlag", pageFlag - 3);
			}
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView so onClick has it; a missing extra falls back to 0, the second-hand
		// order list.
		pageFlag = getIntent().getIntExtra("pageFlag", 0);
		initView(R.layout.activity_payconfirm);
	}
}
