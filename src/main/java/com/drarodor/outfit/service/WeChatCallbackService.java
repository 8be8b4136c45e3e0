/*
 * A started service that processes one transfer notification per start command. It reads the body
 * and a serialized header map from the intent, then verifies and parses them through
 * WeChatCallbackVerifier. For success or failed states it sends an in-package
 * WECHAT_TRANSFER_CALLBACK broadcast and passes the unchanged headers and body to
 * WeChatTransferManager. Other states are only logged. Inside processWeChatCallback the service
 * stops itself after every outcome.
 */
package com.drarodor.outfit.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.drarodor.outfit.bean.WeChatTransferCallbackBean;
import com.drarodor.outfit.utils.WeChatCallbackVerifier;
import com.drarodor.outfit.utils.WeChatTransferManager;

import java.util.Map;

public class WeChatCallbackService extends Service {

    private static final String TAG = "WeChatCallbackService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null intents, which can arrive on a restart, and intents with other actions skip
        // processing.
        if (intent != null && "com.drarodor.outfit.PROCESS_WECHAT_CALLBACK".equals(intent.getAction())) {
            processWeChatCallback(intent);
        }
        // START_NOT_STICKY means the system does not recreate this service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * 处理微信转账回调通知
     */
    private void processWeChatCallback(Intent intent) {
        // The finally block below makes stopSelf run after every early return and after any
        // exception caught in this method.
        try {
            String callbackData = intent.getStringExtra("callbackData");
            @SuppressWarnings("unchecked")
            Map<String, String> headers = (Map<String, String>) intent.getSerializableExtra("headers");

            // Both the body and the header map are required; if either is missing, the method
            // returns before verification.
            if (callbackData == null || headers == null) {
                Log.e(TAG, "回调数据或请求头为空");
                return;
            }

            Log.d(TAG, "收到微信转账回调通知: " + callbackData);

            // 验证并解析回调数据
            WeChatTransferCallbackBean callbackBean = WeChatCallbackVerifier.processCallback(headers, callbackData);
            if (callbackBean == null) {
                Log.e(TAG, "回调通知验证或解析失败");
                return;
            }

            Log.d(TAG, "回调数据处理成功: " + callbackBean.toString());

            // 获取转账数据
            WeChatTransferCallbackBean.TransferData transferData = callbackBean.getTransferData();
            if (transferData == null) {
                Log.e(TAG, "转账数据为空");
                return;
            }

            // 根据转账状态处理不同的逻辑
            String transferBillNo = transferData.getTransferBillNo();
            String outBillNo = transferData.getOutBillNo();
            String state = transferData.getTransferState();
            String amount = transferData.getTransferAmount();
            String failReason = transferData.getFailReason();

            Log.d(TAG, "转账数据 - 状态: " + state + ", 商户单号: " + outBillNo
                    + ", 微信单号: " + transferBillNo + ", 金额: " + amount);

            // 发送广播通知其他组件
            Intent callbackIntent = new Intent("com.drarodor.outfit.WECHAT_TRANSFER_CALLBACK");
            callbackIntent.setPackage(getPackageName());
            callbackIntent.putExtra("transfer_bill_no", transferBillNo);
            callbackIntent.putExtra("out_bill_no", outBillNo);
            callbackIntent.putExtra("transfer_amount", amount);
            // Milliseconds at the moment of processing, not the notification's own create time.
            callbackIntent.putExtra("timestamp", System.currentTimeMillis());

            if (transferData.isSuccess()) {
                callbackIntent.putExtra("success", true);
                callbackIntent.putExtra("message", "转账成功");
                callbackIntent.putExtra("success_time", transferData.getSuccessTime());
                Log.d(TAG, "转账成功，发送成功广播: " + transferBillNo);
            } else if (transferData.isFailed()) {
                callbackIntent.putExtra("success", false);
                callbackIntent.putExtra("fail_reason", failReason);
                Log.d(TAG, "转账失败，发送失败广播: " + failReason);
            } else {
                // 其他中间状态暂不处理
                Log.d(TAG, "转账状态: " + state + "，暂不处理");
                return;
            }

            sendBroadcast(callbackIntent);

            // 使用WeChatTransferManager处理回调
            WeChatTransferManager.handleTransferCallback(headers, callbackData, new WeChatTransferManager.TransferCallbackHandler() {
                @Override
                public void onTransferSuccess(String billNo, String outBillNo, String amount, String successTime) {
                    Log.d(TAG, "WeChatTransferManager处理转账成功: " + billNo + ", 金额: " + amount);
                }

                @Override
                public void onTransferFailed(String billNo, String outBillNo, String failReason) {
                    Log.d(TAG, "WeChatTransferManager处理转账失败: " + billNo + ", 原因: " + failReason);
                }

                @Override
                public void onCallbackError(String error) {
                    Log.e(TAG, "WeChatTransferManager处理回调错误: " + error);
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "处理微信转账回调通知异常", e);
        } finally {
            // 处理完成后停止服务
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start this service with an intent.
        return null;
    }
}
