/*
 * Lets the user open a door lock over Bluetooth. The confirm button runs startOpen, which checks
 * that AppValue.mapDevices holds at least one device and that the adapter exists and is switched
 * on. scanDevices then passes a d callback to a_2.a, and when its list callback fires, the found
 * serial numbers are matched against the keys of AppValue.mapDevices. One match is opened
 * directly, with the result reported through openCallback; several matches go to
 * BlueDevicesListActivity for the user to choose; no match gives a notice. The opening and
 * scanning flags block re-entry and are reset on the failure and completion paths; if Bluetooth is
 * off, an enable request with code 2 lets onActivityResult retry startOpen.
 */
package com.galbedor.managepro.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.synotor.sdk.a_2;
import com.synotor.sdk.b_2;
import com.synotor.sdk.d;
import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.DeviceBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙开启门禁或者开启设置列表
 *
 */
public class BlueToothActivity extends BaseActivity {

    private Button confirmButton;//开启按钮
    private Button pwdButton;//设置列表
    /**
     * Set while an open attempt is in progress, so repeated taps on the confirm button are
     * ignored; the early returns in startOpen, the scan result handler and openCallback clear it.
     */
    private boolean opening = false;
    /**
     * True from the start of scanDevices until its list callback runs or the call returns nonzero;
     * any scan request in that window returns at once.
     */
    private boolean scanning = false;
    /**
     * Serial numbers from the latest list callback; the list is cleared and refilled each time,
     * not merged with earlier results.
     */
    List<String> deviceSns = new ArrayList<>();

