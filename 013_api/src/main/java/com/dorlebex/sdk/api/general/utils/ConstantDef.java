/*
 * Holds fixed string constants for the SDK: two version strings and the name of a temporary folder
 * on external storage.
 */
package com.dorlebex.sdk.api.general.utils;

/**
 * Constant Definitions
 *
 *
 */
public final class ConstantDef {

    // *****************************************************************************************************************//
    //*-----------------------------------------------------  SDK  VERISON-----------------------------------------------//
    // *****************************************************************************************************************//

    public static final String SDK_VERSION = "2";

    // Temporary SDK Folder on External SD card
    public static final String TEMPORARY_SDK_SD_FOLDER_NAME = "KsdkTemp";
    /**
     * Independent of SDK_VERSION above; nothing here ties the two strings together.
     */
    public static final String ACTUAL_SDK_VERSION = "0.1.6";

}
