// Stand-in for the WindMill ad SDK's reward video (com.windmill.sdk.reward.WMRewardAd).
// A load always succeeds; a show plays no video and reports, each on the main thread:
// onVideoAdPlayStart, onVideoAdPlayEnd, onVideoRewarded, onVideoAdClosed.
package com.windmill.sdk.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.windmill.sdk.models.AdInfo;

import java.util.Map;

public class WMRewardAd {

    private final WMRewardAdRequest request;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WMRewardAdListener listener;
    private boolean ready;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        this.request = request;
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            ready = true;
            listener.onVideoAdLoadSuccess(request.placementId);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity, Map<String, Object> options) {
        ready = false;
        AdInfo adInfo = new AdInfo(request.placementId, 1, request.userId);
        mainHandler.post(() -> listener.onVideoAdPlayStart(adInfo));
        mainHandler.post(() -> listener.onVideoAdPlayEnd(adInfo));
        mainHandler.post(() -> listener.onVideoRewarded(adInfo, new WMRewardInfo(true)));
        mainHandler.post(() -> listener.onVideoAdClosed(adInfo));
    }
}
