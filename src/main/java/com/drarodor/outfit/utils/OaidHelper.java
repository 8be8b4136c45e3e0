/*
 * Supplies a device identifier, first reading a cached OAID from SharedPreferences and otherwise
 * asking the DeviceID library asynchronously. getOaid reports failure when no OAID is obtained.
 * getDeviceIdPreferOaid falls back to the Android ID and reports success on every path. Only a
 * non-empty OAID is ever cached, so the fallback ID is looked up again on each call until an OAID
 * arrives. clearSavedOaid sends the next lookup back to the library.
 */
package com.drarodor.outfit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;
import com.github.gzuliyujiang.oaid.OAIDException;

public class OaidHelper {
    private static final String TAG = "OaidHelper";
    private static final String PREF_NAME = "oaid_prefs";
    /**
     * Preference key shared by saveOaid, getSavedOaid and clearSavedOaid.
     */
    private static final String KEY_OAID = "device_oaid";
    
    public interface OaidCallback {
        void onSuccess(String oaid);
        void onFailure(String error);
    }
    
    /**
     * 获取设备OAID
     * @param context 上下文
     * @param callback 结果回调
     */
    public static void getOaid(Context context, OaidCallback callback) {
        // 首先检查本地缓存
        String cachedOaid = getSavedOaid(context);
        // A cache hit calls back synchronously before the method returns; otherwise the callback
        // comes later from the library.
        if (!TextUtils.isEmpty(cachedOaid)) {
            Log.d(TAG, "使用已保存的OAID: " + cachedOaid);
            callback.onSuccess(cachedOaid);
            return;
        }
        
        Log.d(TAG, "开始获取设备OAID...");
        
        // 调用SDK获取OAID
        DeviceID.getOAID(context, new IGetter() {
            @Override
            public void onOAIDGetComplete(String oaid) {
                // A null or empty result counts as failure and is not cached, so the next call
                // asks the library again.
                if (!TextUtils.isEmpty(oaid)) {
                    Log.d(TAG, "OAID获取成功: " + oaid);
                    // 保存OAID到本地
                    saveOaid(context, oaid);
                    callback.onSuccess(oaid);
                } else {
                    Log.w(TAG, "OAID获取失败: 返回值为空");
                    callback.onFailure("OAID获取失败: 返回值为空");
                }
            }
            
            @Override
            public void onOAIDGetError(Exception error) {
                // A null error still produces a message, so the formatted text is never built from
                // null.
                String errMsg = error != null ? error.getMessage() : "未知错误";
                // An OAIDException whose message equals "Unsupported" in any case is logged as a
                // warning rather than an error; the callback gets the same formatted failure
                // either way.
                boolean isUnsupported = (error instanceof OAIDException)
                        && "Unsupported".equalsIgnoreCase(errMsg);
                String formatted = "OAID获取异常: " + errMsg;
                if (isUnsupported) {
                    Log.w(TAG, "设备不支持OAID，降级使用Android ID");
                } else {
                    Log.e(TAG, formatted, error);
                }
                callback.onFailure(formatted);
            }
        });
    }
    
    /**
     * 获取设备标识（优先OAID，失败时使用Android ID）
     * @param context 上下文
     * @param callback 结果回调
     */
    public static void getDeviceIdPreferOaid(Context context, OaidCallback callback) {
        // 首先检查本地缓存
        String cachedOaid = getSavedOaid(context);
        // Same cache check as getOaid, so a cached OAID wins over any Android ID fallback.
        if (!TextUtils.isEmpty(cachedOaid)) {
            Log.d(TAG, "使用已保存的OAID: " + cachedOaid);
            callback.onSuccess(cachedOaid);
            return;
        }
        
        Log.d(TAG, "开始获取设备标识（优先OAID，其次Android ID）...");
        
        // 调用SDK获取OAID
        DeviceID.getOAID(context, new IGetter() {
            @Override
            public void onOAIDGetComplete(String oaid) {
                if (!TextUtils.isEmpty(oaid)) {
                    Log.d(TAG, "OAID获取成功: " + oaid);
                    // 保存OAID到本地
                    saveOaid(context, oaid);
                    callback.onSuccess(oaid);
                } else {
                    // OAID为空，降级使用Android ID
                    String androidId = getAndroidId(context);
                    // The Android ID goes to onSuccess without being saved, so the callback alone
                    // does not tell callers whether they got an OAID or the fallback.
                    Log.w(TAG, "OAID为空，使用Android ID: " + androidId);
                    callback.onSuccess(androidId);
                }
            }
            
            @Override
            public void onOAIDGetError(Exception error) {
                // OAID获取失败，降级使用Android ID
                String errMsg = error != null ? error.getMessage() : "未知错误";
                boolean isUnsupported = (error instanceof OAIDException)
                        && "Unsupported".equalsIgnoreCase(errMsg);
                // Read once before the branch so both log lines and the callback use the same
                // value.
                String androidId = getAndroidId(context);
                if (isUnsupported) {
                    Log.w(TAG, "设备不支持OAID，使用Android ID: " + androidId);
                } else {
                    Log.e(TAG, "OAID获取异常，使用Android ID: " + androidId + ", 原因: " + errMsg, error);
                }
                // Even on error callers get onSuccess, and the value may be an empty string if the
                // Android ID lookup threw.
                callback.onSuccess(androidId);
            }
        });
    }
    
    /**
     * 获取Android ID作为备用方案
     * @param context 上下文
     * @return Android ID
     */
    private static String getAndroidId(Context context) {
        try {
            // Whatever Settings.Secure returns is passed through unchanged; only an exception is
            // turned into an empty string.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e(TAG, "获取Android ID失败", e);
            return "";
        }
    }
    
    /**
     * 保存OAID到本地
     * @param context 上下文
     * @param oaid 设备OAID
     */
    private static void saveOaid(Context context, String oaid) {
        try {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a following getSavedOaid already sees the value.
            sp.edit().putString(KEY_OAID, oaid).apply();
            Log.d(TAG, "OAID保存成功: " + oaid);
        } catch (Exception e) {
            Log.e(TAG, "OAID保存失败", e);
        }
    }
    
    /**
     * 获取本地保存的OAID
     * @param context 上下文
     * @return OAID，如果不存在则返回null
     */
    public static String getSavedOaid(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // Returns null both when nothing was saved and when reading fails; callers test with
            // TextUtils.isEmpty, which treats null and empty alike.
            return sp.getString(KEY_OAID, null);
        } catch (Exception e) {
            Log.e(TAG, "获取已保存的OAID失败", e);
            return null;
        }
    }
    
    /**
     * 清除保存的OAID
     * @param context 上下文
     */
    public static void clearSavedOaid(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // After removal the next getOaid or getDeviceIdPreferOaid call queries the library
            // instead of using the cache.
            sp.edit().remove(KEY_OAID).apply();
            Log.d(TAG, "已清除保存的OAID");
        } catch (Exception e) {
            Log.e(TAG, "清除OAID失败", e);
        }
    }
}
