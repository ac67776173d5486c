package com.dorlebex.sdk.api.general.utils;

import com.dorlebex.sdk.api.BuildConfig;

/**
 * The Class ConstantDef.
 */
public final class ConstantDef {

    /** The Constant EXTENSION_TYPE_NONE. */
    public static int EXTENSION_TYPE_NONE = 0;

    /** The Constant EXTENSION_TYPE_ANDROID. */
    public static int EXTENSION_TYPE_ANDROID = 1;

    /** The Constant EXTENSION_TYPE_ECLIPSE. */
    public static int EXTENSION_TYPE_ECLIPSE = 2;

    /** The Constant EXTENSION_TYPE_COCOS_DX. */
    public static int EXTENSION_TYPE_COCOS_DX = 3;

    /** The Constant EXTENSION_TYPE_ADOBE_AIR. */
    public static int EXTENSION_TYPE_ADOBE_AIR = 4;

    /** The Constant EXTENSION_TYPE_UNITY. */
    public static int EXTENSION_TYPE_UNITY = 5;

    /** The Constant EXTENSION_TYPE_GMS. */
    public static int EXTENSION_TYPE_GMS = 6;

    /** The Constant EXTENSION_TYPE_CORONA. */
    public static int EXTENSION_TYPE_CORONA = 7;

    /**
     * These codes must stay distinct, since SDK_EXTENSION_TYPE takes its value from
     * BuildConfig.EXTENSION_TYPE. That is 4 here, matching EXTENSION_TYPE_ADOBE_AIR.
     */
    public static int EXTENSION_TYPE_X_CODE = 8;

    /** The sdk content version. */
    public static final String SDK_CONTENT_VERSION = "4";
    public static final String TEMPORARY_SDK_SD_FOLDER_NAME = "KsdkTemp";

    /** The Constant ACTUAL_SDK_VERSION. */
    public static final String ACTUAL_SDK_VERSION = BuildConfig.VERSION_NAME;

    // ---------------------------------------------------------
    // Declaration of sdk extension type
    // ---------------------------------------------------------
    public static int SDK_EXTENSION_TYPE = BuildConfig.EXTENSION_TYPE;

    // ---------------------------------------------------------
    // Declaration of debug mode
    // ---------------------------------------------------------

    /** The dgm. */
    public static boolean DGM = false;

    /**
     * Sets the DGM.
     *
     * @param dgm the new DGM
     */
    public static void setDGM(boolean dgm) {
        // Both flags are set together so the logger follows the same debug state. Assigning the
        // public DGM field directly would leave SDKLogger.IS_DEBUG_MODE unchanged. DGM starts
        // false even when BuildConfig.DEBUG is true.
        DGM = dgm;
        SDKLogger.IS_DEBUG_MODE = dgm;
    }

}
