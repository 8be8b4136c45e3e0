/*
 * Reports one ad view to the server. The setters fill seven fields, and execute posts them through
 * FormPost and maps the reply's data object to a Bean for the caller's UploadCallback. Unset
 * fields are sent as empty strings. Both callbacks run on the main thread, because FormPost posts
 * them there.
 */
package com.drarodor.outfit.http;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.FormBody;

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

    private String packagename;
    private String app_name;
    /**
     * 广告类型代码：1激励 2开屏 3插屏 4横幅 5原生
     */
    private String type;
    private String oaid;
    private String channel;
    /**
     * money is forwarded unchanged as a string, so it must already be in yuan, for example "0.05";
     * nothing here parses or rounds it.
     */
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
        // The key order here only sets the order of the form fields; the server reads them by
        // name.
        FormBody formBody = new FormBody.Builder()
                .add("packagename", FormPost.nonNull(packagename))
                .add("app_name", FormPost.nonNull(app_name))
                .add("type", FormPost.nonNull(type))
                .add("oaid", FormPost.nonNull(oaid))
                .add("channel", FormPost.nonNull(channel))
                .add("money", FormPost.nonNull(money))
                .add("user_id", FormPost.nonNull(user_id))
                .build();

        // Unlike the transfer report, this log line includes user_id as well as type and money.
        Log.d(TAG, "广告上报: type=" + type + ", money=" + money + ", user_id=" + user_id);

        // "上报失败" is the message used when a failing reply lacks a non-empty msg.
        FormPost.send(TAG, BASE_URL + API_ENDPOINT, formBody, "上报失败", new FormPost.Answer() {
            @Override
            public void onSuccess(JsonObject json) {
                // If data is missing, null or not an object, the caller still gets a Bean, with
                // is_success left at 0. Gson fills the field by its name is_success, not by the
                // getter, so renaming the field breaks the mapping.
                callback.onSuccess(json.has("data") && json.get("data").isJsonObject()
                        ? new Gson().fromJson(json.get("data"), Bean.class)
                        : new Bean());
            }

            @Override
            public void onFailure(Throwable e) {
                // Network errors, parse errors and server-side refusals all arrive here without
                // distinction.
                callback.onFailure(e);
            }
        });
    }

    /**
     * 上报结果（接口返回的 data）
     */
    public static class Bean {
        /**
         * 1表示已记录并入账
         */
        private int is_success;

        /**
         * Returns 0 both when the server reported 0 and when the reply had no data object.
         */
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
