package com.dorlebex.sdk.api.general.utils;

import com.dorlebex.sdk.api.BuildConfig;

/**
 * This class contain constants that are used in various SDK modules
 */
public final class ConstantDef {

	public static int EXTENSION_TYPE_NONE = 0;
	public static int EXTENSION_TYPE_ANDROID = 1;
	public static int EXTENSION_TYPE_ECLIPSE = 2;
	public static int EXTENSION_TYPE_COCOS_DX = 3;
	public static int EXTENSION_TYPE_ADOBE_AIR = 4;
	public static int EXTENSION_TYPE_UNITY = 5;
    public static int EXTENSION_TYPE_GMS = 6;
    public static int EXTENSION_TYPE_CORONA = 7;
    public static int EXTENSION_TYPE_X_CODE = 8;

	public static final String SDK_CONTENT_VERSION = "4";
	public static final String TEMPORARY_SDK_SD_FOLDER_NAME = "KsdkTemp";
	public static final String ACTUAL_SDK_VERSION = "8.9.0";
	/**
	 * Not final, so it can be reassigned at runtime; defaults to the Unity type, matching
	 * SDK_FLAVOR.
	 */
	public static int SDK_EXTENSION_TYPE = ConstantDef.EXTENSION_TYPE_UNITY;
	public static final String SDK_FLAVOR = "pluginUnity";
	public static final String OM_PARTNER_NAME = "kidoznet";

	/**
	 * Setting this field directly leaves the logger's debug mode unchanged; call setDGM to keep
	 * both in step.
	 */
	public static boolean DGM = false; //default value

	/* Sets the flag and switches the logger's debug mode along with it. */
	public static void setDGM(boolean DGM) {
		ConstantDef.DGM = DGM;
		SDKLogger.IS_DEBUG_MODE = DGM;
	}

	/** The wrapping platform and its version, as Dorlebex.setExtension sets them ("unity", "android_..."). */
	public static String EXTENSION_TYPE;
	public static String EXTENSION_VERSION;

	/** A test app's build, for TestUtils: a debug build is one. */
	public static boolean isTestApp() {
		return BuildConfig.DEBUG;
	}

	/** A build that switches between server environments (TestUtils); no flavour of this SDK does. */
	public static boolean isMultiEnv() {
		return false;
	}
}
