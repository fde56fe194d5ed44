/*
 * Opens the province picker for the all-cities entry: ListSelectActivity with one choice and flag
 * 9, whose answer comes back to HomeActivity under request code 7.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.Serializable;

/**
 * 全部城市：先选省份，再选城市
 */
class AllCityClickListener implements View.OnClickListener {

	final HomeActivity activity;

	AllCityClickListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// This must run before the bundle is built, because the bundle serializes provinceList as
		// it stands at that moment.
		activity.loadProvinces();
		Intent intent = new Intent(activity, ListSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("single", true);
		bundle.putInt("flag", 9);
		bundle.putSerializable("pagedata", (Serializable) activity.provinceList);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 7);
	}
}
