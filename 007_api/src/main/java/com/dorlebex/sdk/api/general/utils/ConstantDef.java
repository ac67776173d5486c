/*
 * Holds SDK-wide constants: integer codes for extension types, fixed folder-name and version
 * strings, and two mutable static settings, the active extension type (the Android code by
 * default) and the DGM flag.
 */
package com.dorlebex.sdk.api.general.utils;

public final class ConstantDef
{
    public static int EXTENSION_TYPE_ANDROID = 1;
    public static int EXTENSION_TYPE_ECLIPSE = 2;
    public static int EXTENSION_TYPE_COCOS_DX = 3;
    public static int EXTENSION_TYPE_ADOBE_AIR = 4;
    public static int EXTENSION_TYPE_UNITY = 5;
    public static int EXTENSION_TYPE_GMS = 6;
    public static int EXTENSION_TYPE_CORONA = 7;
    public static int EXTENSION_TYPE_X_CODE = 8;

    public static final String SDK_VERSION = "3";
    public static final String TEMPORARY_SDK_SD_FOLDER_NAME = "KsdkTemp";
    public static final String ACTUAL_SDK_VERSION = "0.5.8";
    public static int SDK_EXTENSION_TYPE = EXTENSION_TYPE_ANDROID;
    /**
     * When true, SdkReceiver writes a detailed warning log for each install it reports.
     */
    public static boolean DGM = false;

}
