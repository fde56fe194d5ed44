/*
 * Closes BackPassActivity from its notice dialog. Only a click on dialog_notic_1 sets RESULT_OK
 * and finishes, so the caller receives a success result. Any other view using this listener does
 * nothing.
 */
package com.galbedor.powerhelp.activity;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.galbedor.powerhelp.R;

/**
 * 关闭弹出信息
 */
class DialogCloseListener implements OnClickListener{

	final BackPassActivity activity;
	DialogCloseListener(BackPassActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_notic_1:
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			break;
		}
	}
}
