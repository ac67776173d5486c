package com.dorlebex.sdk.api;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dorlebex.sdk.api";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final int EXTENSION_TYPE = 4;
    public static final String FLAVOR = "pluginAdobeAir";
    public static final int VERSION_CODE = 74;
    public static final String VERSION_NAME = "0.8.0.5";
}
