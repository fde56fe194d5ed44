/*
 * Keeps one profile id in private shared preferences, reached through a lazily created singleton;
 * the first read makes a random UUID and stores it, and later reads return the stored value.
 */
package com.f.a.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Persistent store of the profile id; the id is made on the first read and kept.
 */
public class ProfileStore {
    private static ProfileStore instance;
    private final SharedPreferences prefs;

    private ProfileStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("device_profile", Context.MODE_PRIVATE);
    }

    public static synchronized ProfileStore getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileStore(context);
        }
        return instance;
    }

    public String readProfileId() {
        String id = prefs.getString("profile_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the new id is stored before it is returned.
            prefs.edit().putString("profile_id", id).commit();
        }
        return id;
    }
}
