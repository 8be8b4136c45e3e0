/*
 * Turns the server's replies about a WeChat merchant transfer into callback calls, opens the
 * WeChat confirm page for a transfer, polls the server for a transfer's result, and broadcasts
 * transfer outcomes inside the app. The usual path starts with handleTransferResponse parsing a
 * server reply. A WAIT_USER_CONFIRM reply hands package_info to the caller, which can pass it to
 * launchWeChatConfirmPage. If the confirm request cannot be sent, that method falls back to a
 * PayReq and then to opening WeChat by URL scheme. handleWeChatResult then broadcasts the result
 * and schedules a balance refresh 15 seconds later through updateBalanceAfterWithdraw. The class
 * holds no state beyond TAG; every method is static, and network work runs in AsyncTasks that
 * report back on the main thread.
 */
package com.drarodor.outfit.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.drarodor.outfit.WithdrawActivity;
import com.drarodor.outfit.bean.WeChatTransferCallbackBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微信转账管理工具类
 * 处理微信转账相关的所有业务逻辑
 */
public class WeChatTransferManager {
    
    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "WeChatTransferManager";
    
    /**
     * 处理转账响应数据
     */
    public static void handleTransferResponse(Context context, JSONObject response, TransferCallback callback) {
        // Sends one server reply to the callback. An outer code of 1 means the request was taken,
        // and the nested data object then decides the outcome. Any other code is an error, with
        // error_code mapped to a fixed message where known. Exceptions end up in onError.
        try {
            // getInt throws when "code" is missing or not a number, so such replies reach the
            // catch below and become onError.
            int code = response.getInt("code");
            
            if (code == 1) {
                // 转账申请成功
                String msg = response.optString("msg", "转账申请已提交");
                
                // 获取data字段中的转账详情
                JSONObject data = response.optJSONObject("data");
                // With no data object the reply still counts as success, and onSuccess gets an
                // empty bill number and the server's msg.
                if (data != null) {
                    // optString with a default of "" keeps the state and error-code comparisons
                    // below from ever seeing null.
                    String state = data.optString("state", "");
                    String transferBillNo = data.optString("transfer_bill_no", "");
                    String outBillNo = data.optString("out_bill_no", "");
                    String packageInfo = data.optString("package_info", "");
                    String errorCode = data.optString("error_code", "");
                    
                    Log.d(TAG, "转账响应 - state: " + state + ", transferBillNo: " + transferBillNo + ", errorCode: " + errorCode);
                    
                    // 检查是否为系统错误，需要使用原商户单号重试
                    if ("SYSTEM_ERROR".equals(errorCode)) {
                        // error_code is checked before state, so SYSTEM_ERROR becomes an error
                        // even when state says SUCCESS. The message tells the user to retry with
                        // the same merchant order number.
                        Log.w(TAG, "系统错误，需要使用原商户单号重试，不能更换单号");
                        // 系统错误时，应该提示用户稍后重试，而不是更换单号
                        callback.onError("系统繁忙，请稍后重试（请勿更换订单号）");
                        return;
                    }
                    
                    // 根据转账状态处理
                    if ("WAIT_USER_CONFIRM".equals(state)) {
                        // 需要用户确认收款
                        if (!packageInfo.isEmpty()) {
                            // package_info is the value the caller can hand to
                            // launchWeChatConfirmPage so the user can confirm receipt in WeChat.
                            Log.d(TAG, "需要用户确认收款，package_info: " + packageInfo);
                            callback.onUserConfirmRequired(packageInfo);
                        } else {
                            // A confirm state without package_info cannot be continued, so it is
                            // reported as an error rather than a success.
                            Log.e(TAG, "状态为WAIT_USER_CONFIRM但package_info为空");
                            callback.onError("缺少收款确认信息");
                        }
                    } else if ("ACCEPTED".equals(state)) {
                        // 转账已受理
                        Log.d(TAG, "转账已受理，transferBillNo: " + transferBillNo);
                        // ACCEPTED uses its own fixed message and ignores the server's msg,
                        // because the transfer is still in progress.
                        callback.onSuccess(transferBillNo, "转账已受理，正在处理中");
                    } else if ("SUCCESS".equals(state)) {
                        // 转账成功
                        Log.d(TAG, "转账成功，transferBillNo: " + transferBillNo);
                        callback.onSuccess(transferBillNo, msg);
                    } else if ("FAILED".equals(state)) {
                        // 转账失败
                        String failReason = data.optString("fail_reason", "转账失败");
                        // fail_reason falls back to a generic failure text when the server leaves
                        // it out.
                        Log.e(TAG, "转账失败: " + failReason);
                        // Only FAILED in the state field leads to onError here; the other branches
                        // of this chain report success.
                        callback.onError(failReason);
                    } else {
                        // 其他状态
                        Log.d(TAG, "转账状态: " + state + ", transferBillNo: " + transferBillNo);
                        // Any other state, including "" when the key is absent, is reported as
                        // success with the server's msg.
                        callback.onSuccess(transferBillNo, msg);
                    }
                } else {
                    // 无data字段
                    Log.d(TAG, "转账成功，无data字段: " + msg);
                    callback.onSuccess("", msg);
                }
            } else {
                // 转账失败
                String msg = response.optString("msg", "转账失败");
                // This error_code comes from the top level of the reply, not from the data object
                // checked in the success branch.
                String errorCode = response.optString("error_code", "");
                Log.e(TAG, "转账失败: " + msg + ", errorCode: " + errorCode);
                
                // 根据错误码提供更具体的错误信息
                if ("SYSTEM_ERROR".equals(errorCode)) {
                    // SYSTEM_ERROR keeps the same retry advice as in the success branch, so both
                    // paths tell the user the same thing.
                    callback.onError("系统繁忙，请稍后重试（请勿更换订单号）");
                } else if ("INSUFFICIENT_BALANCE".equals(errorCode)) {
                    callback.onError("商户余额不足，请联系客服");
                } else {
                    callback.onError(msg);
                }
            }
            
        } catch (Exception e) {
            // Catches JSON errors and a null response alike, and turns the exception text into the
            // error message.
            Log.e(TAG, "处理转账响应异常", e);
            callback.onError("处理转账响应异常: " + e.getMessage());
        }
    }
    
