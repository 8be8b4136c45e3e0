/*
 * Keeps daily check-in state in a private SharedPreferences file: the last check-in date as a
 * yyyy-MM-dd string, the current streak and the total count. checkIn compares today's date with
 * the stored one, extends or restarts the streak, and writes all three values in one apply. Once a
 * day is missed, getContinuousCheckinDays reports 0, although the stored streak is only
 * overwritten at the next check-in. getInstance shares a single instance, built from the
 * application context.
 */
package com.drarodor.outfit;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 签到数据管理器
 * 使用SharedPreferences存储签到相关数据
 */
public class CheckinDataManager {
    
    private static final String PREF_NAME = "checkin_data";
    private static final String KEY_LAST_CHECKIN_DATE = "last_checkin_date";
    private static final String KEY_CONTINUOUS_DAYS = "continuous_days";
    private static final String KEY_TOTAL_CHECKIN_DAYS = "total_checkin_days";
    
    private static CheckinDataManager instance;
    private SharedPreferences preferences;
    private SimpleDateFormat dateFormat;
    
    private CheckinDataManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }
    
    public static synchronized CheckinDataManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so that the shared instance does not hold on to an
            // Activity.
            instance = new CheckinDataManager(context.getApplicationContext());
        }
        return instance;
    }
    
    /**
     * 检查今日是否已签到
     * @return true表示今日已签到，false表示未签到
     */
    public boolean hasCheckedInToday() {
        // Dates are compared as strings formatted in the device's time zone, so "today" changes at
        // local midnight.
        String todayDate = dateFormat.format(new Date());
        String lastCheckinDate = preferences.getString(KEY_LAST_CHECKIN_DATE, "");
        // Before any check-in the stored date is the empty default. It never equals a formatted
        // date, so this returns false for a new user.
        return todayDate.equals(lastCheckinDate);
    }
    
    /**
     * 记录签到
     * @return true表示签到成功，false表示今日已签到
     */
    public boolean checkIn() {
        if (hasCheckedInToday()) {
            return false; // 今日已签到
        }
        
        String todayDate = dateFormat.format(new Date());
        String lastCheckinDate = preferences.getString(KEY_LAST_CHECKIN_DATE, "");
        // The getter already gives 0 after a missed day; the streak is stored here.
        int continuousDays = getContinuousCheckinDays();
        
        // 计算连续签到天数
        if (isConsecutiveDay(lastCheckinDate, todayDate)) {
            // For example, a last check-in yesterday with a stored streak of 4 gives 5 here.
            continuousDays++;
        } else {
            // Reached when the last check-in was two or more days ago, when there has been none,
            // or when the stored date fails to parse.
            continuousDays = 1; // 断签，重置为1天
        }
        
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LAST_CHECKIN_DATE, todayDate);
        editor.putInt(KEY_CONTINUOUS_DAYS, continuousDays);
        // The total grows by one on each successful check-in, whatever the streak.
        editor.putInt(KEY_TOTAL_CHECKIN_DAYS, getTotalCheckinDays() + 1);
        // apply updates the in-memory values at once and writes to disk in the background, so
        // getters called right after this see the new numbers.
        editor.apply();
        
        return true;
    }
    
    /**
     * 获取连续签到天数
     */
    public int getContinuousCheckinDays() {
        // 今日和昨日都未签到时已断签，连续天数为0
        if (!hasCheckedInToday() && !isConsecutiveDay(preferences.getString(KEY_LAST_CHECKIN_DATE, ""), dateFormat.format(new Date()))) {
            return 0;
        }
        // Reached when today is already recorded or the last check-in was yesterday, so the stored
        // streak still counts.
        return preferences.getInt(KEY_CONTINUOUS_DAYS, 0);
    }
    
    /**
     * 获取总签到天数
     */
    public int getTotalCheckinDays() {
        return preferences.getInt(KEY_TOTAL_CHECKIN_DAYS, 0);
    }
    
    /**
     * 判断两个日期是否连续
     */
    private boolean isConsecutiveDay(String lastDate, String currentDate) {
        // No stored date means there is no earlier check-in to continue.
        if (lastDate.isEmpty()) {
            return false;
        }
        
        try {
            Date last = dateFormat.parse(lastDate);
            Date current = dateFormat.parse(currentDate);
            
            if (last == null || current == null) {
                return false;
            }
            
            long diffInMillis = current.getTime() - last.getTime();
            // 四舍五入，避免夏令时切换造成的非整天差值
            long diffInDays = Math.round(diffInMillis / (1000.0 * 60 * 60 * 24));
            
            // Only an exact one-day gap counts. The same day (0) or any larger gap does not.
            return diffInDays == 1;
        } catch (Exception e) {
            // A stored date that fails to parse is treated as a broken streak.
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * 重置签到数据
     */
    public void resetCheckinData() {
        SharedPreferences.Editor editor = preferences.edit();
        // clear removes every key in this file, so the getters fall back to an empty date and 0.
        editor.clear();
        editor.apply();
    }
    
    /**
     * 计算应该获得的奖励金额
     * @param continuousDays 当前连续签到天数
     * @return 奖励金额
     */
    public int calculateRewardAmount(int continuousDays) {
        // Reward tiers by streak: 0–2 days gives 10, 3–6 gives 15, 7–14 gives 20, 15–29 gives 25,
        // and 30 or more gives 30. Negative input falls into the first tier.
        if (continuousDays < 3) {
            return 10;
        } else if (continuousDays < 7) {
            return 15;
        } else if (continuousDays < 15) {
            return 20;
        } else if (continuousDays < 30) {
            return 25;
        } else {
            return 30;
        }
    }
}
