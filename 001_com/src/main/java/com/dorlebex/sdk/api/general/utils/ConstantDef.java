/*
 * Holds shared text constants for the SDK's version value and temporary folder name.
 */
package com.dorlebex.sdk.api.general.utils;

public final class ConstantDef {
	
	public final static String SDK_VERSION = "2";
	public final static String TEMPORARY_SDK_SD_FOLDER_NAME = "KsdkTemp";

}