    /**
     * 拉起微信商家转账确认页面
     */
    public static void launchWeChatConfirmPage(Context context, String packageInfo) {
        // Tries the open-business-view request first. It falls back to launchWeChatPaymentFallback
        // when WeChat is too old, when sendReq returns false, or when building the request throws.
        // The caller is not told the outcome, because every path only logs.
        try {
            // 初始化微信API
            IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            
            // With WeChat not installed the method returns without trying the fallback, since that
            // also needs WeChat.
            if (!wxapi.isWXAppInstalled()) {
                Log.e(TAG, "微信未安装，无法拉起收款确认页面");
                return;
            }
            
            // 尝试使用WXOpenBusinessView拉起支付确认页面
            try {
                Log.d(TAG, "拉起微信商家转账确认页面，package_info: " + packageInfo);
                
                // 检查微信版本是否支持商家转账功能
                int wxSdkVersion = wxapi.getWXAppSupportAPI();
                // getWXAppSupportAPI reports the API level of the installed WeChat, and the SDK
                // constant is the lowest level that supports the business-view request.
                if (wxSdkVersion < Build.OPEN_BUSINESS_VIEW_SDK_INT) {
                    Log.w(TAG, "微信版本过低，不支持商家转账功能，当前版本: " + wxSdkVersion + ", 需要版本: " + Build.OPEN_BUSINESS_VIEW_SDK_INT);
                    Log.w(TAG, "请提示用户升级微信版本到8.0.45或以上");
                    // 直接使用备用方案
                    launchWeChatPaymentFallback(context, packageInfo, wxapi);
                    // Return here so the business-view request is not also sent after the fallback
                    // has run.
                    return;
                }
                
                // 构建WXOpenBusinessView请求
                WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
                
                // The businessType string selects the merchant-transfer confirm function inside
                // WeChat.
                req.businessType = "requestMerchantTransfer";
                
                // 构建query字符串
                String appId = "YOUR_WECHAT_APP_ID";
                String mchId = "YOUR_MCH_ID";
                
                // Values are URL-encoded so that any '&' or '=' in them cannot split the query
                // string built below.
                String encodedAppId = URLEncoder.encode(appId, "UTF-8");
                String encodedMchId = URLEncoder.encode(mchId, "UTF-8");
                
                // package_info经URL编码后传给微信
                String packageEncoded = URLEncoder.encode(packageInfo, "UTF-8");
                
                // 按 mchId、appId、package 顺序拼接
                req.query = "mchId=" + encodedMchId + "&appId=" + encodedAppId + "&package=" + packageEncoded;
                
                // The logged query includes the encoded package_info, so this log line carries the
                // transfer's confirm data.
                Log.d(TAG, "调起微信商家转账确认 - businessType: " + req.businessType + ", query: " + req.query);
                
                // sendReq returns false when the SDK could not pass the request to WeChat, which
                // triggers the fallback.
                boolean success = wxapi.sendReq(req);
                
                if (success) {
                    Log.d(TAG, "成功拉起微信商家转账确认页面");
                } else {
                    Log.e(TAG, "拉起微信商家转账确认页面失败，尝试备用方案");
                    // 尝试使用备用方案
                    launchWeChatPaymentFallback(context, packageInfo, wxapi);
                }
                
            } catch (Exception e) {
                // Catches errors while building the request, such as an encoding exception from
                // URLEncoder, and still tries the fallback.
                Log.e(TAG, "构建商家转账确认请求失败", e);
                // 尝试使用备用方案
                launchWeChatPaymentFallback(context, packageInfo, wxapi);
            }
            
        } catch (Exception e) {
            // Catches failures outside the inner block, such as createWXAPI throwing. No fallback
            // runs on this path.
            Log.e(TAG, "拉起微信商家转账确认页面失败", e);
        }
    }
    
