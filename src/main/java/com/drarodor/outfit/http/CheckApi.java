/*
 * Holds the four form parameters of the ad-view check request and the address to post them to, but
 * sends nothing itself. Each setter returns this, so a request can be filled in one chained
 * expression. The caller then reads the values back through the getters when it builds its own
 * form.
 */
package com.drarodor.outfit.http;

/**
 * 广告观看次数检查接口
 * 调用方自行以表单 POST 到 getBaseUrl() + getApiEndpoint()，参数 user_id、oaid、type、packagename，
 * 返回 {"code":1,"data":{"is_done":0|1}}，is_done 为 1 表示该类型广告今日已达上限。
 */
public class CheckApi {

    /**
     * BASE_URL has no trailing slash and API_ENDPOINT starts with one, so getBaseUrl() +
     * getApiEndpoint() joins them with exactly one slash between.
     */
    private static final String BASE_URL = "https://ad.wardrobe-app.example";
    private static final String API_ENDPOINT = "/api/ad/check";

    /**
     * Fields left unset read back as null; unlike the upload APIs, nothing here swaps null for an
     * empty string.
     */
    private String packagename;
    private String oaid;
    /**
     * 广告类型代码：1激励 2开屏 3插屏 4横幅 5原生
     */
    private String type;
    private String user_id;

    public CheckApi() {
    }

    public String getBaseUrl() {
        return BASE_URL;
    }

    public String getApiEndpoint() {
        return API_ENDPOINT;
    }

    public CheckApi setPackagename(String packagename) {
        this.packagename = packagename;
        return this;
    }

    public CheckApi setOaid(String oaid) {
        this.oaid = oaid;
        return this;
    }

    public CheckApi setType(String type) {
        this.type = type;
        return this;
    }

    public CheckApi setUser_id(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public String getPackagename() {
        return packagename;
    }

    public String getOaid() {
        return oaid;
    }

    public String getType() {
        return type;
    }

    public String getUser_id() {
        return user_id;
    }
}
