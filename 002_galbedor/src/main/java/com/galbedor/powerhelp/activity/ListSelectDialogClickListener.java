/*
 * Handles the two buttons of ListSelectActivity's confirmation dialog, and both dismiss it. The
 * confirm button also returns the current selectedIds to the caller as the "selectId" integer list
 * with RESULT_OK and closes the screen; cancel leaves the selection open for editing.
 */
package com.galbedor.powerhelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.view.DialogHelper;

/**
 * 弹窗按钮监听
 * 
 */
class ListSelectDialogClickListener implements View.OnClickListener {
	
	final ListSelectActivity activity;

	ListSelectDialogClickListener(ListSelectActivity listSelectactivity) {
		activity = listSelectactivity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_notic_1:
			// 确认
			DialogHelper.dismiss();
			Intent intent = new Intent();
			intent.putIntegerArrayListExtra("selectId", activity.selectedIds);

			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			break;
		case R.id.dialog_notic_2:
			// 取消
			DialogHelper.dismiss();
			break;
		}
	}
}
