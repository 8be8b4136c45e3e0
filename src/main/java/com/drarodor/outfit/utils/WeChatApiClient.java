/*
 * Talks to WeChat's OAuth endpoints and to the app's own login endpoint over HttpURLConnection.
 * Each request runs on a shared cached thread pool. The expected order is getAccessToken, then
 * getUserInfo with the token and openid it returned, then reportWeChatLogin with that openid.
 * Every outcome, including thrown exceptions, reaches the caller as exactly one callback posted to
 * the main thread.
 */
package com.drarodor.outfit.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drarodor.outfit.BuildConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 微信接口客户端
 * 1. 微信OAuth：用授权code换取access_token，再获取用户资料
 * 2. 登录上报：调用应用后台的 wechat_login/index 接口，返回用户数据
 * 请求在后台线程执行，所有回调都在主线程执行。
 */
public class WeChatApiClient {

    private static final String TAG = "WeChatApiClient";

    private static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
    private static final String USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo";
    /**
     * The login endpoint is called with a JSON POST, unlike the http package's form POSTs to the
     * same host.
     */
    private static final String LOGIN_REPORT_URL = "https://ad.wardrobe-app.example/api/wechat_login/index";

    /**
     * The singleton only serves the two OAuth methods; reportWeChatLogin is static and needs no
     * instance.
     */
    private static WeChatApiClient instance;

    /**
     * A cached pool starts threads as requests arrive and reuses idle ones, so several requests
     * can run at the same time.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface AccessTokenCallback {
        void onSuccess(String accessToken, String openId, String unionId);
        void onError(String error);
    }

    public interface UserInfoCallback {
        void onSuccess(String nickname, String avatar, String gender, String country, String province, String city);
        void onError(String error);
    }

    public interface LoginReportCallback {
        void onSuccess(JSONObject data);
        void onError(String error);
    }

    private WeChatApiClient() {
    }

    public static synchronized WeChatApiClient getInstance() {
        if (instance == null) {
            instance = new WeChatApiClient();
        }
        return instance;
    }

    /**
     * 通过授权code获取access_token
     */
    public void getAccessToken(String code, AccessTokenCallback callback) {
        executor.execute(() -> {
            try {
                // Each variable value is URL-encoded before being added, and grant_type is a fixed
                // literal.
                String url = ACCESS_TOKEN_URL
                        + "?appid=" + URLEncoder.encode(BuildConfig.WECHAT_APP_ID, "UTF-8")
                        + "&secret=" + URLEncoder.encode(BuildConfig.WECHAT_APP_SECRET, "UTF-8")
                        + "&code=" + URLEncoder.encode(code, "UTF-8")
                        + "&grant_type=authorization_code";
                // httpGet throws on any status other than 200. That exception ends in the catch
                // below with a "网络请求失败" message.
                JSONObject json = new JSONObject(httpGet(url));

                // 微信接口出错时返回 errcode/errmsg
                if (json.has("errcode") && json.optInt("errcode") != 0) {
                    String error = json.optString("errmsg", "获取access_token失败") + " (" + json.optInt("errcode") + ")";
                    Log.e(TAG, "获取access_token失败: " + error);
                    postToMain(() -> callback.onError(error));
                    return;
                }

                // A missing field becomes an empty string, so success can carry an empty openid;
                // UserManager then still reports logged out.
                String accessToken = json.optString("access_token");
                String openId = json.optString("openid");
                String unionId = json.optString("unionid", "");
                Log.d(TAG, "获取access_token成功, openid: " + openId);
                postToMain(() -> callback.onSuccess(accessToken, openId, unionId));
            } catch (Exception e) {
                Log.e(TAG, "获取access_token异常", e);
                postToMain(() -> callback.onError("网络请求失败: " + e.getMessage()));
            }
        });
    }

