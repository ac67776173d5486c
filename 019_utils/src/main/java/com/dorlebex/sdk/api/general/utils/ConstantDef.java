/*
 * Holds static version strings, a temporary folder name and integer extension-type codes, with one
 * mutable field selecting the active extension type.
 */
package com.dorlebex.sdk.api.general.utils;

public final class ConstantDef {

	public static final String ACTUAL_SDK_VERSION = "0.5.6";
	
	public static final String TEMPORARY_SDK_SD_FOLDER_NAME = "KsdkTemp";

	public static final String SDK_VERSION = "3";

	public static int EXTENSION_TYPE_ANDROID = (int) 0x01;
	public static int EXTENSION_TYPE_ECLIPSE = (int) 0x02;
	public static int EXTENSION_TYPE_COCOS_DX = (int) 0x03;
	public static int EXTENSION_TYPE_ADOBE_AIR = (int) 0x04;
	public static int EXTENSION_TYPE_UNITY = (int) 0x05;
	public static int EXTENSION_TYPE_GMS = (int) 0x06;
	public static int EXTENSION_TYPE_CORONA = (int) 0x07;
	public static int EXTENSION_TYPE_X_CODE = (int) 0x08;

	/**
	 * Defaults to the code 3 constant; being non-final, any code may reassign it at runtime.
	 */
	public static int SDK_EXTENSION_TYPE = EXTENSION_TYPE_COCOS_DX;

	public static boolean DGM = false;
}
