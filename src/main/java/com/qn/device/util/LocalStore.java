/*
 * Process-wide singleton over the private SharedPreferences file qn_sdk_store, storing long values
 * by key.
 */
package com.qn.device.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 上的简单存储
 */
public class LocalStore {
    private static LocalStore instance;
    private final SharedPreferences prefs;

    private LocalStore(Context context) {
        prefs = context.getSharedPreferences("qn_sdk_store", Context.MODE_PRIVATE);
    }

    public static synchronized LocalStore getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton never holds an Activity; the
            // synchronized getInstance lets only the first caller create it.
            instance = new LocalStore(context.getApplicationContext());
        }
        return instance;
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        // apply updates the in-memory values at once and writes the file in the background.
        prefs.edit().putLong(key, value).apply();
    }
}
