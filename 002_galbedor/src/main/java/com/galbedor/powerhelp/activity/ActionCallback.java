/*
 * Handles the buttons of a dialog over ReleaseDetailActivity. Any button closes the dialog, and
 * only dialog_notic_1 also finishes the screen with RESULT_OK for its caller.
 */
package com.galbedor.powerhelp.activity;

import android.app.Activity;
import android.view.View;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.view.DialogHelper;

/**
 * 删除发布成功后返回列表
 */
class ActionCallback implements View.OnClickListener {

	final ReleaseDetailActivity activity;

	ActionCallback(ReleaseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		DialogHelper.dismiss();
		if (v.getId() == R.id.dialog_notic_1) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
