/*
 * Shows a temporary password and its end date for the device whose id arrives in the id extra. It
 * fetches them with N0075 on creation and again on each click.
 */
package com.galbedor.managepro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.LoadingDialog;

import org.json.JSONObject;

public class BlueDevicesPwdActivity extends BaseActivity {

	/**
	 * Defaults to 0 when the extra is missing, and is sent to the request as a string.
	 */
	private int deviceId;

	private LinearLayout infoLayout;
	private TextView pwdText;
	private TextView endDateText;

	private Button repeatButton;

	private void requestTempPassword() {
		LoadingDialog.show(BlueDevicesPwdActivity.this, "");

		requestVolley("N0075", 0, new String[][]{{"id", deviceId + ""}}, false);
	}

	@Override
	public void initView(int lay_id) {
		super.initView(lay_id);

		setHeadTitle("临时密码");
		setHeadBack(true);

		infoLayout = (LinearLayout) findViewById(R.id.layout_info);

		pwdText = (TextView) findViewById(R.id.txtPwd);
		endDateText = (TextView) findViewById(R.id.txtEndDate);

		repeatButton = (Button) findViewById(R.id.btnRepet);
		repeatButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Only repeatButton registers this listener here, so any click fetches the password again.
		requestTempPassword();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		deviceId = getIntent().getIntExtra("id", 0);

		initView(R.layout.activity_bluedevices_pwd);

		requestTempPassword();
	}

	@Override
	protected void volleyResult(ResultBean mResBean) {
		super.volleyResult(mResBean);
		ResponseParser parser = new ResponseParser();
		parser.handleResult(this, mResBean);
		// States other than 1 go to IntentNavigator.showActionDialog, and the reply is not read.
		if (parser.getState() != 1) {
			IntentNavigator.showActionDialog(this, parser);
			return;
		}

		switch (mResBean.getFlag()) {
			case 0:
				try {
					JSONObject object = parser.getJson();
					// Both keys must be present. Otherwise the values already on screen are left
					// unchanged.
					if (object.has("pwd") && object.has("enddate")) {
						endDateText.setText("有效期至:" + object.getString("enddate"));
						pwdText.setText(object.getString("pwd"));
					}
				} catch (Exception e) {
					CommonUtils.showNoticeDialog(this, "数据异常,请重试", null);
				}
				break;
		}
	}
}