    @Override
    public void initView(int titleRid) {
        super.initView(titleRid);
        setHeadTitle("");
        setHeadBack(true);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        confirmButton.setOnClickListener(this);
        pwdButton = (Button) findViewById(R.id.btnPwd);
        pwdButton.setOnClickListener(this);
        // Checked here only to prompt early; startOpen repeats the adapter and enabled checks
        // before each attempt, since the state can change after this screen opens.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            ConfirmDialog.show(this, "请使用支持蓝牙的设备开启门禁", null);
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1 marks the prompt shown on entry, so onActivityResult only shows a
            // notice; code 2 comes from startOpen and leads to a retry.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        String msg = "";
        // Code 1 breaks to the shared notice after the switch, while code 2 returns inside its
        // case, so the final notice is shown only for code 1 with an OK or cancelled result; other
        // result or request codes return without a dialog.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    msg = "";
                } else if (resultCode == RESULT_CANCELED) {
                    msg = "";
                } else {
                    return;
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    CommonUtils.showToast(this, "");
                    // Bluetooth was enabled from the startOpen prompt, so the attempt resumes
                    // without another tap; opening was cleared before the prompt, so the guard in
                    // startOpen lets it through.
                    startOpen();
                } else if (resultCode == RESULT_CANCELED) {
                    msg = "";
                    CommonUtils.showNoticeDialog(this, msg, null);
                } else {
                    return;
                }
                return;
            default:
                return;
        }
        CommonUtils.showNoticeDialog(this, msg, null);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btnConfirm:
                //开启门禁动作
                startOpen();
                break;
            case R.id.btnPwd:
                startActivity(new Intent(this, BlueDevicesActivity.class));
                break;
        }
    }

    private void startOpen() {
        if (opening) return;
        opening = true;
        // No stored devices means the user has no Bluetooth door permission; the flag is reset
        // before each early return so the button works again.
        if (AppValue.mapDevices == null || AppValue.mapDevices.size() == 0) {
            opening = false;
            ConfirmDialog.show(this, "当前用户不存在蓝牙门禁开启权限", null);
            return;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            opening = false;
            ConfirmDialog.show(this, "请使用支持蓝牙的设备开启门禁", null);
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            // Cleared before the prompt so that the retry from onActivityResult with code 2 passes
            // the guard at the top of this method.
            opening = false;
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 2);
            return;
        }
        // true selects the branch in the list callback that filters the results and opens; with
        // false the callback would only refresh deviceSns.
        scanDevices(true);
    }

    /**
     * Open-result callback; the flag reset and the dialog are posted with runOnUiThread so the UI
     * work runs on the main thread, whatever thread delivers the result.
     */
    final b_2.a_2 openCallback = new b_2.a_2() {
        @Override
        public void a(final int nOpenResultAction, Bundle bundles) {// 连接，开启结果回调
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    opening = false;
                    String msg = "";
                    // Codes 0 and 48 get their own messages; any other code is appended to the
                    // message followed by ')'.
                    if (nOpenResultAction == 0) {
                        msg = "";
                    } else if (nOpenResultAction == 48) {
                        msg = "";
                    } else {
                        msg += "" + nOpenResultAction + ")";
                    }
                    CommonUtils.showNoticeDialog(BlueToothActivity.this, msg, null);
                }
            });
        }
    };

    private void scanDevices(boolean outDis) {
        if (scanning) return;
        scanning = true;
        // Copied to a final local so the anonymous callback below can read it.
        final boolean disconnect = outDis;
        //扫描附近的蓝牙
        LoadingDialog.show(this, "设备扫描中,请稍后");
        // A nonzero return is handled below as an immediate failure; on zero, the work continues
        // in the list callback, which clears scanning and dismisses the loading dialog.
        int nResult = a_2.a(this, false, 2000, new d() {
            @Override
            public void a(ArrayList<String> deviceSns, ArrayList<Integer> deviceLevels) {
                if (BlueToothActivity.this.deviceSns == null) {
                    BlueToothActivity.this.deviceSns = new ArrayList<>();
                }
                // The callback parameter named deviceSns shadows the field, so the field is
                // reached through BlueToothActivity.this.
                if (BlueToothActivity.this.deviceSns.size() > 0) BlueToothActivity.this.deviceSns.clear();
                for (String sn : deviceSns) BlueToothActivity.this.deviceSns.add(sn);
                scanning = false;
                LoadingDialog.dismiss();
                if (disconnect) {
                    ArrayList<String> devices = new ArrayList<>();
                    for (String sn : BlueToothActivity.this.deviceSns) {
                        // Only serials that are keys in AppValue.mapDevices are kept. For example,
                        // a scan of A, B and C with stored keys B and C yields B and C, and the
                        // list screen receives them under the "devices" extra.
                        if (AppValue.mapDevices.containsKey(sn)) {
                            devices.add(sn);
                        }
                    }
                    if (devices.size() == 0) {
                        CommonUtils.showNoticeDialog(BlueToothActivity.this, "附近不存在可开启设备", null);
                    } else if (devices.size() == 1) {
                        DeviceBean keyInfo = AppValue.mapDevices.get(devices.get(0));
                        //直接开门
                        int ret = a_2.a(BlueToothActivity.this, buildDeviceInfo(keyInfo), openCallback);
                        if (ret != 0) {
                            CommonUtils.showNoticeDialog(BlueToothActivity.this, "" + ret, null);
                        }
                    } else {
                        //弹出列表选择开门
                        Intent intent = new Intent(BlueToothActivity.this, BlueDevicesListActivity.class);
                        intent.putStringArrayListExtra("devices", devices);
                        BlueToothActivity.this.startActivity(intent);
                    }
                    // Reset for all three outcomes, including while a direct open is still waiting
                    // for openCallback.
                    opening = false;
                }

            }

            @Override
            public void a(String deviceSn, int level) {
                // scanCallback
                // 当前搜索到的设备sn
                // 当前搜索到的设备的信号等级
            }
        });
        // On a nonzero start code, both flags and the loading dialog are reset so the user can try
        // again, and the code is shown in a toast.
        if (nResult != 0) {
            scanning = false;
            opening = false;
            LoadingDialog.dismiss();
            Toast.makeText(this, "" + nResult, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the DeviceBean fields into a new a_2 for the open call; getOpenType fills both d and
     * e.
     */
    private a_2 buildDeviceInfo(DeviceBean deviceInfo) {
        a_2 deviceInfo_b = new a_2();
        deviceInfo_b.a = deviceInfo.getDevSn();
        deviceInfo_b.b = deviceInfo.getDevMac();
        deviceInfo_b.c = deviceInfo.getDevType();
        deviceInfo_b.j = deviceInfo.geteKey();
        deviceInfo_b.g_3 = deviceInfo.getStartDate();
        deviceInfo_b.h_3 = deviceInfo.getEndDate();
        deviceInfo_b.e = deviceInfo.getOpenType();
        deviceInfo_b.d = deviceInfo.getOpenType();
        deviceInfo_b.i_2 = deviceInfo.getUseCount();
        deviceInfo_b.f = deviceInfo.getVerified();
        deviceInfo_b.k = "";
        return deviceInfo_b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_bluetooth);
    }
}
