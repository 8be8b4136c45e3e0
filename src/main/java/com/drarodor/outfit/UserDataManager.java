/*
 * Keeps the signed-in user's profile, token and earnings as strings in a private preferences file,
 * and tells registered listeners when the total balance changes. saveUserLoginData fills the file
 * from a login response, clearUserData empties it, and both then call
 * OutfitApplication.updateAdChannel. The getters read single values with fixed defaults, and
 * getUserInfo bundles them only while the login flag is set. addRevenue, updateBalance and the
 * login save push the new total to a static listener list shared by every instance, while
 * updateMoneyInfo and updateToken only write.
 */
package com.drarodor.outfit;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 用户数据管理器
 * 用于存储和管理用户登录信息
 */
public class UserDataManager {
    private static final String TAG = "UserDataManager";
    private static final String PREFS_NAME = "user_info";
    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ALIPAY_ACCOUNT = "alipay_account";
    private static final String KEY_TODAY_MONEY = "today_money";
    private static final String KEY_LAST_DAY_MONEY = "last_day_money";
    private static final String KEY_MONEY = "money";
    private static final String KEY_CHANNEL = "channel";
    
    private SharedPreferences sharedPreferences;
    private Gson gson;
    
    public UserDataManager(Context context) {
        // MODE_PRIVATE restricts the file to this app; every instance opened with any Context
        // reads and writes the same "user_info" file.
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }
    
