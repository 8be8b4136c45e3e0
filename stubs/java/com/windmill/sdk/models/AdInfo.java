// Stand-in for the WindMill ad SDK's impression info (com.windmill.sdk.models.AdInfo).
//
// ECPM: every ad this stand-in serves is priced at ECPM = "5000.00", in the unit the app expects
// (fen per thousand impressions: the app credits eCPM * sharing_ratio / 100000 yuan per ad).
// With the app's default sharing_ratio 0.40 one ad credits 0.02 yuan.
// adType as this stand-in numbers it: 1 reward video, 4 interstitial, 5 native, 7 banner.
package com.windmill.sdk.models;

import java.util.UUID;

public class AdInfo {

    public static final String ECPM = "5000.00";

    private final String placementId;
    private final int adType;
    private final String userId;
    private final String loadId = UUID.randomUUID().toString();

    public AdInfo(String placementId, int adType, String userId) {
        this.placementId = placementId;
        this.adType = adType;
        this.userId = userId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getNetworkPlacementId() {
        return placementId;
    }

    public int getNetworkId() {
        return 0;
    }

    public String getNetworkName() {
        return "stand-in";
    }

    public String getGroupId() {
        return "0";
    }

    public int getAdType() {
        return adType;
    }

    public String getAbFlag() {
        return "0";
    }

    public String geteCPM() {
        return ECPM;
    }

    public String getCurrency() {
        return "CNY";
    }

    public String getUserId() {
        return userId;
    }

    public String getLoadId() {
        return loadId;
    }

    @Override
    public String toString() {
        return "AdInfo{placementId='" + placementId + "', adType=" + adType + ", eCPM='" + ECPM
                + "', userId='" + userId + "', loadId='" + loadId + "'}";
    }
}