    /**
     * 微信商家转账备用方案：使用PayReq拉起
     */
    private static void launchWeChatPaymentFallback(Context context, String packageInfo, IWXAPI wxapi) {
        try {
            Log.d(TAG, "使用备用方案拉起微信支付");
            
            PayReq payReq = new PayReq();
            payReq.appId = "YOUR_PAY_APP_ID";
            payReq.partnerId = "";
            // package_info goes in the prepayId field, since PayReq has no field for a transfer
            // package.
            payReq.prepayId = packageInfo; // 使用package_info作为prepay_id
            payReq.packageValue = "Sign=WXPay"; // 固定值
            // The nonce is the clock in milliseconds and the timestamp the same clock in seconds.
            // A reading of 1234567 ms gives nonce "1234567" and timestamp "1234".
            payReq.nonceStr = String.valueOf(System.currentTimeMillis()); // 使用时间戳作为nonce
            payReq.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            payReq.sign = "";
            
            Log.d(TAG, "备用支付参数 - appId: " + payReq.appId + ", prepayId: " + payReq.prepayId);
            
            // 直接拉起微信支付功能
            if (wxapi.sendReq(payReq)) {
                Log.d(TAG, "备用方案成功拉起微信支付");
            } else {
                // sendReq returning false moves on to the last step, the URL scheme.
                Log.e(TAG, "备用方案也失败，尝试URL Scheme");
                // 最后尝试URL Scheme
                try {
                    // The intent is tied to the WeChat package so that no other app that handles
                    // the scheme is chosen.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("weixin://"));
                    intent.setPackage("com.tencent.mm");
                    // resolveActivity guards startActivity, which would throw
                    // ActivityNotFoundException if nothing handled the intent. With no handler
                    // this step does nothing and logs nothing.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                        Log.d(TAG, "通过URL Scheme拉起微信");
                    }
                } catch (Exception urlException) {
                    // Only exceptions from the URL-scheme step are caught here; errors in the
                    // PayReq step reach the outer catch.
                    Log.e(TAG, "所有备用方案都失败", urlException);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "备用方案失败", e);
        }
    }
    
