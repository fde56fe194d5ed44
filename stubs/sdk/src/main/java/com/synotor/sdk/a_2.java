// Stand-in for the synotor Bluetooth-lock SDK (a device): the lock parameters (fields as the app's
// code names them) and its two entry points. Scanning is a Bluetooth LE scan of the given length
// that reports the serial numbers the locks in reach advertise (as their device name); opening
// answers 0 (opened) for a lock found by the last scan, and 48 (timed out) for one not in range.
package com.synotor.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class a_2 {

	private static final int RESULT_OK = 0;
	private static final int RESULT_TIMEOUT = 48;
	private static final int ERROR_NO_BLUETOOTH = 1;

	/** serial number */
	public String a;
	/** MAC address */
	public String b;
	/** device type */
	public int c;
	/** open type */
	public int d;
	/** open type */
	public int e;
	/** verified */
	public int f;
	/** start date */
	public String g_3;
	/** end date */
	public String h_3;
	/** use count */
	public int i_2;
	/** electronic key */
	public String j;
	public String k;

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final ArrayList<String> inRange = new ArrayList<String>();

	/** Opens the lock; 0 = started, the outcome goes to the callback. */
	public static int a(Context context, a_2 device, final b_2.a_2 callback) {
		if (device == null || callback == null) {
			return ERROR_NO_BLUETOOTH;
		}
		final int result = inRange.contains(device.a) ? RESULT_OK : RESULT_TIMEOUT;
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.a(result, new Bundle());
			}
		});
		return 0;
	}

	/** Scans for timeoutMs (the app always passes b = false); 0 = started, the devices found go to the callback. */
	public static int a(Context context, boolean b, int timeoutMs, final d callback) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		final BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
		if (scanner == null || callback == null) {
			return ERROR_NO_BLUETOOTH;
		}
		final ArrayList<String> found = new ArrayList<String>();
		final ArrayList<Integer> levels = new ArrayList<Integer>();
		final ScanCallback scanCallback = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				String sn = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
				if (sn != null && !found.contains(sn)) {
					found.add(sn);
					levels.add(result.getRssi());
					callback.a(sn, result.getRssi());
				}
			}
		};
		try {
			scanner.startScan(scanCallback);
		} catch (SecurityException e) {
			return ERROR_NO_BLUETOOTH;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					scanner.stopScan(scanCallback);
				} catch (SecurityException e) {
					// the scan ends with the permission gone
				}
				inRange.clear();
				inRange.addAll(found);
				callback.a(found, levels);
			}
		}, timeoutMs);
		return 0;
	}
}
