/*
 * Signs the user in with phone and password, filling the fields from saved preferences when the
 * screen opens. Registration (request 1) and password retrieval (request 2) are launched for a
 * result, and when they return OK the fields are refilled from preferences. Submitting sends
 * request "202" with the typed values. On a status-1 response with status code 0, volleyResult
 * marks the session logged in, may rebuild DataCache.currentUser and save the credentials, then
 * finishes with RESULT_OK.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.PrefsUtil;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.powerhelp.model.AddressInfo;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.managepro.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText usernameEdit, passwordEdit;
	private TextView retrieveText, registText;
	private Button submitButton;

	@Override
	public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
		// On each touch-down the soft keyboard is hidden when ToastUtil.shouldHideInput says so,
		// and the event is passed on either way.
		if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			View localView = getCurrentFocus();
			if (ToastUtil.shouldHideInput(localView, paramMotionEvent)) {
				ToastUtil.hideInputMethod(this, localView.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(paramMotionEvent);
	}

	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
		setHeadBack("");
		usernameEdit = (EditText) findViewById(R.id.login_edit_user);
		passwordEdit = (EditText) findViewById(R.id.login_edit_pass);
		retrieveText = (TextView) findViewById(R.id.login_txt_retrieve);
		retrieveText.setOnClickListener(this);
		registText = (TextView) findViewById(R.id.login_txt_regist);
		registText.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.login_btn_submit);
		submitButton.setOnClickListener(this);

		String username = PrefsUtil.getString(this, DataCache.usernameKey);
		String password = PrefsUtil.getString(this, DataCache.passwordKey);
		// PrefsUtil.getString must return non-null here, since length() is called on its result.
		if (username.length() > 0) {
			usernameEdit.setText(username);
		}
		if (password.length() > 0) {
			passwordEdit.setText(password);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fields are refilled from preferences rather than from the result Intent: request 1
		// refreshes both fields, request 2 only the password.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				usernameEdit.setText(PrefsUtil.getString(this, DataCache.usernameKey));
				passwordEdit.setText(PrefsUtil.getString(this, DataCache.passwordKey));
				break;
			case 2:
				passwordEdit.setText(PrefsUtil.getString(this, DataCache.passwordKey));

				break;
			}
		}
	}
	@Override
	public void onClick(View paramView) {
		super.onClick(paramView);
		switch (paramView.getId()) {
		case R.id.login_btn_submit:
			LoadingDialog.show(this, "");
			String phone = usernameEdit.getText().toString();
			String pass = passwordEdit.getText().toString();
			// The text is sent as typed, with no trimming or empty-field check.
			String[][] pairs = new String[][] { { "phone", phone },
					{ "pass", pass } };
			requestVolley("202", 0, pairs, true, true);
			break;
		case R.id.login_txt_retrieve:
			startActivityForResult(new Intent(this, BackPassActivity.class), 2);
			break;
		case R.id.login_txt_regist:
			startActivityForResult(new Intent(this, RegistActivity.class), 1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_login);
	}

	@Override
	protected void volleyResult(ResponseWrapper responseWrapper) {
		super.volleyResult(responseWrapper);
		LoadingDialog.dismiss();
		PagedResult pr = new PagedResult();
		pr.handleResponse(this, responseWrapper);
		if (pr.getStatus() == 1) {
			switch (responseWrapper.getStatusCode()) {
			case 0:
				// Set before the body is parsed, so it stays true even when rstate is not 1 or
				// parsing throws.
				DataCache.loggedIn = true;
				try {
					JSONObject jo = new JSONObject(responseWrapper.getBody());
					// Only rstate 1 replaces currentUser and saves the credentials; otherwise the
					// screen still finishes with RESULT_OK.
					if(jo.getInt("rstate") == 1){
						DataCache.currentUser = new AddressInfo();
						JSONArray ja = new JSONArray(jo.getString("data"));
						jo = ja.getJSONObject(0);
						// Server fields go into AddressInfo setters as they stand: headImg into
						// phone, favorites into city, easename into district and easepass into
						// detail.
						DataCache.currentUser.setName(jo.getString("nickname"));
						DataCache.currentUser.setPhone(jo.getString("headImg"));
						DataCache.currentUser.setProvince(jo.getString(""));
						DataCache.currentUser.setCity(jo.getString("favorites"));
						DataCache.currentUser.setDistrict(jo.getString("easename"));
						DataCache.currentUser.setDetail(jo.getString("easepass"));
						
						// Saves what the fields hold when the response arrives, which may differ
						// from what was sent if they were edited in the meantime.
						PrefsUtil.putString(this, DataCache.usernameKey, usernameEdit.getText().toString());
						PrefsUtil.putString(this, DataCache.passwordKey, passwordEdit.getText().toString());
						PrefsUtil.putBoolean(this, DataCache.autoLoginKey, true);
					}
					
					setResult(RESULT_OK);
					finish();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
		}
	}
}
