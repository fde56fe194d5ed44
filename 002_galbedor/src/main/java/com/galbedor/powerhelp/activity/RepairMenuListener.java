/*
 * Handles a RepairActivity menu choice. Position 0 opens OrderActivity with pageFlag 1; every
 * other position does nothing.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;

import com.galbedor.powerhelp.callback.IntValueListener;

class RepairMenuListener implements IntValueListener {
	final RepairActivity activity;

	RepairMenuListener(RepairActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelect(int position) {
		switch (position) {
		case 0:
			Intent intent = new Intent(activity, OrderActivity.class);
			intent.putExtra("pageFlag", 1);
			activity.startActivity(intent);
			break;
		}
	}

}