    /**
     * 查询转账结果
     */
    public static void queryTransferResult(Context context, String outBillNo, TransferQueryCallback callback) {
        // Calls onQueryStart right away on the calling thread. It then POSTs out_bill_no in a
        // background task and reports exactly one of onQuerySuccess or onQueryError from
        // onPostExecute on the main thread.
        try {
            Log.d(TAG, "开始查询转账结果，商户单号: " + outBillNo);
            
            // 构建查询参数
            String queryParams = "out_bill_no=" + URLEncoder.encode(outBillNo, "UTF-8");
            // The query endpoint is fixed here; only out_bill_no varies per call.
            String url = "https://api.transfer-service.example/api/payment/wechat_query";
            
            Log.d(TAG, "查询转账结果URL: " + url);
            Log.d(TAG, "查询参数: " + queryParams);
            
            // onQueryStart runs before the request is even started, so UI can show progress. It is
            // skipped if encoding outBillNo throws first.
            callback.onQueryStart(outBillNo);
            
            // 发送查询请求，结果在主线程回调
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        // url and queryParams are effectively final locals, which lets the
                        // anonymous task capture them.
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        connection.setDoOutput(true);
                        // Both timeouts are 10000 ms. A stalled connect or read throws and takes
                        // the "ERROR:" path below.
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        
                        OutputStream os = connection.getOutputStream();
                        // The form body is the already encoded string, for example
                        // out_bill_no=ABC123.
                        os.write(queryParams.getBytes("UTF-8"));
                        os.close();
                        
                        // getInputStream throws for HTTP error statuses, so a non-2xx reply also
                        // becomes an "ERROR:" result.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();
                        // Lines are joined without newlines, which is fine for a JSON body.
                        return response.toString();
                        
                    } catch (Exception e) {
                        Log.e(TAG, "查询转账结果请求失败", e);
                        // Failures are returned as a string with an "ERROR:" prefix, because
                        // doInBackground can only hand one String to onPostExecute.
                        return "ERROR:" + e.getMessage();
                    }
                }
                
