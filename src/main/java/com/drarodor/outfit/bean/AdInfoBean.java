/*
 * Holds the fields of one ad impression, filled through setters, and appends itself as one JSON
 * line to a private preference string each time save() runs. Only the eCPM value can be read back
 * directly. The rest leave the object only through Gson serialization of its instance fields.
 * Strings that were never set are null and left out by Gson's default null handling, while unset
 * ints appear as 0.
 */
package com.drarodor.outfit.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarodor.outfit.OutfitApplication;
import com.google.gson.Gson;

/**
 * 广告展示记录。save() 把记录作为一行 JSON 追加到 SharedPreferences "ad_info_prefs" 的 "ad_info_list" 中，
 * 用 OutfitApplication.getInstance() 作为 Context。
 */
public class AdInfoBean {

    private static final String PREF_NAME = "ad_info_prefs";
    private static final String KEY_LIST = "ad_info_list";

    private String placementId;
    private String networkPlacementId;
    /**
     * networkId and adType stay 0 unless their setters are called.
     */
    private int networkId;
    private String networkName;
    private String groupId;
    private int adType;
    private String abFlag;
    /**
     * Kept as text. getECPM returns it exactly as it was set, without parsing.
     */
    private String eCPM;
    private String currency;
    private String userId;
    private String loadId;
    private String date;
    private String time;
    private String uiType;

    public AdInfoBean() {
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setNetworkPlacementId(String networkPlacementId) {
        this.networkPlacementId = networkPlacementId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAbFlag(String abFlag) {
        this.abFlag = abFlag;
    }

    public String getECPM() {
        return eCPM;
    }

    public void setECPM(String eCPM) {
        this.eCPM = eCPM;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLoadId(String loadId) {
        this.loadId = loadId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    /**
     * 保存广告记录（每条一行 JSON）
     */
    public void save() {
        // Reads the whole stored text, appends one line and writes the whole text back. The value
        // grows by one line per call, and nothing here trims it.
        SharedPreferences sp = OutfitApplication.getInstance()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String list = sp.getString(KEY_LIST, "");
        // Each record ends in a newline, so two saves leave "{...}\n{...}\n". apply() updates the
        // in-memory value at once and writes to disk in the background.
        sp.edit().putString(KEY_LIST, list + new Gson().toJson(this) + "\n").apply();
    }
}
