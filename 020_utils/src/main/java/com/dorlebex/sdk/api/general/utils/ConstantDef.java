/*
 * Holds SDK-wide constants: integer codes for extension types, two version strings, a temporary
 * folder name, and changeable defaults for the active extension type and the DGM flag.
 */
package com.dorlebex.sdk.api.general.utils;

final public class ConstantDef {

    /**
     * The codes run from 1 to 8 and are not final, so any code can reassign them.
     */
    public static int EXTENSION_TYPE_ANDROID = 1;
    public static int EXTENSION_TYPE_ECLIPSE = 2;
    public static int EXTENSION_TYPE_COCOS_DX = 3;
    public static int EXTENSION_TYPE_ADOBE_AIR = 4;
    public static int EXTENSION_TYPE_UNITY = 5;
    public static int EXTENSION_TYPE_GMS = 6;
    public static int EXTENSION_TYPE_CORONA = 7;
    public static int EXTENSION_TYPE_X_CODE = 8;

    public  static final String SDK_VERSION = "3";
    public static final String ACTUAL_SDK_VERSION = "0.5.9";

    public static final String TEMPORARY_SDK_SD_FOLDER_NAME = "KsdkTemp";
    /**
     * Starts as the Adobe AIR code, 4.
     */
    public static int SDK_EXTENSION_TYPE = EXTENSION_TYPE_ADOBE_AIR;
    public static boolean DGM = false;

}
