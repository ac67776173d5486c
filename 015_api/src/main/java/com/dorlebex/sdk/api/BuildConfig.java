package com.dorlebex.sdk.api;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dorlebex.sdk.api";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 74;
    public static final String VERSION_NAME = "0.7.4";
}
