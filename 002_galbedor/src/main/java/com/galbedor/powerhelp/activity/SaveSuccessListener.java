/*
 * Click handler for the save-success dialog: it closes the shared dialog, reports RESULT_OK to the
 * caller and finishes the address editor.
 */
package com.galbedor.powerhelp.activity;

import android.app.Activity;
import android.view.View;

import com.galbedor.powerhelp.view.DialogHelper;

/**
 * 保存成功后返回
 */
class SaveSuccessListener implements View.OnClickListener {

	final AddressEditActivity activity;

	SaveSuccessListener(AddressEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		DialogHelper.dismiss();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
