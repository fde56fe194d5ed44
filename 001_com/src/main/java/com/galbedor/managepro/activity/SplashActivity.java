/*
 * Runs the app's launch screen: it asks the server for the current version, asks once for
 * agreement to the service terms and privacy policy, fetches a server address, loads a splash
 * picture and, if enabled, logs in with saved credentials before routing to the next screen.
 * Requests are numbered by flag: 1 and 3 go through requestRouter and their replies are handled in
 * volleyResult, while 0 and 2 go through VolleyRequest and reply to the shared resultListener.
 * Each step starts the next one from its reply, so the order is 1, consent, 3, 2, then optionally
 * 0, ending in waitThenEnter. State is shared through static AppValue and BaseUrls fields, which
 * these replies overwrite.
 */
package com.galbedor.managepro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.managepro.MainActivity;
import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.config.BaseUrls;
import com.galbedor.managepro.config.ResponseCallback;
import com.galbedor.managepro.config.VolleyRequest;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.RequestBean;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.PreferenceUtil;
import com.galbedor.managepro.util.AppUpdater;
import com.galbedor.managepro.util.ImageOptions;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.UserDataParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    private int versionCode;
    private SharedPreferences prefs;
    /**
     * Minimum time in milliseconds the splash stays up, counted from startTime. It is static, so
     * once agreeing to the terms sets it to 0 it stays 0 for later launches of this activity in
     * the same process.
     */
    private static int splashDelay = 3000;
    /**
     * Built on the first requestData call and reused for every later request; it handles replies
     * for flags 0 and 2 and network failures for flags 0 to 2.
     */
    private ResponseCallback resultListener;
    private ImageView splashImage;
    /**
     * Set in onCreate; waitThenEnter subtracts it from the current time to decide how much longer
     * to wait.
     */
    private long startTime;
    /**
     * Notification type and resource id read from the launching intent, 0 when absent;
     * openNotifyTarget forwards them unchanged.
     */
    private int notifyFlag = 0;
    private int notifyResId = 0;
    private AlertDialog privacyDialog = null;

    /**
     * 检查用户是否已同意服务协议和隐私政策
     */
    private void checkWelcomeConfirm(){

        // onClick stores true under this key when the user agrees, so the dialog appears only
        // until then; afterwards the flow goes straight to the server-address request.
        boolean showWelcomeView = PreferenceUtil.getBooleanPreference(SplashActivity.this,"show_welcome_confirm");
        if(!showWelcomeView) {
            showPrivacyDialog();
        }
        else{
            requestData(3);
        }
    }

    /**
     * 让启动页等待一定时间(splashDelay)后进入下一个界面
     */
    private void waitThenEnter(){

        // Example: with the default 3000 ms and 1200 ms already spent, the Runnable is posted for
        // 1800 ms; after agreement splashDelay is 0, so any elapsed time enters at once.
        long endTime = System.currentTimeMillis();
        long useTime = endTime - startTime;
        if (useTime > splashDelay) {
            enterNextScreen();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    enterNextScreen();
                }
            }, splashDelay - useTime);
        }
    }

    /**
     * 根据当前用户状态情况进入下一个界面：
     */
    private void enterNextScreen(){

        Intent enterIntent;
        // AppValue.m_info is cleared in onCreate, so it is non-null here only if a reply after
        // that set it; with no user the app opens MainActivity.
        if(AppValue.m_info != null){

            // Authtype 0 leads to AuthActivity until the not_auth flag is true; from then on, as
            // for other auth types, an area id of 0 or less leads to SelectAreaActivity, otherwise
            // to the notification target.
            if(AppValue.m_info.getAuthtype()==0){

                boolean hasChecked = PreferenceUtil.getBooleanPreference(this,"not_auth");
                if(!hasChecked) {
                    enterIntent = new Intent(this, AuthActivity.class);
                    startActivity(enterIntent);
                }
                else{
                    if (AppValue.currentArea.getId() <= 0) {
                        enterIntent = new Intent(this, SelectAreaActivity.class);
                        startActivity(enterIntent);
                    } else {
                        openNotifyTarget();
                    }
                }
            }
            else{
                if (AppValue.currentArea.getId() <= 0) {
                    enterIntent = new Intent(this, SelectAreaActivity.class);
                    startActivity(enterIntent);
                } else {
                    openNotifyTarget();
                }
            }
        }
        else{
            enterIntent = new Intent(this,MainActivity.class);
            startActivity(enterIntent);
        }
        // Every branch finishes the splash, so going back does not return to it.
        finish();
    }

    private void openNotifyTarget(){

        // Both values default to 0 on a normal launch; the screen chosen for them is left to
        // IntentNavigator.
        IntentNavigator.openDetailByType(this,notifyFlag,notifyResId,false);
    }

    private void showPrivacyDialog(){

        // Showing first lets the dialog build its own layout, which the setContentView below then
        // replaces with dialog_confirm; both buttons report to this activity's onClick.
        privacyDialog=new AlertDialog.Builder(this).create();
        privacyDialog.show();
        Window window=privacyDialog.getWindow();
        window.setContentView(R.layout.dialog_confirm);
        Button but1=(Button)window.findViewById(R.id.dialog_notic_1);
        Button but2=(Button)window.findViewById(R.id.dialog_notic_2);
        but1.setText("同意");
        but2.setText("暂不开启");
        //listener监听
        but1.setOnClickListener(this);
        but2.setOnClickListener(this);
        //标题以及内容的文本设置
        TextView title=(TextView) window.findViewById(R.id.dialog_notic_title);
        title.setVisibility(View.VISIBLE);
        title.setText("服务协议和隐私政策");
        TextView text=(TextView) window.findViewById(R.id.dialog_notic_text);
        text.setGravity(Gravity.LEFT);
        // LinkMovementMethod is needed for the ClickableSpans in the text to receive taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(buildPrivacyText(),TextView.BufferType.SPANNABLE);
    }

    /**
     * 构建用户隐私协议文本
     */
    private SpannableStringBuilder buildPrivacyText(){

        String agree1 = "请您务必审慎阅读、充分理解\"服务协议\"和\"隐私政策\"各条款,包含但不限于为了向您提供便捷服务,我们需要开启您的蓝牙权限等信息。";
        String agree2 = "您可阅读《服务协议》和《隐私政策》了解详细信息,如您同意,请点击\"同意\"开始接受我们的服务。";
        SpannableStringBuilder builderAgree = new SpannableStringBuilder(agree1 + "\n" + agree2);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {

                // volleyResult fills this list with two ids, so the check passes once the version
                // reply was handled; this span opens the detail page of the first id as type 8.
                if(AppValue.listAboutIds.size()>1) {
                    IntentNavigator.openPageByType(SplashActivity.this,
                            8, BaseUrls.apiBaseUrl + "/newsDetail.aspx?id=" + AppValue.listAboutIds.get(0));
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {

                super.updateDrawState(ds);
                // Colors the linked text and removes the default underline.
                ds.setColor(Color.parseColor("#f75d33"));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                if(AppValue.listAboutIds.size()>1) {
                    IntentNavigator.openPageByType(SplashActivity.this,
                            8, BaseUrls.apiBaseUrl + "/newsDetail.aspx?id=" + AppValue.listAboutIds.get(1));
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {

                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#f75d33"));
                ds.setUnderlineText(false);
            }
        };
        // Offsets are character indexes into agree1, the newline and agree2 combined; changing
        // either string shifts the text these spans cover.
        builderAgree.setSpan(clickableSpan,68,74,0);
        builderAgree.setSpan(clickableSpan2,75,81,0);
        return builderAgree;
    }

    public void requestData(int requestFlag){

        if(resultListener==null){

            resultListener=new ResponseCallback(){

                @Override
                public void onResult(ResultBean result) {

                    if(result.isSucceed()){

                        try {
                            JSONObject jsonObject;
                            String msg;
                            switch (result.getFlag()){

                                // Login reply: user data is parsed only when msg is ok, but the
                                // splash moves on either way.
                                case 0:
                                    jsonObject=new JSONObject(result.getStr_result());
                                    msg=jsonObject.getString("msg");
                                    CommonUtils.debugLog(result.getStr_result());
                                    if(msg.equals("ok")){

                                        UserDataParser.parseLoginData(jsonObject);
                                    }
                                    waitThenEnter();
                                    break;
                                // Splash-image reply: shows the first picture if any, then logs in
                                // automatically only when auto_login is on and both saved name and
                                // password are non-empty; otherwise it moves on.
                                case 2:
                                    jsonObject = new JSONObject(result.getStr_result());
                                    msg = jsonObject.getString("msg");
                                    if (msg.equals("ok")) {
                                        JSONArray jsonData = new JSONArray(jsonObject.getString("data"));
                                        if (jsonData.length() > 0) {
                                            JSONObject jsonAdsInfo = jsonData.getJSONObject(0);
                                            String url = jsonAdsInfo.getString("pic");
                                            ImageLoader.getInstance().displayImage(url, splashImage,
                                                    ImageOptions.createSplashOptions(false));
                                        }
                                        if (prefs.getBoolean("auto_login", false)) {
                                            String userName = prefs.getString("user_name", "");
                                            String userPass = prefs.getString("user_pass", "");
                                            if (userName.length() != 0 && userPass.length() != 0) {
                                                requestData(0);
                                            } else {
                                                waitThenEnter();
                                            }
                                        } else {
                                            waitThenEnter();
                                        }
                                    }
                                    else{

                                        // On a non-ok msg only the toast is shown and
                                        // waitThenEnter is not called, so the splash stays open.
                                        CommonUtils.showToast(SplashActivity.this,msg);
                                    }
                                    break;
                            }
                        }
                        catch (Exception e){

                            // A JSON error in either reply still moves on to the next screen.
                            e.printStackTrace();
                            waitThenEnter();
                        }
                    }
                    else{

                        // Network failures for flags 0 to 2 show a notice whose button closes the
                        // splash; other flags get no handling here.
                        switch (result.getFlag()){

                            case 0:
                            case 1:
                            case 2:
                                CommonUtils.showNoticeDialog(SplashActivity.this, "网络链接异常,请检测网络链接状态!",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                finish();
                                            }
                                        });
                                break;
                        }
                    }
                }
            };
        }

        RequestBean mRequestBean = new RequestBean();
        mRequestBean.setContext(this);
        mRequestBean.setRequest_flag(requestFlag);
        mRequestBean.setListener(resultListener);
        Map<String,String> params;
        switch (requestFlag){

            // Auto-login posts the saved name and password with code N1000 to fileBaseUrl, which
            // the flag 3 reply may have replaced.
            case 0:
                params = new LinkedHashMap<>();
                params.put("rcode","N1000");
                String userName = prefs.getString("user_name","");
                String userPass = prefs.getString("user_pass","");
                params.put("ptl",userName);
                params.put("pwd",userPass);
                mRequestBean.setStr_parmas(params);
                mRequestBean.setUrl(BaseUrls.fileBaseUrl);
                VolleyRequest.request(mRequestBean,1);
                break;
            case 1:
                //检测软件版本更新
                requestRouter("1002", requestFlag, null);
                break;
            case 2:
                //获取应用启动图信息
                params = new LinkedHashMap<>();
                params.put("rcode","U0001");
                mRequestBean.setStr_parmas(params);
                mRequestBean.setUrl(BaseUrls.fileBaseUrl);
                VolleyRequest.request(mRequestBean,1);
                break;
            // Without a saved user name the server-address and splash-image requests are skipped
            // and the app proceeds directly.
            case 3:
                //用户点击同意之后，请求用户所有的服务器接口IP地址
                userName = prefs.getString("user_name","");
                if(userName.length()!=0)requestRouter("1003", requestFlag,new String[][]{{"phone",userName}});
                else waitThenEnter();
                break;
        }
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()) {

            // 同意服务协议和隐私政策
            case R.id.dialog_notic_1:

                privacyDialog.dismiss();
                // Agreeing drops the minimum delay to 0, so the splash closes as soon as the
                // remaining requests finish.
                splashDelay = 0;
                PreferenceUtil.setBooleanPreference(SplashActivity.this,"show_welcome_confirm",true);
                requestData(3);
                break;
            // 暂不使用
            case R.id.dialog_notic_2:

                privacyDialog.dismiss();
                // Declining ends the whole process, not only this activity.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Clears the static user so enterNextScreen only sees one set during this launch.
        AppValue.m_info = null;
        notifyFlag = getIntent().getIntExtra("notifyFlag",0);
        notifyResId = getIntent().getIntExtra("notifyResId",0);
        // Local version number compared with the server's ver in volleyResult; a larger server
        // value starts the update.
        versionCode = 43;
        prefs = getSharedPreferences("galbedor_app", Context.MODE_PRIVATE);
        startTime = System.currentTimeMillis();
        splashImage = (ImageView) findViewById(R.id.splash_show);
        // Starts the chain with the version check.
        requestData(1);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Each pause and resume of this activity is reported to JPush, paired with onResume below.
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void volleyResult(ResultBean result) {

        super.volleyResult(result);
        switch (result.getFlag()){

            // Version reply: the first element of data carries ver, path and news.
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(result.getStr_result());
                    String msg = jsonObject.getString("msg");
                    if (msg.equals("ok")) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        JSONObject jsonChild = jsonArray.getJSONObject(0);
                        String version = jsonChild.getString("ver");
                        String path = jsonChild.getString("path");
                        String news = jsonChild.getString("news");
                        AppValue.listAboutIds = new ArrayList<>();
                        // news is a comma list of page ids; for example "21,22,23" gives [21, 22],
                        // while "21" or an empty value falls back to the fixed ids 15 and 16, so
                        // the list holds two entries whenever this code reaches the version check.
                        if(news.length()>0){

                            String[] ids = news.split(",");
                            if(ids.length>1) {
                                AppValue.listAboutIds.add(Integer.parseInt(ids[0]));
                                AppValue.listAboutIds.add(Integer.parseInt(ids[1]));
                            }
                            else {
                                AppValue.listAboutIds.add(15);
                                AppValue.listAboutIds.add(16);
                            }
                        }else{

                            AppValue.listAboutIds.add(15);
                            AppValue.listAboutIds.add(16);
                        }

                        // Example: ver "44" exceeds 43, so AppUpdater takes over and consent is
                        // not requested here; an empty, equal or lower ver goes on to consent.
                        if(version.length()>0 && Integer.parseInt(version)>versionCode) {

                            AppUpdater mAppUpdate = new AppUpdater(this, path);
                            mAppUpdate.checkPermissionsAndUpdate(SplashActivity.this);
                        }
                        else {
                            checkWelcomeConfirm();
                        }
                    }
                    else{
                        checkWelcomeConfirm();
                    }
                }
                catch (Exception e){

                    // Any parse failure, including a non-numeric ver, also goes on to consent so
                    // launch does not stall.
                    checkWelcomeConfirm();
                }
                break;
            // Server-address reply: the returned url replaces all three base URLs before the
            // splash image is requested, so flags 2 and 0 are sent to that server.
            case 3:
                try{
                    JSONObject jsonObject = new JSONObject(result.getStr_result());
                    String msg = jsonObject.getString("msg");
                    if(msg.equals("ok")){
                        if(jsonObject.has("url")) {
                            BaseUrls.baseUrl = jsonObject.getString("url");
                            BaseUrls.apiBaseUrl = BaseUrls.baseUrl;
                            BaseUrls.fileBaseUrl = BaseUrls.baseUrl;
                            requestData(2);
                        }
                        else{
                            // Without a url, on a non-ok msg or on a parse error, the current base
                            // URLs are kept and the app moves on without the splash image.
                            waitThenEnter();
                        }
                    }
                    else
                        waitThenEnter();
                }
                catch (Exception e){
                    waitThenEnter();
                }
                break;
        }
    }
}
