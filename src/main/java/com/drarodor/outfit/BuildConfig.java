package com.drarodor.outfit;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drarodor.outfit";
  public static final String BUILD_TYPE = "release";
  public static final String APPID = "YOUR_APP_ID";
  public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
  public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
  public static final String AD_ID_SPLASH = "YOUR_AD_ID_SPLASH";
  public static final String AD_ID_YS = "YOUR_AD_ID_YS";
  public static final String AD_ID_REWARD = "YOUR_AD_ID_REWARD";
  public static final String AD_ID_XP = "YOUR_AD_ID_XP";
  public static final String AD_ID_BANNER = "YOUR_AD_ID_BANNER";
  public static final int VERSION_CODE = 109;
  public static final String VERSION_NAME = "109.0.1";
}
