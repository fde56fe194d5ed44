/*
 * Shows one edit dialog at a time through a static reference and reads its text back.
 * showEditDialog builds and shows the dialog; takeEditText returns the text, dismisses the dialog
 * and clears the reference.
 */
package com.galbedor.managepro.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.util.CommonUtils;

/**
 * 编辑对话框(含输入绑定)
 */

public class EditDialog {
	/**
	 * Overwritten by each showEditDialog call; takeEditText sets it back to null.
	 */
	public static AlertDialog dialog = null;

	public static void showEditDialog(Context context, String title, String content,
									  int inputType, View.OnClickListener onClickListener, String leftbutton, String rightbutton) {
		dialog = new AlertDialog.Builder(context).create();
		// show() comes before setContentView so the custom layout replaces the content the dialog
		// installs when shown.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_edit);
		window.setLayout(CommonUtils.getScreenWidth(context) - CommonUtils.dp2px(context, 100),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		Button lButton = (Button) window.findViewById(R.id.dialogedit_btn1);
		Button rButton = (Button) window.findViewById(R.id.dialogedit_btn2);

		lButton.setText(leftbutton);
		rButton.setText(rightbutton);

		// Both buttons share one listener, which must tell them apart by view id.
		lButton.setOnClickListener(onClickListener);
		rButton.setOnClickListener(onClickListener);

		TextView editTitle = (TextView) window.findViewById(R.id.dialogedit_title);
		editTitle.setText(title);

		EditText editContent = (EditText) window.findViewById(R.id.dialogedit_content);
		editContent.setInputType(inputType);
		editContent.setText(content);
		// content must not be null, because its length is read here.
		editContent.setSelection(content.length());
		editContent.selectAll();

		// Clearing these flags lets the EditText take focus and use the soft keyboard, which the
		// next line asks to show.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	public static String takeEditText() {
		try {
			String text = "";

			// Returns an empty string when no dialog is showing or when any step throws.
			if (dialog != null && dialog.isShowing()) {
				text = ((EditText) dialog.getWindow().findViewById(R.id.dialogedit_content)).getText().toString();
				dialog.dismiss();
				dialog = null;
			}

			return text;
		} catch(Exception e) {
			return "";
		}
	}
}
