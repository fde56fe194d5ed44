/*
 * Shows one two-button confirm dialog at a time through a static reference. The message goes in
 * dialog_notic_text; dialog_notic_1 confirms and dialog_notic_2 cancels. Both buttons call the
 * caller's listener, which tells them apart by view id and dismisses the dialog itself; without a
 * listener either button just dismisses it.
 */
package com.galbedor.managepro.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.util.CommonUtils;

/**
 * 确认对话框
 */

public class ConfirmDialog {
	private static AlertDialog dialog = null;

	public static void show(Context context, String msg, View.OnClickListener onClickListener) {
		show(context, msg, onClickListener, "确定", "取消");
	}

	public static void show(Context context, String msg, View.OnClickListener onClickListener,
							String okText, String cancelText) {
		// A dialog still open is closed first, so only the newest one remains.
		dismiss();
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_confirm);
		window.setLayout(CommonUtils.getScreenWidth(context) - CommonUtils.dp2px(context, 100),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView text = (TextView) window.findViewById(R.id.dialog_notic_text);
		text.setText(msg);

		Button okButton = (Button) window.findViewById(R.id.dialog_notic_1);
		Button cancelButton = (Button) window.findViewById(R.id.dialog_notic_2);
		okButton.setText(okText);
		cancelButton.setText(cancelText);
		if (onClickListener == null) {
			onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
		}
		okButton.setOnClickListener(onClickListener);
		cancelButton.setOnClickListener(onClickListener);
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
