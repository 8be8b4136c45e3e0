/*
 * Parses a payment transfer notification from JSON into a bean. Its encrypted resource keeps the
 * ciphertext, nonce and associated data. Decryption happens elsewhere and stores its result back
 * through EncryptResource.setTransferData, and after that getTransferData returns it. fromJson
 * only rejects empty input and bad JSON syntax, so isValid is the check that the fields needed for
 * decryption are present. TransferData then answers success or failure from its state string.
 */
package com.drarodor.outfit.bean;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付转账回调通知
 * 通知体字段：id、create_time、resource_type、event_type、summary、resource（加密资源）。
 * resource 解密后的转账数据由 WeChatCallbackVerifier 通过 EncryptResource.setTransferData 填入。
 */
public class WeChatTransferCallbackBean {

    private static final String TAG = "WeChatTransferCallbackBean";

    private String id;
    private String createTime;
    private String resourceType;
    private String eventType;
    private String summary;
    private EncryptResource resource;

    /**
     * 解析回调通知JSON
     * @return 解析结果，JSON格式错误时返回null
     */
    public static WeChatTransferCallbackBean fromJson(String json) {
        // Null and "" both return null before any parsing, the same result as malformed JSON.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            WeChatTransferCallbackBean bean = new WeChatTransferCallbackBean();
            // optString returns "" for a missing key, so absent fields become empty strings rather
            // than null.
            bean.id = jsonObject.optString("id");
            bean.createTime = jsonObject.optString("create_time");
            bean.resourceType = jsonObject.optString("resource_type");
            bean.eventType = jsonObject.optString("event_type");
            bean.summary = jsonObject.optString("summary");

            // optJSONObject gives null when resource is absent or is not an object. In that case
            // the bean's resource stays null and isValid returns false.
            JSONObject resourceObject = jsonObject.optJSONObject("resource");
            if (resourceObject != null) {
                EncryptResource resource = new EncryptResource();
                resource.originalType = resourceObject.optString("original_type");
                resource.algorithm = resourceObject.optString("algorithm");
                resource.ciphertext = resourceObject.optString("ciphertext");
                resource.associatedData = resourceObject.optString("associated_data");
                resource.nonce = resourceObject.optString("nonce");
                bean.resource = resource;
            }
            // A well-formed object with none of the keys still yields a bean. For example, "{}"
            // gives empty strings everywhere and a null resource.
            return bean;
        } catch (JSONException e) {
            Log.e(TAG, "解析回调通知JSON失败", e);
            return null;
        }
    }

    /**
     * 通知是否完整：需有通知ID、事件类型和带密文的加密资源
     */
    public boolean isValid() {
        // Missing strings arrive as "", so emptiness is tested rather than null alone. A
        // notification with id and event_type but a resource without ciphertext is invalid.
        // createTime, summary and the nonce are not checked here.
        return !TextUtils.isEmpty(id)
                && !TextUtils.isEmpty(eventType)
                && resource != null
                && !TextUtils.isEmpty(resource.ciphertext);
    }

    public String getId() {
        return id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEventType() {
        return eventType;
    }

    public EncryptResource getResource() {
        return resource;
    }

    /**
     * 解密后的转账数据，未解密时返回null
     */
    public TransferData getTransferData() {
        // Null both when the notification had no resource and when no decrypted data has been set
        // yet.
        return resource != null ? resource.transferData : null;
    }

    @Override
    public String toString() {
        // The decrypted data is printed through TransferData.toString, or as null. The encrypted
        // fields are left out.
        return "WeChatTransferCallbackBean{" +
                "id='" + id + '\'' +
                ", createTime='" + createTime + '\'' +
                ", resourceType='" + resourceType + '\'' +
                ", eventType='" + eventType + '\'' +
                ", summary='" + summary + '\'' +
                ", transferData=" + getTransferData() +
                '}';
    }

    /**
     * 加密资源（AEAD_AES_256_GCM）
     */
    public static class EncryptResource {
        /**
         * These fields are filled only by fromJson, which can reach them because both classes
         * share one top-level class. Only the decrypted data has a setter.
         */
        private String originalType;
        private String algorithm;
        private String ciphertext;
        private String associatedData;
        private String nonce;
        /**
         * Stays null until the decryption step calls setTransferData.
         */
        private TransferData transferData;

        public String getCiphertext() {
            return ciphertext;
        }

        public String getAssociatedData() {
            return associatedData;
        }

        public String getNonce() {
            return nonce;
        }

        public void setTransferData(TransferData transferData) {
            this.transferData = transferData;
        }
    }

    /**
     * 解密后的转账数据
     */
    public static class TransferData {
        /**
         * Every field is text exactly as the decryption step set it. transferAmount is not parsed
         * here.
         */
        private String mchid;
        private String outBillNo;
        private String transferBillNo;
        private String transferState;
        private String transferAmount;
        private String transferRemark;
        private String failReason;
        private String initiateTime;
        private String updateTime;
        private String userReceivedAccount;
        private String successTime;

        /**
         * 转账成功
         */
        public boolean isSuccess() {
            // Exact, case-sensitive match. A null state is neither a success nor a failure.
            return "SUCCESS".equals(transferState);
        }

        /**
         * 转账失败（微信支付的状态值为 FAIL，本应用其他接口使用 FAILED）
         */
        public boolean isFailed() {
            // Any other state makes both isSuccess and isFailed return false.
            return "FAIL".equals(transferState) || "FAILED".equals(transferState);
        }

        public void setMchid(String mchid) {
            this.mchid = mchid;
        }

        public void setOutBillNo(String outBillNo) {
            this.outBillNo = outBillNo;
        }

        public String getOutBillNo() {
            return outBillNo;
        }

        public void setTransferBillNo(String transferBillNo) {
            this.transferBillNo = transferBillNo;
        }

        public String getTransferBillNo() {
            return transferBillNo;
        }

        public void setTransferState(String transferState) {
            this.transferState = transferState;
        }

        public String getTransferState() {
            return transferState;
        }

        public void setTransferAmount(String transferAmount) {
            this.transferAmount = transferAmount;
        }

        public String getTransferAmount() {
            return transferAmount;
        }

        public void setTransferRemark(String transferRemark) {
            this.transferRemark = transferRemark;
        }

        public void setFailReason(String failReason) {
            this.failReason = failReason;
        }

        public String getFailReason() {
            return failReason;
        }

        public void setInitiateTime(String initiateTime) {
            this.initiateTime = initiateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public void setUserReceivedAccount(String userReceivedAccount) {
            this.userReceivedAccount = userReceivedAccount;
        }

        public void setSuccessTime(String successTime) {
            this.successTime = successTime;
        }

        public String getSuccessTime() {
            return successTime;
        }

        @Override
        public String toString() {
            return "TransferData{" +
                    "mchid='" + mchid + '\'' +
                    ", outBillNo='" + outBillNo + '\'' +
                    ", transferBillNo='" + transferBillNo + '\'' +
                    ", transferState='" + transferState + '\'' +
                    ", transferAmount='" + transferAmount + '\'' +
                    ", transferRemark='" + transferRemark + '\'' +
                    ", failReason='" + failReason + '\'' +
                    ", initiateTime='" + initiateTime + '\'' +
                    ", updateTime='" + updateTime + '\'' +
                    ", userReceivedAccount='" + userReceivedAccount + '\'' +
                    ", successTime='" + successTime + '\'' +
                    '}';
        }
    }
}
