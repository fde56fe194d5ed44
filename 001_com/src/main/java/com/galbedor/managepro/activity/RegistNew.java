/*
 * Registration screen: the user picks a property company from a list fetched on start, enters a
 * phone number, requests an SMS code and submits phone, password, name and code. Before each
 * request the static BaseUrls.baseUrl is pointed at the chosen company's URL, and volleyResult
 * handles replies by flag: 0 for registration, 1 for code sending, 2 and 3 for the company list. A
 * sent code starts a 60-second countdown. Background timer ticks reach the UI through the Handler.
 * The countdown is cancelled in onPause and rebuilt from lastSendTime in onResume.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.callback.PickerViewSelectCallBack;
import com.galbedor.managepro.config.BaseUrls;
import com.galbedor.managepro.data.Company;
import com.galbedor.managepro.data.PickerOptionEntity;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.PickerUtil;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 用户注册页
 */
public class RegistNew extends BaseActivity {
    // 定时器
    private Timer countdownTimer;
    /**
     * Rebuilt on every startCountdown and nulled by resetVerifyButton, so a non-null value means a
     * countdown is running.
     */
    private TimerTask countdownTask;

    private EditText telEdit;
    private EditText passEdit;
    private EditText repassEdit;
    private EditText nameEdit;
    private Button confirmButton;
    private TextView verifyCodeText;
    private EditText verifyCodeEdit;
    private ImageButton showPassButton;
    private ImageButton showPassRepeatButton;
    private TextView companyText;

    /**
     * Epoch millis of the last code the server accepted. It starts at 0, so the first
     * startCountdown (from onResume) sees far more than 60 s elapsed and only enables the button.
     */
    private long lastSendTime;
    private int passShown = 1;//0显示密码，1不显示密码
    private int repassShown = 1;//0显示密码，1不显示密码
    private final int countdownSeconds = 60;

    /**
     * Filled by the flag 2/3 responses; pickerOptions is rebuilt from it in the same order, so a
     * picker position is also an index here.
     */
    List<Company> companies = null;
    List<PickerOptionEntity> pickerOptions = null;
    /**
     * -1 means no company chosen; both request paths check it against companies' bounds before
     * indexing.
     */
    private int selectedCompanyIndex = -1;

    /**
     * 初始化控件
     */
    private void initViews() {
        ((TextView) findViewById(R.id.head_title)).setText("注册");
        ((ImageView) findViewById(R.id.head_back)).setOnClickListener(this);

        telEdit = (EditText) findViewById(R.id.regist_tel);
        passEdit = (EditText) findViewById(R.id.regist_pass);
        repassEdit = (EditText) findViewById(R.id.regist_repass);
        nameEdit = (EditText) findViewById(R.id.regist_name);

        confirmButton = (Button) findViewById(R.id.regist_confirm);
        confirmButton.setOnClickListener(this);

        verifyCodeText = (TextView) findViewById(R.id.regist_btnverfiynum);
        verifyCodeText.setOnClickListener(this);
        verifyCodeEdit = (EditText) findViewById(R.id.regist_verfiynum);

        showPassButton = (ImageButton) findViewById(R.id.regist_ibtn_showpass);
        showPassButton.setOnClickListener(this);
        showPassRepeatButton = (ImageButton) findViewById(R.id.regist_ibtn_showpass2);
        showPassRepeatButton.setOnClickListener(this);

        companyText = (TextView) findViewById(R.id.regist_company);
        companyText.setOnClickListener(this);
    }

    /**
     * 重置验证码按钮
     */
    private void resetVerifyButton(int countdownEnd) {
        // Cancelling both the Timer and its task stops further ticks from posting messages after a
        // pause or after the countdown ends.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        // onPause passes 0 to stop ticking but leave the button disabled and its text as is, since
        // onResume will restart the countdown; the Handler passes 1 to fully restore the button.
        if (countdownEnd != 0) {
            verifyCodeText.setEnabled(true);
            verifyCodeText.setText("获取验证码");
        }
    }

