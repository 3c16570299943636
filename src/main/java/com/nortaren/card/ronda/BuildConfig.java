package com.nortaren.card.ronda;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.nortaren.card.ronda";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleplay";
  public static final int VERSION_CODE = 33;
  public static final String VERSION_NAME = "3.30";
  // Fields from build type: release
  public static final String ADS_NETWORK = "g_ads_network";
  public static final boolean R_DEBUG = false;
}
