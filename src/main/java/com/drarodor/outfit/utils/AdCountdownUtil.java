package com.drarodor.outfit.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 广告倒计时工具类
 * 用于管理广告点击间隔限制功能
 */
public class AdCountdownUtil {
    
    private static final String TAG = "AdCountdownUtil";
    
    // 广告类型标识
    public static final String AD_TYPE_OPEN_TREASURE = "open_treasure";     // 开启宝箱
    public static final String AD_TYPE_WATCH_AD = "watch_ad";               // 观看广告
    public static final String AD_TYPE_COMPLETE_TASK = "complete_task";     // 完成任务
    public static final String AD_TYPE_WATCH_VIDEO = "watch_video";         // 看视频
    public static final String AD_TYPE_ALL_ADS = "all_ads";                 // 所有广告类型

    
    // 间隔时间设置 - 统一设置为5分钟（300秒）
    public static final long INTERVAL_CLICK_TIME = 5 * 60 * 1000;  // 5分钟间隔（毫秒）
    
    /**
     * Each ad type is stored under adType + "_start_time", for example "watch_ad_start_time".
     */
    private static final String PREF_NAME = "ad_countdown_prefs";

    
    /**
     * 保存广告点击时间
     * @param context 上下文
     * @param adType 广告类型
     * @param timestamp 点击时间戳
     */
    public static void putAdCountdownTime(Context context, String adType, long timestamp) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but later reads through SharedPreferences see the
        // new value at once.
        sp.edit().putLong(adType + "_start_time", timestamp).apply();
    }
    
    /**
     * 获取广告点击时间
     * @param context 上下文
     * @param adType 广告类型
     * @return 点击时间戳，如果未找到则返回0
     */
    public static long getAdCountdownTime(Context context, String adType) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getLong(adType + "_start_time", 0);
    }
    
    /**
     * 清除广告点击时间
     * @param context 上下文
     * @param adType 广告类型
     */
    public static void clearAdCountdownTime(Context context, String adType) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sp.edit().remove(adType + "_start_time").apply();
    }
    
    /**
     * 检查广告是否在倒计时中
     * @param context 上下文
     * @param adType 广告类型
     * @return true表示在倒计时中，false表示可以点击
     */
    public static boolean isAdInCountdown(Context context, String adType) {
        long startTime = getAdCountdownTime(context, adType);

        
        // 0 is the getLong default, so it means no start time was recorded.
        if (startTime == 0) {
            return false; // 没有记录，可以点击
        }
        
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - startTime;
        
        // Example: start 1000000, now 1200000, diff 200000 < 300000, so the ad is still counting
        // down.
        return timeDiff < INTERVAL_CLICK_TIME;
    }
    
    /**
     * 获取广告剩余冷却时间（毫秒）
     * @param context 上下文
     * @param adType 广告类型
     * @return 剩余时间（毫秒），如果可以点击则返回0
     */
    public static long getAdRemainingTime(Context context, String adType) {
        long startTime = getAdCountdownTime(context, adType);

        
        if (startTime == 0) {
            return 0; // 没有记录，可以点击
        }
        
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - startTime;
        long remainingTime = INTERVAL_CLICK_TIME - timeDiff;
        
        // Example: diff 200000 gives 100000 ms left. Once diff reaches 300000 the result is
        // clamped to 0.
        return Math.max(0, remainingTime);
    }
    

}
