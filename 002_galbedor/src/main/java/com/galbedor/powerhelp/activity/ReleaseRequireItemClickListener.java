/*
 * Opens ReleaseRequireDetailActivity for a tapped row in one page of ReleaseRequireListActivity.
 * It passes the tapped item under modifyRelease and waits for a result with request code 1.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;
import java.util.List;

class ReleaseRequireItemClickListener implements AdapterView.OnItemClickListener {
	final ReleaseRequireListActivity activity;

	private int position;

	public ReleaseRequireItemClickListener(ReleaseRequireListActivity activity, int position) {
		this.activity = activity;

		this.position = position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, ReleaseRequireDetailActivity.class);
		Bundle bundle = new Bundle();
		// requireLists holds one list per page. this.position, fixed at construction, picks the
		// page and the clicked position picks the item.
		bundle.putSerializable("modifyRelease", (Serializable) ((List) activity.requireLists.get(this.position)).get(position));
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 1);
	}

}
