package com.obvolia.ringtonemanager;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obvolia.ringtonemanager";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ttly_wandoujia";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "2.2.0";
}
