/*
 * Holds shared SDK constants: version strings, a temporary folder name, and extension type codes
 * numbered 1 to 8, with the active type picked once when the class loads.
 */
package com.dorlebex.sdk.api.general.utils;

/**
 * ConstantDef is a common place for application-related constants
 */
final public class ConstantDef {

    public static final String SDK_VERSION = "3";
    public static final  String TEMPORARY_SDK_SD_FOLDER_NAME = "KsdkTemp";
    public static final String ACTUAL_SDK_VERSION = "0.5.6";
    /**
     * Not final, so any code can reassign it after the static block sets it.
     */
    public static int SDK_EXTENSION_TYPE;
    public static int EXTENSION_TYPE_ANDROID = 1;
    public static int EXTENSION_TYPE_ECLIPSE = 2;
    public static int EXTENSION_TYPE_COCOS_DX = 3;
    public static int EXTENSION_TYPE_ADOBE_AIR = 4;
    public static int EXTENSION_TYPE_UNITY = 5;
    public static int EXTENSION_TYPE_GMS = 6;
    public static int EXTENSION_TYPE_CORONA = 7;
    public static int EXTENSION_TYPE_X_CODE = 8;

    static {
        // Runs at class load, so SDK_EXTENSION_TYPE starts as 5.
        SDK_EXTENSION_TYPE = EXTENSION_TYPE_UNITY;
    }

    public static boolean DGM = false;
}
