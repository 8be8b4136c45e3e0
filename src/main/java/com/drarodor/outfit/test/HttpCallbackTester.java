/*
 * Builds JSON payloads shaped like an encrypted-resource transfer notification and delivers them
 * inside the app as a broadcast Intent. Each public simulate method fills a "resource" object,
 * wraps it in an outer object carrying id, time, event type and summary, and passes the serialized
 * text to sendHttpCallback. That helper adds signature, timestamp, nonce and callback type extras
 * and broadcasts it. All methods are static and share no state, so they can be called in any
 * order. testCallbackConfig only logs the values read from WeChatCallbackConfig.
 */
package com.drarodor.outfit.test;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drarodor.outfit.config.WeChatCallbackConfig;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

public class HttpCallbackTester {
    
    private static final String TAG = "HttpCallbackTester";
    
    /**
     * 模拟成功回调
     */
    public static void simulateSuccessCallback(Context context) {
        // The success and failure methods build identical payloads except for ciphertext,
        // event_type and summary.
        Log.d(TAG, "模拟成功回调");
        
        try {
            // 构建模拟的POST数据
            JSONObject resource = new JSONObject();
            resource.put("original_type", "transfer");
            resource.put("algorithm", "AEAD_AES_256_GCM");
            resource.put("ciphertext", "encrypted_success_data");
            resource.put("associated_data", "transfer");
            // The nonce and the id each read the clock separately, so their numeric suffixes can
            // differ by a few milliseconds. Two calls within the same millisecond produce equal
            // values.
            resource.put("nonce", "test_nonce_" + System.currentTimeMillis());
            
            JSONObject postData = new JSONObject();
            postData.put("id", "callback_" + System.currentTimeMillis());
            postData.put("create_time", getCurrentTimeString());
            postData.put("resource_type", "encrypt-resource");
            postData.put("event_type", "TRANSACTION.SUCCESS");
            postData.put("summary", "转账成功");
            postData.put("resource", resource);
            
            // 模拟发送HTTP回调
            sendHttpCallback(context, postData.toString(), "success");
            
        } catch (Exception e) {
            Log.e(TAG, "模拟成功回调失败", e);
        }
    }
    
    /**
     * 模拟失败回调
     */
    public static void simulateFailureCallback(Context context) {
        Log.d(TAG, "模拟失败回调");
        
        try {
            // 构建模拟的POST数据
            JSONObject resource = new JSONObject();
            resource.put("original_type", "transfer");
            resource.put("algorithm", "AEAD_AES_256_GCM");
            resource.put("ciphertext", "encrypted_failure_data");
            resource.put("associated_data", "transfer");
            resource.put("nonce", "test_nonce_" + System.currentTimeMillis());
            
            JSONObject postData = new JSONObject();
            postData.put("id", "callback_" + System.currentTimeMillis());
            postData.put("create_time", getCurrentTimeString());
            postData.put("resource_type", "encrypt-resource");
            postData.put("event_type", "TRANSACTION.FAILED");
            postData.put("summary", "转账失败");
            postData.put("resource", resource);
            
            // 模拟发送HTTP回调
            sendHttpCallback(context, postData.toString(), "failure");
            
        } catch (Exception e) {
            Log.e(TAG, "模拟失败回调失败", e);
        }
    }
    
