/*
 * Supplies shared behaviour for the app's screens. On create it registers the activity with the
 * application, builds display and preference holders, and prepares a receiver for the
 * unread-message broadcast. Resume and pause register and unregister that receiver and forward to
 * JPush, and destroy dismisses the shared dialogs and unregisters the activity. Requests built by
 * requestVolley return through one lazily created VolleyResultListener into volleyResult, which
 * subclasses override. Header helpers route button clicks to onClick, and ShowTopMenu builds a
 * popup rendered by TopMenuAdapter and handled by TopMenuItemClickListener, with hxMessageNum
 * driving the badges in both.
 */
package com.galbedor.powerhelp.base;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.easemob.applib.controller.HXSDKHelper;
import com.galbedor.powerhelp.MyApplication;
import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.callback.IntValueListener;
import com.galbedor.powerhelp.model.RequestParams;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.powerhelp.net.RequestCallback;
import com.galbedor.powerhelp.net.VolleySender;
import com.galbedor.powerhelp.util.DensityUtil;
import com.galbedor.powerhelp.view.DialogHelper;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Unread count, read from the notifier in onResume and overwritten by HxReceiver; hxUIRefresh,
     * TopMenuAdapter and the popup width in ShowTopMenu all read it.
     */
    public int hxMessageNum;
    protected boolean can_exit = false;
    /**
     * Holds the popup last shown by ShowTopMenu; TopMenuItemClickListener dismisses it on every
     * tap, so it must be set before the menu can be clicked.
     */
    protected PopupWindow rightMenuPopup;
    /**
     * Created on the first requestVolley call and reused for every later request from this
     * activity.
     */
    protected RequestCallback volleyListener;
    protected NotificationManager notificationManager;
    protected BaseActivity.HxReceiver hxReceiver;
    protected IntentFilter hxFilter;
    /**
     * HxReceiver posts messages here with what 1 and the unread count in arg1.
     */
    protected Handler hxHanler = new HxHandler(this);
    protected int head_back_title = R.id.head_back_title;
    protected int head_rbtn = R.id.head_ibtn_right;

    /**
     * No-op hook that subclasses override to load data for the given type.
     */
    public void getData(int type) {
    }

    public PreferencesHolder BaseData;

    public DisplayInfo BaseUi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content view is set, so it comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // DisplayInfo's constructor reads the application's top activity, so this registration
        // happens before BaseUi is built.
        MyApplication.getInstance().addActivity(this);
        BaseUi = new DisplayInfo();
        BaseData = new PreferencesHolder();
        super.onCreate(savedInstanceState);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The receiver is only created here; it listens just between onResume and onPause, where
        // it is registered and unregistered.
        hxReceiver = new HxReceiver(this);
        hxFilter = new IntentFilter();
        hxFilter.addAction("android.intent.action.Hx_Activity_Receiver");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().bringToTop(this);
        // Push SDK exceptions are swallowed so they cannot abort onResume.
        try {
            JPushInterface.onResume(this);
        } catch (Exception ex) {
        }
        // Registration here is paired with unregistration in onPause, so the receiver is
        // registered at most once at any time.
        if (hxReceiver != null) {
            registerReceiver(hxReceiver, hxFilter);
        }

        // Re-reading the count catches messages that arrived while the receiver was unregistered.
        hxMessageNum = HXSDKHelper.getInstance().getNotifier().getNotificationNum();
        hxUIRefresh(hxMessageNum);

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            JPushInterface.onPause(this);
        } catch (Exception ex1) {
        }

        if (hxReceiver != null) {
            unregisterReceiver(hxReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialog helpers are dismissed through static calls so no dialog outlives this
        // activity.
        LoadingDialog.dismiss();
        MyApplication.getInstance().removeActivity(this);
        DialogHelper.dismiss();
        super.onDestroy();
    }

    /**
     * request volley
     */
    public void requestVolley(String rcode, int timeout, String[][] params, boolean showDialog, boolean showErrorInfo) {
        if (volleyListener == null) {
            volleyListener = new VolleyResultListener(this);
        }
        // "rcode" is put first, so a params row whose key is "rcode" replaces it. Each row needs
        // at least two entries: index 0 is the key and index 1 the value, and a repeated key keeps
        // the last value. For example, {{"id","5"},{"page","1"}} gives {rcode, id=5, page=1}.
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("rcode", rcode);
        if (params != null) {
            int idx = 0;
            for (idx = 0; idx < params.length; idx++) {
                mapParams.put(params[idx][0], params[idx][1]);
            }
        }
        RequestParams rp = new RequestParams();
        rp.setContext(this);
        rp.setTimeout(timeout);
        rp.setListener(volleyListener);
        rp.setParams(mapParams);

        // The response reaches volleyResult through volleyListener.
        VolleySender.send(rp, showErrorInfo, showDialog);
    }

    /**
     * volley result callback
     *
     * @param rw request result
     */
    protected void volleyResult(ResponseWrapper rw) {
    }

    /**
     * @param viewID layout resource id
     */
    public void initView(int viewID) {
        setContentView(viewID);
    }

    /**
     * Every view passed in reports its clicks to onClick, so subclasses handle them by overriding
     * onClick.
     */
    public void setListener(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; a subclass override that does not call super loses
        // the finish-on-back behaviour.
        switch (v.getId()) {
            case R.id.head_back_title:
                this.finish();
                break;
        }
    }

    /**
     * back button
     *
     * @param title back button title
     */
    protected void setHeadBack(String title) {
        Button btn = (Button) findViewById(R.id.head_back_title);
        // title must not be null. An empty title hides the button, and any other title shows it
        // and wires it to onClick.
        if (title.length() == 0) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
            btn.setText(title);
            btn.setOnClickListener(this);
        }
    }

    protected void setHeadRBtn(String title) {
        Button btn = (Button) findViewById(R.id.head_btn_right2);
        // Unlike setHeadBack, an empty title leaves the button's visibility unchanged.
        if (title.length() > 0) {
            btn.setVisibility(View.VISIBLE);
            btn.setText(title);
            btn.setOnClickListener(this);
        }
    }

    protected void setHeadRImgBtn(int drawableID) {
        RelativeLayout layout_imgRight;
        layout_imgRight = (RelativeLayout) findViewById(R.id.head_layout_imgright);
        // A non-positive id leaves the layout untouched. The layout's visibility also decides
        // whether hxUIRefresh shows the badge.
        if (drawableID > 0) {
            layout_imgRight.setVisibility(View.VISIBLE);
            ImageView imgBtn = (ImageView) findViewById(R.id.head_ibtn_right);
            imgBtn.setImageResource(drawableID);
            imgBtn.setOnClickListener(this);
        }
    }

    /**
     * show top menu
     *
     * @param list     extra menu names
     * @param callback click handler
     */
    protected void ShowTopMenu(String[] list, IntValueListener callback) {
        // Menu order is the optional message entry, then the contact entry, then the caller's
        // items; TopMenuItemClickListener maps positions back using this order.
        List<String> menuList = new ArrayList<String>();
        // Width in characters, at least 4, growing to the longest extra item. The popup is
        // itemWidth*16+60 dp wide, plus 30 dp when there are unread messages; a 6-character item
        // with 2 unread gives 6*16+60+30 = 186 dp.
        int itemWidth = 4;
        final boolean hasMessage;

        // Takes the last dot-separated segment of the top activity's local class name. The four
        // shop screens omit the message entry, which shifts every other position down by one.
        String[] s = MyApplication.getInstance().getTopActivity()
                .getLocalClassName().split("\\.");
        if (s.length > 0) {
            if (s[s.length - 1].equals("ShopNewActivity")
                    || s[s.length - 1].equals("ShopNewDetailActivity")
                    || s[s.length - 1].equals("ShopOldActivity")
                    || s[s.length - 1].equals("ShopOldDetailActivity")) {
                hasMessage = false;
            } else {
                hasMessage = true;
            }
        } else {
            hasMessage = true;
        }
        if (hasMessage) {
            menuList.add("消息列表");
        }
        menuList.add("联系平台");
        if (list != null) {
            for (String item : list) {
                menuList.add(item);
                if (item.length() > itemWidth) {
                    itemWidth = item.length();
                }
            }
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        // get menu popup layout
        View layout = inflater.inflate(R.layout.popup_rightmenu, null);

        ListView listview = (ListView) layout
                .findViewById(R.id.popup_rightmenu_list);
        TopMenuAdapter adapter = new TopMenuAdapter(this, this, menuList,
                R.layout.item_popup_topmenu);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new TopMenuItemClickListener(this,
                hasMessage, callback));
        rightMenuPopup = new PopupWindow(layout, DensityUtil.dip2px(this,
                hxMessageNum > 0 ? (itemWidth * 16 + 60 + 30) : (itemWidth * 16 + 60)),
                LayoutParams.WRAP_CONTENT);

        rightMenuPopup.setFocusable(true);
        rightMenuPopup.setOutsideTouchable(true);
        // PopupWindow needs a background drawable for outside touches to dismiss it.
        rightMenuPopup.setBackgroundDrawable(new BitmapDrawable());
        ImageView imgMenu = (ImageView) findViewById(R.id.head_ibtn_right);
        // Vertical offset: the screen height captured in onCreate, minus the height
        // DensityUtil.getDisplayRect reports, plus 50 dp.
        int isHasBottomTab = BaseUi.size.height
                - DensityUtil.getDisplayRect(this).height() + DensityUtil.dip2px(this, 50);
        rightMenuPopup.showAtLocation(imgMenu, Gravity.RIGHT | Gravity.TOP,
                DensityUtil.dip2px(this, 5), isHasBottomTab);
        rightMenuPopup.update();
    }

    /**
     * handle return key down
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    public void hxUIRefresh(final int num) {
        // Screens without these header views get null from findViewById and are skipped. The badge
        // is also left alone while the right image layout is not visible.
        ImageView msgFlag = (ImageView) findViewById(R.id.head_ibtn_rightflag);
        RelativeLayout imgRight = (RelativeLayout) findViewById(R.id.head_layout_imgright);
        if (imgRight != null && msgFlag != null
                && imgRight.getVisibility() == View.VISIBLE) {
            if (num > 0) {
                msgFlag.setVisibility(View.VISIBLE);
            } else {
                msgFlag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A static class with an explicit activity reference; onReceive stores the broadcast count and
     * forwards it to the activity's handler.
     */
    public static class HxReceiver extends BroadcastReceiver {
        final BaseActivity activity;

        public HxReceiver(BaseActivity a) {
            activity = a;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "num" extra counts as 0, which hides the badge on refresh.
            int num = intent.getIntExtra("num", 0);
            activity.hxMessageNum = num;
            activity.hxHanler.obtainMessage(1,
                    num, 0).sendToTarget();
        }

    }

}
