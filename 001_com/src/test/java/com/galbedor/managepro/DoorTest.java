package com.galbedor.managepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.galbedor.managepro.activity.BlueDevicesActivity;
import com.galbedor.managepro.activity.BlueDevicesListActivity;
import com.galbedor.managepro.activity.BlueDevicesPwdActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** Open the door by Bluetooth, temporary door password: from the launcher against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class DoorTest {
	private AppHost host;

	/** Logs in through the screens, with location allowed and Bluetooth on or off. */
	private Activity loggedIn(String phone, String pass, boolean bluetoothOn) throws Exception {
		host = new AppHost();
		host.start(StartLoginTest.launcher());
		host.screen().findViewById(R.id.dialog_notic_1).performClick();
		Activity login = host.settle();
		((EditText) login.findViewById(R.id.main_username)).setText(phone);
		((EditText) login.findViewById(R.id.main_pass)).setText(pass);
		login.findViewById(R.id.main_login).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
		return host.settle();
	}

	/** A lock in reach, advertising its serial number as its name. */
	private static void inReach(String sn, String mac) {
		byte[] name = sn.getBytes(StandardCharsets.US_ASCII);
		byte[] ad = new byte[name.length + 2];
		ad[0] = (byte) (name.length + 1);
		ad[1] = 0x09; // complete local name
		System.arraycopy(name, 0, ad, 2, name.length);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
				new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(ad), -60, 0));
	}

	/** Taps a view of the popup or dialog shown, else of the activity. */
	private Activity tap(int id) throws Exception {
		View view = host.screen().findViewById(id);
		(view != null ? view : host.top().findViewById(id)).performClick();
		return host.settle();
	}

	/** Taps an item of a list or grid of the screen shown. */
	private Activity item(int listId, int pos) throws Exception {
		View found = host.screen().findViewById(listId);
		AdapterView<?> list = (AdapterView<?>) (found != null ? found : host.top().findViewById(listId));
		list.performItemClick(list.getChildAt(pos), pos, pos);
		return host.settle();
	}

	private void shows(String text) {
		assertTrue(host.describe(), host.describe().contains(text));
	}

	@Test
	public void centreButtonScansAndOpensTheUsersDoors() throws Exception {
		Activity tabs = loggedIn("13800000001", "123456", false);
		// Bluetooth off: the system asks, the user allows, and the scan finds no door of the user's
		tap(R.id.layout_center);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(tabs).receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_OK, null);
		host.settle();
		shows("附近不存在可用设备");
		shows("跳过");

		// another user's door and two of the user's in reach: only the user's are offered
		inReach("SN0301", "00:11:22:33:44:66");
		inReach("SN0001", "00:11:22:33:44:55");
		inReach("SN0002", "00:11:22:33:44:56");
		tap(R.id.deviceslist_errbtn);
		shows("1号楼单元门");
		shows("地下车库门");
		shows("亲友开门");
		assertFalse(host.describe().contains("A栋单元门"));
		item(R.id.devices_list, 1);
		shows("门禁开启成功");
	}

	@Test
	public void doorScreenOpensTheOneInReachOrListsSeveral() throws Exception {
		// 郑十's home popup opens the door screen
		loggedIn("13800000005", "555555", true);
		tap(R.id.indexgift_img);
		tap(R.id.btnConfirm);
		shows("附近不存在可开启设备");

		tap(R.id.dialog_notic_1);
		inReach("SN0001", "00:11:22:33:44:55");
		inReach("SN0002", "00:11:22:33:44:56");
		assertEquals(BlueDevicesListActivity.class, tap(R.id.btnConfirm).getClass());
		shows("设备列表");
		shows("1号楼单元门");
		shows("地下车库门");
		item(R.id.device_list, 0);
		shows("门禁开启成功");
	}

	@Test
	public void temporaryPasswordForADeviceTheUserHolds() throws Exception {
		loggedIn("13800000001", "123456", true);
		tap(R.id.layout_center);
		shows("附近不存在可用设备");
		assertEquals(BlueDevicesActivity.class, tap(R.id.deviceslist_errbtn_pass).getClass());
		shows("1号楼单元门");
		shows("地下车库门");
		shows("东门岗亭");
		assertFalse(host.describe().contains("A栋单元门"));

		assertEquals(BlueDevicesPwdActivity.class, item(R.id.device_list, 1).getClass());
		String first = AppHost.backend().row("managepro", "temppwds", "id", "1");
		assertTrue(first, first.contains("\"sn\":\"SN0002\""));
		shows("临时密码");
		shows(field(first, "pwd"));
		shows("有效期至:" + field(first, "enddate"));
		tap(R.id.btnRepet);
		String second = AppHost.backend().row("managepro", "temppwds", "id", "2");
		shows(field(second, "pwd"));

		host.top().onBackPressed();
		host.settle();
		item(R.id.device_list, 2);
		shows("该设备钥匙已过期");
		assertNull(AppHost.backend().row("managepro", "temppwds", "id", "3"));
	}

	private static String field(String json, String key) {
		return JsonParser.parseString(json).getAsJsonObject().get(key).getAsString();
	}
}
