/*
 * Closes the release fee popup of ReleaseDetailActivity when the back key reaches the watched
 * view, and consumes that key so nothing else handles it.
 */
package com.galbedor.powerhelp.activity;

import android.view.KeyEvent;
import android.view.View;

/**
 * 返回键关闭费用弹窗
 */
class KeyListener implements View.OnKeyListener {

	final ReleaseDetailActivity activity;

	KeyListener(ReleaseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.payPopup.dismiss();
			return true;
		}
		return false;
	}
}
