/*
 * Makes a click on one tab view select that tab in ReleaseListActivity, passing the index fixed at
 * construction to selectTab.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;

class ReleaseListTabClickListener implements View.OnClickListener {
	final ReleaseListActivity activity;

	private final int position;

	ReleaseListTabClickListener(ReleaseListActivity activity, int position) {
		this.activity = activity;

		this.position = position;
	}

	@Override
	public void onClick(View v) {
		activity.selectTab(position);
	}

}
