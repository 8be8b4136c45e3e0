/*
 * Keeps four per-type ad counters in the welfare_prefs SharedPreferences file and sets them to
 * zero once per calendar day. A stored yyyy-MM-dd date is compared with today's date, and
 * checkAndResetAdCounts does the compare and reset. It runs at construction, from a main-thread
 * Handler task posted for each next local midnight, and before every count read or write. Because
 * reads and writes run the date check themselves, counts still roll over when the timer fires late
 * or has been stopped. A single lazily created instance holds the application context and the
 * timer.
 */
package com.drarodor.outfit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 广告计数重置管理器
 * 负责管理广告观看次数的每日重置机制
 * 检查日期变化，每日零点自动重置广告计数
 */
public class AdCountResetManager {
    private static final String TAG = "AdCountResetManager";
    private static final String PREFS_NAME = "welfare_prefs";

    // 广告计数相关的键名
    private static final String KEY_LAST_RESET_DATE = "last_reset_date";
    private static final String KEY_BANNER_AD_COUNT = "banner_ad_count";
    private static final String KEY_NATIVE_AD_COUNT = "native_ad_count";
    private static final String KEY_INTERSTITIAL_AD_COUNT = "interstitial_ad_count";
    private static final String KEY_REWARD_AD_COUNT = "reward_ad_count";

    /**
     * Created once per process by getInstance. The synchronized getter keeps two threads from each
     * building an instance and scheduling two timers.
     */
    private static AdCountResetManager instance;
    private Context context;
    private Handler handler;
    private Runnable resetTask;

    /**
     * 私有构造函数
     */
    private AdCountResetManager(Context context) {
        // The application context is kept so that the long-lived singleton does not hold an
        // Activity passed in by a caller.
        this.context = context.getApplicationContext();
        // Bound to the main looper, so the reset task runs on the UI thread whichever thread
        // created the instance.
        this.handler = new Handler(Looper.getMainLooper());
        initMidnightResetTimer();
    }

