// Stand-in for the device-id library's StringUtils.
package com.deviceid.core.common.util;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
