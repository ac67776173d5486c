package com.dorlebex.sdk.api.general.utils;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;

/**
 * Contains static flags & definitions
 */
public final class SdkSettings {

    public static int logLevel = 1;

    public static int traceLevel = 1;

    public static boolean debugEnabled = false;

    /**
     * Set to true to enable debug output
     *
     * @param debugEnabled true to enable debug output
     */
    public static void setDebugEnabled(boolean debugEnabled) {
        // Sets both flags together so SdkLogger output follows this setting; writing the field
        // directly would leave the logger unchanged.
        SdkSettings.debugEnabled = debugEnabled;
        DorlebexDebugSettings.debug = debugEnabled;
    }
}
