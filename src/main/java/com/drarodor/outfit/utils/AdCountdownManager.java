/*
 * Runs one cooldown timer per ad-type key and reports each second and the finish to a callback on
 * the main thread. Each cooldown lasts AdCountdownUtil.INTERVAL_CLICK_TIME (300000 ms).
 * startCountdown stores the start timestamp through AdCountdownUtil before timing begins. That
 * stored start lets restoreCountdown later rebuild a timer for only the time left once the
 * in-memory timers are gone. Two concurrent maps keyed by ad type hold the live timer and its
 * callback, and start, restore, stop, finish and clear all change both together. Errors inside the
 * public methods are logged and swallowed, so callers get no failure signal.
 */
package com.drarodor.outfit.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告倒计时管理器
 * 统一管理所有广告的倒计时功能
 */
public class AdCountdownManager {
    
    private static final String TAG = "AdCountdownManager";
    /**
     * Volatile so the double-checked read in getInstance sees a fully built instance when another
     * thread created it.
     */
    private static volatile AdCountdownManager INSTANCE;
    /**
     * Only the application context is kept, so the singleton does not hold on to whatever
     * component was passed to the first getInstance call.
     */
    private final Context context;
    /**
     * Presence of a key here is exactly what isCountdownRunning reports; entries leave on stop,
     * finish or clearAllCountdowns.
     */
    private final ConcurrentHashMap<String, CountDownTimer> countDownTimers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, AdCountdownCallback> countDownCallbacks = new ConcurrentHashMap<>();
    /**
     * Every callback invocation is posted through this handler, so listeners run on the main
     * thread whichever thread the timer fires on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * 广告倒计时回调接口
     */
    public interface AdCountdownCallback {
        void onCountdownTick(String adType, long millisUntilFinished, long secondsUntilFinished);
        void onCountdownFinish(String adType);
    }
    
