/*
 * A popup that checks location permission and Bluetooth, runs scanDevices, and lists the devices
 * the current user may open, plus a fixed last entry that opens BlueDevicesActivity. Construction
 * runs initViews, whose permission result starts scanDevices. scanDevices checks
 * AppValue.mapDevices and the Bluetooth adapter, asks the user to turn Bluetooth on when needed,
 * and otherwise hands a callback to a_2.a. That callback's list result is filtered against
 * mapDevices and shown through showDevices or the error panel. Tapping a usable device passes it
 * to a_2.a with unlockCallback, which reports the outcome. The scanning and unlocking flags keep a
 * second scan or open request from starting while one is pending.
 */
package com.galbedor.managepro.view;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synotor.sdk.a_2;
import com.synotor.sdk.b_2;
import com.synotor.sdk.d;
import com.galbedor.managepro.MyApplication;
import com.galbedor.managepro.R;
import com.galbedor.managepro.activity.BlueDevicesActivity;
import com.galbedor.managepro.activity.MyTabActivity;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.DeviceBean;
import com.galbedor.managepro.popup.BasePopup;
import com.galbedor.managepro.util.CommonUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙门禁设备列表弹窗
 */


public class DeviceListPopup extends BasePopup implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context context;
    private View popupView;
    private GridView gridView;
    private Button searchButton;
    private LinearLayout errorLayout; // 错误显示区域
    private LinearLayout loadLayout; // 加载进度显示区域
    private Button errorButton; // 错误重试按钮
    private Button errorPassButton; // 跳过按钮
    private TextView errorText; // 错误信息显示区域
    private ImageView loadImage; // 加载动画展示区域

    private AnimationDrawable loadAnimation; // 加载动画
    private List<DeviceBean> devices; // 设备列表
    private int itemSize; // 圆角正方形大小
    private BindingListAdapter<DeviceBean> deviceListAdapter = null; // 设备列表Adapter
    private boolean scanning = false;  // 搜寻中标志
    RxPermissions permissions = null; // 请求权限

    private boolean unlocking = false; // 开门中标志位
    /**
     * Moves its work to the top activity's UI thread before clearing unlocking and dismissing the
     * loading dialog. Error codes 0 and 48 get their own messages; any other code is shown inside
     * the failure text.
     */
    final b_2.a_2 unlockCallback = new b_2.a_2() {
        @Override
        public void a(final int errorCode, Bundle bundle) {
            MyApplication.getInstance().topActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unlocking = false;
                    LoadingDialog.dismiss();

                    String msg;
                    if (errorCode == 0) {
                        msg = "门禁开启成功";
                    } else if (errorCode == 48) {
                        msg = "门禁开启超时,请重试";
                    } else {
                        msg = "蓝牙开启失败(" + errorCode + ")";
                    }
                    CommonUtils.showNoticeDialog(context, msg, null);
                }
            });
        }
    };

    public DeviceListPopup(Context context) {
        super(context);
        this.context = context;
        // The top activity at construction time must be a MyTabActivity; any other activity makes
        // this cast throw.
        permissions = new RxPermissions((MyTabActivity) MyApplication.getInstance().topActivity());
        // initViews also sends the location permission request, so scanning can begin as soon as
        // the popup is built.
        initViews();
    }

    @Override
    public View createView() {
        popupView = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_devicelist, null);
        return popupView;
    }

    /**
     * This is not an override, so the hosting activity must forward its results here. Request code
     * 2 matches the Bluetooth enable request in scanDevices. Approval restarts the scan; refusal
     * shows an error without the skip button.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    CommonUtils.showToast(context, "蓝牙已开启");
                    scanDevices();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    CommonUtils.showNoticeDialog(context, "蓝牙开启被拒绝", null);
                    showError("蓝牙开启被拒绝");
                }
                break;
        }
    }

    @Override
    public View getAnimaView() {
        return popupView.findViewById(R.id.popup_anima);
    }

    @Override
    protected Animation createAnimation() {
        return createTranslateAnimation(500, 0, 300);
    }

    @Override
    public View getDismissView() {
        return popupView.findViewById(R.id.click_to_dismiss);
    }

    @Override
    public void onClick(View v) {
        // The search and retry buttons both restart the scan. The skip button opens
        // BlueDevicesActivity, the same screen the trailing list entry leads to.
        switch (v.getId()) {
            case R.id.deviceslist_search:
                // 搜寻
                scanDevices();
                break;
            case R.id.deviceslist_errbtn:
                // 错误重试
                scanDevices();
                break;
            // 错误模块直接跳过
            case R.id.deviceslist_errbtn_pass:
                Intent gotoset = new Intent(context, BlueDevicesActivity.class);
                context.startActivity(gotoset);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Type 0 marks a usable device set in showDevices and type 1 marks the trailing entry; any
        // other type is ignored.
        switch (devices.get(position).getType()) {
            case 0:
                // 选择为能用设备
                if (unlocking) return;
                unlocking = true;
                LoadingDialog.show(context, "门禁开启中");

                DeviceBean deviceBean = devices.get(position);
                // On a nonzero return, the flag and loading dialog are reset here because the
                // request is treated as not started.
                if (a_2.a(context, toSdkDevice(deviceBean), unlockCallback) != 0) {
                    unlocking = false;
                    LoadingDialog.dismiss();
                    CommonUtils.showNoticeDialog(context, "门禁开启失败,请重试或重新扫描", null);
                }
                break;
            case 1:
                // 亲友开门
                Intent gotoset = new Intent(context, BlueDevicesActivity.class);
                context.startActivity(gotoset);
                break;
        }
    }

    /**
     * 组装SDK所需设备结构
     *
     * @param deviceBean 传入设备
     * @return SDK结构
     */
    private a_2 toSdkDevice(DeviceBean deviceBean) {
        // Copies DeviceBean fields into the a_2 structure one by one. The open type feeds both e
        // and d.
        a_2 sdkDevice = new a_2();
        sdkDevice.a = deviceBean.getDevSn();
        sdkDevice.b = deviceBean.getDevMac();
        sdkDevice.c = deviceBean.getDevType();
        sdkDevice.j = deviceBean.geteKey();
        sdkDevice.g_3 = deviceBean.getStartDate();
        sdkDevice.h_3 = deviceBean.getEndDate();
        sdkDevice.e = deviceBean.getOpenType();
        sdkDevice.d = deviceBean.getOpenType();
        sdkDevice.i_2 = deviceBean.getUseCount();
        sdkDevice.f = deviceBean.getVerified();
        sdkDevice.k = "";

        return sdkDevice;
    }

    /**
     * Switches to the error panel and stops the loading animation. Unlike showErrorWithButton, it
     * always hides the skip button.
     */
    private void showError(String messsage) {
        loadLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        loadAnimation.stop();
        errorText.setText(messsage);
        errorPassButton.setVisibility(View.GONE);
    }

    private void showErrorWithButton(String messsage, boolean showJumpButton) {
        loadLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        loadAnimation.stop();
        errorText.setText(messsage);
        errorPassButton.setVisibility(showJumpButton ? View.VISIBLE : View.GONE);
    }

    // 显示设备信息
    private void showDevices(List<String> macs) {
        gridView.setVisibility(View.VISIBLE);
        loadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadAnimation.stop();

        // The list object handed to the adapter on the first call is cleared and refilled on later
        // calls, which then only call notifyDataSetChanged.
        if (devices == null) {
            devices = new ArrayList<>();
        } else {
            devices.clear();
        }

        // 加入用户可用的设备
        int itemCount = 0;
        for (String mac : macs) {
            // The caller has already filtered macs, so this check normally passes. The beans are
            // the shared entries of AppValue.mapDevices and are modified in place.
            if (AppValue.mapDevices.containsKey(mac)) {
                DeviceBean deviceBean = AppValue.mapDevices.get(mac);
                deviceBean.setType(0);
                // Images alternate by position and are stored as resource id strings that bindView
                // parses back. For three devices the pattern is devices_1, devices_2, devices_1.
                deviceBean.setImgUrl(itemCount % 2 == 0 ? R.drawable.devices_1 + "" : R.drawable.devices_2 + "");
                devices.add(deviceBean);
            }
            itemCount++;
        }

        // 末尾的亲友开门入口
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setName("亲友开门");
        deviceBean.setType(1);
        deviceBean.setImgUrl("" + R.drawable.devices_friend);
        // Added last, so it always follows the device entries.
        devices.add(deviceBean);

        // 创建或刷新Adapter
        if (deviceListAdapter == null) {
            deviceListAdapter = new BindingListAdapter<DeviceBean>(context, devices, R.layout.list_item_deviceicon) {

                @Override
                public void bindView(CommonViewHolder holder, DeviceBean object, int position) {
                    TextView txtName = (TextView) holder.findView(R.id.deviceicon_name);
                    ImageView imgPic = (ImageView) holder.findView(R.id.deviceicon_img);
                    txtName.setText(object.getName());

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgPic.getLayoutParams();
                    // Every icon gets the same square size computed in initViews.
                    layoutParams.width = itemSize;
                    layoutParams.height = itemSize;
                    imgPic.setLayoutParams(layoutParams);
                    imgPic.setImageResource(Integer.parseInt(object.getImgUrl()));
                }
            };

            gridView.setAdapter(deviceListAdapter);

        } else {
            deviceListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * UI效果初始化
     */
    private void initViews() {
        // The views are looked up only when popupView already exists; the permission request below
        // runs either way.
        if (popupView != null) {
            gridView = (GridView) popupView.findViewById(R.id.devices_list);
            gridView.setAdapter(deviceListAdapter);
            gridView.setOnItemClickListener(this);
            searchButton = (Button) popupView.findViewById(R.id.deviceslist_search);
            searchButton.setOnClickListener(this);

            errorLayout = (LinearLayout) popupView.findViewById(R.id.deviceslist_error);
            loadLayout = (LinearLayout) popupView.findViewById(R.id.deviceslist_load);
            errorButton = (Button) popupView.findViewById(R.id.deviceslist_errbtn);
            errorButton.setOnClickListener(this);
            errorPassButton = (Button) popupView.findViewById(R.id.deviceslist_errbtn_pass);
            errorPassButton.setOnClickListener(this);
            errorText = (TextView) popupView.findViewById(R.id.deviceslist_errmsg);

            loadImage = (ImageView) findView(R.id.deviceslist_loadimg);
            loadAnimation = (AnimationDrawable) loadImage.getDrawable();
            // Fits three icons per row after 80dp of margins. For example, a 1080px screen at
            // density 3 gives (1080 - 240) / 3 = 280px.
            itemSize = (CommonUtils.getScreenWidth(context) - CommonUtils.dp2px(context, 80)) / 3;
        }
        // 请求定位信息权限
        permissions.request(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION
        }).subscribe(this::onPermissionResult);
    }

    /**
     * Starts a scan only when fine location is granted; a refusal only shows a toast.
     */
    private void onPermissionResult(Boolean result) {
        if (result) {
            scanDevices();
        } else {
            CommonUtils.showToast(context, "您拒绝了位置权限,请打开后重试");
        }
    }

    /**
     * 扫描周围的设备
     */
    private void scanDevices() {
        // A second call while one is pending returns at once. Every early exit below clears
        // scanning; after a successful start, the callback clears it.
        if (scanning) return;
        scanning = true;
        showLoading();

        // 当前用户无开启权限
        if (AppValue.mapDevices == null || AppValue.mapDevices.size() == 0) {
            scanning = false;
            showError("当前用户不存在蓝牙门禁开启权限");
            return;
        }

        // 蓝牙状态检测
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            scanning = false;
            showError("请使用支持蓝牙的设备开启门禁");
            return;
        }
        // When Bluetooth is off, the enable screen opens with request code 2 and this call ends,
        // leaving the loading panel shown. onActivityResult restarts the scan after approval.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            MyApplication.getInstance().topActivity().startActivityForResult(enableBtIntent, 2);
            scanning = false;
            return;
        }

        // Only the two-list variant of a is handled; the single-address variant does nothing.
        d myBluetoothCallback = new d() {
            @Override
            public void a(String mac, int rssi) {
                // 单个设备返回
            }

            @Override
            public void a(ArrayList<String> macAddrList, ArrayList<Integer> rssiList) {
                // 批量设备返回
                List<String> macs = new ArrayList<>();
                for (String mac : macAddrList) {
                    macs.add(mac);
                }

                // Cleared before the panels change, so the search and retry buttons can start a
                // new scan.
                scanning = false;

                // 筛选出用户能用设备
                List<String> macAddrs = new ArrayList<>();
                for (String mac : macs) {
                    // Keeps only addresses present in AppValue.mapDevices, the devices this user
                    // may open.
                    if (AppValue.mapDevices.containsKey(mac)) {
                        macAddrs.add(mac);
                    }
                }

                // 设备筛选完毕
                if (macAddrs.size() == 0) {
                    // No match shows the error with the skip button, which leads to
                    // BlueDevicesActivity.
                    showErrorWithButton("附近不存在可用设备", true);
                } else {
                    showDevices(macAddrs);
                }
            }
        };

        // A nonzero return is treated as a failure to start, so the flag is reset and an error is
        // shown at once.
        if (a_2.a(context, false, 2000, myBluetoothCallback) != 0) {
            scanning = false;
            showError("扫描设备失败,请重试");
        }
    }

    /**
     * Shows only the loading panel and starts its animation; showError and showDevices stop it
     * again.
     */
    private void showLoading() {
        loadLayout.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadAnimation.start();
    }
}
