/*
 * Password-change screen. The confirm tap checks three fields and, if they pass,
 * sendModifyRequest(0) posts request N0013 with the old and new passwords. The callback treats a
 * JSON msg of "ok" as success: it saves the new password locally when auto_login is on, then shows
 * a dialog that closes the screen. Any other msg is shown as a toast.
 */
package com.galbedor.managepro.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.config.BaseUrls;
import com.galbedor.managepro.config.ResponseCallback;
import com.galbedor.managepro.config.VolleyRequest;
import com.galbedor.managepro.data.RequestBean;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PassModif extends Activity implements View.OnClickListener {
	private SharedPreferences prefs;
	private EditText oldPassEdit, newPassEdit, repeatPassEdit;
	private TextView titleText;
	private Button confirmButton;
	private ImageButton backButton;
	/**
	 * Filled in onClick just before the request, so the callback saves the same newPass that was
	 * sent.
	 */
	private String oldPass, newPass, repeatPass;
	private ResponseCallback requestListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass_modif);
		initViews();
	}

	private void initViews() {
		// Mode 0 is MODE_PRIVATE; the auto_login flag is read from these preferences.
		prefs = getSharedPreferences("galbedor_app", 0);
		titleText = (TextView) findViewById(R.id.head_title); // 标题栏
		titleText.setText("修改密码");
		backButton = (ImageButton) findViewById(R.id.head_back); // 标题栏返回键
		backButton.setOnClickListener(this);

		confirmButton = (Button) findViewById(R.id.pass_modif_confirm); // 确认键
		confirmButton.setOnClickListener(this);
		
     	oldPassEdit = (EditText) findViewById(R.id.pass_modif_old); // 旧密码
		newPassEdit = (EditText) findViewById(R.id.pass_modif_new); // 新密码
		repeatPassEdit = (EditText) findViewById(R.id.pass_modif_repet); // 重复输入新密码
     	
	}

	public void sendModifyRequest( int flag) {
		LoadingDialog.show(PassModif.this, "");
		// The callback is built once and reused for later requests.
		if (requestListener == null) {
			requestListener = new ResponseCallback() {
				@Override
				public void onResult(ResultBean obj) {
					LoadingDialog.dismiss();
					if (obj.isSucceed()) {
						switch (obj.getFlag()) {
						case 0:
							CommonUtils.debugLog("data:"+obj.getStr_result());
							
							try {
								// The raw result string is parsed here; a parse error or a missing
								// msg key shows the server-data error toast.
								JSONObject jsonObject = new JSONObject(obj.getStr_result());
								String msg = jsonObject.getString("msg");
								if (msg.equals("ok")) {
									// The stored password is updated only when auto-login is
									// enabled, so a saved login keeps matching the new password.
									if (prefs.getBoolean("auto_login", false)) {
										CommonUtils.saveString(PassModif.this, "user_pass", newPass);
									}
									CommonUtils.showNoticeDialog(PassModif.this, "修改成功", new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											finish();
										}
									});
								} else {
									CommonUtils.showToast(PassModif.this, msg);
								}
							} catch (Exception e) {
								CommonUtils.showToast(PassModif.this, "服务器返回数据异常");
							}
							
							break;
						}
					} else {
						switch (obj.getFlag()) {
						case 0:
							break;
						}
					}
				}
			};
		}
		RequestBean requestBean = new RequestBean();
		requestBean.setContext(PassModif.this);
		requestBean.setRequest_flag(flag);
		requestBean.setListener(requestListener);
		switch (flag) {

		case 0: // 确认接口
			// LinkedHashMap keeps the parameters in insertion order: rcode, then p1 (old
			// password), then p2 (new password).
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put("rcode", "N0013");
			map.put("p1", oldPass);
			map.put("p2", newPass);
			requestBean.setStr_parmas(map);
			requestBean.setUrl(BaseUrls.fileBaseUrl);
			VolleyRequest.request(requestBean, 1);
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// On each touch down outside the focused view, the soft keyboard is hidden before the
			// event goes on as usual.
			if (CommonUtils.isTouchOutside(v, ev)) {
				CommonUtils.hideKeyboard(PassModif.this, v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.pass_modif_confirm: // 确认键
			oldPass = oldPassEdit.getText().toString(); // 取到密码
			newPass = newPassEdit.getText().toString();
			repeatPass = repeatPassEdit.getText().toString();
			String shuzu = "";
			// Checks run in order and the first failure sets the message. The repeat field is
			// compared only after both passwords are non-empty.
			if (oldPass.length() < 1) {
				shuzu = "旧密码不能为空";
			} else if (newPass.length() < 1) {
				shuzu = "新密码不能为空";
			} else {
				CommonUtils.debugLog("确认按钮点击");
				if (newPass.equals(repeatPass)) {
					sendModifyRequest(0);
					// Returning here skips the toast below, which runs only when validation fails.
					return;
				} else {
					shuzu = "两次新密码输入不同";
				}
			}
			CommonUtils.showToast(this, shuzu);
			break;
		case R.id.head_back: // 标题栏返回键
			finish();
			break;
		}
	}
}
