/*
 * Forwards string loads and saves to SharedPrefs. The overload that takes a default turns a null
 * result, meaning the key is absent, into defaultValue.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;

/**
 * The SDK's shared preferences (the SharedPrefs store) under the names the older views use.
 */
public class SharedPreferencesUtils {

    /** The stored string, or null when the key is absent. */
    public static String loadSharedPreferencesData(Context context, String key) {
        return SharedPrefs.getString(context, key);
    }

    /** The stored string, or defaultValue when the key is absent. The store is always private, whatever the mode. */
    public static String loadSharedPreferencesData(Context context, String key, String defaultValue, int mode) {
        String value = SharedPrefs.getString(context, key);
        // Only null is replaced; any stored string comes back as it was stored.
        return value != null ? value : defaultValue;
    }

    /**
     * Stores value under key in the same store that both loads read.
     */
    public static void saveSharedPreferencesData(Context context, String key, String value) {
        SharedPrefs.putString(context, key, value);
    }
}
