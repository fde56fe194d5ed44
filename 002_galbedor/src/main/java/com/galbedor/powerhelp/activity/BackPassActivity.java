/*
 * Runs a two-step password reset. Request "203" sends a code to the phone, and request "204"
 * submits phone, code and new password. The 0 and 1 given to requestVolley match the cases
 * volleyResult switches on. A sent code starts a Timer that runs CountdownTask every second
 * against startTime. changeState cancels any earlier timer first so at most one countdown runs,
 * and onDestroy cancels it as well.
 */
package com.galbedor.powerhelp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.PrefsUtil;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.Timer;

import org.json.JSONObject;

/**
 * 找回密码：短信验证码(60秒后可重发)，设置新密码
 */
public class BackPassActivity extends BaseActivity {

	/**
	 * Package-visible for the helper classes that receive this activity.
	 */
	TextView countdownText, messageText;
	/**
	 * Start of the current countdown in milliseconds; each new countdown resets it.
	 */
	long startTime;
	Handler handler = new CountdownHandler(this);

	private EditText phoneEdit, codeEdit, passEdit;
	private View codeButton;
	private Timer timer;

	/**
	 * @param state 0 倒计时中, 1 可以重新获取验证码
	 */
	void changeState(int state) {
		if (timer != null) {
			timer.cancel();
		}
		codeButton.setEnabled(state == 1);
		countdownText.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
		if (state == 0) {
			startTime = System.currentTimeMillis();
			timer = new Timer();
			// Delay 0 gives a first tick at once, then one every 1000 ms on the Timer's own
			// thread.
			timer.schedule(new CountdownTask(this), 0, 1000);
		}
	}

	void dismissLoading() {
		LoadingDialog.dismiss();
	}

	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		setHeadBack("找回密码");
		phoneEdit = (EditText) findViewById(R.id.backpass_phone);
		codeEdit = (EditText) findViewById(R.id.backpass_code);
		passEdit = (EditText) findViewById(R.id.backpass_pass);
		countdownText = (TextView) findViewById(R.id.backpass_countdown);
		messageText = (TextView) findViewById(R.id.backpass_message);
		codeButton = findViewById(R.id.backpass_getcode);
		setListener(codeButton, findViewById(R.id.backpass_submit));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String phone = phoneEdit.getText().toString().trim();
		switch (v.getId()) {
		case R.id.backpass_getcode:
			// Example: "12345" has 5 characters, so a toast is shown and no request is sent.
			if (phone.length() < 7) {
				ToastUtil.show(this, "请输入正确的手机号码");
				break;
			}
			LoadingDialog.show(this, "");
			requestVolley("203", 0, new String[][] { { "phone", phone } }, false, true);
			break;
		case R.id.backpass_submit:
			String code = codeEdit.getText().toString().trim();
			// Unlike phone and code the password is not trimmed, so spaces count toward the 6 to
			// 20 length.
			String pass = passEdit.getText().toString();
			if (phone.length() < 7 || code.length() == 0) {
				ToastUtil.show(this, "请输入手机号码和验证码");
			} else if (pass.length() < 6 || pass.length() > 20) {
				ToastUtil.show(this, "密码长度请在6-20字符之间");
			} else {
				LoadingDialog.show(this, "");
				requestVolley("204", 1, new String[][] { { "phone", phone }, { "code", code }, { "pass", pass } },
						false, true);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_backpass);
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void volleyResult(ResponseWrapper rw) {
		super.volleyResult(rw);
		PagedResult result = new PagedResult();
		result.handleResponse(this, rw);
		// On failure the loading dialog is closed here. On a successful code send it stays open
		// unless the body fails to parse, and message 3 with the msg text goes to
		// CountdownHandler.
		if (result.getStatus() != 1) {
			dismissLoading();
			return;
		}
		switch (rw.getStatusCode()) {
		case 0: // 验证码已发送
			changeState(0);
			try {
				handler.obtainMessage(3, new JSONObject(rw.getBody()).optString("msg")).sendToTarget();
			} catch (Exception e) {
				dismissLoading();
			}
			break;
		case 1: // 密码已修改
			dismissLoading();
			// Stores the new password in preferences under DataCache.passwordKey.
			PrefsUtil.putString(this, DataCache.passwordKey, passEdit.getText().toString());
			ConfirmDialog.show(this, "密码修改成功", new DialogCloseListener(this));
			break;
		}
	}
}
