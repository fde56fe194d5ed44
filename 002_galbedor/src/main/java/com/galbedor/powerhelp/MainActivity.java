/*
 * Runs the splash screen. onCreate resets the session fields in DataCache and reads an optional
 * pageFlag; when a network is available it records the start time and starts a background task.
 * handleResponse handles server replies and chains further requests through sendRequest: version
 * check, then stored login, then shop lookup. Paths without an error dialog, an update or a
 * further request end in navigateNext. navigateNext keeps the splash up for at least 3000 ms, then
 * opens the guide, an order page or the home screen. State shared across these steps is startTime,
 * versionCode, pageFlag and the static fields of DataCache.
 */
package com.galbedor.powerhelp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import cn.jpush.android.api.InstrumentedActivity;

import com.galbedor.powerhelp.activity.GuideActivity;
import com.galbedor.powerhelp.activity.HomeActivity;
import com.galbedor.powerhelp.activity.OrderActivity;
import com.galbedor.powerhelp.net.RequestCallback;
import com.galbedor.powerhelp.net.VolleySender;
import com.galbedor.managepro.util.AppUpdater;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.LogUtil;
import com.galbedor.powerhelp.util.PrefsUtil;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.powerhelp.model.AddressInfo;
import com.galbedor.powerhelp.model.ItemInfo;
import com.galbedor.powerhelp.model.RequestParams;
import com.galbedor.powerhelp.model.ResponseWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 启动页
 */
public class MainActivity extends InstrumentedActivity {
    /**
     * Set only when a network is available, so navigateNext can measure how long the splash has
     * shown.
     */
    private long startTime = 0;
    /**
     * Stays 0 if the package lookup fails; then any positive server version counts as newer.
     */
    private int versionCode;
    /**
     * Taken from the launching intent and 0 by default; values 1 to 3 send the user to
     * OrderActivity.
     */
    int pageFlag;
    private AppUpdater updater;
    private TimerTask splashTask;
    private Timer splashTimer;
    /**
     * Created lazily by sendRequest and reused for every later request.
     */
    private RequestCallback httpCallback;
    Handler handler = new SplashHandler(this);


    private void navigateNext() {
        // Navigation goes ahead only once more than 3000 ms have passed since startTime. Otherwise
        // a timer task is scheduled for the remaining time: a diff of 1200 schedules it after 1800
        // ms, and a diff of exactly 3000 schedules it with no delay.
        long endTime = System.currentTimeMillis();
        long diff = endTime - startTime;
        int currentVersion = PrefsUtil.getInt(this, "guide_version");
        if (diff > 3000) {
            Intent intent;
            // A guide version newer than the stored guide_version preference takes precedence over
            // pageFlag.
            if (DataCache.guideVersion > currentVersion) {
                intent = new Intent(this, GuideActivity.class);
            } else {
                switch (pageFlag) {
                    // Cases 1 to 3 differ only in the pageFlag extra passed on to OrderActivity.
                    case 1:
                        intent = new Intent(this, OrderActivity.class);
                        intent.putExtra("pageFlag", 1);
                        break;
                    case 2:
                        intent = new Intent(this, OrderActivity.class);
                        intent.putExtra("pageFlag", 2);
                        break;
                    case 3:
                        intent = new Intent(this, OrderActivity.class);
                        intent.putExtra("pageFlag", 3);
                        break;

                    default:
                        intent = new Intent(this, HomeActivity.class);
                        break;
                }

            }
            startActivity(intent);
            // Finishing takes the splash off the back stack, so Back from the next screen does not
            // return here.
            finish();
        } else {
            // Each call creates a new Timer, and the fields keep only the latest timer and task
            // for onDestroy to cancel.
            splashTimer = new Timer();
            splashTask = new DelayedMessageTask(this);
            splashTimer.schedule(splashTask, 3000 - diff);
        }
    }

