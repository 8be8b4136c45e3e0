/*
 * Receives an in-app broadcast carrying a transfer notification body and its signature, timestamp
 * and nonce values as extras. It verifies and parses them through WeChatCallbackVerifier and
 * checks the notification's create time. It then rebroadcasts the result inside the app package as
 * WECHAT_TRANSFER_CALLBACK. Last, it hands WeChatTransferManager a reduced JSON body with fixed
 * header values. A failure at any step logs and stops, with no broadcast sent.
 */
package com.drarodor.outfit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drarodor.outfit.bean.WeChatTransferCallbackBean;
import com.drarodor.outfit.utils.WeChatCallbackVerifier;
import com.drarodor.outfit.utils.WeChatTransferManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信转账回调广播接收器
 */
public class WeChatCallbackReceiver extends BroadcastReceiver {
    private static final String TAG = "WeChatCallbackReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "收到广播: " + action);

        // Broadcasts with any other action are logged and ignored.
        if ("com.drarodor.outfit.WECHAT_HTTP_CALLBACK".equals(action)) {
            handleHttpCallback(context, intent);
        }
    }

    /**
     * 处理HTTP回调数据
     */
    private void handleHttpCallback(Context context, Intent intent) {
        // Every exception from parsing, verification or dispatch is logged here and not rethrown,
        // so onReceive always returns normally.
        try {
            // 获取HTTP回调数据
            String postData = intent.getStringExtra("post_data");
            String signature = intent.getStringExtra("signature");
            String timestamp = intent.getStringExtra("timestamp");
            String nonce = intent.getStringExtra("nonce");

            Log.d(TAG, "收到HTTP回调数据");
            Log.d(TAG, "POST数据: " + postData);
            Log.d(TAG, "签名: " + signature);

            // A null or empty body ends handling before any header map is built or verification
            // runs.
            if (postData == null || postData.isEmpty()) {
                Log.w(TAG, "回调数据为空");
                return;
            }

            // 构建请求头信息用于验证
            Map<String, String> headers = new HashMap<>();
            // Extras that are absent are left out of the map instead of being stored as null
            // values.
            if (signature != null) headers.put("Wechatpay-Signature", signature);
            if (timestamp != null) headers.put("Wechatpay-Timestamp", timestamp);
            if (nonce != null) headers.put("Wechatpay-Nonce", nonce);

            // 使用微信回调验证器处理
            WeChatTransferCallbackBean callbackBean = WeChatCallbackVerifier.processCallback(headers, postData);

            // A null bean stops processing, so nothing is broadcast and WeChatTransferManager is
            // not called.
            if (callbackBean == null) {
                Log.e(TAG, "回调处理失败");
                return;
            }

            // 验证时间戳（防重放攻击）
            if (!WeChatCallbackVerifier.verifyTimestamp(callbackBean.getCreateTime())) {
                Log.e(TAG, "回调数据已过期");
                return;
            }

            // 处理回调数据
            processCallback(context, callbackBean);

        } catch (Exception e) {
            Log.e(TAG, "处理HTTP回调异常", e);
        }
    }

    /**
     * 处理回调数据
     */
    private void processCallback(Context context, WeChatTransferCallbackBean callbackBean) {
        Log.d(TAG, "开始处理回调数据");

        // 构建广播Intent发送给微信转账管理器
        Intent callbackIntent = new Intent("com.drarodor.outfit.WECHAT_TRANSFER_CALLBACK");
        // Restricting the intent to this app's package keeps other apps from receiving the
        // transfer result.
        callbackIntent.setPackage(context.getPackageName());
        
        WeChatTransferCallbackBean.TransferData transferData = callbackBean.getTransferData();
        // Without transfer data no broadcast is sent and WeChatTransferManager is not called.
        if (transferData == null) {
            Log.e(TAG, "转账数据为空");
            return;
        }

        // Extras differ by outcome: success adds amount and transfer_time, while failure adds
        // fail_reason and puts the transfer state string under error_code. Listeners should read
        // keys according to the success flag.
        if (transferData.isSuccess()) {
            // 转账成功
            callbackIntent.putExtra("success", true);
            callbackIntent.putExtra("transfer_bill_no", transferData.getTransferBillNo());
            callbackIntent.putExtra("out_bill_no", transferData.getOutBillNo());
            callbackIntent.putExtra("amount", transferData.getTransferAmount());
            callbackIntent.putExtra("transfer_time", transferData.getSuccessTime());
            
            Log.d(TAG, "转账成功回调: " + transferData.getTransferBillNo());
            
        } else {
            // 转账失败
            callbackIntent.putExtra("success", false);
            callbackIntent.putExtra("transfer_bill_no", transferData.getTransferBillNo());
            callbackIntent.putExtra("out_bill_no", transferData.getOutBillNo());
            callbackIntent.putExtra("fail_reason", transferData.getFailReason());
            callbackIntent.putExtra("error_code", transferData.getTransferState());
            
            Log.d(TAG, "转账失败回调: " + transferData.getFailReason());
        }

        // 发送广播给微信转账管理器
        context.sendBroadcast(callbackIntent);

        // 使用WeChatTransferManager处理回调
        Map<String, String> headers = new HashMap<>();
        headers.put("Wechatpay-Signature", "mock_signature");
        // Seconds since the epoch, by integer division of milliseconds; for example, 12345678 ms
        // becomes "12345".
        headers.put("Wechatpay-Timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        headers.put("Wechatpay-Nonce", "mock_nonce");
        headers.put("Wechatpay-Serial", "mock_serial");

        // The body passed on holds only the bean's id and create_time joined into a JSON string,
        // not the postData that was verified above.
        WeChatTransferManager.handleTransferCallback(headers, 
            "{\"id\":\"" + callbackBean.getId() + "\",\"create_time\":\"" + callbackBean.getCreateTime() + "\"}",
            new WeChatTransferManager.TransferCallbackHandler() {
                // All three handler methods only log; none of them changes state or sends anything
                // further.
                @Override
                public void onTransferSuccess(String transferBillNo, String outBillNo, String amount, String successTime) {
                    Log.d(TAG, "转账成功处理完成: " + transferBillNo + ", 金额: " + amount);
                }

                @Override
                public void onTransferFailed(String transferBillNo, String outBillNo, String failReason) {
                    Log.d(TAG, "转账失败处理完成: " + failReason);
                }

                @Override
                public void onCallbackError(String error) {
                    Log.e(TAG, "回调处理错误: " + error);
                }
            }
        );

        Log.d(TAG, "HTTP回调处理完成");
    }
}