    /**
     * 获取单例实例
     */
    public static synchronized AdCountResetManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdCountResetManager(context);
        }
        return instance;
    }

    /**
     * 检查并重置广告计数
     * 检查当前日期与上次重置日期，如果不是同一天则重置所有广告计数为0
     * 
     * @return 如果重置了计数返回true，否则返回false
     */
    public boolean checkAndResetAdCounts() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // 获取当前日期
        String currentDate = getCurrentDate();

        // 获取上次重置日期
        String lastResetDate = prefs.getString(KEY_LAST_RESET_DATE, "");

        // 检查是否需要重置
        if (!currentDate.equals(lastResetDate)) {
            Log.d(TAG, "检测到新的一天，重置广告计数: " + lastResetDate + " -> " + currentDate);

            // 重置所有广告计数为0
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_BANNER_AD_COUNT, 0);
            editor.putInt(KEY_NATIVE_AD_COUNT, 0);
            editor.putInt(KEY_INTERSTITIAL_AD_COUNT, 0);
            editor.putInt(KEY_REWARD_AD_COUNT, 0);
            editor.putString(KEY_LAST_RESET_DATE, currentDate);
            // apply writes to disk asynchronously, but the in-memory preferences change at once,
            // so the read in getAdCount right after this sees the zeros.
            editor.apply();

            Log.d(TAG, "广告计数已重置为0，日期已更新为: " + currentDate);
            return true;
        } else {
            Log.d(TAG, "同一天内，无需重置广告计数: " + currentDate);
            return false;
        }
    }

    /**
     * 获取当前日期字符串
     * 
     * @return 当前日期字符串，格式为 "yyyy-MM-dd"
     */
    private String getCurrentDate() {
        // Uses the default time zone, so the day boundary is local midnight, matching the Calendar
        // arithmetic in scheduleNextMidnightReset.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return formatter.format(new Date());
    }

    /**
     * 获取指定类型的广告计数
     * 
     * @param adType 广告类型 (banner, native, interstitial, reward)
     * @return 广告计数
     */
    public int getAdCount(String adType) {
        // 先按日期重置（定时器在深度休眠时会推迟）
        checkAndResetAdCounts();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = getAdCountKey(adType);
        return prefs.getInt(key, 0);
    }

    /**
     * 更新指定类型的广告计数
     * 
     * @param adType  广告类型 (banner, native, interstitial, reward)
     * @param newCount 新的计数值
     */
    public void updateAdCount(String adType, int newCount) {
        checkAndResetAdCounts();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = getAdCountKey(adType);
        // The value is written as given, with no range check. Running the date check first keeps a
        // count written just after midnight from being zeroed by a later check on the same day.
        prefs.edit().putInt(key, newCount).apply();
        Log.d(TAG, "更新广告计数: " + adType + " = " + newCount);
    }

    /**
     * 根据广告类型获取对应的SharedPreferences键名
     * 
     * @param adType 广告类型
     * @return 对应的SharedPreferences键名
     */
    private String getAdCountKey(String adType) {
        // Matching ignores case, so banner and Banner map to the same key. Locale.ROOT keeps
        // upper-casing independent of the device language. Any other name throws
        // IllegalArgumentException, and a null type throws NullPointerException.
        switch (adType.toUpperCase(Locale.ROOT)) {
            case "BANNER":
                return KEY_BANNER_AD_COUNT;
            case "NATIVE":
                return KEY_NATIVE_AD_COUNT;
            case "INTERSTITIAL":
                return KEY_INTERSTITIAL_AD_COUNT;
            case "REWARD":
                return KEY_REWARD_AD_COUNT;
            default:
                throw new IllegalArgumentException("未知的广告类型: " + adType);
        }
    }

    /**
     * 初始化每日00:00重置定时器
     * 使用Handler和Runnable实现定时任务
     */
    private void initMidnightResetTimer() {
        // The task reschedules itself after each run. This forms a chain that lasts until
        // stopTimer removes the pending post.
        resetTask = new Runnable() {
            @Override
            public void run() {
                // 检查并重置广告计数
                boolean resetOccurred = checkAndResetAdCounts();
                if (resetOccurred) {
                    Log.d(TAG, "定时器触发：广告计数已在零点重置");
                }
                
                // 重新安排下一次执行
                scheduleNextMidnightReset();
            }
        };
        
        // 立即检查一次
        checkAndResetAdCounts();
        
        // 安排下一次重置
        scheduleNextMidnightReset();
    }

    /**
     * 安排下一次零点重置任务
     */
    private void scheduleNextMidnightReset() {
        // Both calendars use the default time zone. Example: at 22:30:00.000, the next
        // 00:00:00.000 is 5,400,000 ms away, which is logged as 1小时30分钟.
        Calendar calendar = Calendar.getInstance();
        Calendar nextMidnight = Calendar.getInstance();
        
        // 设置为明天的00:00:00
        nextMidnight.add(Calendar.DAY_OF_MONTH, 1);
        nextMidnight.set(Calendar.HOUR_OF_DAY, 0);
        nextMidnight.set(Calendar.MINUTE, 0);
        nextMidnight.set(Calendar.SECOND, 0);
        nextMidnight.set(Calendar.MILLISECOND, 0);
        
        // 计算延迟时间（毫秒）
        long delayMillis = nextMidnight.getTimeInMillis() - calendar.getTimeInMillis();
        long delayMinutes = delayMillis / 1000 / 60;
        
        Log.d(TAG, "设置下一次零点重置定时器，延迟时间: " + delayMillis + "ms (" + 
               (delayMinutes / 60) + "小时" + (delayMinutes % 60) + "分钟)");
        
        // 使用Handler.postDelayed安排定时任务
        if (handler != null && resetTask != null) {
            // Removing any pending post first keeps at most one reset task queued.
            handler.removeCallbacks(resetTask);
            handler.postDelayed(resetTask, delayMillis);
        }
    }

    /**
     * 停止定时器
     */
    public void stopTimer() {
        // The timer is scheduled only from the constructor and from the task itself, so once
        // stopped it stays off for this instance. Counts still reset through getAdCount and
        // updateAdCount.
        if (handler != null && resetTask != null) {
            handler.removeCallbacks(resetTask);
            Log.d(TAG, "广告计数重置定时器已停止");
        }
    }

    /**
     * 手动触发重置
     * 立即重置所有广告计数
     */
    public boolean manualReset() {
        Log.d(TAG, "手动触发广告计数重置");
        
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        // 重置所有广告计数为0
        editor.putInt(KEY_BANNER_AD_COUNT, 0);
        editor.putInt(KEY_NATIVE_AD_COUNT, 0);
        editor.putInt(KEY_INTERSTITIAL_AD_COUNT, 0);
        editor.putInt(KEY_REWARD_AD_COUNT, 0);
        
        // 更新日期为当前日期
        editor.putString(KEY_LAST_RESET_DATE, getCurrentDate());
        
        // 使用commit确保立即写入
        boolean success = editor.commit();
        
        if (success) {
            Log.d(TAG, "手动重置成功，所有广告计数已清零");
        } else {
            Log.e(TAG, "手动重置失败");
        }
        
        return success;
    }

    /**
     * 获取广告计数状态信息
     */
    public String getAdCountsStatus() {
        // Reads the stored values without running the date check. Right after midnight it can
        // therefore show the previous day's counts and date next to today's date.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        String lastResetDate = prefs.getString(KEY_LAST_RESET_DATE, "未设置");
        int bannerCount = prefs.getInt(KEY_BANNER_AD_COUNT, 0);
        int nativeCount = prefs.getInt(KEY_NATIVE_AD_COUNT, 0);
        int interstitialCount = prefs.getInt(KEY_INTERSTITIAL_AD_COUNT, 0);
        int rewardCount = prefs.getInt(KEY_REWARD_AD_COUNT, 0);
        
        return String.format(Locale.getDefault(),
                "广告计数状态:\n" +
                "最后重置日期: %s\n" +
                "当前日期: %s\n" +
                "横幅广告: %d\n" +
                "原生广告: %d\n" +
                "插屏广告: %d\n" +
                "激励广告: %d",
                lastResetDate, getCurrentDate(), bannerCount, nativeCount, interstitialCount, rewardCount);
    }
}