    protected void sendRequest(String rcode, int tmp, String[][] values, boolean reset, boolean flag) {
        if (httpCallback == null) {
            httpCallback = new MainResultCallback(this);
        }
        // Parameters start with rcode, then each values row is read as a key and value. Rows
        // {"phone", p} and {"pass", q} with rcode 202 give rcode=202, phone=p, pass=q; a repeated
        // key keeps the later value.
        Map<String, String> params = new HashMap<>();
        params.put("rcode", rcode);
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                params.put(values[i][0], values[i][1]);
            }
        }
        RequestParams rp = new RequestParams();
        rp.setContext(MainActivity.this);
        // tmp is passed on as the timeout; the chained calls in handleResponse pass 0 for request
        // 202 and 1 for request 214.
        rp.setTimeout(tmp);
        rp.setListener(httpCallback);
        rp.setParams(params);
        // VolleySender.send takes flag before reset, the reverse of this method's parameter order.
        VolleySender.send(rp, flag, reset);
    }

    protected void handleResponse(ResponseWrapper wrappedResponse) {
        // Status codes other than 0, 1 and 2 are ignored, and no navigation follows.
        switch (wrappedResponse.getStatusCode()) {
            case 0:
                if (wrappedResponse.isSuccess()) {
                    try {
                        LogUtil
                                .log(wrappedResponse.getBody());
                        JSONObject json = new JSONObject(
                                wrappedResponse.getBody());
                        // Only rstate 1 fills currentUser and sets loggedIn; any other value
                        // leaves both as onCreate reset them.
                        if (json.getInt("rstate") == 1) {
                            DataCache.currentUser = new AddressInfo();
                            JSONArray array = new JSONArray(json
                                    .getString("data"));
                            // Only the first element of data is read; an empty array throws into
                            // the catch below.
                            JSONObject item = array.getJSONObject(0);
                            DataCache.currentUser.setName(item
                                    .getString("nickname"));
                            DataCache.currentUser.setPhone(item
                                    .getString("headImg"));
                            DataCache.currentUser
                                    .setProvince(item.getString(""));
                            DataCache.currentUser.setCity(item
                                    .getString("favorites"));
                            DataCache.currentUser
                                    .setDistrict(item.getString("easename"));
                            DataCache.currentUser.setDetail(item
                                    .getString("easepass"));
                            DataCache.loggedIn = true;
                        }
                        // Whether or not the login parse succeeded, a stored shop id starts
                        // request 214; without one the splash goes on to navigateNext.
                        String shopId = PrefsUtil.getString(MainActivity.this, DataCache.shopIdKey);
                        if (shopId.length() > 0) {
                            sendRequest("214", 1, new String[][]{{"",
                                    shopId}}, true, true);
                        } else {
                            navigateNext();
                        }
                    } catch (Exception e) {
                        // A parse failure takes the same next step as success, so a malformed
                        // login reply does not stall the splash. currentUser may be left partly
                        // filled while loggedIn stays false.
                        e.printStackTrace();
                        String shopId = PrefsUtil.getString(MainActivity.this, DataCache.shopIdKey);
                        if (shopId.length() > 0) {
                            sendRequest("214", 1, new String[][]{{"",
                                    shopId}}, true, true);
                        } else {
                            navigateNext();
                        }
                    }
                } else {
                    // An unsuccessful reply ends the chain here and shows a dialog in place of
                    // navigating.
                    ConfirmDialog.show(
                            MainActivity.this,
                            "",
                            new FinishClickListener(
                                    MainActivity.this));
                }
                break;
            case 2:
                // 检测更新
                if (wrappedResponse.isSuccess()) {
                    try {
                        LogUtil
                                .log(wrappedResponse.getBody());
                        JSONObject json = new JSONObject(
                                wrappedResponse.getBody());
                        if (json.getInt("rstate") == 1) {
                            // The version arrives as a string and is parsed to compare with
                            // versionCode. A non-numeric value throws into the catch, which clears
                            // currentCity and navigates.
                            int serverVersion = Integer
                                    .parseInt(json.getString("version"));
                            if (serverVersion > versionCode) {
                                String url = json.getString("path");
                                // When an update is found, this branch starts the updater and does
                                // not go on to navigateNext.
                                updater = new AppUpdater(
                                        MainActivity.this,
                                        url);
                                updater.checkPermissionsAndUpdate(MainActivity.this);
                            } else {
                                // With no newer version, stored credentials go out as request 202,
                                // but only when remember-password is set and both phone and
                                // password are non-empty; otherwise the shop-id check follows.
                                boolean rememberPass = PrefsUtil
                                        .getBoolean(MainActivity.this, DataCache.rememberPassKey);
                                String phone = PrefsUtil.getString(MainActivity.this,
                                        DataCache.phoneKey);
                                String pass = PrefsUtil.getString(MainActivity.this,
                                        DataCache.passKey);
                                if (rememberPass && phone.length() > 0
                                        && pass.length() > 0) {
                                    sendRequest(
                                            "202",
                                            0,
                                            new String[][]{
                                                    {"phone", phone},
                                                    {"pass", pass}}, true,
                                            false);
                                } else {
                                    String shopId = PrefsUtil.getString(
                                            MainActivity.this,
                                            DataCache.shopIdKey);
                                    if (shopId.length() > 0) {
                                        sendRequest(
                                                "214",
                                                1,
                                                new String[][]{{
                                                        "", shopId}},
                                                true, true);
                                    } else {
                                        navigateNext();
                                    }
                                }
                            }
                        } else {
                            // An rstate other than 1 on the version check shows a dialog and ends
                            // the chain.
                            ConfirmDialog.show(
                                    MainActivity.this,
                                    "",
                                    new CancelExitListener(
                                            MainActivity.this));
                        }
                    } catch (Exception e) {
                        DataCache.currentCity = null;
                        navigateNext();
                    }
                } else {
                    ConfirmDialog.show(
                            MainActivity.this,
                            "",
                            new ExitClickListener(
                                    MainActivity.this));
                }
                break;
            case 1:
                if (wrappedResponse.isSuccess()) {
                    try {
                        LogUtil
                                .log(wrappedResponse.getBody());
                        JSONObject json = new JSONObject(
                                wrappedResponse.getBody());
                        // A successful reply always ends in navigateNext. rstate 1 stores the
                        // first element as currentCity, while any other rstate or a parse error
                        // leaves it null.
                        if (json.getInt("rstate") == 1) {
                            JSONArray array = new JSONArray(
                                    json.getString("data"));
                            DataCache.currentCity = new ItemInfo();
                            DataCache.currentCity.setId(array
                                    .getJSONObject(0).getInt(""));
                            DataCache.currentCity.setName(array
                                    .getJSONObject(0).getString("name"));
                            DataCache.currentCity.setCode(array
                                    .getJSONObject(0).getString(""));
                            DataCache.currentCity.setTitle(array
                                    .getJSONObject(0).getString("chatcode"));
                            // The notice text is run through ToastUtil.formatText before it is
                            // stored as the remark.
                            DataCache.currentCity
                                    .setRemark(ToastUtil
                                            .formatText(array
                                                    .getJSONObject(0)
                                                    .getString(
                                                            "citynotic")));
                            navigateNext();
                        } else {
                            DataCache.currentCity = null;
                            navigateNext();
                        }
                    } catch (Exception e) {
                        DataCache.currentCity = null;
                        navigateNext();
                    }
                } else {
                    ConfirmDialog.show(MainActivity.this,
                            "",
                            new ConfirmExitListener(
                                    MainActivity.this));
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering first puts the activity on MyApplication's stack; onDestroy takes it off
        // through removeActivity.
        MyApplication.getInstance().addActivity(this);
        // requestWindowFeature must run before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Static fields outlive the activity within one process, so each launch resets login,
        // city, user and the cached selections to empty.
        DataCache.loggedIn = false;
        DataCache.cachedIndex = 0;
        DataCache.cachedPosition = 0;
        DataCache.cachedInfo = null;
        DataCache.cachedDetail = null;
        DataCache.cachedSelection = null;
        DataCache.cachedChoice = null;
        DataCache.cachedEntry = null;
        DataCache.cachedRecord = null;
        DataCache.cachedValue = null;
        DataCache.currentCity = null;
        DataCache.currentUser = null;
        pageFlag = getIntent().getIntExtra("pageFlag", 0);
        setContentView(R.layout.activity_main);
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // Without a network only a dialog is shown, and startTime stays 0.
        boolean networkOn = ToastUtil.isNetworkAvailable(MainActivity.this);

        if (!networkOn) {
            ConfirmDialog.show(MainActivity.this,
                    "",
                    new ExitDialogListener(
                            MainActivity.this));
        } else {
            // startTime is recorded just before the background work starts, so the 3000 ms minimum
            // counts from here.
            startTime = System.currentTimeMillis();
            new LoadRegionDataTask(this).execute();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
        // Cancelling the timer and task keeps a pending delayed step from firing after the
        // activity is gone; cancelAll drops queued requests under the shared tag.
        if (splashTimer != null) {
            splashTimer.cancel();
        }
        if (splashTask != null) {
            splashTask.cancel();
        }
        VolleySender.getInstance().cancelAll(VolleySender.requestTag);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.log("MainActivity初始化");
    }
}
