// Stand-in for the device-id library's DeviceUtils: the device id is Android's ANDROID_ID, the
// secondary id is made from the maker and model.
package com.deviceid.core.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getSecondaryId(Context context) {
		return Build.MANUFACTURER + "-" + Build.MODEL;
	}
}
