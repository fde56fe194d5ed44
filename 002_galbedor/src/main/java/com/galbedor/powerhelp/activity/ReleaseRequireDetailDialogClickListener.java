/*
 * Dismisses the DialogHelper dialog on any button click. Only the dialog_notic_1 button also sets
 * RESULT_OK and finishes ReleaseRequireDetailActivity; other buttons just close the dialog.
 */
package com.galbedor.powerhelp.activity;

import android.app.Activity;
import android.view.View;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.view.DialogHelper;

class ReleaseRequireDetailDialogClickListener implements View.OnClickListener {
	final ReleaseRequireDetailActivity activity;

	ReleaseRequireDetailDialogClickListener(ReleaseRequireDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		DialogHelper.dismiss();

		int id = v.getId();
		if (id == R.id.dialog_notic_1) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}

}
