/*
 * Lists the devices whose serial numbers arrive in the devices extra and that also exist in
 * AppValue.mapDevices. On a tap it builds an a_2 from that DeviceBean and passes it, with
 * unlockCallback, to a_2.a. The unlocking flag ties the two together: it is set before the call
 * and cleared inside the callback, or at once when the call returns nonzero, so taps in between
 * are ignored.
 */
package com.galbedor.managepro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synotor.sdk.a_2;
import com.synotor.sdk.b_2;
import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.DeviceBean;
import com.galbedor.managepro.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class BlueDevicesListActivity extends BaseActivity {

	private BindingListAdapter<DeviceBean> adapter;

	private ListView deviceListView;

	/**
	 * Replaced in onCreate by the devices extra, which may be null.
	 */
	ArrayList<String> deviceSns = new ArrayList<String>();

	private List<DeviceBean> matchedDevices = null;

	private boolean unlocking = false;

	/**
	 * 根据设备信息，返回一个开门参数对象，用来开启门锁
	 *
	 * @param device 设备信息
	 * @return 开门参数
	 */
	private a_2 buildUnlockParams(DeviceBean device) {
		// Fields are copied one for one from the device. getOpenType fills both d and e, and k is
		// always an empty string.
		a_2 deviceInfo = new a_2();
		deviceInfo.a = device.getDevSn();
		deviceInfo.b = device.getDevMac();
		deviceInfo.c = device.getDevType();

		String ekey = device.geteKey();
		deviceInfo.j = ekey;
		deviceInfo.g_3 = device.getStartDate();
		deviceInfo.h_3 = device.getEndDate();
		deviceInfo.e = device.getOpenType();
		deviceInfo.d = device.getOpenType();
		deviceInfo.i_2 = device.getUseCount();
		deviceInfo.f = device.getVerified();
		deviceInfo.k = "";

		return deviceInfo;
	}

	private void showMatchedDevices() {
		// Serial numbers keep the extra's order, and ones not found in the shared map are dropped.
		// For example, five serials of which three are in the map give three rows.
		matchedDevices = new ArrayList<DeviceBean>();
		for (String sn : deviceSns) {
			if (AppValue.mapDevices.containsKey(sn))
				matchedDevices.add(AppValue.mapDevices.get(sn));
		}

		if (adapter == null) {
			adapter = new BindingListAdapter<DeviceBean>(this, matchedDevices, R.layout.list_item_deviceopen) {
				@Override
				public void bindView(CommonViewHolder viewHolder, DeviceBean item, int position) {
					TextView devices_name = (TextView) viewHolder.findView(R.id.devices_name);
					devices_name.setText(item.getName());
				}
			};
			deviceListView.setAdapter(adapter);
			deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Ignores taps while an earlier unlock is still waiting for its callback.
					if (unlocking) {
						return;
					}
					unlocking = true;

					//通过蓝牙开启门禁
					a_2 unlockParams = buildUnlockParams(matchedDevices.get(position));
					int ret = a_2.a(BlueDevicesListActivity.this, unlockParams, unlockCallback);
					// A nonzero return is shown as the raw RET value.
					if (ret != 0) {
						unlocking = false;
						CommonUtils.showNoticeDialog(BlueDevicesListActivity.this, "RET:" + ret, null);
					}
				}
			});
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initView(int lay_id) {
		super.initView(lay_id);

		setHeadTitle("设备列表");
		setHeadBack(true);

		deviceListView = (ListView) findViewById(R.id.device_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		deviceSns = getIntent().getStringArrayListExtra("devices");

		initView(R.layout.activity_bluedevices_list);

		// A missing or empty extra leaves the list without an adapter.
		if (deviceSns != null && deviceSns.size() > 0)
			showMatchedDevices();
	}

	/**
	 * 蓝牙开启SDK回调
	 */
	final b_2.a_2 unlockCallback = new b_2.a_2() {
		@Override
		public void a(final int errorCode, Bundle arg1) {
			// The UI work is posted to the UI thread, so the flag and notices are handled there
			// whatever thread calls back.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					unlocking = false;
					// Code 0 is reported as success and 48 as a timeout. Any other code is shown
					// in brackets.
					if (errorCode == 0) {
						CommonUtils.showNoticeDialog(BlueDevicesListActivity.this, "门禁开启成功", null);
					} else if (errorCode == 48) {
						CommonUtils.showNoticeDialog(BlueDevicesListActivity.this, "门禁开启超时,请重试", null);
					} else {
						CommonUtils.showNoticeDialog(BlueDevicesListActivity.this, "蓝牙开启失败(" + errorCode + ")", null);
					}
				}
			});
		}
	};
}
