/*
 * Shows the "my projects" screen with two entries. One opens the customer-service chat login with
 * chatFlag 20. The other opens OrderActivity on the project orders with pageFlag 3.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;

/**
 * 我的工程：工程咨询(客服)和工程订单
 */
public class ProjectActivity extends BaseActivity {

	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		setHeadBack("我的工程");
		setListener(findViewById(R.id.project_chat), findViewById(R.id.project_orders));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.project_chat:
			Intent chat = new Intent(this, com.easemob.helpdeskdemo.activity.LoginActivity.class);
			chat.putExtra("chatFlag", 20);
			startActivity(chat);
			break;
		case R.id.project_orders:
			Intent orders = new Intent(this, OrderActivity.class);
			// PayConfirmActivity also forwards flag 3 unchanged to OrderActivity, so both screens
			// land on the same list.
			orders.putExtra("pageFlag", 3);
			startActivity(orders);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_project);
	}
}