    /**
     * 开始验证码倒计时
     */
    private void startCountdown() {
        // Whole seconds since the last send, truncated. If the send was 20.5 s ago this gives 20,
        // so the countdown runs. At exactly 60 the test is false, and the first tick computes 0
        // and ends it at once.
        if ((System.currentTimeMillis() - lastSendTime) / 1000 > countdownSeconds) {
            verifyCodeText.setEnabled(true);
            verifyCodeText.setText("获取验证码");
            return;
        }
        verifyCodeText.setEnabled(false);
        // The task runs on the Timer's own thread, so it only computes the remaining seconds and
        // posts them; the Handler does the view updates.
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // Recomputed from the clock on each tick, not decremented. For example, with the
                // send 20 s ago this gives 60 - 20 = 40 and the button shows "40s后重新获取".
                int leftSecond = countdownSeconds - (int) ((System.currentTimeMillis() - lastSendTime) / 1000);
                if (leftSecond <= 0) {
                    handler.obtainMessage(2, leftSecond).sendToTarget();
                    return;
                }
                handler.obtainMessage(1, leftSecond).sendToTarget();
            }
        };
        countdownTimer = new Timer();
        // Zero delay shows the first value immediately, then one tick per second.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * Created as a field initializer while the activity is constructed on the main thread, so
     * messages are handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:// 更新倒计时
                    int leftTime = (int) msg.obj;
                    String leftTimeStr = "";
                    // Single-digit values get a leading space, so 7 shows as " 7s后重新获取" and the
                    // label keeps a two-character width.
                    if (leftTime > 9) {
                        leftTimeStr += leftTime + "";
                    } else {
                        leftTimeStr += " " + leftTime;
                    }
                    verifyCodeText.setText(leftTimeStr + "s后重新获取");
                    break;
                case 2:// 倒计时结束,恢复按钮状态
                    resetVerifyButton(1);
                    break;
                case 3:// 从短信内容中提取验证码
                    Object obj = msg.obj;
                    // Concatenating with "" turns a null obj into the text "null" instead of
                    // throwing.
                    String content = "" + obj;
                    if (!TextUtils.isEmpty(content)) {
                        String code = CommonUtils.findFourDigitCode(content);
                        verifyCodeEdit.setText(code);
                    }
                    break;
            }
        }
    };

    // 展示物业选择列表
    private void showCompanyPicker() {
        if (companies == null || companies.size() == 0) {
            CommonUtils.showNoticeDialog(RegistNew.this, "物业公司为空,请重试", null);
            return;
        }
        // The option list is reused and cleared rather than appended to, so repeated openings do
        // not duplicate entries.
        if (pickerOptions == null) {
            pickerOptions = new ArrayList<>();
        } else {
            pickerOptions.clear();
        }
        for (Company com : companies) {
            pickerOptions.add(new PickerOptionEntity(com.getCode(), com.getName()));
        }
        PickerUtil.showOptionsPicker(RegistNew.this, pickerOptions, new PickerViewSelectCallBack() {
            @Override
            public void OnOptionSelect(int pos1, int pos2, int pos3, View v) {
                super.OnOptionSelect(pos1, pos2, pos3, v);
                // Only the first wheel is used; pos1 indexes companies directly because the
                // options were built in the same order.
                selectedCompanyIndex = pos1;
                companyText.setText(companies.get(selectedCompanyIndex).getName());
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 判断包括所有子控件,点击其他区域收起键盘的方法
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (CommonUtils.isTouchOutside(v, ev)) {
                CommonUtils.hideKeyboard(RegistNew.this, v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.regist_btnverfiynum:// 获取验证码
                // The company must be selected first because its URL decides where the code
                // request goes.
                if (companies == null || companies.size() == 0 ||
                        selectedCompanyIndex < 0 || selectedCompanyIndex > companies.size() - 1) {
                    CommonUtils.showNoticeDialog(RegistNew.this, "请选择所属物业",
                            null);
                    return;
                }
                String username = telEdit.getText().toString().trim();
                if (username.length() == 0) {
                    CommonUtils.showNoticeDialog(RegistNew.this, "请输入要注册的手机号",
                            null);
                    return;
                }
                // 获取验证码
                BaseUrls.baseUrl = companies.get(selectedCompanyIndex).getUrl();
                LoadingDialog.show(this, "");
                requestVolley("S0001", 1, new String[][]{
                        {"phone", username}
                }, false);
                break;
            case R.id.regist_confirm:// 注册
                if (companies == null || companies.size() == 0 ||
                        selectedCompanyIndex < 0 || selectedCompanyIndex > companies.size() - 1) {
                    CommonUtils.showNoticeDialog(RegistNew.this, "请选择所属物业",
                            null);
                    return;
                }
                String userName = telEdit.getText().toString().trim();
                String pass = passEdit.getText().toString().trim();
                String repass = repassEdit.getText().toString().trim();
                String name = nameEdit.getText().toString().trim();
                String verifyCode = verifyCodeEdit.getText().toString().trim();
                // Only the length is checked, exactly 11 characters, not that they are digits. The
                // checks run in the order company, phone, code, password, match, name, and only
                // the first failure is shown.
                if (userName.length() != 11) {
                    CommonUtils.showNoticeDialog(RegistNew.this, "请输入11为真实手机号",
                            null);
                    return;
                }
                if (verifyCode.length() == 0) {
                    CommonUtils.showNoticeDialog(RegistNew.this, "请输入短信验证码",
                            null);
                    return;
                }
                if (pass.length() < 1) {
                    CommonUtils.showNoticeDialog(RegistNew.this,
                            "密码不能为空", null);
                    return;
                }
                // Both fields are trimmed above, so passwords that differ only in surrounding
                // spaces count as equal.
                if (!pass.equals(repass)) {
                    CommonUtils.showNoticeDialog(RegistNew.this,
                            "两次密码输入不一致", null);
                    return;
                }
                if (name.length() < 1) {
                    CommonUtils.showNoticeDialog(RegistNew.this,
                            "用户名不能为空", null);
                    return;
                }
                // Set again here because the user may have switched companies since requesting the
                // code.
                BaseUrls.baseUrl = companies.get(selectedCompanyIndex).getUrl();
                LoadingDialog.show(RegistNew.this, "");
                requestVolley("R0002", 0, new String[][]{
                        {"ptl", userName},
                        {"pwd", pass},
                        {"name", name},
                        {"sex", 0 + ""},
                        {"verfiynum", verifyCode}
                }, false);
                break;
            case R.id.regist_ibtn_showpass:
                // passShown 1 means hidden. The flag, the transformation method and the icon are
                // changed together so that the next tap reverses all three.
                if (passShown == 1) {
                    // 显示密码
                    passEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    passShown = 0;
                    showPassButton
                            .setImageResource(R.drawable.regist_1);
                } else {
                    // 隐藏密码
                    passEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    passShown = 1;
                    showPassButton.setImageResource(R.drawable.regist_2);
                }
                break;
            case R.id.regist_ibtn_showpass2:
                // Same toggle as above for the repeat field, with its own flag so the two fields
                // can differ.
                if (repassShown == 1) {
                    // 显示密码
                    repassEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    repassShown = 0;
                    showPassRepeatButton
                            .setImageResource(R.drawable.regist_1);
                } else {
                    // 隐藏密码
                    repassEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    repassShown = 1;
                    showPassRepeatButton.setImageResource(R.drawable.regist_2);
                }
                break;
            case R.id.regist_company:// 选择所属物业
                // If the list failed to load on start it is fetched again with flag 3. That flag
                // stores the list and opens the picker once it arrives.
                if (companies == null || companies.size() == 0) {
                    requestRouter("1001", 3, null);
                    return;
                }
                showCompanyPicker();
                break;
        }
    }

    @Override
    protected void volleyResult(ResultBean result) {
        super.volleyResult(result);
        // Dismissed before any branch so the loading dialog closes on every outcome, including
        // failures.
        LoadingDialog.dismiss();
        if (!result.isSucceed()) {
            CommonUtils.showToast(RegistNew.this,
                    "网络链接异常,请检测后重试");
            return;
        }
        CommonUtils.debugLog("返回内容:" + result.getStr_result());
        String msg;
        switch (result.getFlag()) {
            // Success is a "msg" value of exactly "ok"; any other msg is shown to the user as is.
            case 0:// 注册
                try {
                    JSONObject jobj = new JSONObject(result.getStr_result());
                    msg = jobj.getString("msg");
                    if (msg.equals("ok")) {
                        CommonUtils.showNoticeDialog(RegistNew.this, "注册成功",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ConfirmDialog.dismiss();
                                        Intent data = new Intent();
                                        // Values are re-read from the fields when the dialog is
                                        // confirmed; the caller receives them as "username" and
                                        // "pass" with RESULT_OK.
                                        data.putExtra("username", telEdit.getText().toString().trim());
                                        data.putExtra("pass", passEdit.getText().toString().trim());
                                        setResult(RESULT_OK, data);
                                        finish();
                                    }
                                });
                    } else {
                        CommonUtils.showNoticeDialog(RegistNew.this, msg, null);
                    }
                } catch (Exception e) {
                    // 解析失败时提示
                    CommonUtils.showNoticeDialog(this, "解析失败,请重试", null);
                }
                break;
            case 1:// 验证码
                try {
                    JSONObject jobj2 = new JSONObject(result.getStr_result());
                    msg = jobj2.getString("msg");
                    if (msg.equals("ok")) {
                        CommonUtils.showNoticeDialog(RegistNew.this, "验证码发送成功", null);
                        // This must be set before startCountdown, which measures elapsed time from
                        // it; otherwise the countdown would see an old or zero send time and just
                        // re-enable the button.
                        lastSendTime = System.currentTimeMillis();
                        startCountdown();
                    } else {
                        CommonUtils.showToast(RegistNew.this, msg);
                    }
                } catch (Exception e) {
                    // 解析失败时提示
                    CommonUtils.showNoticeDialog(this, "解析失败,请重试", null);
                }
                break;
            case 2:// 物业公司
            case 3:
                try {
                    ResponseParser parser = new ResponseParser();
                    parser.handleResult(RegistNew.this, result);
                    // A state other than 1 is treated as failure, and the parser's message is
                    // shown.
                    if (parser.getState() != 1) {
                        CommonUtils.showNoticeDialog(this, parser.getMessage(), null);
                        return;
                    }
                    // The TypeToken carries the List<Company> element type, which a plain class
                    // literal cannot express because of generic type erasure.
                    companies = (List<Company>) parser.parseData("data",
                            new TypeToken<List<Company>>() {
                            }.getType());
                    // Flag 2 only stores the list; flag 3 also opens the picker right away.
                    if (result.getFlag() == 3) {
                        showCompanyPicker();
                    }
                } catch (Exception e) {
                    CommonUtils.showNoticeDialog(this, "解析失败,请重试", null);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_new);
        initViews();
        // The company list is requested immediately so it is ready when the user taps the company
        // field.
        requestRouter("1001", 2, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the ticking timer while the screen is hidden; lastSendTime is kept so onResume can
        // continue the countdown where it stands.
        resetVerifyButton(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first display; with no code sent yet, it just enables the button.
        startCountdown();
    }
}
