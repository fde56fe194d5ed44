/*
 * Starts the help desk LoginActivity from RepairActivity's function grid. Positions 0, 1 and 2 add
 * a chatFlag extra of 10, 11 and 13; any other position starts it with no chatFlag extra.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.easemob.helpdeskdemo.activity.LoginActivity;

class RepairItemClickListener implements AdapterView.OnItemClickListener {
	final RepairActivity activity;

	RepairItemClickListener(RepairActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, LoginActivity.class);
		switch (position) {
		case 0:
			intent.putExtra("chatFlag", 10);
			break;
		case 1:
			intent.putExtra("chatFlag", 11);
			break;
		case 2:
			intent.putExtra("chatFlag", 13);
			break;
		default:
			break;
		}
		activity.startActivity(intent);
	}

}
