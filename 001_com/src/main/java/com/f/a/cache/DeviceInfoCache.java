/*
 * Builds one device record per process from the stored profile id and the device identifiers, and
 * keeps it in a static field. getInfo returns the cached record and builds it on first use.
 * Building reads the profile store while holding LOCK, then stamps the record with an Adler-32
 * checksum over its fields.
 */
package com.f.a.cache;

import android.content.Context;

import java.util.zip.Adler32;

public class DeviceInfoCache {
    static final Object LOCK = new Object();
    /**
     * Joins unique id, profile id, timestamp, device id and secondary id in that order and returns
     * their Adler-32 value. A null record gives 0.
     */
    static long computeChecksum(DeviceInfo value) {
        if (value == null)
            return 0;
        String rawString = String.format("%s%s%s%s%s", value.getUniqueId(), value.getProfileId(), value.getTimestamp(), value.getDeviceId(), value.getSecondaryId());
        if (com.deviceid.core.common.util.StringUtils.isEmpty(rawString)) {
            return 0;
        }
        Adler32 adler = new Adler32();
        adler.reset();
        adler.update(rawString.getBytes());
        return adler.getValue();
    }

    private static DeviceInfo cachedInfo = null;
    /**
     * The method is synchronized on the class, so concurrent first calls build one record. A
     * failed build leaves the field null, and the next call with a context tries again.
     */
    public static synchronized DeviceInfo getInfo(Context context) {
        if (cachedInfo != null) {
            return cachedInfo;
        }
        if (context == null) {
            return null;
        }
        cachedInfo = buildInfo(context);
        return cachedInfo;
    }

    static String presetValue = "d6fc3a4a06adbde89223bvefedc24fecde188aaa9161";
    private static DeviceInfo buildInfo(Context context) {
        if (context == null) {
            return null;
        }

        DeviceInfo info = null;
        info = new DeviceInfo();

        synchronized (LOCK) {
            ProfileStore store = ProfileStore.getInstance(context);
            String profileId = store.readProfileId();
            if (com.deviceid.core.common.util.StringUtils.isEmpty(profileId)) {
                return null;
            }

            // Only one trailing newline is stripped, so "abc\n" becomes "abc" and "abc\n\n"
            // becomes "abc\n".
            if (profileId.endsWith("\n")) {
                profileId = profileId.substring(0, profileId.length() - 1);
            }
            info = new DeviceInfo();
            long ts = System.currentTimeMillis();
            String id = com.deviceid.core.common.util.DeviceUtils.getDeviceId(context);
            String idManufacture = com.deviceid.core.common.util.DeviceUtils.getSecondaryId(context);

            info.setDeviceId(id);
            info.setPrimaryId(id);
            info.setTimestamp(ts);
            info.setSecondaryId(idManufacture);
            info.setProfileId(profileId);
            // Runs after the other setters so the fields it reads are already filled in.
            info.setChecksum(computeChecksum(info));
        }
        return info;
    }
}
