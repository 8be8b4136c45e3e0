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
 * 转账成功上报接口
 * 用户在微信中确认收款后，把这笔转账上报给服务器：服务器将转账置为成功、扣减余额和该档位的提现次数。
 * 表单 POST：user_id、transfer_bill_no、out_bill_no、amount（分）、oaid、packagename。
 * 回调在主线程执行；code 不为 1 时走 onFailure（异常信息为 msg）。
 */
public class TransferReportApi {

    private static final String TAG = "TransferReportApi";
    private static final String BASE_URL = "https://api.transfer-service.example";
    private static final String API_ENDPOINT = "/api/payment/transfer_report";

    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    private String userId;
    private String transferBillNo;
    private String outBillNo;
    private String amount;
    private String oaid;
    private String packageName;

    public interface ReportCallback {
        void onSuccess(ReportResult result);
        void onFailure(Throwable e);
    }

    public TransferReportApi() {
    }

    public TransferReportApi setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public TransferReportApi setTransferBillNo(String transferBillNo) {
        this.transferBillNo = transferBillNo;
        return this;
    }

    public TransferReportApi setOutBillNo(String outBillNo) {
        this.outBillNo = outBillNo;
        return this;
    }

    public TransferReportApi setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public TransferReportApi setOaid(String oaid) {
        this.oaid = oaid;
        return this;
    }

    public TransferReportApi setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    /**
     * 发起上报请求
     */
    public void execute(ReportCallback callback) {
        // Null values are sent as empty strings; FormBody does not accept null.
        FormBody formBody = new FormBody.Builder()
                .add("user_id", nonNull(userId))
                .add("transfer_bill_no", nonNull(transferBillNo))
                .add("out_bill_no", nonNull(outBillNo))
                .add("amount", nonNull(amount))
                .add("oaid", nonNull(oaid))
                .add("packagename", nonNull(packageName))
                .build();

        Request request = new Request.Builder()
                .url(BASE_URL + API_ENDPOINT)
                .post(formBody)
                .build();

        Log.d(TAG, "转账上报: transfer_bill_no=" + transferBillNo + ", amount=" + amount);

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postToMain(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String body = response.body() != null ? response.body().string() : "";
                    Log.d(TAG, "转账上报响应: " + body);
                    JsonObject json = new Gson().fromJson(body, JsonObject.class);
                    String msg = json != null && json.has("msg") ? json.get("msg").getAsString() : "";
                    if (json != null && json.has("code") && json.get("code").getAsInt() == 1) {
                        ReportResult result = new ReportResult(msg);
                        postToMain(() -> callback.onSuccess(result));
                    } else {
                        String error = msg.isEmpty() ? "上报失败" : msg;
                        postToMain(() -> callback.onFailure(new IOException(error)));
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
     * 上报结果
     */
    public static class ReportResult {
        private final String msg;

        public ReportResult(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }
}
