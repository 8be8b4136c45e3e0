/*
 * Reports a finished transfer to the server. The setters fill six fields, and execute posts them
 * through FormPost, translating FormPost's generic Answer into this class's ReportCallback. The
 * fields must be set before execute; any left unset go out as empty strings. The instance keeps
 * its values after the call, so they persist across repeated executions.
 */
package com.drarodor.outfit.http;

import android.util.Log;

import com.google.gson.JsonObject;

import okhttp3.FormBody;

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

    private String userId;
    private String transferBillNo;
    private String outBillNo;
    /**
     * amount is forwarded exactly as given, with no check or conversion. The caller must already
     * hold it in the unit the class comment names: for example, 0.3 yuan is sent as "30".
     */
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
        // Form keys are fixed here and differ from the field names: for example, outBillNo becomes
        // out_bill_no and packageName becomes packagename.
        FormBody formBody = new FormBody.Builder()
                .add("user_id", FormPost.nonNull(userId))
                .add("transfer_bill_no", FormPost.nonNull(transferBillNo))
                .add("out_bill_no", FormPost.nonNull(outBillNo))
                .add("amount", FormPost.nonNull(amount))
                .add("oaid", FormPost.nonNull(oaid))
                .add("packagename", FormPost.nonNull(packageName))
                .build();

        // Only the bill number and the amount are logged, not the user or device identifiers.
        Log.d(TAG, "转账上报: transfer_bill_no=" + transferBillNo + ", amount=" + amount);

        // "上报失败" reaches onFailure only when a failing reply carries no msg or an empty one.
        FormPost.send(TAG, BASE_URL + API_ENDPOINT, formBody, "上报失败", new FormPost.Answer() {
            @Override
            public void onSuccess(JsonObject json) {
                // On success, the result wraps the reply's msg, or an empty string when msg is
                // absent; no other part of the reply is kept.
                callback.onSuccess(new ReportResult(json.has("msg") ? json.get("msg").getAsString() : ""));
            }

            @Override
            public void onFailure(Throwable e) {
                // Failures pass through unchanged: network IOExceptions, parse exceptions, and the
                // IOException built from msg alike.
                callback.onFailure(e);
            }
        });
    }

    /**
     * 上报结果
     */
    public static class ReportResult {
        /**
         * Immutable holder; its value is fixed in the constructor.
         */
        private final String msg;

        public ReportResult(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }
}
