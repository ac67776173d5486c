/*
 * Holds SDK-wide static settings: extension type codes, version strings, a temp folder name and a
 * debug flag.
 */
package com.dorlebex.sdk.api.general.utils;

public final class ConstantDef {

	/**
	 * Codes run from 0 to 8, and SDK_EXTENSION_TYPE picks one of them.
	 */
	public static int EXTENSION_TYPE_NONE = 0;
    public static int EXTENSION_TYPE_ANDROID = 1;
    public static int EXTENSION_TYPE_ECLIPSE = 2;
    public static int EXTENSION_TYPE_COCOS_DX = 3;
    public static int EXTENSION_TYPE_ADOBE_AIR = 4;
    public static int EXTENSION_TYPE_UNITY = 5;
    public static int EXTENSION_TYPE_GMS = 6;
    public static int EXTENSION_TYPE_CORONA = 7;
    public static  int EXTENSION_TYPE_X_CODE = 8;




    public static final String SDK_CONTENT_VERSION = "4";
	
	// Local Storage Definition
	public static final String TEMPORARY_SDK_SD_FOLDER_NAME = "KsdkTemp";
	public static final String ACTUAL_SDK_VERSION = "0.8.8.7";
	public static int SDK_EXTENSION_TYPE = EXTENSION_TYPE_ADOBE_AIR;
	
	public static boolean DGM = false;
	
	/**
	 * Sets DGM and SDKLogger.IS_DEBUG_MODE together. Assigning DGM directly leaves the logger flag
	 * unchanged.
	 */
	public static void setDGM(boolean isDebug) {
		DGM = isDebug;
		SDKLogger.IS_DEBUG_MODE = isDebug;
	}
}
