/*
 * Forwards to CookieStorage.clearStorage with the same arguments, so it clears exactly what that
 * call clears.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;

/**
 * CookieStorage under the name the older versions use.
 */
public class SdkCookieManager {

    /** Clears the values stored for the widget type in that scope. */
    public static void resetStorage(Context context, String widgetType, StorageLife storageLife) {
        CookieStorage.clearStorage(context, widgetType, storageLife);
    }
}
