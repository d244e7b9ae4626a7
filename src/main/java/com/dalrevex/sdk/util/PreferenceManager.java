/*
 * Lazily created single holder of one private SharedPreferences file, opened by init, through
 * which string settings are read and written.
 */
package com.dalrevex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings kept in SharedPreferences. init must run before getValue and setValue.
 */
public class PreferenceManager {
    private static PreferenceManager preferenceManager;
    private SharedPreferences preferences;

    public static PreferenceManager getInstance() {
        if (preferenceManager == null) {
            preferenceManager = new PreferenceManager();
        }
        return preferenceManager;
    }

    public void init(Context context) {
        // Uses the application context, so the instance does not hold the context passed in.
        preferences = context.getApplicationContext().getSharedPreferences("sdk_settings", Context.MODE_PRIVATE);
    }

    /**
     * "" when the key is unset.
     */
    public String getValue(String key) {
        return preferences.getString(key, "");
    }

    public void setValue(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }
}
