/*
 * Reads and writes single values in the private SharedPreferences file "powerhelp", which it opens
 * again on every call; a missing int reads as 0 and a missing boolean as false.
 */
package com.galbedor.powerhelp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的设置 (one SharedPreferences file); a missing string reads as ""
 */
public class PrefsUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("powerhelp", Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	/**
	 * get and put are other names for getString and putString.
	 */
	public static String get(Context context, String key) {
		return getString(context, key);
	}

	public static void putString(Context context, String key, String value) {
		// apply saves in the background, so a read straight afterwards already sees the new value
		// in memory while the disk write may still be pending.
		prefs(context).edit().putString(key, value).apply();
	}

	public static void put(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}
}
