package com.syrenor.advertising;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.syrenor.advertising";
  @Deprecated
  public static final String APPLICATION_ID = "com.syrenor.advertising";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String GooglePlayServicesVersion = "20.4.0";
}
