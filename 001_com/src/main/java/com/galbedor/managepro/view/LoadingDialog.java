/*
 * Shows one loading dialog at a time (a spinner with the given message) through a static
 * reference; dismiss closes it and isShowing tells whether one is open.
 */
package com.galbedor.managepro.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载对话框
 */

public class LoadingDialog {
	private static ProgressDialog dialog = null;

	public static void show(Context context, String msg) {
		// A dialog still open is closed first, so only the newest one remains.
		dismiss();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	public static boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}
}
