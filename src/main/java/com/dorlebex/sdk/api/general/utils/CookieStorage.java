/*
 * Stores string values in SharedPreferences files chosen by a lifetime: each WIDGET entry goes in
 * a file named from the caller's key, while SESSION and APP entries share one file each across all
 * keys. Within a file, the entry key is Sha1Utils.sha1Hex of pubId followed by param, so save and
 * load must be given the same pair. Every method locks on the class, and errors are logged rather
 * than thrown.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;

public class CookieStorage {

    public static final String TAG = "g";

    /**
     * The write goes through apply, so the in-memory value is visible at once while the disk write
     * finishes later.
     */
    public static void saveValue(Context context, String key, String pubId, String param, String value, StorageLife storageLife) {
        synchronized (CookieStorage.class) {
            try {
                String encodedKey = Sha1Utils.sha1Hex(pubId + param);
                String storeName = getStorageName(key, storageLife);
                SharedPreferences.Editor editor = context.getSharedPreferences(storeName, 0).edit();
                editor.putString(encodedKey, value);
                editor.apply();
            } catch (Exception e) {
                DorlebexDebugSettings.logError(TAG, "Error when trying to save data to cookie \n" + e.getMessage());
            }
        }
    }

    /**
     * Looks in WIDGET, then SESSION, then APP and returns the first non-null value, so a widget
     * entry hides the same pair in the wider files; returns null if none has it or on an error.
     */
    public static String loadValue(Context context, String key, String pubId, String param) {
        synchronized (CookieStorage.class) {
            try {
                String encodedKey = Sha1Utils.sha1Hex(pubId + param);
                String val = context.getSharedPreferences(getStorageName(key, StorageLife.WIDGET), 0).getString(encodedKey, null);
                if (val == null) {
                    val = context.getSharedPreferences(getStorageName(key, StorageLife.SESSION), 0).getString(encodedKey, null);
                    if (val == null) {
                        return context.getSharedPreferences(getStorageName(key, StorageLife.APP), 0).getString(encodedKey, null);
                    }
                    return val;
                }
                return val;
            } catch (Exception e) {
                DorlebexDebugSettings.logError(TAG, "Error when trying to load data to cookie \n" + e.getMessage());
                return null;
            }
        }
    }

    /**
     * For SESSION or APP this empties the shared file for every key, not just the one passed.
     */
    public static void clearStorage(Context context, String key, StorageLife storageLife) {
        synchronized (CookieStorage.class) {
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences(getStorageName(key, storageLife), 0).edit();
                editor.clear();
                editor.apply();
            } catch (Exception e) {
                DorlebexDebugSettings.logError(TAG, "Error when trying to reset  cookie \n" + e.getMessage());
            }
        }
    }

    /**
     * For example, key "feed" with WIDGET gives "feedwidget"; SESSION and APP ignore the key.
     */
    private static String getStorageName(String key, StorageLife storageLife) {
        String storeName = null;
        switch (storageLife) {
            case WIDGET:
                storeName = key + "widget";
                break;
            case SESSION:
                storeName = "session";
                break;
            case APP:
                storeName = "app";
                break;
        }
        return storeName;
    }
}