    /**
     * 模拟完整的HTTP回调流程
     */
    public static void simulateCompleteCallback(Context context, boolean isSuccess) {
        Log.d(TAG, "模拟完整HTTP回调: " + (isSuccess ? "成功" : "失败"));
        
        try {
            // 生成测试数据
            String transactionId = "TEST_" + System.currentTimeMillis();
            String outTradeNo = "OUT_" + System.currentTimeMillis();
            
            // 构建转账数据
            JSONObject transferData = new JSONObject();
            // Merchant and app IDs come from WeChatCallbackConfig, so the payload reflects
            // whatever that class currently returns.
            transferData.put("mchid", WeChatCallbackConfig.getMerchantId());
            transferData.put("appid", WeChatCallbackConfig.getAppId());
            transferData.put("out_trade_no", outTradeNo);
            transferData.put("transaction_id", transactionId);
            transferData.put("trade_type", "TRANSFER");
            transferData.put("bank_type", "OTHERS");
            
            // Both branches store amount as the string "30", not a number. Only the success branch
            // adds success_time.
            if (isSuccess) {
                transferData.put("trade_state", "SUCCESS");
                transferData.put("trade_state_desc", "转账成功");
                transferData.put("success_time", getCurrentTimeString());
                transferData.put("amount", "30");
            } else {
                transferData.put("trade_state", "FAILED");
                transferData.put("trade_state_desc", "余额不足");
                transferData.put("amount", "30");
            }
            
            // 模拟加密数据
            String encryptedData = "mock_encrypted_" + transferData.toString();
            
            // 构建完整的回调数据
            JSONObject resource = new JSONObject();
            resource.put("original_type", "transfer");
            resource.put("algorithm", "AEAD_AES_256_GCM");
            resource.put("ciphertext", encryptedData);
            resource.put("associated_data", "transfer");
            resource.put("nonce", "test_nonce_" + System.currentTimeMillis());
            
            JSONObject callbackData = new JSONObject();
            callbackData.put("id", "callback_" + System.currentTimeMillis());
            callbackData.put("create_time", getCurrentTimeString());
            callbackData.put("resource_type", "encrypt-resource");
            // These ternaries, together with the callback type passed below, keep every success or
            // failure marker consistent with isSuccess.
            callbackData.put("event_type", isSuccess ? "TRANSACTION.SUCCESS" : "TRANSACTION.FAILED");
            callbackData.put("summary", isSuccess ? "转账成功" : "转账失败");
            callbackData.put("resource", resource);
            
            // 模拟发送HTTP回调
            sendHttpCallback(context, callbackData.toString(), isSuccess ? "success" : "failure");
            
        } catch (Exception e) {
            Log.e(TAG, "模拟完整回调失败", e);
        }
    }
    
    /**
     * 发送HTTP回调广播
     */
    private static void sendHttpCallback(Context context, String postData, String callbackType) {
        // Android delivers this broadcast only to receivers whose IntentFilter matches this exact
        // action string.
        Intent intent = new Intent("com.drarodor.outfit.WECHAT_HTTP_CALLBACK");
        intent.putExtra("post_data", postData);
        intent.putExtra("signature", "mock_signature_" + System.currentTimeMillis());
        // Integer division turns milliseconds into whole seconds, for example 1234567 ms becomes
        // "1234".
        intent.putExtra("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        intent.putExtra("nonce", "mock_nonce_" + System.currentTimeMillis());
        intent.putExtra("callback_type", callbackType);
        
        // sendBroadcast returns before any receiver runs. The log that follows therefore confirms
        // only that the broadcast was sent, not that it was handled.
        context.sendBroadcast(intent);
        Log.d(TAG, "已发送HTTP回调广播: " + callbackType);
    }
    
    /**
     * 获取当前时间字符串
     */
    private static String getCurrentTimeString() {
        // getDateTimeInstance uses the device's default locale and style, so the create_time text
        // differs between devices and is not a fixed machine-readable format.
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        return dateFormat.format(new Date());
    }
    
    /**
     * 测试回调配置
     */
    public static void testCallbackConfig() {
        // This method only reads the configuration and writes it to the log. isConfigValid is
        // logged as "true" or "false".
        Log.d(TAG, "=== 测试回调配置 ===");
        Log.d(TAG, "回调URL: " + WeChatCallbackConfig.getCallbackUrl());
        Log.d(TAG, "商户号: " + WeChatCallbackConfig.getMerchantId());
        Log.d(TAG, "应用ID: " + WeChatCallbackConfig.getAppId());
        Log.d(TAG, "证书序列号: " + WeChatCallbackConfig.getSerialNo());
        Log.d(TAG, "配置有效性: " + WeChatCallbackConfig.isConfigValid());
        Log.d(TAG, "=== 配置测试完成 ===");
    }
}
