/*
 * Shared form-POST helper for the http package. Each API builds its own FormBody, calls send, and
 * gets its Answer called back on the main thread. One static OkHttpClient with 10-second connect,
 * read and write timeouts serves every request. Transport errors, replies that are not JSON, a
 * code other than 1, and exceptions while parsing all end in onFailure.
 */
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
 * 上报接口共用的表单 POST：应答 code 为 1 时把整个 JSON 交给 onSuccess，否则以 msg（无 msg 时用
 * defaultError）作为异常交给 onFailure；回调都在主线程执行。
 */
final class FormPost {

    /**
     * A single client for all calls lets OkHttp share its connection pool and threads between
     * requests.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    interface Answer {
        void onSuccess(JsonObject json);
        void onFailure(Throwable e);
    }

    private FormPost() {
    }

    /** Null values are sent as empty strings; FormBody does not accept null. */
    static String nonNull(String value) {
        return value != null ? value : "";
    }

    /**
     * tag only labels the log line holding the raw body. defaultError is used when a failing reply
     * has no msg or an empty one.
     */
    static void send(String tag, String url, FormBody formBody, String defaultError, Answer answer) {
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // enqueue runs the call on OkHttp's own threads, so send returns at once and the callbacks
        // below start off the main thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postToMain(() -> answer.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // With no body, the empty string is parsed; Gson yields null for it, which
                    // falls into the failure branch with defaultError.
                    String body = response.body() != null ? response.body().string() : "";
                    Log.d(tag, "响应: " + body);
                    JsonObject json = new Gson().fromJson(body, JsonObject.class);
                    // getAsInt also accepts the string "1". A code that is not numeric throws, and
                    // that exception is caught below.
                    if (json != null && json.has("code") && json.get("code").getAsInt() == 1) {
                        postToMain(() -> answer.onSuccess(json));
                    } else {
                        // For example, {"code":0,"msg":""} gives an empty msg, so onFailure
                        // receives an IOException carrying defaultError.
                        String msg = json != null && json.has("msg") ? json.get("msg").getAsString() : "";
                        String error = msg.isEmpty() ? defaultError : msg;
                        postToMain(() -> answer.onFailure(new IOException(error)));
                    }
                } catch (Exception e) {
                    // Malformed JSON, or a code or msg of the wrong JSON type, reaches the caller
                    // as the exception itself.
                    postToMain(() -> answer.onFailure(e));
                }
            }
        });
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
