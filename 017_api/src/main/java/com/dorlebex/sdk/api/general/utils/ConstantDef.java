/*
 * Holds SDK-wide settings: integer codes for each extension platform, version strings, a temp
 * folder name, a browser user agent string and the debug flag. All of these except the final
 * strings are mutable statics, so any code can change them at runtime.
 */
package com.dorlebex.sdk.api.general.utils;

public final class ConstantDef {

	public static  int EXTENSION_TYPE_NONE = 0;
	public static  int EXTENSION_TYPE_ANDROID = 1;
	public static  int EXTENSION_TYPE_ECLIPSE = 2;
	public static  int EXTENSION_TYPE_COCOS_DX = 3;
	public static  int EXTENSION_TYPE_ADOBE_AIR = 4;
	public static  int EXTENSION_TYPE_UNITY = 5;
	public static  int EXTENSION_TYPE_GMS = 6;
	public static  int EXTENSION_TYPE_CORONA = 7;
	public static  int EXTENSION_TYPE_X_CODE = 8;
	public static  final String SDK_CONTENT_VERSION = "4";
	public static  final String ACTUAL_SDK_VERSION = "0.8.0.5";
	public static  final String TEMPORARY_SDK_SD_FOLDER_NAME = "KsdkTemp";
	/**
	 * Starts at 4, the same code as EXTENSION_TYPE_ADOBE_AIR.
	 */
	public static int SDK_EXTENSION_TYPE = 4;
	public static boolean DGM = false;

	/**
	 * Setting the flag here keeps DGM and SDKLogger.IS_DEBUG_MODE equal; assigning DGM directly
	 * would leave logging unchanged.
	 */
	public static void setDGM(boolean pIsDGM){
		DGM = pIsDGM;
		SDKLogger.IS_DEBUG_MODE = pIsDGM;
	}
	
	public static String USER_AGENT = "Mozilla/5.0 (Linux; Android 5.1; Nexus 5 Build/KRT16H) AppleWebKit/537.36(KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";
}
