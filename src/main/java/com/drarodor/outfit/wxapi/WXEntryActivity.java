/*
 * Receives the results the WeChat SDK sends back to the app and turns them into in-app broadcasts.
 * onCreate, or onNewIntent when the activity is reused, hands the intent to IWXAPI.handleIntent,
 * which calls onResp, and onResp sorts the response into login or payment. A successful login runs
 * a chain of three asynchronous WeChatApiClient calls (token, user info, login report), saving
 * each result through UserManager before starting the next. Payment results are broadcast at once.
 * Both paths end with a broadcast limited to this package and a call to finish().
 */
package com.drarodor.outfit.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.drarodor.outfit.utils.UserManager;
import com.drarodor.outfit.utils.WeChatApiClient;

import org.json.JSONObject;

/**
 * 微信回调处理Activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    
    private static final String TAG = "WXEntryActivity";
    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
     * first.
     */
    private IWXAPI api;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d(TAG, "WXEntryActivity onCreate 被调用");
        
        // 初始化微信API
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // Registering the app id ties this API object to the app before any intent is handled.
        api.registerApp("YOUR_WECHAT_APP_ID");
        
        Log.d(TAG, "微信API初始化完成");
        
        try {
            // 处理微信回调
            Intent intent = getIntent();
            Log.d(TAG, "处理Intent: " + intent);
            // handleIntent reads the SDK's extras and calls onReq or onResp on this activity; if
            // it throws, the error is only logged, no result is broadcast and finish() is not
            // reached.
            api.handleIntent(intent, this);
            Log.d(TAG, "handleIntent 调用完成");
        } catch (Exception e) {
            Log.e(TAG, "处理Intent时发生异常", e);
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest result when the SDK delivers to an
        // existing instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
    
    @Override
    public void onReq(BaseReq baseReq) {
        // 微信请求回调，不做处理
    }
    
    @Override
    public void onResp(BaseResp baseResp) {
        // Only auth and pay responses are handled; any other type closes the activity without
        // sending a broadcast.
        Log.d(TAG, "微信回调 onResp: " + baseResp.errCode + ", type: " + baseResp.getType());

        if (baseResp instanceof SendAuth.Resp) {
            // 微信授权回调
            handleAuthResponse((SendAuth.Resp) baseResp);
        } else if (baseResp instanceof PayResp) {
            // 微信支付回调
            handlePayResponse((PayResp) baseResp);
        } else {
            Log.w(TAG, "未知的回调类型: " + baseResp.getClass().getSimpleName());
            finish();
        }
    }

    private void handleAuthResponse(SendAuth.Resp resp) {
        // Only ERR_OK starts the login chain; every other code broadcasts failure with its own
        // message. The finish() below runs right after the asynchronous token request starts, so
        // the later callbacks use this activity as context after it has been asked to finish.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 授权成功，获取到code
                String code = resp.code;
                Log.d(TAG, "微信授权成功，获取到code");
                getAccessTokenAndUserInfo(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 用户取消
                Log.d(TAG, "用户取消微信授权");
                Toast.makeText(this, "用户取消授权", Toast.LENGTH_SHORT).show();
                sendLoginResult(false, "用户取消授权");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 授权被拒绝
                Log.d(TAG, "微信授权被拒绝");
                Toast.makeText(this, "授权被拒绝", Toast.LENGTH_SHORT).show();
                sendLoginResult(false, "授权被拒绝");
                break;
            default:
                // 其他错误
                Log.d(TAG, "微信授权失败: " + resp.errCode);
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
                sendLoginResult(false, "授权失败");
                break;
        }
        finish();
    }

    private void handlePayResponse(PayResp resp) {
        Log.d(TAG, "微信支付回调: " + resp.errCode);

        // Each code shows a toast and broadcasts the response's prepayId; only ERR_OK sends
        // success true. ERR_COMM and the default case broadcast the same message but show
        // different toasts.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 支付成功
                Log.d(TAG, "微信支付成功");
                Toast.makeText(this, "收款确认成功", Toast.LENGTH_SHORT).show();
                sendPaymentResult(true, "收款确认成功", resp.prepayId);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 用户取消支付
                Log.d(TAG, "用户取消微信支付");
                Toast.makeText(this, "用户取消收款确认", Toast.LENGTH_SHORT).show();
                sendPaymentResult(false, "用户取消收款确认", resp.prepayId);
                break;
            case BaseResp.ErrCode.ERR_COMM:
                // 通信错误
                Log.d(TAG, "微信支付通信错误");
                Toast.makeText(this, "收款确认失败，请重试", Toast.LENGTH_SHORT).show();
                sendPaymentResult(false, "收款确认失败", resp.prepayId);
                break;
            default:
                // 其他错误
                Log.d(TAG, "微信支付失败: " + resp.errCode);
                Toast.makeText(this, "收款确认失败", Toast.LENGTH_SHORT).show();
                sendPaymentResult(false, "收款确认失败", resp.prepayId);
                break;
        }
        finish();
    }
    
    /**
     * 获取access_token和用户信息
     */
    private void getAccessTokenAndUserInfo(String code) {
        // The code is exchanged for a token. On success the token, openId and unionId are saved
        // before the user-info request, so they persist even if that later step fails.
        WeChatApiClient.getInstance().getAccessToken(code, new WeChatApiClient.AccessTokenCallback() {
            @Override
            public void onSuccess(String accessToken, String openId, String unionId) {
                Log.d(TAG, "获取access_token成功");
                // 保存access_token到本地
                UserManager.getInstance(WXEntryActivity.this).saveLoginInfo(accessToken, openId, unionId);
                // 获取用户信息
                getUserInfo(accessToken, openId);
            }
            
            @Override
            public void onError(String error) {
                Log.e(TAG, "获取access_token失败: " + error);
                Toast.makeText(WXEntryActivity.this, "登录失败: " + error, Toast.LENGTH_SHORT).show();
                sendLoginResult(false, error);
            }
        });
    }
    
    /**
     * 获取用户信息
     */
    private void getUserInfo(String accessToken, String openId) {
        WeChatApiClient.getInstance().getUserInfo(accessToken, openId, new WeChatApiClient.UserInfoCallback() {
            @Override
            public void onSuccess(String nickname, String avatar, String gender, String country, String province, String city) {
                // User info is saved before the report step, and the nickname is carried into that
                // step for the welcome toast.
                Log.d(TAG, "获取用户信息成功: " + nickname);
                // 保存用户信息
                UserManager.getInstance(WXEntryActivity.this).saveUserInfo(nickname, avatar, gender, country, province, city);
                // 上报微信登录信息
                reportWeChatLogin(openId, nickname);
            }
            
            @Override
            public void onError(String error) {
                Log.e(TAG, "获取用户信息失败: " + error);
                Toast.makeText(WXEntryActivity.this, "获取用户信息失败: " + error, Toast.LENGTH_SHORT).show();
                sendLoginResult(false, error);
            }
        });
    }
    
    /**
     * 上报微信登录信息到服务器
     */
    private void reportWeChatLogin(String openId, String nickname) {
        // Only openId is sent. Both outcomes broadcast success, so the login result depends only
        // on the token and user-info steps.
        WeChatApiClient.getInstance().reportWeChatLogin(openId, new WeChatApiClient.LoginReportCallback() {
            @Override
            public void onSuccess(JSONObject loginData) {
                Log.d(TAG, "微信登录上报成功: " + loginData.toString());
                // 保存登录上报返回的数据
                UserManager.getInstance(WXEntryActivity.this).saveLoginReportData(loginData);
                Toast.makeText(WXEntryActivity.this, "登录成功，欢迎 " + nickname, Toast.LENGTH_SHORT).show();
                sendLoginResult(true, "登录成功");
            }
            
            @Override
            public void onError(String error) {
                Log.e(TAG, "微信登录上报失败: " + error);
                // 即使上报失败，也认为登录成功，因为已经获取到用户信息
                Toast.makeText(WXEntryActivity.this, "登录成功，欢迎 " + nickname, Toast.LENGTH_SHORT).show();
                sendLoginResult(true, "登录成功");
            }
        });
    }
    
    /**
     * 发送登录结果广播
     */
    private void sendLoginResult(boolean success, String message) {
        // setPackage limits delivery to receivers inside this app, which read the "success" and
        // "message" extras.
        Intent intent = new Intent("com.drarodor.outfit.WECHAT_LOGIN_RESULT");
        intent.setPackage(getPackageName());
        intent.putExtra("success", success);
        intent.putExtra("message", message);
        sendBroadcast(intent);
    }

    /**
     * 发送支付结果广播
     */
    private void sendPaymentResult(boolean success, String message, String prepayId) {
        // Same extras as the login broadcast plus "prepayId", taken unchanged from the payment
        // response.
        Intent intent = new Intent("com.drarodor.outfit.WECHAT_PAYMENT_RESULT");
        intent.setPackage(getPackageName());
        intent.putExtra("success", success);
        intent.putExtra("message", message);
        intent.putExtra("prepayId", prepayId);
        sendBroadcast(intent);
    }
}
