/*
 * Collects shared SDK constants: version strings, a temporary folder name, and numeric
 * host-platform codes, with Adobe AIR selected.
 */
package com.dorlebex.sdk.api.general.utils;

public final class ConstantDef {
	public ConstantDef() {
	}

	public final static String ACTUAL_SDK_VERSION = "0.5.4";
	public final static String SDK_VERSION = "3";

	public static final String TEMPORARY_SDK_SD_FOLDER_NAME = "KsdkTemp";

	public static int EXTENSION_TYPE_ANDROID = 1;
	public static int EXTENSION_TYPE_ECLIPSE = 2;
	public static int EXTENSION_TYPE_COCOS_DX = 3;
	public static int EXTENSION_TYPE_ADOBE_AIR = 4;
	public static int EXTENSION_TYPE_UNITY = 5;
	public static int EXTENSION_TYPE_GMS = 6;
	public static int EXTENSION_TYPE_CORONA = 7;

	/**
	 * Not final, so this selection, like the platform codes above, can be reassigned at runtime.
	 */
	public static int SDK_EXTENSION_TYPE = ConstantDef.EXTENSION_TYPE_ADOBE_AIR;

	public static boolean DGM = false;
}
