/*
 * When the fee popup closes, sets the activity window's alpha back to 1, fully opaque, so any
 * alpha set while it showed no longer applies.
 */
package com.galbedor.powerhelp.activity;

import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 关闭费用弹窗后恢复背景
 */
class DismissListener implements PopupWindow.OnDismissListener {

	final ReleaseDetailActivity activity;

	DismissListener(ReleaseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 1f;
		activity.getWindow().setAttributes(lp);
	}
}
