/*
 * Registers a new account. Submit checks the phone length, the password length and the repeated
 * password, then sends request 201 with phone and password. On a status 1 reply the phone and
 * password are saved in preferences under DataCache's username and password keys, and the activity
 * finishes with RESULT_OK.
 */
package com.galbedor.powerhelp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.PrefsUtil;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.managepro.view.LoadingDialog;

/**
 * 注册：成功后保存账号密码，返回登录页
 */
public class RegistActivity extends BaseActivity {

	private EditText phoneEdit, passEdit, repeatEdit;

	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		setHeadBack("注册");
		phoneEdit = (EditText) findViewById(R.id.regist_phone);
		passEdit = (EditText) findViewById(R.id.regist_pass);
		repeatEdit = (EditText) findViewById(R.id.regist_pass2);
		setListener(findViewById(R.id.regist_submit));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.regist_submit) {
			// The phone is trimmed but the password is taken as typed, so spaces count toward its
			// 6 to 20 characters.
			String phone = phoneEdit.getText().toString().trim();
			String pass = passEdit.getText().toString();
			// Only the length is checked: any 7 or more characters pass as a phone number.
			if (phone.length() < 7) {
				ToastUtil.show(this, "请输入正确的手机号码");
			} else if (pass.length() < 6 || pass.length() > 20) {
				ToastUtil.show(this, "密码长度请在6-20字符之间");
			} else if (!pass.equals(repeatEdit.getText().toString())) {
				ToastUtil.show(this, "两次输入的密码不一致");
			} else {
				LoadingDialog.show(this, "");
				requestVolley("201", 0, new String[][] { { "phone", phone }, { "pass", pass } }, false, true);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_regist);
	}

	@Override
	protected void volleyResult(ResponseWrapper rw) {
		super.volleyResult(rw);
		// The dialog is dismissed before parsing so it also closes on failed replies.
		LoadingDialog.dismiss();
		PagedResult result = new PagedResult();
		result.handleResponse(this, rw);
		if (result.getStatus() == 1) {
			// The fields are read again here, so what is saved is what they hold when the reply
			// arrives.
			PrefsUtil.putString(this, DataCache.usernameKey, phoneEdit.getText().toString().trim());
			PrefsUtil.putString(this, DataCache.passwordKey, passEdit.getText().toString());
			ToastUtil.show(this, "注册成功");
			setResult(RESULT_OK);
			finish();
		}
	}
}
