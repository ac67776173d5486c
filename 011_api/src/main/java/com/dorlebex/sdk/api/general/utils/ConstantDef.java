package com.dorlebex.sdk.api.general.utils;

public final class ConstantDef {

        //SDK Versions
	public final static String ACTUAL_SDK_VERSION = "0.4.2";
        /**
         * Independent of ACTUAL_SDK_VERSION; changing one does not change the other.
         */
        public final static String SDK_VERSION = "2";

	//Temp SD CARD USE
	public final static String TEMPORARY_SDK_SD_FOLDER_NAME = "KsdkTemp";
}
