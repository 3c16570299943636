package com.solverel.onlinematch;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.solverel.onlinematch";
  public static final String BUILD_TYPE = "release";
  public static final String ADS_NETWORK = "g_ads_network";
  public static final String FLAVOR = "googleplay";
}
