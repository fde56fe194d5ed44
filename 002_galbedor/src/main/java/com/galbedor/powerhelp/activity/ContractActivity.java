/*
 * Sends request "712" with releaseId and contractFlag when agree is tapped, and on a status-1
 * reply shows a toast and finishes with RESULT_OK. Both values come from the starting intent, and
 * an absent extra becomes 0, sent as "0".
 */
package com.galbedor.powerhelp.activity;

import android.os.Bundle;
import android.view.View;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.managepro.view.LoadingDialog;

/**
 * 认证协议：同意后申请认证该发布
 */
public class ContractActivity extends BaseActivity {

	private int releaseId, contractFlag;

	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		setHeadBack("认证协议");
		setListener(findViewById(R.id.contract_agree));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.contract_agree) {
			LoadingDialog.show(this, "");
			requestVolley("712", 0, new String[][] { { "", releaseId + "" }, { "flag", contractFlag + "" } }, false, true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		releaseId = getIntent().getIntExtra("", 0);
		contractFlag = getIntent().getIntExtra("contractFlag", 0);
		initView(R.layout.activity_contract);
	}

	@Override
	protected void volleyResult(ResponseWrapper rw) {
		super.volleyResult(rw);
		// Closed for every reply before the status check; on failure the screen stays open so
		// agree can be tapped again.
		LoadingDialog.dismiss();
		PagedResult result = new PagedResult();
		result.handleResponse(this, rw);
		if (result.getStatus() == 1) {
			ToastUtil.show(this, "已提交认证申请");
			setResult(RESULT_OK);
			finish();
		}
	}
}
