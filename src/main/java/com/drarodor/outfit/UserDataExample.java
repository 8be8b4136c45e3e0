/*
 * Offers static example helpers built on UserDataManager: saving the result of a login, checking
 * login state, building a display string, logging out, updating earnings, and reading the token.
 * Each helper creates a new manager from the given context, so no state is kept in this class
 * between calls. handleLoginSuccess saves data only when the response's code is 1.
 * getExampleLoginResponseJson returns a sample payload in the shape that method reads.
 */
package com.drarodor.outfit;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 用户数据使用示例
 * 演示如何使用UserDataManager工具类进行用户数据的存储和读取
 */
public class UserDataExample {
    
    private static final String TAG = "UserDataExample";
    
    /**
     * 示例：处理登录成功后的数据存储
     * @param context 上下文
     * @param loginResponse 登录接口返回的JSON字符串
     */
    public static void handleLoginSuccess(Context context, String loginResponse) {
        // A non-JSON string, a non-object root, or a missing or non-numeric "code" throws inside
        // this block. Each case is logged, and nothing is saved.
        try {
            // 创建用户数据管理器
            UserDataManager userDataManager = new UserDataManager(context);
            
            // 解析登录响应JSON
            JsonObject responseJson = JsonParser.parseString(loginResponse).getAsJsonObject();
            
            // 检查登录是否成功
            int code = responseJson.get("code").getAsInt();
            // Only code 1 counts as success; any other code is ignored silently, without saving or
            // logging.
            if (code == 1) {
                // 登录成功，保存用户数据
                userDataManager.saveUserLoginData(responseJson);
                
                // 验证数据是否保存成功
                UserDataManager.UserInfo userInfo = userDataManager.getUserInfo();
                // Reading the info back confirms the save worked; a null result skips the log
                // without signalling an error.
                if (userInfo != null) {
                    Log.d(TAG, "用户登录成功: id=" + userInfo.id + ", userName=" + userInfo.userName);
                }
            }
            
        } catch (Exception e) {
            Log.e(TAG, "处理登录数据失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 示例：检查用户登录状态
     * @param context 上下文
     * @return 是否已登录
     */
    public static boolean checkLoginStatus(Context context) {
        UserDataManager userDataManager = new UserDataManager(context);
        return userDataManager.isLoggedIn();
    }
    
    /**
     * 示例：获取用户信息用于显示
     * @param context 上下文
     * @return 用户信息字符串
     */
    public static String getUserDisplayInfo(Context context) {
        UserDataManager userDataManager = new UserDataManager(context);
        
        // The two checks return different fixed strings, so a caller can tell "not logged in"
        // apart from "logged in but the info is unavailable".
        if (!userDataManager.isLoggedIn()) {
            return "未登录";
        }
        
        UserDataManager.UserInfo userInfo = userDataManager.getUserInfo();
        if (userInfo == null) {
            return "用户信息获取失败";
        }
        
        StringBuilder displayInfo = new StringBuilder();
        // StringBuilder appends a null field as the text "null", so a missing value shows up
        // literally in the result.
        displayInfo.append("用户: ").append(userInfo.userName).append("\n");
        displayInfo.append("支付宝: ").append(userInfo.alipayAccount).append("\n");
        displayInfo.append("今日收益: ").append(userInfo.todayMoney).append("\n");
        displayInfo.append("总收益: ").append(userInfo.money);
        
        return displayInfo.toString();
    }
    
    /**
     * 示例：处理用户退出登录
     * @param context 上下文
     */
    public static void handleLogout(Context context) {
        UserDataManager userDataManager = new UserDataManager(context);
        
        // 清除用户数据
        userDataManager.clearUserData();
        Log.d(TAG, "用户已退出登录，数据已清除");
    }
    
    /**
     * 示例：更新用户收益信息
     * @param context 上下文
     * @param todayMoney 今日收益
     * @param money 总收益
     */
    public static void updateUserMoney(Context context, String todayMoney, String money) {
        UserDataManager userDataManager = new UserDataManager(context);
        
        if (userDataManager.isLoggedIn()) {
            // 只更新今日收益和总收益
            userDataManager.updateMoneyInfo(todayMoney, null, money);
            Log.d(TAG, "用户收益信息已更新");
        }
    }
    
    /**
     * 示例：获取用户token
     * @param context 上下文
     * @return 用户token，未登录时为空字符串
     */
    public static String getUserToken(Context context) {
        UserDataManager userDataManager = new UserDataManager(context);
        
        if (userDataManager.isLoggedIn()) {
            // The manager's token is returned only while logged in; otherwise the empty string
            // below is returned.
            return userDataManager.getToken();
        }
        
        return "";
    }
    
    /**
     * 示例：获取示例登录响应JSON字符串
     * @return 示例登录响应JSON字符串
     */
    public static String getExampleLoginResponseJson() {
        // The sample has code 1 and a "data" object with the user fields, so passing it to
        // handleLoginSuccess follows the success path.
        return "{\n" +
               "  \"code\": 1,\n" +
               "  \"msg\": \"登录成功\",\n" +
               "  \"data\": {\n" +
               "    \"id\": \"12345\",\n" +
               "    \"user_name\": \"张三\",\n" +
               "    \"token\": \"abc123def456\",\n" +
               "    \"alipay_account\": \"zhangsan@example.com\",\n" +
               "    \"today_money\": \"15.50\",\n" +
               "    \"last_day_money\": \"12.30\",\n" +
               "    \"money\": \"1250.80\",\n" +
               "    \"channel\": \"android\"\n" +
               "  }\n" +
               "}";
    }
}
