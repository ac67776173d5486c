package com.dorlebex.sdk.api.general.utils;

public final class ConstantDef {

    /**
     * SDK Version
     */
    public static final String ACTUAL_SDK_VERSION = "0.8.8.5";
    public static final String SDK_CONTENT_VERSION = "4";

    /**
     * The Temporary Folder that is created when working with external storage (SDCard)
     */
    public static final String TEMPORARY_SDK_SD_FOLDER_NAME = "KsdkTemp";

    /**
     * Debug mode flag.
     */
    public static boolean DGM = false;


    /**
     * SDK integration (extension) types.
     */
    public static int EXTENSION_TYPE_NONE = 0;
    public static int EXTENSION_TYPE_ANDROID = 1;
    public static int EXTENSION_TYPE_ECLIPSE = 2;
    public static int EXTENSION_TYPE_COCOS_DX = 3;
    public static int EXTENSION_TYPE_ADOBE_AIR = 4;
    public static int EXTENSION_TYPE_UNITY = 5;
    public static int EXTENSION_TYPE_GMS = 6;
    public static int EXTENSION_TYPE_CORONA = 7;
    public static int EXTENSION_TYPE_X_CODE = 8;
    /**
     * Selects the active integration type. The value 7 matches EXTENSION_TYPE_CORONA above.
     */
    public static int SDK_EXTENSION_TYPE = 7;

    /**
     * Sets the debug mode flag.
     *
     * @param isDGM debug mode value
     */
    public static void setDGM(boolean isDGM) {
        // Both flags are set together so that debug mode and debug logging always agree after this
        // call.
        DGM = isDGM;
        // Debug logging follows the debug mode flag
        SDKLogger.IS_DEBUG_MODE = isDGM;
    }
}
