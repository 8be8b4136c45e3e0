package com.drarodor.outfit.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 广告观看数据上报接口
 * 表单 POST：packagename、app_name、type、oaid、channel、money（元）、user_id；
 * 服务器记录这次广告观看并把 money 计入用户余额和今日收益。
 * 回调在主线程执行；code 不为 1 时走 onFailure（异常信息为 msg）。
 */
public class UploadAdInfoApi {

    private static final String TAG = "UploadAdInfoApi";
    private static final String BASE_URL = "https://ad.wardrobe-app.example";
    private static final String API_ENDPOINT = "/api/ad/upload";

    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    private String packagename;
    private String app_name;
    /**
     * 广告类型代码：1激励 2开屏 3插屏 4横幅 5原生
     */
    private String type;
    private String oaid;
    private String channel;
    private String money;
    private String user_id;

    public interface UploadCallback {
        void onSuccess(Bean result);
        void onFailure(Throwable e);
    }

    public UploadAdInfoApi() {
    }

    public UploadAdInfoApi setPackagename(String packagename) {
        this.packagename = packagename;
        return this;
    }

    public UploadAdInfoApi setApp_name(String app_name) {
        this.app_name = app_name;
        return this;
    }

    public UploadAdInfoApi setType(String type) {
        this.type = type;
        return this;
    }

    public UploadAdInfoApi setOaid(String oaid) {
        this.oaid = oaid;
        return this;
    }

    public UploadAdInfoApi setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public UploadAdInfoApi setMoney(String money) {
        this.money = money;
        return this;
    }

    public UploadAdInfoApi setUser_id(String user_id) {
        this.user_id = user_id;
        return this;
    }

    /**
     * 发起上报请求
     */
    public void execute(UploadCallback callback) {
        // Null values are sent as empty strings; FormBody does not accept null.
        FormBody formBody = new FormBody.Builder()
                .add("packagename", nonNull(packagename))
                .add("app_name", nonNull(app_name))
                .add("type", nonNull(type))
                .add("oaid", nonNull(oaid))
                .add("channel", nonNull(channel))
                .add("money", nonNull(money))
                .add("user_id", nonNull(user_id))
                .build();

        Request request = new Request.Builder()
                .url(BASE_URL + API_ENDPOINT)
                .post(formBody)
                .build();

        Log.d(TAG, "广告上报: type=" + type + ", money=" + money + ", user_id=" + user_id);

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postToMain(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String body = response.body() != null ? response.body().string() : "";
                    Log.d(TAG, "广告上报响应: " + body);
                    Gson gson = new Gson();
                    JsonObject json = gson.fromJson(body, JsonObject.class);
                    if (json != null && json.has("code") && json.get("code").getAsInt() == 1) {
                        Bean bean = json.has("data") && json.get("data").isJsonObject()
                                ? gson.fromJson(json.get("data"), Bean.class)
                                : new Bean();
                        postToMain(() -> callback.onSuccess(bean));
                    } else {
                        String msg = json != null && json.has("msg") ? json.get("msg").getAsString() : "上报失败";
                        postToMain(() -> callback.onFailure(new IOException(msg)));
                    }
                } catch (Exception e) {
                    postToMain(() -> callback.onFailure(e));
                }
            }
        });
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * 上报结果（接口返回的 data）
     */
    public static class Bean {
        /**
         * 1表示已记录并入账
         */
        private int is_success;

        public int getIsSuccess() {
            return is_success;
        }

        @Override
        public String toString() {
            return "Bean{" +
                    "is_success=" + is_success +
                    '}';
        }
    }
}
