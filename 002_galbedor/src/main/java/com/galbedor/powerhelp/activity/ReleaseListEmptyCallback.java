/*
 * Implements TripleIntListener for ReleaseListActivity with an onResult that takes a position, an
 * action and a result and ignores all three.
 */
package com.galbedor.powerhelp.activity;

import com.galbedor.powerhelp.callback.TripleIntListener;

class ReleaseListEmptyCallback implements TripleIntListener {
	final ReleaseListActivity activity;

	ReleaseListEmptyCallback(ReleaseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int position, int action, int result) {

	}

}
