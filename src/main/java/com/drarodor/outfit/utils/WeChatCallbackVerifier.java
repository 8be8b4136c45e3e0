/*
 * Checks and unpacks a WeChat Pay transfer notification on the device. processCallback is the
 * entry point: it reads four Wechatpay-* headers and rejects stale timestamps through
 * verifyTimestamp. It then checks an RSA signature over the timestamp, nonce and raw body against
 * the public key of the embedded certificate. Next it builds the bean from the body and decrypts
 * the bean's resource with AES-GCM under the API v3 key. The decrypted JSON is mapped into a
 * TransferData object stored back on that resource, so callers get one object holding both the
 * envelope and the plain transfer fields, and every failure is logged and returned as false or
 * null rather than thrown.
 */
package com.drarodor.outfit.utils;

import android.util.Base64;
import android.util.Log;

import com.drarodor.outfit.bean.WeChatTransferCallbackBean;
import com.drarodor.outfit.config.WeChatCallbackConfig;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信转账回调验证器
 * 处理微信支付平台的转账回调通知，包括签名验证、数据解密等
 */
public class WeChatCallbackVerifier {

    private static final String TAG = "WeChatCallbackVerifier";

    // 微信支付平台证书（从微信支付商户平台下载）
    private static final String WECHAT_PAY_CERTIFICATE = "-----BEGIN CERTIFICATE-----\n请在此处放置从微信支付商户平台下载的平台证书内容\n-----END CERTIFICATE-----";

    // API v3密钥（用于解密回调数据）
    private static final String API_V3_KEY = "your_api_v3_key_32_characters_long";

    /**
     * 验证微信支付回调签名
     * @param timestamp 时间戳
     * @param nonce 随机字符串
     * @param body 请求体
     * @param signature 签名
     * @param certificate 证书序列号
     * @return true表示签名有效
     */
    public static boolean verifySignature(String timestamp, String nonce,
                                        String body, String signature, String certificate) {
        // Any exception, including a signature that is not valid Base64 or a verifier error, lands
        // in the catch and yields false, so callers only ever see one boolean.
        try {
            Log.d(TAG, "开始验证微信回调签名");
            Log.d(TAG, "时间戳: " + timestamp);
            Log.d(TAG, "随机串: " + nonce);
            Log.d(TAG, "证书序列号: " + certificate);

            // 1. 构建签名字符串
            String signatureString = buildSignatureString(timestamp, nonce, body);
            Log.d(TAG, "待验签字符串: " + signatureString);

            // 2. 获取微信支付平台公钥
            PublicKey publicKey = getWeChatPayPublicKey();
            // getWeChatPayPublicKey parses the embedded PEM text on every call; if the certificate
            // does not parse it returns null and this check returns false.
            if (publicKey == null) {
                Log.e(TAG, "获取微信支付平台公钥失败");
                return false;
            }

            // 3. 验证签名
            Signature sig = Signature.getInstance("SHA256withRSA");
            // The verifier must be fed exactly the UTF-8 bytes of the signature string, so any
            // change to the body text, even whitespace, makes verify return false.
            sig.initVerify(publicKey);
            sig.update(signatureString.getBytes(StandardCharsets.UTF_8));

            boolean isValid = sig.verify(Base64.decode(signature, Base64.DEFAULT));
            Log.d(TAG, "签名验证结果: " + isValid);

            return isValid;

        } catch (Exception e) {
            Log.e(TAG, "验证签名异常", e);
            return false;
        }
    }

    /**
     * 构建签名字符串
     * @param timestamp 时间戳
     * @param nonce 随机字符串
     * @param body 请求体
     * @return 签名字符串
     */
    private static String buildSignatureString(String timestamp, String nonce, String body) {
        // Each of the three parts is followed by a newline, including the last; for timestamp
        // "100", nonce "ab" and body "{}" the result is "100\nab\n{}\n". A null argument is
        // appended as the text "null" rather than failing.
        StringBuilder sb = new StringBuilder();
        // 回调验签串：应答时间戳\n应答随机串\n应答报文主体\n
        sb.append(timestamp).append("\n");
        sb.append(nonce).append("\n");
        sb.append(body).append("\n");
        return sb.toString();
    }

