// Stand-in for the WindMill ad SDK's banner request (com.windmill.sdk.banner.WMBannerAdRequest).
package com.windmill.sdk.banner;

import java.util.Map;

public class WMBannerAdRequest {

    final String placementId;
    final String userId;
    final Map<String, Object> options;

    public WMBannerAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }
}
