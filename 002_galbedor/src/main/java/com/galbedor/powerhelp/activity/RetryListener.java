/*
 * Click listener that dismisses the shared dialog and finishes AddressEditActivity with RESULT_OK.
 */
package com.galbedor.powerhelp.activity;

import android.app.Activity;
import android.view.View;

import com.galbedor.powerhelp.view.DialogHelper;

/**
 * 删除成功后返回
 */
class RetryListener implements View.OnClickListener {

	final AddressEditActivity activity;

	RetryListener(AddressEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		DialogHelper.dismiss();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
