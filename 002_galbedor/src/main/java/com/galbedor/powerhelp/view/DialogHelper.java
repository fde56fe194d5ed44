package com.galbedor.powerhelp.view;

import com.galbedor.managepro.view.ConfirmDialog;

/**
 * 关闭确认对话框: the dialog ConfirmDialog shows
 */
public class DialogHelper {

	public static void dismiss() {
		ConfirmDialog.dismiss();
	}
}