    private AdCountdownManager(Context context) {
        this.context = context.getApplicationContext();
    }
    
    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static AdCountdownManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AdCountdownManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AdCountdownManager(context);
                }
            }
        }
        return INSTANCE;
    }
    
    /**
     * 开始广告倒计时
     * @param adType 广告类型
     * @param callback 倒计时回调
     */
    public void startCountdown(String adType, AdCountdownCallback callback) {
        // Stopping first cancels any earlier timer for the same key before the new callback and
        // timer are stored under it.
        try {
            Log.d(TAG, "启动广告倒计时: " + adType);
            
            // 先停止可能存在的旧倒计时
            stopCountdown(adType);
            
            // 保存回调
            countDownCallbacks.put(adType, callback);
            
            // 保存倒计时开始时间
            long currentTime = System.currentTimeMillis();
            // Persisting the start lets getAdRemainingTime compute what is left: started at t and
            // restored at t+120000, 300000-120000 = 180000 ms remain.
            AdCountdownUtil.putAdCountdownTime(context, adType, currentTime);
            
            // 创建新的倒计时
            CountDownTimer timer = new CountDownTimer(AdCountdownUtil.INTERVAL_CLICK_TIME, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 299999 ms reports 299 seconds.
                    long seconds = millisUntilFinished / 1000;
                    mainHandler.post(() -> callback.onCountdownTick(adType, millisUntilFinished, seconds));
                }
                
                // Cleanup clears the persisted start time as well, so a later restoreCountdown for
                // this key finds no record and does nothing.
                @Override
                public void onFinish() {
                    // 清理存储的时间和回调
                    AdCountdownUtil.clearAdCountdownTime(context, adType);
                    countDownTimers.remove(adType);
                    countDownCallbacks.remove(adType);
                    
                    // 通知倒计时结束
                    mainHandler.post(() -> callback.onCountdownFinish(adType));
                    
                    Log.d(TAG, "广告倒计时结束: " + adType);
                }
            };
            
            // 保存倒计时器并启动
            countDownTimers.put(adType, timer);
            timer.start();
            
            Log.d(TAG, "广告倒计时启动成功: " + adType);
            
        } catch (Exception e) {
            Log.e(TAG, "启动广告倒计时失败: " + adType + ", " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * 恢复广告倒计时
     * @param adType 广告类型
     * @param callback 倒计时回调
     */
    public void restoreCountdown(String adType, AdCountdownCallback callback) {
        // Unlike startCountdown, this leaves the stored start time unchanged, so repeated restores
        // keep counting toward the same end instead of granting a fresh 300000 ms.
        try {
            // 获取剩余时间
            long remainingTime = AdCountdownUtil.getAdRemainingTime(context, adType);
            
            // Remaining time is 0 both when no start was stored and when 300000 ms or more have
            // passed; either way any existing timer and callback are left untouched.
            if (remainingTime > 0) {
                Log.d(TAG, "恢复广告倒计时: " + adType + ", 剩余时间: " + remainingTime + "ms");
                
                // 停止可能存在的旧倒计时器
                stopCountdown(adType);
                
                // 保存回调
                countDownCallbacks.put(adType, callback);
                
                // 创建恢复的倒计时
                CountDownTimer timer = new CountDownTimer(remainingTime, 1000) {
                    // Mirrors the timer in startCountdown except that its length is the remaining
                    // time, so ticks count down from, for example, 180000 ms rather than 300000.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        long seconds = millisUntilFinished / 1000;
                        mainHandler.post(() -> callback.onCountdownTick(adType, millisUntilFinished, seconds));
                    }
                    
                    @Override
                    public void onFinish() {
                        // 清理存储的时间和回调
                        AdCountdownUtil.clearAdCountdownTime(context, adType);
                        countDownTimers.remove(adType);
                        countDownCallbacks.remove(adType);
                        
                        // 通知倒计时结束
                        mainHandler.post(() -> callback.onCountdownFinish(adType));
                        
                        Log.d(TAG, "恢复的广告倒计时结束: " + adType);
                    }
                };
                
                // 保存倒计时器并启动
                countDownTimers.put(adType, timer);
                timer.start();
                
                Log.d(TAG, "广告倒计时恢复成功: " + adType);
            } else {
                Log.d(TAG, "广告倒计时已过期，无需恢复: " + adType);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "恢复广告倒计时失败: " + adType + ", " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * 停止广告倒计时
     * @param adType 广告类型
     */
    public void stopCountdown(String adType) {
        // A key with no entry just makes both removals find nothing; the persisted start time is
        // not cleared, so restoreCountdown can still resume this cooldown.
        try {
            CountDownTimer timer = countDownTimers.remove(adType);
            if (timer != null) {
                timer.cancel();
                Log.d(TAG, "停止广告倒计时: " + adType);
            }
            
            countDownCallbacks.remove(adType);
            
        } catch (Exception e) {
            Log.e(TAG, "停止广告倒计时失败: " + adType + ", " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * 检查广告是否在倒计时中
     * @param adType 广告类型
     */
    public boolean isCountdownRunning(String adType) {
        // Reflects only in-memory timers, so it returns false after the maps are emptied even
        // while AdCountdownUtil still holds an unexpired start, until restoreCountdown runs.
        return countDownTimers.containsKey(adType);
    }
    
    /**
     * 恢复指定广告的倒计时
     * @param adType 广告类型
     * @param callback 倒计时回调
     */
    public void resumeCountdown(String adType, AdCountdownCallback callback) {
        // Behaves exactly like restoreCountdown, including doing nothing when the cooldown has
        // already expired.
        restoreCountdown(adType, callback);
    }
    
    /**
     * 暂停所有广告倒计时（仅记录日志，计时器和时间记录保持不变）
     */
    public void pauseCountdown() {
        // Timers keep running; resuming relies on restoreCountdown recomputing the remainder from
        // the stored start time.
        Log.d(TAG, "暂停所有广告倒计时");
        // 实际上我们不需要做任何事情，因为恢复时会根据保存的时间重新计算
        // 只需要记录一下日志
    }
    
    /**
     * 暂停特定广告的倒计时
     * @param adType 广告类型
     */
    public void pauseCountdown(String adType) {
        Log.d(TAG, "暂停广告倒计时: " + adType);
    }
    
    /**
     * 清理所有广告倒计时
     */
    public void clearAllCountdowns() {
        // Persisted start times are kept, so each ad type can still be restored with its remaining
        // time afterwards.
        try {
            for (CountDownTimer timer : countDownTimers.values()) {
                timer.cancel();
            }
            countDownTimers.clear();
            countDownCallbacks.clear();
            Log.d(TAG, "清理所有广告倒计时");
        } catch (Exception e) {
            Log.e(TAG, "清理所有广告倒计时失败: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
