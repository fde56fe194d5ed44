/*
 * Submits a purchase request. The text is trimmed, must be 5 to 200 characters and is then sent
 * with request 721. On a status 1 reply a confirmation dialog is shown with this activity as
 * listener. Its button then dismisses the dialog and finishes with RESULT_OK.
 */
package com.galbedor.powerhelp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.powerhelp.view.DialogHelper;
import com.galbedor.managepro.view.LoadingDialog;

/**
 * 发布求购信息
 */
public class ReleaseBuyEditActivity extends BaseActivity {

	private EditText contentEdit;

	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		setHeadBack("发布求购信息");
		contentEdit = (EditText) findViewById(R.id.releasebuyedit_content);
		setListener(findViewById(R.id.releasebuyedit_submit));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.releasebuyedit_submit:
			String content = contentEdit.getText().toString().trim();
			if (content.length() < 5 || content.length() > 200) {
				ToastUtil.showToast(this, "求购内容长度请在5-200字符之间");
				// break leaves the switch without sending, so an invalid text only shows the
				// toast.
				break;
			}
			LoadingDialog.show(this, "");
			requestVolley("721", 0, new String[][] { { "content", content } }, false, true);
			break;
		// Click from the confirmation dialog shown in volleyResult, since this activity is passed
		// as its listener.
		case R.id.dialog_notic_1:
			DialogHelper.dismiss();
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_releasebuyedit);
	}

	@Override
	protected void volleyResult(ResponseWrapper rw) {
		super.volleyResult(rw);
		// Dismissed before parsing so the dialog also closes on failure.
		LoadingDialog.dismiss();
		PagedResult result = new PagedResult();
		result.handleResponse(this, rw);
		if (result.getStatus() == 1) {
			ConfirmDialog.show(this, "提交成功,请等待审核", this);
		}
	}
}