                @Override
                protected void onPostExecute(String result) {
                    Log.d(TAG, "查询转账结果返回: " + result);
                    if (result.startsWith("ERROR:")) {
                        // substring(6) removes the six-character "ERROR:" prefix; "ERROR:timeout"
                        // becomes "timeout". A server body that itself starts with "ERROR:" would
                        // also take this branch.
                        callback.onQueryError("查询转账结果失败: " + result.substring(6));
                        return;
                    }
                    try {
                        JSONObject response = new JSONObject(result);
                        // getInt and getJSONObject throw when a field is missing, and the catch
                        // below reports that as a parse error.
                        if (response.getInt("code") == 1) {
                            JSONObject data = response.getJSONObject("data");
                            // Missing fields arrive as "" for strings and 0 for amount, because of
                            // the opt getters.
                            callback.onQuerySuccess(data.optString("out_bill_no"), data.optString("state"),
                                    data.optInt("amount"), data.optString("fail_reason"));
                        } else {
                            callback.onQueryError(response.optString("msg", "查询转账结果失败"));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "解析转账查询结果异常", e);
                        callback.onQueryError("解析转账查询结果异常: " + e.getMessage());
                    }
                }
            }.execute();
            
        } catch (Exception e) {
            // Reached when work before the task starts throws, for example URLEncoder.encode with
            // a null outBillNo. onQueryStart is not called in that case.
            Log.e(TAG, "查询转账结果异常", e);
            callback.onQueryError("查询转账结果异常: " + e.getMessage());
        }
    }
    
    /**
     * 转账参数验证
     */
    public static String validateTransferParams(String userOpenid, int amountFen, String deviceOaid, String packageName) {
        // Returns the first failing rule's message, or null when all pass, so the order of checks
        // decides which message the user sees. Trimming rejects whitespace-only strings.
        if (userOpenid == null || userOpenid.trim().isEmpty()) {
            return "用户ID不能为空";
        }
        
        if (amountFen <= 0) {
            return "转账金额必须大于0";
        }
        
        // The allowed amount is 1 to 2000 fen: 2000 passes and 2001 is rejected.
        if (amountFen > 2000) { // 2000分 = 20元
            return "单笔转账金额不能超过20元";
        }
        
        if (deviceOaid == null || deviceOaid.trim().isEmpty()) {
            return "设备OAID不能为空";
        }
        
        if (packageName == null || packageName.trim().isEmpty()) {
            return "应用包名不能为空";
        }
        
        // null is the only success value, so callers must check for null rather than for an empty
        // string.
        return null; // 验证通过
    }
    
    /**
     * 格式化金额显示
     */
    public static String formatAmount(int amountFen) {
        // Divides by 100.0 to get yuan: 1234 gives "12.34" and 5 gives "0.05". The format uses the
        // default locale, so the decimal separator follows it.
        return String.format("%.2f", amountFen / 100.0);
    }
    
    /**
     * 构建转账成功消息
     */
    public static String buildSuccessMessage(float withdrawAmount) {
        // The float is rounded to two decimals, so 1.5f prints as "1.50".
        return "提现申请已提交成功！\n" +
               "金额: " + String.format("%.2f", withdrawAmount) + "元\n" +
               "根据微信商家转账规则，资金将实时到账，请注意查收微信零钱。\n" +
               "如有疑问，请联系客服。";
    }
    
    /**
     * 转账结果回调接口
     */
    public interface TransferCallback {
        /**
         * handleTransferResponse reports each reply through these three methods, on whatever
         * thread called it.
         */
        void onSuccess(String transferBillNo, String message);
        void onUserConfirmRequired(String packageInfo);
        void onError(String errorMessage);
    }
    
    /**
     * 转账查询回调接口
     */
    public interface TransferQueryCallback {
        /**
         * onQueryStart comes synchronously first, and later either onQuerySuccess or onQueryError
         * arrives on the main thread.
         */
        void onQueryStart(String outBillNo);
        void onQuerySuccess(String outBillNo, String state, int amount, String failReason);
        void onQueryError(String errorMessage);
    }
    
    /**
     * 处理微信支付结果回调
     * 
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data Intent数据
     * @param activity WithdrawActivity实例
     */
    public static void handleWeChatResult(int requestCode, int resultCode, Intent data, WithdrawActivity activity) {
        // Only request code 1 is handled; any other code returns without logging.
        if (requestCode == 1) { // 微信支付请求码
            Log.d(TAG, "处理微信支付结果: resultCode=" + resultCode);
            
            // A null activity is only logged, because every branch needs it to send the broadcast.
            if (activity != null) {
                if (resultCode == android.app.Activity.RESULT_OK) {
                    Log.d(TAG, "微信支付成功，将延迟15秒后通过接口更新余额");
                    // The withdrawal is recorded before the refresh is scheduled. new Handler()
                    // below binds to the calling thread's Looper, so this method must run on a
                    // thread that has one, such as the main thread.
                    activity.recordWithdrawSuccess();
                    
                    // 延迟15秒后通过接口更新余额
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "延迟15秒后开始更新余额");
                            // Runs after 15000 ms and holds the activity reference until then,
                            // even if the activity has closed.
                            updateBalanceAfterWithdraw(activity);
                        }
                    }, 15000); // 15秒
                    
                    // 发送结果广播
                    Intent broadcastIntent = new Intent("com.drarodor.outfit.WECHAT_TRANSFER_RESULT");
                    // setPackage limits delivery to receivers inside this app.
                    broadcastIntent.setPackage(activity.getPackageName());
                    // The success broadcast has no "canceled" extra, so receivers reading it get
                    // their own default value.
                    broadcastIntent.putExtra("success", true);
                    broadcastIntent.putExtra("message", "转账成功，资金已实时到账！");
                    broadcastIntent.putExtra("source", "wechat_result");
                    broadcastIntent.putExtra("timestamp", System.currentTimeMillis());
                    activity.sendBroadcast(broadcastIntent);
                    Log.d(TAG, "微信支付成功广播已发送");
                    
                } else if (resultCode == android.app.Activity.RESULT_CANCELED) {
                    // 用户取消支付，发送取消广播
                    Log.d(TAG, "微信支付被取消，发送取消广播");
                    // Cancel results carry success=false and canceled=true, which lets receivers
                    // tell them apart from real failures.
                    Intent broadcastIntent = new Intent("com.drarodor.outfit.WECHAT_TRANSFER_RESULT");
                    broadcastIntent.setPackage(activity.getPackageName());
                    broadcastIntent.putExtra("success", false);
                    broadcastIntent.putExtra("canceled", true);
                    broadcastIntent.putExtra("message", "您已取消支付");
                    broadcastIntent.putExtra("source", "wechat_result");
                    broadcastIntent.putExtra("timestamp", System.currentTimeMillis());
                    activity.sendBroadcast(broadcastIntent);
                    Log.d(TAG, "转账取消广播已发送");
                    
                } else {
                    // 支付失败，发送失败广播
                    Log.d(TAG, "微信支付失败，resultCode: " + resultCode + "，发送失败广播");
                    // Every result code other than OK and CANCELED is treated as a failure with
                    // canceled=false.
                    Intent broadcastIntent = new Intent("com.drarodor.outfit.WECHAT_TRANSFER_RESULT");
                    broadcastIntent.setPackage(activity.getPackageName());
                    broadcastIntent.putExtra("success", false);
                    broadcastIntent.putExtra("canceled", false);
                    broadcastIntent.putExtra("message", "支付失败，请稍后重试");
                    broadcastIntent.putExtra("source", "wechat_result");
                    broadcastIntent.putExtra("timestamp", System.currentTimeMillis());
                    activity.sendBroadcast(broadcastIntent);
                    Log.d(TAG, "转账失败广播已发送");
                }
            } else {
                Log.e(TAG, "无法处理微信支付结果：activity为null");
            }
        }
    }
    
    /**
     * 提现成功后更新余额
     * @param activity WithdrawActivity实例
     */
    private static void updateBalanceAfterWithdraw(WithdrawActivity activity) {
        // POSTs the user's openid to the login endpoint to fetch fresh account data, stores the
        // returned data object, and then asks the activity to redraw its balance. It returns early
        // when the activity is null, nobody is logged in, or no openid is stored.
        if (activity == null) {
            Log.e(TAG, "无法更新余额：activity为null");
            return;
        }
        
        // UserManager supplies both the login check and the openid sent in the request body.
        UserManager userManager = UserManager.getInstance(activity);
        if (!userManager.isLoggedIn()) {
            Log.e(TAG, "无法更新余额：用户未登录");
            return;
        }
        
        String openId = userManager.getOpenId();
        if (openId == null || openId.isEmpty()) {
            Log.e(TAG, "无法更新余额：用户openid为空");
            return;
        }
        
        Log.d(TAG, "开始调用wechat_login/index接口更新余额");
        
        // 创建异步任务来调用接口
        try {
            // The URL is built outside the task, so a malformed address reaches the catch at the
            // end of this method.
            URL url = new URL("https://api.transfer-service.example/api/wechat_login/index");
            
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");
                        // The body is JSON of the form {"openid":"..."}, unlike the form-encoded
                        // query request above.
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setDoOutput(true);
                        
                        // 构建请求参数
                        JSONObject params = new JSONObject();
                        params.put("openid", openId);
                        
                        // 发送请求
                        try (OutputStream os = connection.getOutputStream()) {
                            os.write(params.toString().getBytes("UTF-8"));
                        }
                        
                        // Only HTTP 200 is read; any other status becomes a string such as "Error:
                        // 500".
                        int responseCode = connection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // 读取响应
                            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                                // The reader uses no explicit charset, so it falls back to the
                                // platform default, which is UTF-8 on Android.
                                StringBuilder response = new StringBuilder();
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    response.append(line);
                                }
                                return response.toString();
                            }
                        } else {
                            return "Error: " + responseCode;
                        }
                        
                    } catch (Exception e) {
                        Log.e(TAG, "提现后更新余额请求异常", e);
                        // Exceptions share the "Error" prefix with bad statuses, so onPostExecute
                        // checks only one prefix.
                        return "Error: " + e.getMessage();
                    } finally {
                        if (connection != null) {
                            // disconnect runs in finally, so the connection is released on both
                            // success and error paths.
                            connection.disconnect();
                        }
                    }
                }
                
                @Override
                protected void onPostExecute(String result) {
                    try {
                        Log.d(TAG, "提现后wechat_login/index接口返回: " + result);
                        
                        // Any result starting with "Error", including a body that happens to start
                        // that way, is only logged and skipped.
                        if (result.startsWith("Error")) {
                            Log.e(TAG, "提现后更新余额失败: " + result);
                            return;
                        }
                        
                        JSONObject response = new JSONObject(result);
                        // getInt throws when "code" is missing, and the catch at the end of this
                        // method only logs it.
                        int code = response.getInt("code");
                        
                        if (code == 1) {
                            // 成功，更新用户数据
                            JSONObject data = response.getJSONObject("data");
                            // The whole data object is handed to UserManager, which holds the
                            // refreshed balance that updateBalanceUI reads.
                            userManager.saveLoginReportData(data);
                            
                            // onPostExecute already runs on the main thread, so runOnUiThread
                            // below runs updateBalanceUI at once instead of queueing it.
                            Log.d(TAG, "提现成功后延迟15秒成功更新用户余额");
                            
                            // 在UI线程中更新界面
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 触发余额更新
                                    activity.updateBalanceUI();
                                }
                            });
                            
                        } else {
                            // A non-1 code leaves the stored data unchanged and the UI is not
                            // refreshed.
                            Log.e(TAG, "提现后更新余额失败，接口返回错误码: " + code);
                        }
                        
                    } catch (Exception e) {
                        Log.e(TAG, "处理提现后余额更新响应异常", e);
                    }
                }
            }.execute();
            
        } catch (Exception e) {
            // Catches errors while setting up the request; the network work itself reports through
            // the task's own logging.
            Log.e(TAG, "创建提现后余额更新请求异常", e);
        }
    }
    
    // ==================== 转账回调通知处理 ====================
    
    /**
     * 转账回调通知接口
     */
    public interface TransferCallbackHandler {
        /**
         * 转账成功回调
         */
        void onTransferSuccess(String transferBillNo, String outBillNo, String transferAmount, String successTime);
        
        /**
         * 转账失败回调
         */
        void onTransferFailed(String transferBillNo, String outBillNo, String failReason);
        
        /**
         * 回调处理错误
         */
        void onCallbackError(String errorMessage);
    }
    
    /**
     * 处理微信转账回调通知
     * 
     * @param headers 回调请求头
     * @param body 回调请求数据
     * @param callbackHandler 回调处理接口
     * @return 是否处理成功
     */
    public static boolean handleTransferCallback(Map<String, String> headers, String body, TransferCallbackHandler callbackHandler) {
        // WeChatCallbackVerifier.processCallback turns the headers and body into a bean, and a
        // null result is treated as failed verification. The transfer state then picks success,
        // failure, or no action. The method returns true for any parsed callback, including states
        // it does not act on.
        try {
            Log.d(TAG, "开始处理微信转账回调通知");
            
            // 验证并处理回调
            WeChatTransferCallbackBean callbackBean = WeChatCallbackVerifier.processCallback(headers, body);
            
            // A null bean gives onCallbackError and false, so the caller can answer the
            // notification as unhandled.
            if (callbackBean == null) {
                Log.e(TAG, "回调通知处理失败");
                callbackHandler.onCallbackError("回调通知验证失败");
                return false;
            }
            
            WeChatTransferCallbackBean.TransferData transferData = callbackBean.getTransferData();
            // A bean without transfer data is also treated as failure, because there is nothing to
            // report.
            if (transferData == null) {
                Log.e(TAG, "转账数据为空");
                callbackHandler.onCallbackError("转账数据解析失败");
                return false;
            }
            
            // 记录回调数据
            Log.d(TAG, "转账回调数据 - 状态: " + transferData.getTransferState() + 
                       ", 商户单号: " + transferData.getOutBillNo() + 
                       ", 微信单号: " + transferData.getTransferBillNo() +
                       ", 金额: " + transferData.getTransferAmount());
            
            // 根据转账状态进行相应处理
            if (transferData.isSuccess()) {
                Log.d(TAG, "转账成功回调 - 微信单号: " + transferData.getTransferBillNo());
                // Success passes both bill numbers plus the amount and success time exactly as the
                // bean reports them.
                callbackHandler.onTransferSuccess(
                    transferData.getTransferBillNo(),
                    transferData.getOutBillNo(),
                    transferData.getTransferAmount(),
                    transferData.getSuccessTime()
                );
            } else if (transferData.isFailed()) {
                Log.d(TAG, "转账失败回调 - 失败原因: " + transferData.getFailReason());
                // Failure passes the fail reason instead of an amount.
                callbackHandler.onTransferFailed(
                    transferData.getTransferBillNo(),
                    transferData.getOutBillNo(),
                    transferData.getFailReason()
                );
            } else {
                // Neither success nor failure, for example an in-progress state, is logged only,
                // and the method still returns true.
                Log.d(TAG, "转账状态: " + transferData.getTransferState() + "，暂不处理");
            }
            
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "处理微信转账回调通知异常", e);
            // Exceptions from the verifier or from callbackHandler land here and give false.
            callbackHandler.onCallbackError("处理回调通知异常: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * 处理转账成功通知
     * 
     * @param context 上下文
     * @param transferBillNo 微信转账单号
     * @param outBillNo 商户订单号
     * @param transferAmount 转账金额
     */
    public static void handleTransferSuccessNotification(Context context, String transferBillNo, String outBillNo, String transferAmount) {
        // Turns a success notice into an app-internal broadcast. The amount is sent as a string
        // extra named "amount", and errors are only logged.
        try {
            Log.d(TAG, "处理转账成功通知 - 微信单号: " + transferBillNo + ", 商户单号: " + outBillNo + ", 金额: " + transferAmount);
            
            // 发送广播通知
            Intent broadcastIntent = new Intent("com.drarodor.outfit.TRANSFER_SUCCESS_NOTIFICATION");
            // Restricting the broadcast to this package keeps the bill numbers inside the app.
            broadcastIntent.setPackage(context.getPackageName());
            broadcastIntent.putExtra("transfer_bill_no", transferBillNo);
            broadcastIntent.putExtra("out_bill_no", outBillNo);
            broadcastIntent.putExtra("amount", transferAmount);
            broadcastIntent.putExtra("timestamp", System.currentTimeMillis());
            
            context.sendBroadcast(broadcastIntent);
            
            Log.d(TAG, "转账成功通知广播已发送");
            
        } catch (Exception e) {
            Log.e(TAG, "处理转账成功通知异常", e);
        }
    }
    
    /**
     * 处理转账失败通知
     * 
     * @param context 上下文
     * @param transferBillNo 微信转账单号
     * @param outBillNo 商户订单号
     * @param failReason 失败原因
     */
    public static void handleTransferFailureNotification(Context context, String transferBillNo, String outBillNo, String failReason) {
        // Same as the success notice, but it uses the failure action and sends fail_reason in
        // place of the amount.
        try {
            Log.d(TAG, "处理转账失败通知 - 微信单号: " + transferBillNo + ", 商户单号: " + outBillNo + ", 失败原因: " + failReason);
            
            // 发送广播通知
            Intent broadcastIntent = new Intent("com.drarodor.outfit.TRANSFER_FAILURE_NOTIFICATION");
            // Restricted to this package, like the other broadcasts in this class.
            broadcastIntent.setPackage(context.getPackageName());
            broadcastIntent.putExtra("transfer_bill_no", transferBillNo);
            broadcastIntent.putExtra("out_bill_no", outBillNo);
            broadcastIntent.putExtra("fail_reason", failReason);
            broadcastIntent.putExtra("timestamp", System.currentTimeMillis());
            
            context.sendBroadcast(broadcastIntent);
            
            Log.d(TAG, "转账失败通知广播已发送");
            
        } catch (Exception e) {
            Log.e(TAG, "处理转账失败通知异常", e);
        }
    }
}