    /**
     * 保存用户登录数据
     * @param response JSON响应对象
     */
    public void saveUserLoginData(JsonObject response) {
        // Any exception is logged and swallowed; if it happens before apply, none of the staged
        // values, not even the login flag, is written.
        try {
            // 获取用户数据
            JsonObject dataObject = response.getAsJsonObject("data");
            
            // 创建SharedPreferences编辑器
            SharedPreferences.Editor editor = sharedPreferences.edit();
            
            // 保存登录状态
            editor.putBoolean(KEY_IS_LOGGED_IN, true);
            
            // 保存用户信息
            if (dataObject.has("id")) {
                // getAsString gives the text of a JSON string or number, so a numeric id 42 is
                // stored as "42"; a JSON null value throws here and aborts the whole save.
                editor.putString(KEY_USER_ID, dataObject.get("id").getAsString());
            }
            
            if (dataObject.has("user_name")) {
                editor.putString(KEY_USER_NAME, dataObject.get("user_name").getAsString());
            }
            
            if (dataObject.has("token")) {
                editor.putString(KEY_TOKEN, dataObject.get("token").getAsString());
            }
            
            if (dataObject.has("alipay_account")) {
                editor.putString(KEY_ALIPAY_ACCOUNT, dataObject.get("alipay_account").getAsString());
            }
            
            if (dataObject.has("today_money")) {
                editor.putString(KEY_TODAY_MONEY, dataObject.get("today_money").getAsString());
            }
            
            if (dataObject.has("last_day_money")) {
                editor.putString(KEY_LAST_DAY_MONEY, dataObject.get("last_day_money").getAsString());
            }
            
            // Kept outside the editor so the listeners can be told the total only when the
            // response actually carried one.
            String moneyValue = null;
            if (dataObject.has("money")) {
                moneyValue = dataObject.get("money").getAsString();
                editor.putString(KEY_MONEY, moneyValue);
            }
            
            if (dataObject.has("channel")) {
                editor.putString(KEY_CHANNEL, dataObject.get("channel").getAsString());
            }
            
            // 保存分成比例（如果存在）
            if (dataObject.has("sharing_ratio")) {
                // Stored under a key without a constant, and read back only by getSharingRatio.
                editor.putString("login_sharing_ratio", dataObject.get("sharing_ratio").getAsString());
            }
            
            // apply makes the values visible to readers of these preferences at once and writes
            // them to disk in the background, so the notification and the ad channel update below
            // see the new state.
            editor.apply();
            
            // 触发余额更新通知
            if (moneyValue != null) {
                notifyBalanceUpdated(moneyValue);
            }
            
            // Update the ad channel
            OutfitApplication.updateAdChannel();
            Log.d(TAG, "用户登录成功，已更新广告渠道参数");
        } catch (Exception e) {
            Log.e(TAG, "保存用户登录数据失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 检查用户是否已登录
     * @return 用户是否已登录
     */
    public boolean isLoggedIn() {
        return sharedPreferences.getBoolean(KEY_IS_LOGGED_IN, false);
    }
    
    /**
     * 获取用户ID
     * @return 用户ID
     */
    public String getUserId() {
        return sharedPreferences.getString(KEY_USER_ID, "");
    }
    
    /**
     * 获取用户名
     * @return 用户名
     */
    public String getUserName() {
        return sharedPreferences.getString(KEY_USER_NAME, "");
    }
    
    /**
     * 获取访问令牌
     * @return 访问令牌
     */
    public String getToken() {
        return sharedPreferences.getString(KEY_TOKEN, "");
    }
    
    /**
     * 获取支付宝账号
     * @return 支付宝账号
     */
    public String getAlipayAccount() {
        return sharedPreferences.getString(KEY_ALIPAY_ACCOUNT, "");
    }
    
    /**
     * 获取今日收益
     * @return 今日收益
     */
    public String getTodayMoney() {
        // Default "0" keeps Double.parseDouble in addRevenue working before the first login.
        return sharedPreferences.getString(KEY_TODAY_MONEY, "0");
    }
    
    /**
     * 获取昨日收益
     * @return 昨日收益
     */
    public String getLastDayMoney() {
        return sharedPreferences.getString(KEY_LAST_DAY_MONEY, "0");
    }
    
    /**
     * 获取总收益
     * @return 总收益
     */
    public String getMoney() {
        return sharedPreferences.getString(KEY_MONEY, "0.000");
    }
    
    /**
     * 获取分成比例
     * @return 分成比例
     */
    public String getSharingRatio() {
        // Falls back to "0.40" when the login response had no sharing_ratio; clearUserData also
        // removes it, restoring this default.
        return sharedPreferences.getString("login_sharing_ratio", "0.40");
    }
    
    /**
     * 获取渠道信息
     * @return 渠道信息
     */
    public String getChannel() {
        return sharedPreferences.getString(KEY_CHANNEL, "");
    }
    
    /**
     * 获取用户信息对象
     * @return 用户信息对象
     */
    public UserInfo getUserInfo() {
        // Returns null rather than an object of defaults, so callers must null-check; the sharing
        // ratio is not part of the result.
        if (!isLoggedIn()) {
            return null;
        }
        
        UserInfo userInfo = new UserInfo();
        userInfo.id = getUserId();
        userInfo.userName = getUserName();
        userInfo.token = getToken();
        userInfo.alipayAccount = getAlipayAccount();
        userInfo.todayMoney = getTodayMoney();
        userInfo.lastDayMoney = getLastDayMoney();
        userInfo.money = getMoney();
        userInfo.channel = getChannel();
        return userInfo;
    }
    
    /**
     * 清除用户数据
     */
    public void clearUserData() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear removes every key in the file, including the login flag, so isLoggedIn returns
        // false afterwards.
        editor.clear();
        editor.apply();
        
        // Update the advertising channel
        OutfitApplication.updateAdChannel();
        Log.d(TAG, "用户数据已清除，已更新广告渠道参数");
    }
    
    /**
     * 更新用户令牌
     * @param token 新的令牌
     */
    public void updateToken(String token) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Passing null here removes the key, so getToken then returns "".
        editor.putString(KEY_TOKEN, token);
        editor.apply();
    }
    
    /**
     * 更新金额信息
     * @param todayMoney 今日收益
     * @param lastDayMoney 昨日收益
     * @param money 总收益
     */
    public void updateMoneyInfo(String todayMoney, String lastDayMoney, String money) {
        // A null argument leaves that stored value untouched; unlike updateBalance, no listener is
        // notified.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (todayMoney != null) {
            editor.putString(KEY_TODAY_MONEY, todayMoney);
        }
        if (lastDayMoney != null) {
            editor.putString(KEY_LAST_DAY_MONEY, lastDayMoney);
        }
        if (money != null) {
            editor.putString(KEY_MONEY, money);
        }
        editor.apply();
    }
    
    /**
     * 用户信息类
     */
    public static class UserInfo {
        /**
         * Plain data holder filled by getUserInfo; fields mirror the stored strings, already
         * defaulted by the getters.
         */
        public String id;
        public String userName;
        public String token;
        public String alipayAccount;
        public String todayMoney;
        public String lastDayMoney;
        public String money;
        public String channel;
        
