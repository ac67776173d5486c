/*
 * Holds SDK-wide string constants in a final class: a version marker and a temporary folder name.
 */
package com.dorlebex.sdk.api.general.utils;

public final class ConstantDef {

	// --------------------------------------------------------------------------------------------
	// general
	// --------------------------------------------------------------------------------------------
	public static final String SDK_VERSION = "1";
	public static final String TEMPORARY_SDK_SD_FOLDER_NAME = "KsdkTemp";

}
