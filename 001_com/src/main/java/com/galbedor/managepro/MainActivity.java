/*
 * Login screen. It restores saved credentials into the inputs. On login it first asks the router
 * for a server address (flag 1); when that succeeds it points all base URLs at the address and
 * sends the login request (flag 0). A successful login saves the credentials, turns on auto-login,
 * parses the user data and routes to the auth, area-selection or tab screen. Registration and
 * password recovery return a username and password through activity results, which refill the
 * inputs. Both requests use the username and password fields captured when the login button is
 * pressed.
 */
package com.galbedor.managepro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galbedor.managepro.activity.AuthActivity;
import com.galbedor.managepro.activity.BackPassActivity;
import com.galbedor.managepro.activity.MyTabActivity;
import com.galbedor.managepro.activity.RegistNew;
import com.galbedor.managepro.activity.SelectAreaActivity;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.config.BaseUrls;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.PreferenceUtil;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.util.UserDataParser;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.managepro.view.LoadingDialog;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;
    private Button registButton;
    private Button backPassButton;
    private ImageButton showPassButton;
    private String username;
    private String password;
    private SharedPreferences prefs;
    /**
     * 1 while the password is masked and 0 while it is shown; the eye button toggles it.
     */
    private int passwordHidden = 1;
    private ImageView bottomImage;
    int retryCount = 0;

    private void initViews() {
        //初始化图片
        bottomImage = (ImageView) findViewById(R.id.main_img_bottom);
        // The bottom image spans the screen width with a 69:720 height ratio. For example, a width
        // of 1080 gives 1080*69/720 = 103 after integer division.
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomImage.getLayoutParams();
        bottomParams.width = BaseUi.screenSize.width;
        bottomParams.height = (int) BaseUi.screenSize.width * 69 / 720;
        //初始化其它控件
        prefs = getSharedPreferences("galbedor_app", MODE_PRIVATE);
        usernameInput = (EditText) findViewById(R.id.main_username);
        passwordInput = (EditText) findViewById(R.id.main_pass);
        loginButton = (Button) findViewById(R.id.main_login);
        loginButton.setOnClickListener(this);
        registButton = (Button) findViewById(R.id.main_regist);
        registButton.setOnClickListener(this);
        backPassButton = (Button) findViewById(R.id.main_backpass);
        backPassButton.setOnClickListener(this);
        String name = prefs.getString("user_name", "");
        String pass = prefs.getString("user_pass", "");
        // Both stored values must be non-empty to prefill; a saved name without a password leaves
        // both inputs blank.
        if (name.length() > 0 && pass.length() > 0) {
            usernameInput.setText(name);
            passwordInput.setText(pass);
        }
        //设置光标的位置
        passwordInput.setSelection(passwordInput.getText().toString().length());
        usernameInput.setSelection(usernameInput.getText().toString().length());
        //设置输入框文字全选
        passwordInput.setSelectAllOnFocus(true);
        usernameInput.setSelectAllOnFocus(true);
        showPassButton = (ImageButton) findViewById(R.id.regist_ibtn_showpass);
        showPassButton.setOnClickListener(this);
    }

    /**
     * For authtype 0, the not_auth flag must be set, otherwise the user goes to AuthActivity. Past
     * that check, an area id of 0 or less leads to area selection and any other id leads to the
     * tab screen. This activity then finishes, so Back does not return to login.
     */
    private void enterApp() {
        Intent intent = null;
        if (AppValue.m_info.getAuthtype() == 0) {
            boolean b = PreferenceUtil.getBooleanPreference(MainActivity.this, "not_auth");
            if (b) {
                //判断是否选择区域
                if (AppValue.currentArea.getId() <= 0) {
                    intent = new Intent(MainActivity.this, SelectAreaActivity.class);
                } else {
                    intent = new Intent(MainActivity.this, MyTabActivity.class);

                }
            } else {

                intent = new Intent(MainActivity.this, AuthActivity.class);
            }
        } else {
            //判断是否选择区域
            if (AppValue.currentArea.getId() <= 0) {
                intent = new Intent(MainActivity.this, SelectAreaActivity.class);
            } else {
                intent = new Intent(MainActivity.this, MyTabActivity.class);
            }
        }
        startActivity(intent);
        finish();
    }

    //flag 0:登录,1:检测域名
    public void sendRequest(int flag) {
        // Flag 0 sends the login name and password through requestVolley. Flag 1 shows the loading
        // dialog and sends the name as phone to the router. Any other flag does nothing.
        // volleyResult switches on these same flag values.
        switch (flag) {
            case 0:
                requestVolley("N1000", flag, new String[][]{{"ptl", username}, {"pwd", password}}, false);
                break;
            case 1:
                LoadingDialog.show(this, "");
                requestRouter("1003", flag, new String[][]{{"phone", username}});
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, hides the soft keyboard if the touch falls outside the focused view.
        // The event is still dispatched normally, so it reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (CommonUtils.isTouchOutside(v, ev)) {
                CommonUtils.hideKeyboard(this, v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Request codes 1 (registration) and 2 (password recovery)
        // both refill the inputs from the returned extras.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1:
            case 2:
                String username = data.getStringExtra("username");
                String pass = data.getStringExtra("pass");
                usernameInput.setText(username);
                passwordInput.setText(pass);
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.main_login:
                // Both inputs are trimmed and must be non-empty. Login starts with the router
                // check, and the login request itself is sent only after that check succeeds.
                username = usernameInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                if (username.length() > 0 && password.length() > 0) {
                    sendRequest(1);
                } else {
                    CommonUtils.showNoticeDialog(MainActivity.this, "用户名或密码不能为空", null);
                }
                break;
            case R.id.main_regist:
                intent = new Intent(MainActivity.this, RegistNew.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.dialog_notic_1:
            case R.id.dialog_notic_2:
                ConfirmDialog.dismiss();
                break;
            case R.id.main_backpass:
                intent = new Intent(MainActivity.this, BackPassActivity.class);
                startActivityForResult(intent, 2);
                break;
            case R.id.regist_ibtn_showpass:
                // Switches between plain and masked text and swaps the eye icon so it matches
                // passwordHidden.
                if (passwordHidden == 1) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordHidden = 0;
                    showPassButton.setImageResource(R.drawable.regist_1);
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordHidden = 1;
                    showPassButton.setImageResource(R.drawable.regist_2);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
    }

    @Override
    protected void volleyResult(ResultBean bean) {
        // Only flag 0 responses go through the base class handling first. Every response is then
        // parsed. A state other than 1 shows the parser's message, and for flag 1 it also closes
        // the loading dialog that sendRequest opened.
        if (bean.getFlag() == 0) {
            super.volleyResult(bean);
        }
        ResponseParser parser = new ResponseParser();
        parser.handleResult(this, bean);
        int state = parser.getState();
        if (state != 1) {
            CommonUtils.debugLog("flag" + bean.getFlag());
            //关闭加载
            if (bean.getFlag() == 1)
                LoadingDialog.dismiss();
            CommonUtils.showNoticeDialog(MainActivity.this, parser.getMessage(), null);
            return;
        }
        try {
            switch (bean.getFlag()) {
                case 0:
                    JSONObject obj = new JSONObject(bean.getStr_result());
                    String status = obj.getString("msg");
                    CommonUtils.debugLog(bean.getStr_result());
                    // A msg of ok counts as success; any other msg text is shown to the user as
                    // the error.
                    if (status.equals("ok")) {
                        //保存本地
                        CommonUtils.saveString(MainActivity.this, "user_name", username);
                        CommonUtils.saveString(MainActivity.this, "user_pass", password);
                        PreferenceUtil.setBooleanPreference(MainActivity.this, "auto_login", true);
                        //解析登录成功之后的数据信息
                        UserDataParser.parseLoginData(obj);
                        //根据配置判断进入哪个界面
                        enterApp();
                    } else {
                        CommonUtils.showNoticeDialog(MainActivity.this, status, null);
                    }
                    break;
                case 1:
                    //如果域名检测成功 就登录
                    JSONObject json = parser.getJson();
                    // The router's url becomes the base for both API and file requests before the
                    // login is sent, so the login goes to the returned server.
                    BaseUrls.baseUrl = json.getString("url");
                    BaseUrls.apiBaseUrl = BaseUrls.baseUrl;
                    BaseUrls.fileBaseUrl = BaseUrls.baseUrl;
                    sendRequest(0);
                    break;
            }
        } catch (Exception e) {
            // Any JSON failure ends here with a generic retry notice, such as a missing msg or url
            // key, which makes getString throw.
            e.printStackTrace();
            CommonUtils.showNoticeDialog(MainActivity.this, "数据异常,请重试", null);
        }
    }
}
