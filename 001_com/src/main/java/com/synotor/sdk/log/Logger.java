/*
 * Logs info messages under a fixed tag while debugEnabled is set; it returns -1 when skipped or
 * when content is null.
 */
package com.synotor.sdk.log;

import android.util.Log;

/**
 * 日志打印类。
 *
 */
public final class Logger {

	private static String TAG = "FastBle";

	public static boolean debugEnabled = true;

	public static int logInfo(String content) {
		if (debugEnabled && content != null) {
			return Log.i(TAG, content);
		}
		return -1;
	}


}
