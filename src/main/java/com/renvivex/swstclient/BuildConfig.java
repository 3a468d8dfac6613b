package com.renvivex.swstclient;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvivex.screensharepro.client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normalOverseas";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "1.0.7.2565";
  public static final String REGION_NORMAL = "normal";
  public static final String REGION_OVERSEAS = "overseas";
  public static final String BUILD_DATE = "2018-09-11";
  public static final String BUILD_HASH = "c2e4bbd2";
}
