/*
 * Makes a click on one tab view select that tab in ReleaseRequireListActivity, passing the index
 * fixed at construction to selectTab.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;

class ReleaseRequireTabClickListener implements View.OnClickListener {
	final ReleaseRequireListActivity activity;

	private final int position;

	ReleaseRequireTabClickListener(ReleaseRequireListActivity activity, int position) {
		this.activity = activity;

		this.position = position;
	}

	@Override
	public void onClick(View v) {
		activity.selectTab(position);
	}

}
