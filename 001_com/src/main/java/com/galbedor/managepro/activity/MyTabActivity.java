/*
 * Hosts the app's main bottom tab bar, a FragmentTabHost with five tabs and a raised center button
 * drawn over the hidden middle tab. Only the first and last tabs show fragments. The second and
 * fourth tabs launch other screens when clicked, and the center button opens a DeviceListPopup.
 * Back dismisses the popup, returns to the first tab, or exits on a second press within three
 * seconds. On resume, JPush registration is retried through pushHandler until
 * AppValue.isRegistJpush is set.
 */
package com.galbedor.managepro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.fragment.FragIndex;
import com.galbedor.managepro.fragment.FragMine;
import com.galbedor.managepro.jpush.JPushHelper;
import com.galbedor.managepro.popup.listener.DismissListener;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.managepro.view.DeviceListPopup;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MyTabActivity extends BaseActivity {
    com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = null;


    FragmentTabHost tabHost;

    private LayoutInflater inflater;
    private ImageView centerImage;

    /**
     * A null class means the tab has no fragment. Those tabs get their own click listeners below,
     * which act in place of switching tabs.
     */
    private Class[] tabClasses = {
            FragIndex.class,
            null,
            null,
            null,
            FragMine.class
    };
    /**
     * tabClasses, tabIcons and tabTitles are parallel arrays indexed by tab position, and all must
     * have five entries.
     */
    private int[] tabIcons = {
            R.drawable.selector_main_tab1,
            R.drawable.selector_main_tab4,
            R.drawable.selector_main_tab4,
            R.drawable.selector_main_tab2,
            R.drawable.selector_main_tab3
    };
    /**
     * Titles also serve as tab tags, so the first title is the tag looked up by onKeyDown and
     * onActivityResult.
     */
    private String[] tabTitles = {
            "首页",
            "缴费",
            "",
            "质享生活",
            "我的"
    };


    /**
     * Inflates one tab indicator with the icon and title at the given index.
     */
    private View createTabView(int index) {
        View view = inflater.inflate(R.layout.main_tab_item, null);
        ImageView image = (ImageView) view.findViewById(R.id.tab_item_img);
        image.setImageResource(tabIcons[index]);//图标
        TextView name = (TextView) view.findViewById(R.id.tab_item_name);
        name.setText(tabTitles[index]);
        return view;
    }

    /**
     * Set by the first Back press on the first tab; a second press while it is true exits the
     * process.
     */
    private boolean exitPending = false;
    int screenWidth = 0;
    int screenHeight = 0;
    private LinearLayout centerLayout = null;

    @SuppressLint("NewApi")
    private void initTabs() {
        inflater = LayoutInflater.from(this);
        centerImage = (ImageView) (this.findViewById(R.id.tab_center));
        centerLayout = (LinearLayout) (this.findViewById(R.id.layout_center));
        centerLayout.setOnClickListener(this);


        // Caps the center button at 90 percent of one fifth of the screen width. On a 1080 px
        // screen, maxWidth is 1080/5*90/100 = 194.
        int maxWidth = (BaseUi.screenSize.width / 5) * 90 / 100;
        int measureWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        centerImage.measure(measureWidth, measureHeight);
        int with = centerImage.getMeasuredWidth();
        int height = centerImage.getMeasuredHeight();
        // A wider image is shrunk to maxWidth with its aspect kept. A 300x240 image becomes
        // 194x155 by integer division. Otherwise its natural size is used, and the container width
        // follows the image in both branches.
        if (with > maxWidth) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) centerImage.getLayoutParams();
            params.width = maxWidth;
            params.height = maxWidth * height / with;
            centerImage.setLayoutParams(params);

            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
            layoutparams.width = maxWidth;
            centerLayout.setLayoutParams(layoutparams);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) centerImage.getLayoutParams();
            params.width = with;
            params.height = height;
            centerImage.setLayoutParams(params);

            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
            layoutparams.width = with;
            centerLayout.setLayoutParams(layoutparams);
        }



        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Fragments for the tabs are placed in R.id.relcontent.
        tabHost.setup(this, getSupportFragmentManager(), R.id.relcontent);
        for (int i = 0; i < tabClasses.length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i));
            tabHost.addTab(tabSpec, tabClasses[i], null);
        }
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {


            }
        });
        tabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);

        // The second tab opens the property payment screen instead of switching tabs.
        tabHost.getTabWidget().getChildTabViewAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // If the current area is not authenticated, a confirm dialog offers HouseActivity,
                // and payment is not opened.
                if (!AppValue.currentArea.isAuth()) {
                    ConfirmDialog.show(MyTabActivity.this, getResources().getString(R.string.auth_error) + ",是否立即认证房产?", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ConfirmDialog.dismiss();
                            switch (view.getId()) {
                                case R.id.dialog_notic_1: {
                                    Intent i = new Intent(MyTabActivity.this, HouseActivity.class);
                                    startActivity(i);
                                }
                                break;
                            }
                        }
                    }, "立即认证", "暂不认证");
                    return;
                }


                Intent i = new Intent(MyTabActivity.this, PropertyPayActivity.class);
                startActivity(i);
            }
        });

        // The middle tab stays invisible, so it still takes its fifth of the bar where the center
        // button sits.
        tabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.INVISIBLE);


        // The fourth tab opens page type 16 through IntentNavigator.
        tabHost.getTabWidget().getChildTabViewAt(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                IntentNavigator.openPageByType(MyTabActivity.this, 16, "");
            }
        });
        // Both carts are reset to empty ordered maps each time the tabs are built.
        AppValue.map_shopcart = new LinkedHashMap<>();
        AppValue.map_ordercart = new LinkedHashMap<>();
    }


    ///////////////////////JPush//////////////////////////////////////
    private int pushSequence = 1;
    /**
     * Messages run on the main thread. what 1 carries a device id to register; what 2 marks
     * registration as done.
     */
    private final Handler pushHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // The request is skipped once registration is recorded, even if messages were
                    // already queued.
                    if (!AppValue.isRegistJpush) {

                        JPushHelper.PushParams pushParams = new JPushHelper.PushParams();
                        pushParams.enabled = true;
                        pushParams.type = 2;
                        pushParams.content = (String) msg.obj;

                        JPushHelper.getInstance().push(getApplicationContext(), pushSequence, pushParams);
                        // Each push call uses a new sequence number, starting at 1.
                        pushSequence++;
                    }
                }
                break;
                case 2: {
                    AppValue.isRegistJpush = true;
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Queues a registration request only when AppValue.m_info is set; otherwise nothing happens.
     */
    private void registerJPush(String deviceId) {
        if (AppValue.m_info != null) {
            CommonUtils.debugLog("用户标识:" + deviceId);
            Message msg = pushHandler.obtainMessage(1, deviceId);
            pushHandler.sendMessage(msg);
        }
    }

    private DeviceListPopup optionsDialog = null;

    /**
     * Does nothing while a popup exists, so repeated taps cannot stack popups.
     */
    private void showOptionsDialog() {
        if (optionsDialog != null) {
            return;
        }
        optionsDialog = new DeviceListPopup(this);
        optionsDialog.setOnDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the reference on dismiss lets the next tap create a fresh popup and
                // tells onKeyDown that none is open.
                optionsDialog = null;
            }
        });
        optionsDialog.show();
    }

    //设置分发事件，点击空白处隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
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
        // Request code 1 goes to the first tab's fragment and request code 2 to the open popup.
        // Other codes are ignored here.
        switch (requestCode) {
            case 1: {
                // Looked up by the first tab's title, which is its tag.
                getSupportFragmentManager().findFragmentByTag("首页").onActivityResult(requestCode, resultCode, data);
            }
            break;
            case 2: {
                if (optionsDialog != null) {
                    optionsDialog.onActivityResult(requestCode, resultCode, data);
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_center: {
                showOptionsDialog();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_actvitiy);

        // Read from BaseUi.ScreenSize before initTabs, which uses the same width to size the
        // center button.
        screenWidth = BaseUi.screenSize.width;
        screenHeight = BaseUi.screenSize.height;
        initTabs();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handled in order: an open popup is dismissed, then another tab returns to
            // the first tab, then the double-press exit check runs.
            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            } else {
                if (!tabHost.getCurrentTabTag().equals("首页")) {
                    tabHost.setCurrentTabByTag("首页");
                } else {
                    if (exitPending) {
                        // A second Back press within three seconds on the first tab ends the
                        // process.
                        System.exit(0);
                    } else {
                        exitPending = true;
                        // The flag is reset after 3000 ms on the Timer's background thread.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                exitPending = false;
                                timer.cancel();
                            }
                        }, 3000);
                        CommonUtils.showToast(this, "再点一次退出程序");
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.debugLog("回复界面时,Jpush的状态:" + AppValue.isRegistJpush);
        // Registration is retried on every resume until the handler records it, using
        // AppValue.userKey as the device id.
        if (!AppValue.isRegistJpush) {
            registerJPush(AppValue.userKey);
        }

    }
}
