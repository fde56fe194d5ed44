/*
 * Drives password recovery by phone. Getting a code first sends a router request, stores the
 * server address it returns globally, and then requests an SMS code. Confirming validates the form
 * and submits the phone, new password and code. Every reply comes back through volleyResult, where
 * the request's flag picks the branch. The resend countdown is kept as lastSendTime plus a Timer
 * whose task posts to handler, so the button label changes only on the main thread. onPause stops
 * the timer and onResume rebuilds it from lastSendTime.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.config.BaseUrls;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 找回密码
 */
public class BackPassActivity extends BaseActivity {

	private EditText phoneEdit;
	private EditText passEdit;
	private EditText repassEdit;
	private EditText verifyCodeEdit;
	private TextView getCodeButton;
	private Button confirmButton;
	private ImageButton showPassButton;
	private ImageButton showPassButton2;

	private int passShowState = 1;  //密码显示状态:1-密码不可见,0-密码可见
	private int repassShowState = 1;  //确认密码显示状态:1-密码不可见,0-密码可见

	// 计时器
	private Timer countdownTimer;
	// 计时器任务
	private TimerTask countdownTask;
	// 重发间隔(秒)
	private final int resendInterval = 60;
	// 最后一次发送时间
	private long lastSendTime;

	/**
	 * On each finger-down, a touch outside the focused view hides the soft keyboard. The event is
	 * still passed on, so the tapped widget reacts normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = this.getCurrentFocus();
			if (CommonUtils.isTouchOutside(v, event)) {
				CommonUtils.hideKeyboard(this, v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 初始化视图
	 *
	 * @param lay_id 布局id
	 */
	@Override
	public void initView(int lay_id) {
		super.initView(lay_id);

		setHeadBack(true);
		setHeadTitle("找回密码");

		phoneEdit = (EditText) findViewById(R.id.backpass_phone);
		passEdit = (EditText) findViewById(R.id.backpass_pass);
		repassEdit = (EditText) findViewById(R.id.backpass_repass);
		verifyCodeEdit = (EditText) findViewById(R.id.backpass_verfiynum);

		getCodeButton = (TextView) findViewById(R.id.backpass_btnverfiynum);
		// Every clickable view registers this activity as its listener, so all taps land in
		// onClick and are told apart by view id.
		getCodeButton.setOnClickListener(this);

		confirmButton = (Button) findViewById(R.id.backpass_confirm);
		confirmButton.setOnClickListener(this);

		showPassButton = (ImageButton) findViewById(R.id.backpass_ibtn_showpass);
		showPassButton.setOnClickListener(this);

		showPassButton2 = (ImageButton) findViewById(R.id.backpass_ibtn_showpass2);
		showPassButton2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.backpass_btnverfiynum:
				// Flag 2 makes the router reply return to volleyResult case 2, which then sends
				// the SMS request. The code is not requested directly here.
				requestFindPassCode(2);
				break;
			case R.id.backpass_ibtn_showpass:
				// HideReturnsTransformationMethod shows the plain text. State 0 with icon regist_1
				// marks the visible mode, and state 1 with regist_2 marks the masked one.
				if (passShowState == 1) {
					passEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					passShowState = 0;
					showPassButton.setImageResource(R.drawable.regist_1);
				} else {
					passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passShowState = 1;
					showPassButton.setImageResource(R.drawable.regist_2);
				}
				break;
			case R.id.backpass_ibtn_showpass2:
				// Same toggle for the confirmation field, tracked separately so each field can be
				// shown on its own.
				if (repassShowState == 1) {
					repassEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					repassShowState = 0;
					showPassButton2.setImageResource(R.drawable.regist_1);
				} else {
					repassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					repassShowState = 1;
					showPassButton2.setImageResource(R.drawable.regist_2);
				}
				break;
			case R.id.backpass_confirm:
				// Inputs are trimmed first, so a password of only spaces counts as empty and
				// surrounding spaces never reach the request.
				String phone = phoneEdit.getText().toString().trim();
				String pass = passEdit.getText().toString().trim();
				String repass = repassEdit.getText().toString().trim();
				String verfiynum = verifyCodeEdit.getText().toString().trim();
				// Checks run in order and stop at the first failure: phone exactly 11 characters,
				// code not empty, password not empty, both passwords equal. For example, a
				// 10-digit phone shows the format dialog even if every other field is blank.
				if (phone.length() != 11) {
					CommonUtils.showNoticeDialog(this, "手机号输入格式不正确",
							null);
					return;
				} else if (verfiynum.length() == 0) {
					CommonUtils.showNoticeDialog(this, "请输入短信验证码",
							null);
					return;
				} else if (pass.length() < 1) {
					CommonUtils.showNoticeDialog(this, "密码不能为空",
							null);
					return;
				} else if (!pass.equals(repass)) {
					CommonUtils.showNoticeDialog(this, "两次密码输入不一致",
							null);
					return;
				} else {
					LoadingDialog.show(this, "");
					// Flag 0 routes the reply to case 0 of volleyResult, where the loading dialog
					// shown above is dismissed.
					requestVolley("U0002", 0, new String[][]{{"ptl", phone}, {"pwd", pass}, {"verfiynum", verfiynum}}, false);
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
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only stops the timer. Flag 0 leaves the button's text and enabled state as they were, so
		// onResume can recompute them.
		resetCountdown(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the countdown from lastSendTime because onPause cancelled the timer. Before any
		// code is sent lastSendTime is 0, so elapsed is huge and the button is simply enabled.
		startCountdown();
	}

	@Override
	protected void volleyResult(ResultBean mResBean) {
		super.volleyResult(mResBean);

		// Dismissed before any branch, so the dialog also closes when parsing below throws and an
		// error notice is shown.
		LoadingDialog.dismiss();
		// A failed transport result stops here for every flag, so no branch below ever sees it.
		if (!mResBean.isSucceed()) {
			CommonUtils.showNoticeDialog(this, "网络链接异常,请检测后重试", null);
			return;
		}

		CommonUtils.debugLog("返回内容:" + mResBean.getStr_result());

		switch (mResBean.getFlag()) {
			case 0:
				try {
					JSONObject object = new JSONObject(mResBean.getStr_result());
					String backpass_result = object.getString("msg");
					// Only the exact text ok counts as success. Any other msg is shown to the user
					// as the reply's error text.
					if (backpass_result.equals("ok")) {
						CommonUtils.showNoticeDialog(this, "密码重置成功", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								// When the dialog is dismissed, the caller receives the phone as
								// username and the new password, both read again from the fields,
								// together with RESULT_OK.
								intent.putExtra("username", phoneEdit.getText().toString().trim());
								intent.putExtra("pass", passEdit.getText().toString().trim());
								setResult(RESULT_OK, intent);
								finish();
							}
						});
					} else {
						CommonUtils.showNoticeDialog(this, backpass_result,
								null);
					}
				} catch (Exception e) {
					// 解析异常时提示
					CommonUtils.showNoticeDialog(this, "数据解析异常,请稍后重试", null);
				}
				break;
			case 1:
				try {
					JSONObject object = new JSONObject(mResBean.getStr_result());
					String get_verfiynum_result = object.getString("msg");
					if (get_verfiynum_result.equals("ok")) {
						CommonUtils.showNoticeDialog(this, "验证码发送成功", null);
						// Recording the send time before startCountdown is what disables the
						// button for the next resendInterval seconds.
						lastSendTime = System.currentTimeMillis();
						startCountdown();
					} else {
						CommonUtils.showNoticeDialog(this, get_verfiynum_result, null);
					}
				} catch (Exception e) {
					// 解析异常时提示
					CommonUtils.showNoticeDialog(this, "数据解析异常,请稍后重试", null);
				}
				break;
			case 2:
			case 3:
				try {
					ResponseParser parser = new ResponseParser();
					parser.handleResult(this, mResBean);
					// Any rstate other than 1 shows the parser's message and skips the follow-up
					// request.
					if (parser.getRstate() != 1) {
						CommonUtils.showNoticeDialog(this, parser.getMessage(), null);
						return;
					}

					// The returned url is written to the static BaseUrls.baseUrl, which is shared
					// beyond this activity, before the follow-up request is made.
					BaseUrls.baseUrl = parser.getJson().getString("url");
					// The same flag picks the next step: 2 sends the SMS code request and 3
					// submits the new password.
					switch (mResBean.getFlag()) {
						case 2:
							requestSmsCode();
							break;
						case 3:
							submitNewPassword();
							break;
					}
				} catch (Exception e) {
					// 解析异常时提示
					CommonUtils.showNoticeDialog(this, "数据解析异常,请稍后重试", null);
				}
				break;
		}
	}