    /**
     * 获取微信用户资料
     */
    public void getUserInfo(String accessToken, String openId, UserInfoCallback callback) {
        executor.execute(() -> {
            try {
                String url = USER_INFO_URL
                        + "?access_token=" + URLEncoder.encode(accessToken, "UTF-8")
                        + "&openid=" + URLEncoder.encode(openId, "UTF-8");
                // Same error handling as getAccessToken: non-200 statuses throw, and a non-zero
                // errcode becomes onError.
                JSONObject json = new JSONObject(httpGet(url));

                if (json.has("errcode") && json.optInt("errcode") != 0) {
                    String error = json.optString("errmsg", "获取用户信息失败") + " (" + json.optInt("errcode") + ")";
                    Log.e(TAG, "获取用户信息失败: " + error);
                    postToMain(() -> callback.onError(error));
                    return;
                }

                String nickname = json.optString("nickname");
                String avatar = json.optString("headimgurl");
                // sex: 1为男性，2为女性，0为未知
                String gender = String.valueOf(json.optInt("sex", 0));
                String country = json.optString("country");
                String province = json.optString("province");
                String city = json.optString("city");
                Log.d(TAG, "获取用户信息成功: " + nickname);
                postToMain(() -> callback.onSuccess(nickname, avatar, gender, country, province, city));
            } catch (Exception e) {
                Log.e(TAG, "获取用户信息异常", e);
                postToMain(() -> callback.onError("网络请求失败: " + e.getMessage()));
            }
        });
    }

    /**
     * 上报微信登录，返回接口的 data 字段（用户ID、余额、今日收益、分成比例、渠道、提现次数、广告上限）
     */
    public static void reportWeChatLogin(String openId, LoginReportCallback callback) {
        // Static, so it can be called without getInstance; it still shares the same executor.
        executor.execute(() -> {
            try {
                URL url = new URL(LOGIN_REPORT_URL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);

                // 请求体: {"openid": openId}
                JSONObject params = new JSONObject();
                params.put("openid", openId);
                // The body is written and the stream closed before getResponseCode, which waits
                // for the server's reply.
                OutputStream os = connection.getOutputStream();
                os.write(params.toString().getBytes("UTF-8"));
                os.close();

                int responseCode = connection.getResponseCode();
                // A non-200 status reports only "HTTP " plus the code; the error body is not read.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "登录上报失败, 响应码: " + responseCode);
                    postToMain(() -> callback.onError("HTTP " + responseCode));
                    return;
                }

                String result = readStream(connection.getInputStream());
                Log.d(TAG, "wechat_login/index接口返回: " + result);

                JSONObject response = new JSONObject(result);
                // Success needs both code 1 and an object in data. For example, {"code":1} without
                // data goes to onError with msg, or with "登录上报失败" when msg is absent.
                if (response.optInt("code", 0) == 1 && response.optJSONObject("data") != null) {
                    JSONObject data = response.getJSONObject("data");
                    postToMain(() -> callback.onSuccess(data));
                } else {
                    String msg = response.optString("msg", "登录上报失败");
                    postToMain(() -> callback.onError(msg));
                }
            } catch (Exception e) {
                // Connection failures, timeouts and unparsable replies all arrive as "网络请求失败: "
                // followed by the exception message.
                Log.e(TAG, "登录上报异常", e);
                postToMain(() -> callback.onError("网络请求失败: " + e.getMessage()));
            }
        });
    }

    // A new Handler on each post, so the main Looper is looked up when the result arrives.
    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The 10-second timeouts apply separately to connecting and to each read.
     */
    private static String httpGet(String urlString) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        int responseCode = connection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + responseCode);
        }
        return readStream(connection.getInputStream());
    }

    /**
     * readLine drops line breaks, so a multi-line reply is joined into one line. JSON parses the
     * same way regardless.
     */
    private static String readStream(InputStream inputStream) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder response = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            response.append(line);
        }
        reader.close();
        return response.toString();
    }
}
