/*
 * Receives a WeChat Pay transfer notification delivered as an intent and shows no screen: onCreate
 * runs handleCallback and then finishes. The body is read from the intent's data URI, or from a
 * POST_DATA extra if that read fails, and the headers come from a REQUEST_HEADERS bundle. Both go
 * to WeChatCallbackVerifier.processCallback. A non-null result is turned by processCallback into
 * an app-only broadcast describing success or failure, and the same headers and body are then
 * handed to WeChatTransferManager with a handler that only logs.
 */
package com.drarodor.outfit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.drarodor.outfit.bean.WeChatTransferCallbackBean;
import com.drarodor.outfit.utils.WeChatCallbackVerifier;
import com.drarodor.outfit.utils.WeChatTransferManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信转账回调处理Activity
 * 处理微信支付系统返回的转账结果回调
 */
public class WeChatCallbackActivity extends Activity {
    private static final String TAG = "WeChatCallbackActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d(TAG, "收到微信回调请求");
        
        // 处理回调
        handleCallback();
        
        // 关闭Activity，不显示界面
        finish();
    }
    
    /**
     * 处理微信回调
     */
    private void handleCallback() {
        // Any exception is logged and shown in a toast; the finally block makes sure the activity
        // closes in every path.
        try {
            // 获取POST数据
            String postData = readPostData();
            Map<String, String> headers = getRequestHeaders();
            
            // If both body sources fail, postData is null and this call throws, which lands in the
            // catch below.
            Log.d(TAG, "接收到微信回调通知，数据长度: " + postData.length());
            
            // 验证并处理回调
            WeChatTransferCallbackBean callbackBean = WeChatCallbackVerifier.processCallback(headers, postData);
            
            // Null means the verifier rejected the headers or could not parse the body.
            if (callbackBean != null) {
                // 处理转账结果
                processCallback(callbackBean);
            } else {
                Log.e(TAG, "回调通知验证或解析失败");
                Toast.makeText(this, "回调通知验证失败", Toast.LENGTH_SHORT).show();
                finish();
            }

        } catch (Exception e) {
            Log.e(TAG, "处理微信回调通知异常", e);
            Toast.makeText(this, "处理回调通知异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            // 关闭Activity，不显示界面
            finish();
        }
    }
    
    /**
     * 读取POST数据
     */
    private String readPostData() {
        // Any failure here, including a missing data URI or an unreadable stream, falls back to
        // the POST_DATA string extra.
        try {
            StringBuilder content = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                getContentResolver().openInputStream(getIntent().getData())));

            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks and they are not added back, so a body of "{" then
                // "\"a\":1}" on two lines becomes "{\"a\":1}".
                content.append(line);
            }
            reader.close();
            
            return content.toString();
        } catch (Exception e) {
            Log.e(TAG, "读取POST数据失败", e);
            
            // 尝试从Intent中获取数据
            return getIntent().getStringExtra("POST_DATA");
        }
    }
    
    /**
     * 获取请求头
     */
    private Map<String, String> getRequestHeaders() {
        // Each key in the bundle becomes a header name. getString yields null for values that are
        // not strings, and a missing bundle gives an empty map.
        Bundle extras = getIntent().getBundleExtra("REQUEST_HEADERS");
        if (extras != null) {
            Map<String, String> headers = new HashMap<>();
            for (String key : extras.keySet()) {
                headers.put(key, extras.getString(key));
            }
            return headers;
        }
        return new HashMap<>();
    }
    
    /**
     * 处理回调通知
     * @param callbackBean 微信回调数据
     */
    private void processCallback(WeChatTransferCallbackBean callbackBean) {
        // Publishes the result twice: first as a broadcast, then through WeChatTransferManager,
        // which receives headers and body fetched again by getRequestHeaders and readPostData.
        Log.d(TAG, "开始处理回调数据");

        // 创建广播Intent
        Intent broadcastIntent = new Intent("com.drarodor.outfit.WECHAT_TRANSFER_CALLBACK");
        // setPackage limits delivery to receivers inside this app.
        broadcastIntent.setPackage(getPackageName());

        // 检查回调数据是否有效
        if (callbackBean != null && callbackBean.isValid()) {
            // 获取转账数据
            WeChatTransferCallbackBean.TransferData transferData = callbackBean.getTransferData();

            // 根据转账状态处理回调
            if (transferData != null && transferData.isSuccess()) {
                // 转账成功
                broadcastIntent.putExtra("success", true);
                // The success broadcast carries both bill numbers, the amount and the success
                // time, with a fixed message.
                broadcastIntent.putExtra("transfer_bill_no", transferData.getTransferBillNo());
                broadcastIntent.putExtra("out_bill_no", transferData.getOutBillNo());
                broadcastIntent.putExtra("message", "转账成功");
                broadcastIntent.putExtra("amount", transferData.getTransferAmount());
                broadcastIntent.putExtra("transfer_time", transferData.getSuccessTime());

                Log.d(TAG, "转账成功回调: " + transferData.getTransferBillNo());
            } else {
                // 转账失败
                broadcastIntent.putExtra("success", false);
                broadcastIntent.putExtra("transfer_bill_no", transferData != null ? transferData.getTransferBillNo() : "");
                broadcastIntent.putExtra("out_bill_no", transferData != null ? transferData.getOutBillNo() : "");
                broadcastIntent.putExtra("fail_reason", transferData != null ? transferData.getFailReason() : "转账失败");
                // error_code carries the callback's event type rather than a separate failure
                // code.
                broadcastIntent.putExtra("error_code", callbackBean.getEventType());

                Log.d(TAG, "转账失败回调: " + (transferData != null ? transferData.getFailReason() : "未知错误"));
            }
        } else {
            // Invalid data gets the fixed code INVALID_DATA and no bill numbers.
            broadcastIntent.putExtra("success", false);
            broadcastIntent.putExtra("fail_reason", "回调数据无效");
            broadcastIntent.putExtra("error_code", "INVALID_DATA");
            Log.e(TAG, "回调数据无效或验证失败");
        }

        // 发送广播
        sendBroadcast(broadcastIntent);

        // 使用WeChatTransferManager处理回调，这会触发注册的回调处理器
        WeChatTransferManager.handleTransferCallback(getRequestHeaders(), readPostData(),
            new WeChatTransferManager.TransferCallbackHandler() {
                @Override
                public void onTransferSuccess(String transferBillNo, String outBillNo, String amount, String successTime) {
                    // Each handler method only writes a log line; any other work on the result
                    // happens inside WeChatTransferManager or in the broadcast receivers.
                    Log.d(TAG, "转账成功处理完成: " + transferBillNo + ", 金额: " + amount);
                }

                @Override
                public void onTransferFailed(String transferBillNo, String outBillNo, String failReason) {
                    Log.d(TAG, "转账失败处理完成: " + failReason);
                }

                @Override
                public void onCallbackError(String errorMessage) {
                    Log.e(TAG, "回调处理错误: " + errorMessage);
                }
            });

        Log.d(TAG, "回调处理完成");
    }
}
