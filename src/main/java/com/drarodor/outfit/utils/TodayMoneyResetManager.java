/*
 * Resets the stored "today" coin amount once per calendar day and remembers the day of the last
 * reset in its own preference file. checkAndResetTodayMoney compares today's yyyy-MM-dd string, in
 * the default time zone, with the stored one and resets only on a mismatch; manualResetTodayMoney
 * resets unconditionally and stamps today's date, so a later check on the same day does nothing.
 * One process-wide instance holds the application context.
 */
package com.drarodor.outfit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.drarodor.outfit.UserDataManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 今日金币重置管理器
 * 每天重置今日金币
 */
public class TodayMoneyResetManager {
    
    private static final String TAG = "TodayMoneyResetManager";
    private static final String PREFS_NAME = "today_money_reset_prefs";
    private static final String KEY_LAST_RESET_DATE = "last_reset_date";
    
    private static TodayMoneyResetManager instance;
    /**
     * The application context is kept rather than the caller's, so the singleton does not retain
     * an Activity.
     */
    private Context context;
    
    private TodayMoneyResetManager(Context context) {
        this.context = context.getApplicationContext();
    }
    
    /**
     * Synchronized so that two threads calling for the first time cannot create two instances;
     * later calls ignore their context argument.
     */
    public static synchronized TodayMoneyResetManager getInstance(Context context) {
        if (instance == null) {
            instance = new TodayMoneyResetManager(context);
        }
        return instance;
    }
    
    /**
     * 检查并重置今日金币
     * 如果当前日期与上次重置日期不同，则重置今日金币为0
     * 
     * @return true表示执行了重置，false表示未执行重置
     */
    public boolean checkAndResetTodayMoney() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        String currentDate = getCurrentDate();
        // The empty default never equals a formatted date, so the very first call on a device
        // always resets.
        String lastResetDate = prefs.getString(KEY_LAST_RESET_DATE, "");
        
        // 如果当前日期与上次重置日期不同，则重置今日金币
        if (!currentDate.equals(lastResetDate)) {
            Log.d(TAG, "检测到新的一天，重置今日金币: " + lastResetDate + " -> " + currentDate);
            
            // 重置今日金币为0
            UserDataManager userDataManager = new UserDataManager(context);
            // Writes "0" as the first money field and passes null for the other two.
            userDataManager.updateMoneyInfo("0", null, null);
            
            // 更新重置日期
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_LAST_RESET_DATE, currentDate);
            // apply writes asynchronously, so the new date is visible to this in-memory
            // preferences object at once but may reach disk later.
            editor.apply();
            
            Log.d(TAG, "今日金币已重置为0，日期已更新为: " + currentDate);
            return true;
        } else {
            Log.d(TAG, "同一天内，无需重置今日金币: " + currentDate);
            return false;
        }
    }
    
    /**
     * 获取当前日期字符串 (YYYY-MM-DD)
     */
    private String getCurrentDate() {
        // Uses the default time zone, so the day boundary and therefore the reset follow the
        // device's local midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date());
    }
    
    /**
     * 手动重置今日金币
     */
    public void manualResetTodayMoney() {
        Log.d(TAG, "手动重置今日金币");
        
        // 重置今日金币为0
        UserDataManager userDataManager = new UserDataManager(context);
        userDataManager.updateMoneyInfo("0", null, null);
        
        // 更新重置日期
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LAST_RESET_DATE, getCurrentDate());
        editor.apply();
        
        Log.d(TAG, "今日金币手动重置完成");
    }
    
    /**
     * 获取上次重置日期
     */
    public String getLastResetDate() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns "" when no reset has ever been recorded.
        return prefs.getString(KEY_LAST_RESET_DATE, "");
    }
}
