package com.qualevel.tv;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.qualevel.tv";
  public static final String BUILD_TYPE = "debug";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String API_URL = "https://schedule-service.example/api";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "0.5.0";
}
