/*
 * Returns the cached device record's unique id, or the fixed fallback string when no record could
 * be built or its unique id is empty.
 */
package com.f.a.cache;

import android.content.Context;

public class DeviceIdProvider {
    static final String defaultDeviceId = "ffffffffffffffffffffffff";
    public static String getDeviceId(Context context) {
        DeviceInfo info = DeviceInfoCache.getInfo(context);
        if (info == null || com.deviceid.core.common.util.StringUtils.isEmpty(info.getUniqueId())) {
            return defaultDeviceId;
        }
        return info.getUniqueId();
    }
}
