/*
 * Holds fixed strings shared across the app: app and ad unit ids, key names for login user,
 * channel and sharing ratio, and ad type values, two of which are numeric codes kept as strings.
 */
package com.drarodor.outfit;

/**
 * Only constants, with no methods or state.
 */
public class Constants {
    //穿搭
    public static final String APPID = "YOUR_APP_ID";
    /**
     * 用户id
     */
    public static final String USERID = "0";
    /**
     * 登录key
     */
    public static final String LOGIN_USERID = "login_userid";
    /**
     * 登录渠道
     */
    public static final String LOGIN_CHANNEL = "login_channel";
    /**
     * 渠道比例
     */
    public static final String LOGIN_SHARING_RATIO = "login_sharing_ratio";
    /**
     * 广告id
     */
    public static final String AD_ID_BANNER = "YOUR_BANNER_AD_ID";
    /**
     * 激励
     */
    public static final String AD_ID_JL = "YOUR_REWARD_AD_ID";
    /**
     * 插屏
     */
    public static final String AD_TYPE_XP = "INTERSTITIAL";
    /**
     * 激励
     */
    public static final String AD_TYPE_JL = "REWARD";
    /**
     * 原生广告
     */
    public static final String AD_TYPE_NATIVE_PARAMS = "5";

    /**
     * 横幅广告
     */
    public static final String AD_TYPE_BANNER_PARAMS = "4";
}
