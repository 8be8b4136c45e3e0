/*
 * Holds the fixed settings for the payment transfer callback as constants behind static getters.
 * It also provides a check that none of them is still empty or a YOUR_ placeholder, and the
 * allowed skew in seconds for callback timestamps.
 */
package com.drarodor.outfit.config;

import android.text.TextUtils;

/**
 * 微信支付转账回调配置
 * 商户号、应用ID、证书序列号为商户的占位值，需替换为微信支付商户平台上的真实配置。
 */
public class WeChatCallbackConfig {

    // 商户号
    private static final String MERCHANT_ID = "YOUR_MCH_ID";

    // 应用ID
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    // 回调通知地址（与 WeChatCallbackVerifier 验签使用的 /payment/notify 一致）
    private static final String CALLBACK_URL = "https://backend.example/payment/notify";

    // 商户API证书序列号
    private static final String SERIAL_NO = "YOUR_CERT_SERIAL_NO";

    // 回调时间戳允许的误差（秒），超出视为过期，防止重放
    private static final long TIME_WINDOW_SECONDS = 300;

    public static String getMerchantId() {
        return MERCHANT_ID;
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static String getCallbackUrl() {
        return CALLBACK_URL;
    }

    public static String getSerialNo() {
        return SERIAL_NO;
    }

    /**
     * 配置是否已填写：各项非空且不再是 YOUR_ 开头的占位值
     */
    public static boolean isConfigValid() {
        // Returns false at the first value that is empty or starts with YOUR_. With the constants
        // as shown, MERCHANT_ID already fails, so the result is false until they are replaced.
        String[] values = {MERCHANT_ID, APP_ID, CALLBACK_URL, SERIAL_NO};
        for (String value : values) {
            if (TextUtils.isEmpty(value) || value.startsWith("YOUR_")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 回调时间戳有效窗口（秒）
     */
    public static long getTimeWindow() {
        return TIME_WINDOW_SECONDS;
    }
}
