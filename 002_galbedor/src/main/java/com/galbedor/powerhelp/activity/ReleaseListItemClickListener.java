/*
 * Opens ReleaseDetailActivity for a tapped row in one of ReleaseListActivity's pages. It passes
 * the activity's page flag and the tapped release, then marks the activity as having opened a
 * detail.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;
import java.util.List;

class ReleaseListItemClickListener implements AdapterView.OnItemClickListener {
	final ReleaseListActivity activity;

	/**
	 * Index of the page this listener serves, fixed at construction; in onItemClick the parameter
	 * of the same name is the row.
	 */
	private int position;

	public ReleaseListItemClickListener(ReleaseListActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, ReleaseDetailActivity.class);
		intent.putExtra("pageFlag", activity.pageFlag);
		Bundle bundle = new Bundle();
		// releaseLists holds one list per page. this.position picks the page's list and the click
		// position picks the row in it.
		bundle.putSerializable("modifyRelease", (Serializable) ((List) activity.releaseLists.get(this.position)).get(position));
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 1);
		activity.openedDetail = true;
	}

}
