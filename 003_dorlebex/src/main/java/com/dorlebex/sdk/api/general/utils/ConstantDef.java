/*
 * Holds fixed SDK strings: two version labels and a temporary folder name.
 */
package com.dorlebex.sdk.api.general.utils;

public final class ConstantDef {

    public static final String SDK_VERSION = "2";
    public final static String TEMPORARY_SDK_SD_FOLDER_NAME = "KsdkTemp";
    public static final String ACTUAL_SDK_VERSION = "0.4.1";

}
