package com.jalrovik.build;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalrovik.android_native.balanar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 22408;
  public static final String VERSION_NAME = "2.24.8";
  public static final String EXTRA_INFO = "";
}