	private void requestSmsCode() {
		String phone = phoneEdit.getText().toString().trim();
		// An empty phone stops here. No length check is made before the SMS request.
		if (phone.length() == 0) {
			CommonUtils.showNoticeDialog(this, "请输入要注册的手机号", null);
			return;
		}

		LoadingDialog.show(this, "");
		// Flag 1 brings the reply to case 1 of volleyResult, which starts the countdown when msg
		// is ok.
		requestVolley("S0002", 1, new String[][]{{"phone", phone}}, false);
	}

	private void requestFindPassCode(int flag) {
		String phone = phoneEdit.getText().toString().trim();
		if (phone.length() == 0) {
			CommonUtils.showNoticeDialog(this, "请输入要找回密码的手机号", null);
			return;
		}

		LoadingDialog.show(this, "");
		// The flag is passed through untouched, so the reply reaches volleyResult with the same
		// flag.
		requestRouter("1003", flag, new String[][]{{"phone", phone}});
	}

	private void submitNewPassword() {
		String phone = phoneEdit.getText().toString().trim();
		String pass = passEdit.getText().toString().trim();
		String repass = repassEdit.getText().toString().trim();
		String verfiynum = verifyCodeEdit.getText().toString().trim();
		// Same checks, in the same order, as the confirm button; this method is reached from
		// volleyResult case 3.
		if (phone.length() != 11) {
			CommonUtils.showNoticeDialog(this, "手机号输入格式不正确", null);
			return;
		} else if (verfiynum.length() == 0) {
			CommonUtils.showNoticeDialog(this, "请输入短信验证码", null);
			return;
		} else if (pass.length() < 1) {
			CommonUtils.showNoticeDialog(this, "密码不能为空", null);
			return;
		} else if (!pass.equals(repass)) {
			CommonUtils.showNoticeDialog(this, "两次密码输入不一致", null);
			return;
		} else {
			LoadingDialog.show(this, "");
			requestVolley("U0002", 0, new String[][]{{"ptl", phone}, {"pwd", pass}, {"verfiynum", verfiynum}}, false);
		}
	}

