/*
 * Collects an amount and a remark for the order code passed in the "ordercode" extra and sends
 * them with requestVolley. A reply that passes the msg check opens PayAppActivity with the
 * returned order code and pageFlag 4. When that screen returns RESULT_OK for request code 1, this
 * screen passes RESULT_OK to its caller and closes. submitEnabled blocks repeat submissions until
 * volleyResult runs.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 补差价
 */
public class BuChaActivity extends BaseActivity {
	EditText moneyInput;
	EditText markInput;
	private boolean submitEnabled=true;
	private String orderCode;

	@Override
	public void initView(int titleRid) {
		super.initView(titleRid);
		setHeadBack(true);
		setHeadTitle("");
		moneyInput = (EditText) findViewById(R.id.bucha_money);
		markInput = (EditText) findViewById(R.id.bucha_mark);
		findViewById(R.id.bucha_confirm).setOnClickListener(this);
	}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	if(resultCode== RESULT_OK){
		switch(requestCode){
		case 1:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}

@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.bucha_confirm:
			// submitEnabled is false while a request is in flight; volleyResult sets it back
			// whatever the outcome.
			if(!submitEnabled)return;
			String moneyStr = moneyInput.getText().toString();
			String msg = "";
			if (moneyStr.length() == 0) {
				msg = "";
			} else {
				double money = 0;
				try {
					// Unparsable text such as "1.2.3" leaves money at 0, so the check below
					// rejects it just like a zero or negative amount.
					money = Double.parseDouble(moneyStr);
				} catch (Exception ex) {
					// 无法解析时按0处理
				}
				if (money <= 0) {
					msg = "请输入大于0的补差价金额";
				} else {
					submitEnabled=false;
					LoadingDialog.show(this, "");
					// The amount is sent as the double's string form, so input "5" is sent as
					// "5.0"; flag 0 routes the reply to case 0 in volleyResult.
					requestVolley("", 0, new String[][] { { "ordercode", orderCode },
							{ "money", money + "" }, { "mark", markInput.getText().toString() } }, false);
					return;
				}
			}
			CommonUtils.showToast(this, msg);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderCode = getIntent().getStringExtra("ordercode");
		initView(R.layout.activity_bucha);
	}

	@Override
	protected void volleyResult(ResultBean resultBean) {
		super.volleyResult(resultBean);
		// The form is re-enabled and the dialog dismissed before parsing, so an error reply never
		// leaves the form locked.
		submitEnabled=true;
		LoadingDialog.dismiss();
		ResponseParser parser = new ResponseParser();
		parser.handleResult(this,resultBean);
		// Any parser state other than 1 is handed to the IntentNavigator action dialog, and the
		// reply body is not read.
		if(parser.getState() != 1){
	    	IntentNavigator.showActionDialog(this, parser);
	    	return;
		}
		int flag = resultBean.getFlag();
		switch (flag) {
		
		case 0:
			try {
				JSONObject jsonCart = new JSONObject(resultBean.getStr_result());
				String retMsg = jsonCart.getString("msg");
				// A msg that fails this check is shown as a toast instead of continuing to
				// payment; a missing msg or ordercode key throws and is caught below.
				if (retMsg.equals("")) {
					String ordercode = jsonCart.getString("ordercode");
					Intent intent = new Intent(BuChaActivity.this, PayAppActivity.class);
					intent.putExtra("ordercode", ordercode);
					intent.putExtra("pageFlag", 4);
					// Request code 1 is the code onActivityResult waits for before returning
					// RESULT_OK to the caller.
					startActivityForResult(intent, 1);
					return;
				}
				CommonUtils.showToast(this, retMsg);
			} catch (Exception ex) {
				CommonUtils.showToast(BuChaActivity.this, "");
			}
			break;
		}
	}

}
