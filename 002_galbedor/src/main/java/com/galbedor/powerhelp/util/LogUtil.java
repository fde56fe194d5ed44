/*
 * Writes debug messages to Logcat under one tag; log and debug do the same thing.
 */
package com.galbedor.powerhelp.util;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtil {

	private static final String TAG = "PowerHelp";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}
}
