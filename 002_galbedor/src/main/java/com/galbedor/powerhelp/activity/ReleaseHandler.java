/*
 * Receives the upload result for ReleaseEditActivity and always dismisses the loading dialog. On
 * what 1 it shows success and finishes with RESULT_OK. On any other value it shows a retry message
 * and keeps the screen open.
 */
package com.galbedor.powerhelp.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.managepro.view.LoadingDialog;

/**
 * 发布信息上传结果：1 成功，0 失败
 */
class ReleaseHandler extends Handler {

	final ReleaseEditActivity activity;

	ReleaseHandler(ReleaseEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		LoadingDialog.dismiss();
		if (msg.what == 1) {
			ToastUtil.showToast(activity, "提交成功");
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else {
			ToastUtil.showToast(activity, "提交失败,请稍后重试");
		}
	}
}
