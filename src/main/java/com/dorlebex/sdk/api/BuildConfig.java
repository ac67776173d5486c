package com.dorlebex.sdk.api;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.dorlebex.sdk.api";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "androidNative";
  public static final int VERSION_CODE = 79;
  public static final String VERSION_NAME = "8.9.3";
  public static final int EXTENSION_TYPE = 1;
}