        @Override
        public String toString() {
            // Includes the token and account in full, so anything logging this string logs them
            // too.
            return "UserInfo{" +
                    "id='" + id + '\'' +
                    ", userName='" + userName + '\'' +
                    ", token='" + token + '\'' +
                    ", alipayAccount='" + alipayAccount + '\'' +
                    ", todayMoney='" + todayMoney + '\'' +
                    ", lastDayMoney='" + lastDayMoney + '\'' +
                    ", money='" + money + '\'' +
                    ", channel='" + channel + '\'' +
                    '}';
        }
    }
    
    /**
     * 增加收益到用户账户
     * @param amount 要增加的收益数量
     */
    public void addRevenue(double amount) {
        // Reads both totals, adds the same amount to each, stores them with three decimals and
        // notifies with the new total. Example: today "1.5", total "10.000", amount 0.25 gives
        // "1.750" and "10.250".
        try {
            // 获取当前今日收益和总收益
            double todayMoney = Double.parseDouble(getTodayMoney());
            double totalMoney = Double.parseDouble(getMoney());
            
            // 增加收益
            double newTodayMoney = todayMoney + amount;
            double newTotalMoney = totalMoney + amount;
            
            // 更新最新的收益数据
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Locale.US forces a '.' decimal separator, which Double.parseDouble needs when these
            // values are read back on the next call.
            editor.putString(KEY_TODAY_MONEY, String.format(Locale.US, "%.3f", newTodayMoney));
            editor.putString(KEY_MONEY, String.format(Locale.US, "%.3f", newTotalMoney));
            editor.apply();
            
            // Logs the unrounded doubles, so the values may show more digits than were stored.
            Log.d(TAG, "增加收益: " + amount + ", 今日收益: " + newTodayMoney + ", 总收益: " + newTotalMoney);
            
            // 通知余额更新
            notifyBalanceUpdated(String.format(Locale.US, "%.3f", newTotalMoney));
        } catch (NumberFormatException e) {
            // On unparsable stored text both values are replaced by the amount alone, dropping
            // what was there: stored "abc" with amount 0.1 becomes "0.100" for both.
            Log.e(TAG, "解析收益数据失败: " + e.getMessage());
            // 如果解析失败，将今日收益和总收益都设置为传入值
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_TODAY_MONEY, String.format(Locale.US, "%.3f", amount));
            editor.putString(KEY_MONEY, String.format(Locale.US, "%.3f", amount));
            editor.apply();
            
            // 通知余额更新
            notifyBalanceUpdated(String.format(Locale.US, "%.3f", amount));
        } catch (Exception e) {
            Log.e(TAG, "增加收益失败: " + e.getMessage(), e);
        }
    }
    
    
    /**
     * Balance update listener
     */
    public interface BalanceUpdateListener {
        /**
         * Called on whatever thread triggered the balance change, with the total as a
         * three-decimal string or the raw server text.
         */
        void onBalanceUpdated(String newBalance);
    }
    
    // Balance update listener list
    private static List<BalanceUpdateListener> balanceListeners = new ArrayList<>();
    
    /**
     * Add balance update listener
     */
    public static void addBalanceUpdateListener(BalanceUpdateListener listener) {
        // contains uses equals, so the same listener registered twice is kept once; null is
        // ignored.
        if (listener != null && !balanceListeners.contains(listener)) {
            balanceListeners.add(listener);
        }
    }
    
    /**
     * Remove balance update listener
     */
    public static void removeBalanceUpdateListener(BalanceUpdateListener listener) {
        // The list is static and holds strong references, so a listener stays registered across
        // all instances until removed here.
        balanceListeners.remove(listener);
    }
    
    /**
     * Notify all listeners of balance updates
     */
    private void notifyBalanceUpdated(String newBalance) {
        for (BalanceUpdateListener listener : balanceListeners) {
            // Each call has its own try, so one failing listener is logged and the rest are still
            // notified.
            try {
                listener.onBalanceUpdated(newBalance);
            } catch (Exception e) {
                Log.e(TAG, "通知余额更新失败: " + e.getMessage());
            }
        }
    }
    
    /**
     * 更新用户余额
     */
    public void updateBalance(String newBalance) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Overwrites only the total; today's and yesterday's earnings keep their stored values.
        editor.putString(KEY_MONEY, newBalance);
        editor.apply();
        notifyBalanceUpdated(newBalance);
    }
}
