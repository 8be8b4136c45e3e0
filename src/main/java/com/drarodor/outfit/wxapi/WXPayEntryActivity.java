/*
 * Handles callbacks that the WeChat SDK delivers to this activity, both for merchant-transfer
 * confirmations and for pay responses. onCreate and onNewIntent pass the incoming intent to
 * api.handleIntent, which calls back into onReq or onResp. onResp routes by response type to one
 * of two handlers, and each handler shows a toast and ends in sendTransferResult, which broadcasts
 * the outcome within the app's own package. The activity then finishes after every response,
 * whether or not its type is recognised.
 */
package com.drarodor.outfit.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信支付回调Activity
 * 处理微信收款确认回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";
    /**
     * Set in onCreate and reused by onNewIntent, which relies on the activity lifecycle having run
     * onCreate first so the field is non-null.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "WXPayEntryActivity onCreate");
        
        // 初始化微信API
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent parses the intent and invokes onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this callback's intent
        // instead of the one that first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests are only logged; unlike onResp, this path does not finish the activity.
        Log.d(TAG, "onReq: " + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "微信回调 onResp: errCode=" + resp.errCode + ", type=" + resp.getType());
        
        // A business-view response is cast to WXOpenBusinessView.Resp and a pay response to PayResp.
        // A response whose class does not match its type would throw ClassCastException here.
        if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            // 处理商家转账回调
            handleBusinessViewResponse((WXOpenBusinessView.Resp) resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // 处理传统支付回调（备用方案）
            handlePaymentResponse((PayResp) resp);
        } else {
            Log.w(TAG, "未知的回调类型: " + resp.getType());
        }
        
        // Reached for all three branches, including unknown types, so the activity closes after a
        // single response even when no broadcast was sent.
        finish();
    }

    /**
     * 处理商家转账回调
     */
    private void handleBusinessViewResponse(WXOpenBusinessView.Resp resp) {
        Log.d(TAG, "处理商家转账回调: businessType=" + resp.businessType + ", errCode=" + resp.errCode);
        
        // Putting the constant first keeps a null businessType from throwing. Any other business
        // type is only logged, so no result broadcast reaches receivers.
        if ("requestMerchantTransfer".equals(resp.businessType)) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK: // 成功
                    Log.d(TAG, "微信商家转账收款确认成功");
                    String successResultMsg = "success";
                    try {
                        // The "result" field of the extMsg JSON replaces the default. For example,
                        // {"result":"ok"} yields "ok", while {"foo":1}, an empty string or
                        // unparsable text all leave "success".
                        if (resp.extMsg != null && !resp.extMsg.isEmpty()) {
                            JSONObject extData = new JSONObject(resp.extMsg);
                            successResultMsg = extData.optString("result", "success");
                            Log.d(TAG, "扩展信息: " + resp.extMsg);
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "解析扩展信息失败", e);
                    }
                    Toast.makeText(this, "收款确认成功", Toast.LENGTH_SHORT).show();
                    sendTransferResult(true, "收款确认成功", successResultMsg, resp.errCode);
                    break;
                    
                case BaseResp.ErrCode.ERR_COMM: // 通信错误
                    Log.d(TAG, "收款确认通信错误");
                    Toast.makeText(this, "收款确认失败，请重试", Toast.LENGTH_SHORT).show();
                    // Communication errors and the default case send identical message and
                    // extraInfo values, so receivers must use errorCode to tell them apart.
                    sendTransferResult(false, "收款确认失败", "error", resp.errCode);
                    break;
                    
                case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
                    Log.d(TAG, "用户取消收款确认");
                    Toast.makeText(this, "用户取消收款确认", Toast.LENGTH_SHORT).show();
                    // "cancel" is the only extraInfo value in this handler that marks a user
                    // cancellation.
                    sendTransferResult(false, "用户取消收款确认", "cancel", resp.errCode);
                    break;
                    
                default: // 其他错误
                    Log.d(TAG, "收款确认失败: " + resp.errCode);
                    Toast.makeText(this, "收款确认失败", Toast.LENGTH_SHORT).show();
                    sendTransferResult(false, "收款确认失败", "error", resp.errCode);
                    break;
            }
        } else {
            Log.w(TAG, "未知的业务类型: " + resp.businessType);
        }
    }

    /**
     * 处理传统支付回调（作为备用方案保留）
     */
    private void handlePaymentResponse(PayResp resp) {
        Log.d(TAG, "处理传统支付回调: errCode=" + resp.errCode);
        
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK: // 成功
                Log.d(TAG, "微信支付成功（备用方案）");
                Toast.makeText(this, "收款确认成功", Toast.LENGTH_SHORT).show();
                // In this path extraInfo carries the prepayId rather than a status word, so
                // receivers have to read success and errorCode to learn the outcome.
                sendTransferResult(true, "收款确认成功", resp.prepayId, resp.errCode);
                break;
                
            case BaseResp.ErrCode.ERR_COMM: // 通信错误
                Log.d(TAG, "支付通信错误（备用方案）");
                Toast.makeText(this, "收款确认失败，请重试", Toast.LENGTH_SHORT).show();
                sendTransferResult(false, "收款确认失败", resp.prepayId, resp.errCode);
                break;
                
            case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
                Log.d(TAG, "用户取消支付（备用方案）");
                Toast.makeText(this, "用户取消收款确认", Toast.LENGTH_SHORT).show();
                sendTransferResult(false, "用户取消收款确认", resp.prepayId, resp.errCode);
                break;
                
            default: // 其他错误
                Log.d(TAG, "支付失败（备用方案）: " + resp.errCode);
                Toast.makeText(this, "收款确认失败", Toast.LENGTH_SHORT).show();
                sendTransferResult(false, "收款确认失败", resp.prepayId, resp.errCode);
                break;
        }
    }

    /**
     * 发送转账结果到调用方
     */
    private void sendTransferResult(boolean success, String message, String extraInfo, int errorCode) {
        Intent intent = new Intent("com.drarodor.outfit.WECHAT_TRANSFER_RESULT");
        // An explicit package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("success", success);
        intent.putExtra("message", message);
        intent.putExtra("extraInfo", extraInfo);
        // This is the raw SDK errCode, passed unchanged from the response.
        intent.putExtra("errorCode", errorCode);
        sendBroadcast(intent);
        
        Log.d(TAG, "发送转账结果广播: success=" + success + ", message=" + message + ", extraInfo=" + extraInfo + ", errorCode=" + errorCode);
    }
}
