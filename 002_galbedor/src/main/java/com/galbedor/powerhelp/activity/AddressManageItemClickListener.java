/*
 * Handles taps on AddressManageActivity's address list according to the activity's mode field. In
 * mode 0 it opens AddressEditActivity with the tapped address and waits for a result with request
 * code 1. In mode 1 it returns the tapped position as RESULT_OK and closes the list. Any other
 * mode does nothing.
 */
package com.galbedor.powerhelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

class AddressManageItemClickListener implements AdapterView.OnItemClickListener {
	final AddressManageActivity activity;

	AddressManageItemClickListener(AddressManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// mode 0 edits the address, mode 1 returns the chosen one
		if (activity.mode == 0) {
			Intent intent = new Intent(activity, AddressEditActivity.class);
			Bundle bundle = new Bundle();
			// The address is cast to Serializable so the Bundle can carry it; an address of any
			// other type throws ClassCastException here.
			bundle.putSerializable("modifyAddress", (Serializable) activity.addresses.get(position));
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 1);
		} else if (activity.mode == 1) {
			Intent intent = new Intent();
			// Only the index goes back, not the address, so the caller reads it against its own
			// list.
			intent.putExtra("resultPosition", position);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

}
