/*
 * Holds one cached device identity as plain mutable fields: several id strings, a timestamp and a
 * checksum, each null or 0 until set. No getter is named for primaryId or checksum; the primary id
 * is read back through getUniqueId.
 */
package com.f.a.cache;

/**
 * Cached device identity; the unique id is the primary id.
 */
public class DeviceInfo {
    private String deviceId;
    private String primaryId;
    private String secondaryId;
    private String profileId;
    private long timestamp;
    private long checksum;

    /**
     * Returns primaryId, so whatever was passed to setPrimaryId is what callers receive as the
     * unique id.
     */
    public String getUniqueId() {
        return primaryId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPrimaryId(String primaryId) {
        this.primaryId = primaryId;
    }

    public String getSecondaryId() {
        return secondaryId;
    }

    public void setSecondaryId(String secondaryId) {
        this.secondaryId = secondaryId;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setChecksum(long checksum) {
        this.checksum = checksum;
    }
}
