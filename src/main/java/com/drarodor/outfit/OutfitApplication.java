/*
 * Application subclass that, on start, clears the cached device identifier when the version code
 * or install update time changes. Only when the privacy_agreed flag in app_prefs is true does it
 * fetch a device identifier through OaidHelper, falling back to Android ID, and start the Windmill
 * ad SDK. That identifier lives in a static field and reaches the SDK both as its Android ID and,
 * without a login channel, as the channel in its custom map. onCreate must run first because the
 * static accessors read the instance it stores. Startup also posts the saved openid to refresh the
 * balance and runs the daily coin reset check.
 */
package com.drarodor.outfit;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.windmill.sdk.WMAdConfig;
import com.windmill.sdk.WMCustomController;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillConsentStatus;
import com.windmill.sdk.WindMillUserAgeStatus;
import com.drarodor.outfit.utils.OaidHelper;
import com.drarodor.outfit.utils.TodayMoneyResetManager;
import com.drarodor.outfit.utils.UserManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OutfitApplication extends Application {

    private static final String TAG = "OutfitApplication";
    /**
     * Set in onCreate; the static methods below dereference it, so they can only work once the
     * Application has been created.
     */
    private static OutfitApplication instance;
    /**
     * Filled by initOaid's callbacks or lazily by getDeviceOaid; it stays null until one of them
     * runs. The SDK's custom controller reads it each time it asks for an Android ID.
     */
    private static String deviceOaid;
    /**
     * Written from the SDK init callbacks and read by isAdSdkInitialized; volatile makes the write
     * visible to a reader on any thread.
     */
    private volatile boolean adSdkInitialized = false;

    public static OutfitApplication getInstance() {
        return instance;
    }

    /**
     * 获取设备标识（OAID或Android ID）
     */
    public static String getDeviceOaid() {
        // 检查用户是否已同意隐私政策
        SharedPreferences prefs = instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // Without consent this returns an empty string and leaves deviceOaid untouched, so an
        // identifier cached earlier is not returned.
        boolean privacyAgreed = prefs.getBoolean("privacy_agreed", false);
        
        if (!privacyAgreed) {
            Log.d(TAG, "用户尚未同意隐私政策，不返回设备标识");
            return "";
        }
        
        // If the asynchronous lookup in initOaid has not finished, Android ID fills the cache
        // here; a later onSuccess then overwrites it with the OAID.
        if (TextUtils.isEmpty(deviceOaid)) {
            // 获取Android ID作为备用设备标识
            deviceOaid = Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceOaid;
    }
    
    /**
     * 获取广告渠道参数
     * 优先使用用户登录后的channel，如果没有则使用OAID
     */
    public static String getAdChannel() {
        // 优先使用用户登录后设置的channel
        UserManager userManager = UserManager.getInstance(instance);
        // A logged-in user's non-empty channel wins. Otherwise the result is the device
        // identifier, which is empty without consent, and callers then skip setting the channel.
        if (userManager.isLoggedIn()) {
            String channel = userManager.getChannel();
            if (!TextUtils.isEmpty(channel)) {
                Log.d(TAG, "使用用户登录channel: " + channel);
                return channel;
            }
        }
        
        // 如果用户未登录或channel为空，使用OAID作为备选
        String oaid = getDeviceOaid();
        Log.d(TAG, "使用OAID作为channel: " + oaid);
        return oaid;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        
        // 检测版本或安装包更新时间变化，若有变化则清除OAID缓存
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            long lastUpdateTime = pInfo.lastUpdateTime; // 安装包更新时间
            SharedPreferences sp = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            int lastVersionCode = sp.getInt("last_version_code", -1);
            long lastUpdateTimeSaved = sp.getLong("last_update_time", -1);
            // Both saved values default to -1, so the first launch after install always clears the
            // cache and records the current pair. Any update that changes lastUpdateTime also
            // triggers it, even with the same versionCode.
            if (lastVersionCode != versionCode || lastUpdateTimeSaved != lastUpdateTime) {
                // 版本或安装包有变化，清除OAID缓存
                OaidHelper.clearSavedOaid(this);
                // The new pair is saved only after clearing succeeds; an exception before this
                // point is swallowed, the old values stay, and the check repeats on the next
                // launch.
                sp.edit().putInt("last_version_code", versionCode)
                        .putLong("last_update_time", lastUpdateTime)
                        .apply();
                Log.d(TAG, "检测到版本或安装包更新时间变化，已清除旧OAID缓存，versionCode=" + versionCode + ", lastUpdateTime=" + lastUpdateTime);
            }
        } catch (Exception e) {
            // 忽略
        }
        
        // 检查用户是否已同意隐私政策
        SharedPreferences prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        boolean privacyAgreed = prefs.getBoolean("privacy_agreed", false);
        
        // Consent is read once at startup. initAdSDK performs the same two steps later, when
        // called.
        if (privacyAgreed) {
            // 用户已同意隐私政策，可以安全地初始化OAID和广告SDK
            initOaid();
            // initOaid returns before the identifier arrives, so the SDK may start while
            // deviceOaid is still null. Inside it, getAdChannel then falls back to Android ID
            // through getDeviceOaid.
            initWindmillAd();
        } else {
            Log.d(TAG, "用户尚未同意隐私政策，不初始化OAID和广告SDK");
        }
        
        // 检查用户登录状态，如果已登录则更新余额
        checkLoginAndUpdateBalance();
        
        // 初始化今日金币重置管理器
        initTodayMoneyReset();
    }
    
    /**
     * 检查登录状态，如果用户已登录则更新余额数据
     */
    private void checkLoginAndUpdateBalance() {
        UserManager userManager = UserManager.getInstance(this);
        // Requires both the login flag and a non-empty openid; updateBalanceFromServer checks the
        // openid again before building the request.
        if (userManager.isLoggedIn() && !TextUtils.isEmpty(userManager.getOpenId())) {
            Log.d(TAG, "用户已登录，开始更新余额");
            updateBalanceFromServer(userManager);
        } else {
            Log.d(TAG, "用户未登录，不更新余额");
        }
    }
    
    /**
     * 调用wechat_login/index接口更新用户余额
     */
    private void updateBalanceFromServer(UserManager userManager) {
        Log.d(TAG, "开始调用wechat_login/index接口更新余额");
        
        final String openId = userManager.getOpenId();
        if (openId == null || openId.isEmpty()) {
            Log.e(TAG, "用户openid为空，无法更新余额");
            return;
        }
        
        try {
            final URL url = new URL("https://ad.wardrobe-app.example/api/wechat_login/index");
            
            // doInBackground performs the blocking request off the main thread. onPostExecute then
            // runs on the main thread, where the response is parsed and handed to UserManager.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setDoOutput(true);
                        
                        // 构建请求参数
                        JSONObject params = new JSONObject();
                        params.put("openid", openId);
                        String jsonInputString = params.toString();
                        
                        // 发送请求
                        // Body is {"openid": <openId>} encoded as UTF-8.
                        try (OutputStream os = connection.getOutputStream()) {
                            os.write(jsonInputString.getBytes("UTF-8"));
                        }
                        
                        // Only HTTP 200 reads the body. Any other status or exception becomes a
                        // string starting with "Error", which onPostExecute treats as the failure
                        // marker.
                        int responseCode = connection.getResponseCode();
                        if (responseCode == 200) {
                            try (BufferedReader br = new BufferedReader(
                                    new InputStreamReader(connection.getInputStream()))) {
                                StringBuilder response = new StringBuilder();
                                String responseLine;
                                // Lines are concatenated without separators, which leaves a JSON
                                // body parseable.
                                while ((responseLine = br.readLine()) != null) {
                                    response.append(responseLine);
                                }
                                return response.toString();
                            }
                        } else {
                            return "Error: " + responseCode;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "更新余额请求异常", e);
                        return "Error: " + e.getMessage();
                    } finally {
                        if (connection != null) {
                            // disconnect runs in finally, after the body has been read or an error
                            // string returned.
                            connection.disconnect();
                        }
                    }
                }
                
                @Override
                protected void onPostExecute(String result) {
                    try {
                        Log.d(TAG, "wechat_login/index接口返回: " + result);
                        
                        if (result.startsWith("Error")) {
                            Log.e(TAG, "更新余额失败: " + result);
                            return;
                        }
                        
                        // Expects {code, data} with code 1 meaning success. A missing key or a
                        // non-JSON body throws and is only logged, so the saved balance stays as
                        // it was.
                        JSONObject response = new JSONObject(result);
                        int code = response.getInt("code");
                        
                        if (code == 1) {
                            // 成功
                            JSONObject data = response.getJSONObject("data");
                            userManager.saveLoginReportData(data);
                            Log.d(TAG, "应用启动时成功更新用户余额");
                        } else {
                            Log.e(TAG, "更新余额失败，接口返回错误码: " + code);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "处理余额更新响应异常", e);
                    }
                }
            }.execute();
            
        } catch (Exception e) {
            Log.e(TAG, "创建余额更新请求异常", e);
        }
    }
    
    /**
     * Checks consent again because initAdSDK calls this directly. Both callbacks only write the
     * static field; nothing here waits for them.
     */
    private void initOaid() {
        // 检查用户是否已同意隐私政策
        SharedPreferences prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        boolean privacyAgreed = prefs.getBoolean("privacy_agreed", false);
        
        if (!privacyAgreed) {
            Log.d(TAG, "用户尚未同意隐私政策，不获取OAID");
            return;
        }
        
        // 通过 OaidHelper 获取设备标识（优先OAID）
        OaidHelper.getDeviceIdPreferOaid(this, new OaidHelper.OaidCallback() {
            @Override
            public void onSuccess(String oaid) {
                deviceOaid = oaid;
                Log.d(TAG, "设备标识获取成功: " + oaid);
            }

            @Override
            public void onFailure(String error) {
                // OAID获取失败时回退到Android ID
                deviceOaid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                Log.d(TAG, "设备标识获取失败，使用Android ID: " + deviceOaid + ", 错误: " + error);
            }
        });
    }

    // 需要时手动调用：先获取OAID，再延迟初始化广告SDK
    public void initAdSDK() {
        // 先获取OAID
        initOaid();
        
        // 延迟一段时间再初始化广告SDK，给OAID获取留出时间
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 500 ms delay gives the lookup time but does not wait for it; if it is still
                // pending, the SDK starts with whatever deviceOaid holds. new Handler() binds to
                // the calling thread's Looper, so initAdSDK must be called from a thread that has
                // one, such as the main thread.
                initWindmillAd();
                Log.d(TAG, "延迟初始化广告SDK完成，当前OAID: " + deviceOaid);
            }
        }, 500); // 延迟500毫秒
    }
    
    /**
     * 初始化Windmill广告SDK
     */
    private void initWindmillAd() {
        // The consent check repeats here because initAdSDK reaches this method without going
        // through the check in onCreate.
        try {
            // 再次确认隐私政策已同意
            SharedPreferences prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            boolean privacyAgreed = prefs.getBoolean("privacy_agreed", false);
            
            if (!privacyAgreed) {
                Log.d(TAG, "用户尚未同意隐私政策，不初始化广告SDK");
                return;
            }
            
            WindMillAd windmillAd = WindMillAd.sharedAds();
            
            // 设置用户状态
            windmillAd.setIsAgeRestrictedUser(WindMillUserAgeStatus.WindAgeRestrictedStatusNO);
            // Both user status values are set before startWithAppId is called below.
            windmillAd.setUserGDPRConsentStatus(WindMillConsentStatus.ACCEPT);
            
            // 设置广告渠道参数（优先使用登录后的channel，备选OAID）
            String channelParam = getAdChannel();
            // An empty channel (no login channel and no consent identifier) leaves the custom map
            // unset.
            if (!TextUtils.isEmpty(channelParam)) {
                Map<String, String> customMap = new HashMap<>();
                customMap.put("channel", channelParam);
                windmillAd.initCustomMap(customMap);
                Log.d(TAG, "设置广告渠道参数: " + channelParam);
            }
            
            // 使用 APPID 初始化 Windmill SDK
            String appId = "YOUR_WINDMILL_APP_ID";
            Log.d(TAG, "使用BuildConfig中的APPID初始化SDK: " + appId);
            // The result arrives only through the listener; until onInitSuccess runs,
            // isAdSdkInitialized reports false.
            windmillAd.startWithAppId(this, appId, new WMAdConfig.Builder()
                .customController(new WMCustomController() {
                    @Override
                    public String getAndroidId() {
                        Log.d(TAG, "SDK请求AndroidId: " + deviceOaid);
                        // Returns the cached identifier: the OAID, Android ID, or null if nothing
                        // has filled it yet, for example when a login channel meant getDeviceOaid
                        // was never called.
                        return deviceOaid; // 用OAID作为设备标识
                    }
                })
                .build(), new WindMillAd.WindMillAdInitListener() {
                @Override
                public void onInitSuccess() {
                    Log.d(TAG, "WindMill SDK初始化成功");
                    adSdkInitialized = true;
                }

                @Override
                public void onInitFailed(int code, String msg) {
                    Log.e(TAG, "WindMill SDK初始化失败: " + code + ", " + msg);
                    adSdkInitialized = false;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "初始化Windmill广告SDK异常", e);
        }
    }
    
    /**
     * 判断广告SDK是否已初始化
     */
    public boolean isAdSdkInitialized() {
        return adSdkInitialized;
    }
    
    /**
     * 更新广告渠道参数
     */
    public static void updateAdChannel() {
        // Rebuilds the channel the same way as initWindmillAd and replaces the SDK's custom map,
        // skipping when it is empty. It checks neither consent nor whether the SDK has started.
        try {
            WindMillAd windmillAd = WindMillAd.sharedAds();
            String channelParam = getAdChannel();
            if (!TextUtils.isEmpty(channelParam)) {
                Map<String, String> customMap = new HashMap<>();
                customMap.put("channel", channelParam);
                windmillAd.initCustomMap(customMap);
                Log.d(TAG, "更新广告渠道参数: " + channelParam);
            }
        } catch (Exception e) {
            Log.e(TAG, "更新广告渠道参数异常", e);
        }
    }
    
    /**
     * 初始化今日金币重置管理器
     */
    private void initTodayMoneyReset() {
        try {
            TodayMoneyResetManager resetManager = 
                TodayMoneyResetManager.getInstance(this);
            
            // 检查并执行重置
            boolean wasReset = resetManager.checkAndResetTodayMoney();
            if (wasReset) {
                Log.d(TAG, "今日金币已重置为新的一天");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "初始化今日金币重置管理器异常", e);
        }
    }
}
