package com.valrorel.sdk.overseassdk;

public final class BuildConfig {
  private static boolean DEBUG = false;
  private static String APPLICATION_ID = "com.valrorel.sdk.overseassdk";
  private static String BUILD_TYPE = "release";
}