	/**
	 * 重置倒计时(0 重置计时器 , 1 重置计时器和控件)
	 */
	private void resetCountdown(int flag) {
		// 取消此前的倒计时
		if (countdownTimer != null) {
			// A cancelled Timer or TimerTask cannot be scheduled again, so both references are
			// dropped and startCountdown creates new ones.
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}

		// Any nonzero flag also restores the button. The handler calls this with 1 on the main
		// thread when the countdown ends.
		if (flag != 0) {
			getCodeButton.setEnabled(true);
			getCodeButton.setText("获取验证码");
		}
	}

	/**
	 * 开始倒计时,检测已过时间，如果已过时间大于间隔，则按钮可点击，否则，按间隔重启倒计时
	 */
	private void startCountdown() {
		// 判断已过时间
		long elapsed = (System.currentTimeMillis() - lastSendTime) / 1000;
		// Elapsed time is in whole seconds from integer division, and the check is strict. After
		// 20 s the button is disabled and the first tick, fired at once, reports 40. At exactly 60
		// s it is still disabled, and the first tick reports 0, which resets it.
		if (elapsed > resendInterval) {
			// 复位
			getCodeButton.setEnabled(true);
			getCodeButton.setText("获取验证码");
		} else {
			getCodeButton.setEnabled(false);

			countdownTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer's own thread, so it only computes the seconds left and
					// leaves all view changes to handler.
					int remain = resendInterval - (int) ((System.currentTimeMillis() - lastSendTime) / 1000);
					if (remain <= 0) {
						// what 2 ends the countdown, and what 1 carries the seconds left as an
						// Integer.
						handler.obtainMessage(2, remain).sendToTarget();
					} else
						handler.obtainMessage(1, remain).sendToTarget();
				}
			};

			// 立即启动定时器，每隔1秒执行一次任务
			countdownTimer = new Timer();
			countdownTimer.schedule(countdownTask, 0, 1000);
		}
	}

	// 处理消息的句柄
	private Handler handler = new Handler() {
		// Built with no Looper argument while the activity is constructed on the main thread, so
		// these messages are handled on that thread and may update views.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String item;
			switch (msg.what) {
				case 1:
					int remain = (Integer) msg.obj;
					// Single digits get a leading space so the label keeps its width: 40 gives
					// "40s后重新获取" and 5 gives " 5s后重新获取".
					if (remain > 9)
						item = remain + "";
					else
						item = " " + remain;

					getCodeButton.setText(item + "s后重新获取");
					break;
				case 2:
					resetCountdown(1);
					break;
				case 3:
					// what 3 carries text in obj. The four-digit code found in it is written into
					// the code field, and empty text is ignored.
					item = msg.obj + "";
					if (!TextUtils.isEmpty(item)) {
						String code = CommonUtils.findFourDigitCode(item);
						verifyCodeEdit.setText(code);
					}
					break;
				default:
					break;
			}
		}
	};
}