    /**
     * 获取微信支付平台公钥
     * @return PublicKey 微信支付平台公钥
     */
    private static PublicKey getWeChatPayPublicKey() {
        try {
            // The X.509 factory reads the PEM text including its BEGIN/END markers; a parse
            // failure is caught and returned as null so verifySignature can report it.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(
                new ByteArrayInputStream(WECHAT_PAY_CERTIFICATE.getBytes(StandardCharsets.UTF_8))
            );
            return certificate.getPublicKey();
        } catch (Exception e) {
            Log.e(TAG, "解析微信支付平台证书失败", e);
            return null;
        }
    }

    /**
     * 解密微信支付回调数据
     * @param callbackData 回调数据
     * @return 解密后的数据
     */
    public static boolean decryptCallbackData(WeChatTransferCallbackBean callbackData) {
        try {
            // Returns true only after decryption and JSON parsing both succeed, and stores the
            // parsed TransferData on this same resource, so the caller's bean is changed in place.
            WeChatTransferCallbackBean.EncryptResource resource = callbackData.getResource();
            if (resource == null) {
                Log.e(TAG, "加密资源为空");
                return false;
            }

            Log.d(TAG, "开始解密回调数据");

            // 获取加密参数
            String ciphertext = resource.getCiphertext();
            String associatedData = resource.getAssociatedData();
            String nonce = resource.getNonce();

            // All three fields are required because the nonce and associated data are inputs to
            // the GCM cipher along with the ciphertext.
            if (ciphertext == null || associatedData == null || nonce == null) {
                Log.e(TAG, "解密参数不完整");
                return false;
            }

            // AES-256-GCM解密
            String decryptedData = decryptAES256GCM(ciphertext, associatedData, nonce);
            if (decryptedData == null) {
                Log.e(TAG, "解密失败");
                return false;
            }

            Log.d(TAG, "解密成功，数据: " + decryptedData);

            // 解析解密后的JSON数据
            WeChatTransferCallbackBean.TransferData transferData = parseTransferData(decryptedData);
            // parseTransferData fails only on text that is not a JSON object; absent keys still
            // give a non-null result.
            if (transferData == null) {
                Log.e(TAG, "解析转账数据失败");
                return false;
            }

            // 设置解析后的转账数据
            resource.setTransferData(transferData);

            Log.d(TAG, "转账数据解析成功: " + transferData.toString());
            return true;

        } catch (Exception e) {
            Log.e(TAG, "解密回调数据异常", e);
            return false;
        }
    }

    /**
     * AES-256-GCM解密
     * @param ciphertext 密文
     * @param associatedData 附加数据
     * @param nonce 随机数
     * @return 解密后的明文，失败返回null
     */
    private static String decryptAES256GCM(String ciphertext, String associatedData, String nonce) {
        try {
            // The key is the UTF-8 bytes of the v3 key string; AES accepts only 16, 24 or 32 byte
            // keys, so any other length makes cipher.init throw and this method return null.
            byte[] key = API_V3_KEY.getBytes(StandardCharsets.UTF_8);
            byte[] cipherText = Base64.decode(ciphertext, Base64.DEFAULT);
            // The nonce string's bytes serve directly as the GCM IV and the associated data is fed
            // as AAD; both must match the values used at encryption or the tag check fails.
            byte[] nonceBytes = nonce.getBytes(StandardCharsets.UTF_8);
            byte[] aadBytes = associatedData.getBytes(StandardCharsets.UTF_8);

            // 分离密文和认证标签（最后16字节是认证标签）
            int tagLength = 16;
            // The last 16 bytes are the tag, so a 48-byte decoded value gives 32 ciphertext bytes
            // and a 16-byte tag. A value shorter than 16 bytes makes the array size negative,
            // which throws and returns null.
            byte[] actualCipherText = new byte[cipherText.length - tagLength];
            byte[] authTag = new byte[tagLength];

            System.arraycopy(cipherText, 0, actualCipherText, 0, actualCipherText.length);
            System.arraycopy(cipherText, actualCipherText.length, authTag, 0, tagLength);

            // 创建AES-GCM密钥
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

            // 创建GCM参数
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, nonceBytes);

            // 创建Cipher
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag length in the spec matches the 16-byte tag split off above.
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, gcmParameterSpec);
            // updateAAD has to come after init and before doFinal. The JCE GCM decryptor expects
            // the ciphertext with its tag appended, so the whole decoded array goes to doFinal; a
            // wrong key, nonce or AAD, or altered data, raises AEADBadTagException and gives null.
            cipher.updateAAD(aadBytes);

            // 执行解密
            byte[] plainTextBytes = cipher.doFinal(cipherText);

            return new String(plainTextBytes, StandardCharsets.UTF_8);

        } catch (Exception e) {
            Log.e(TAG, "AES-256-GCM解密失败", e);
            return null;
        }
    }

    /**
     * 解析转账数据
     * @param jsonData JSON格式的转账数据
     * @return 解析后的转账数据对象，失败返回null
     */
    private static WeChatTransferCallbackBean.TransferData parseTransferData(String jsonData) {
        try {
            // optString returns an empty string for absent keys, so each missing field becomes ""
            // rather than null; numeric values such as transfer_amount come back as their text
            // form.
            JSONObject jsonObject = new JSONObject(jsonData);

            WeChatTransferCallbackBean.TransferData transferData = new WeChatTransferCallbackBean.TransferData();
            transferData.setMchid(jsonObject.optString("mchid"));
            transferData.setOutBillNo(jsonObject.optString("out_bill_no"));
            transferData.setTransferBillNo(jsonObject.optString("transfer_bill_no"));
            transferData.setTransferState(jsonObject.optString("transfer_state"));
            transferData.setTransferAmount(jsonObject.optString("transfer_amount"));
            transferData.setTransferRemark(jsonObject.optString("transfer_remark"));
            transferData.setFailReason(jsonObject.optString("fail_reason"));
            transferData.setInitiateTime(jsonObject.optString("initiate_time"));
            transferData.setUpdateTime(jsonObject.optString("update_time"));
            transferData.setUserReceivedAccount(jsonObject.optString("user_received_account"));
            transferData.setSuccessTime(jsonObject.optString("success_time"));

            return transferData;

        } catch (JSONException e) {
            Log.e(TAG, "解析转账数据JSON失败", e);
            return null;
        }
    }

    /**
     * 检查时间戳有效性（防重放攻击）
     * @param timestamp 时间戳（秒）
     * @return true表示时间戳有效
     */
    public static boolean verifyTimestamp(String timestamp) {
        try {
            // The header value counts seconds, so the millisecond clock is divided by 1000 before
            // comparing; non-numeric text throws and returns false.
            long callbackTime = Long.parseLong(timestamp);
            long currentTime = System.currentTimeMillis() / 1000;
            // Math.abs applies the window both ways: with current time 1000 and callback time 1300
            // the difference is 300, valid only if getTimeWindow returns at least 300, so
            // timestamps ahead of the device clock are bounded too.
            long timeDiff = Math.abs(currentTime - callbackTime);

            // 检查时间差是否在可接受范围内
            boolean isValid = timeDiff <= WeChatCallbackConfig.getTimeWindow();

            Log.d(TAG, "时间戳验证 - 回调时间: " + callbackTime +
                  ", 当前时间: " + currentTime + ", 时差: " + timeDiff + "秒, 有效: " + isValid);

            return isValid;

        } catch (NumberFormatException e) {
            Log.e(TAG, "时间戳格式错误: " + timestamp, e);
            return false;
        }
    }

    /**
     * 处理微信转账回调通知的主要方法
     * @param headers HTTP头部信息
     * @param body 请求体
     * @return 处理结果，成功返回解析后的回调数据，失败返回null
     */
    public static WeChatTransferCallbackBean processCallback(Map<String, String> headers, String body) {
        try {
            Log.d(TAG, "开始处理微信转账回调通知");

            // 1. 提取回调头部信息
            String timestamp = headers.get("Wechatpay-Timestamp");
            String nonce = headers.get("Wechatpay-Nonce");
            String signature = headers.get("Wechatpay-Signature");
            String certificate = headers.get("Wechatpay-Serial");

            if (timestamp == null || nonce == null || signature == null || certificate == null) {
                Log.e(TAG, "回调通知HTTP头信息不完整");
                return null;
            }

            // 2. 验证时间戳（防重放）
            if (!verifyTimestamp(timestamp)) {
                Log.e(TAG, "回调通知已过期");
                return null;
            }

            // 3. 验证签名
            if (!verifySignature(timestamp, nonce, body, signature, certificate)) {
                Log.e(TAG, "回调通知签名验证失败");
                return null;
            }

            // 4. 解析回调数据
            WeChatTransferCallbackBean callbackData = WeChatTransferCallbackBean.fromJson(body);
            // The bean's own isValid check runs before decryption, so decryptCallbackData only
            // receives a bean that passed it.
            if (callbackData == null || !callbackData.isValid()) {
                Log.e(TAG, "回调通知数据格式无效");
                return null;
            }

            // 5. 解密回调数据
            if (!decryptCallbackData(callbackData)) {
                Log.e(TAG, "回调通知数据解密失败");
                return null;
            }

            Log.d(TAG, "微信转账回调通知处理成功");
            return callbackData;

        } catch (Exception e) {
            // Unexpected runtime errors, such as a null headers map, are also turned into null.
            Log.e(TAG, "处理微信转账回调通知异常", e);
            return null;
        }
    }
}
