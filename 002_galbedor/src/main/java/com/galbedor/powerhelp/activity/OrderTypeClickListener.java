/*
 * Opens the OrderActivity page matching ChatActivity's orderType. An orderType of 0 opens nothing.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 查看交易
 */
class OrderTypeClickListener implements OnClickListener{

	final ChatActivity activity;
	OrderTypeClickListener(ChatActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		if(activity.orderType!= 0){
			Intent intent;
			// The tens digit chooses the page: 1x gives pageFlag 1, 2x gives 3, and 3x gives 2.
			// For example, 25/10 = 2 gives pageFlag 3. Values such as 5 (tens digit 0) or 40 open
			// nothing.
			switch (activity.orderType/10) {
			case 1:
				intent = new Intent(activity,OrderActivity.class);
				intent.putExtra("pageFlag", 1);
				activity.startActivity(intent);
				break;

			case 2:
				intent = new Intent(activity,OrderActivity.class);
				intent.putExtra("pageFlag", 3);
				activity.startActivity(intent);
				break;

			case 3:
				intent = new Intent(activity,OrderActivity.class);
				intent.putExtra("pageFlag", 2);
				activity.startActivity(intent);
				break;
			}
		}
	}
}
