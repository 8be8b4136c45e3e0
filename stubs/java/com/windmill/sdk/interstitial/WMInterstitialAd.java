// Stand-in for the WindMill ad SDK's interstitial ad (com.windmill.sdk.interstitial.WMInterstitialAd).
// A load always succeeds; a show opens no screen and reports, each on the main thread:
// onInterstitialAdPlayStart, onInterstitialAdPlayEnd, onInterstitialAdClosed.
package com.windmill.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.windmill.sdk.models.AdInfo;

import java.util.Map;

public class WMInterstitialAd {

    private final WMInterstitialAdRequest request;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WMInterstitialAdListener listener;
    private boolean ready;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        this.request = request;
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            ready = true;
            listener.onInterstitialAdLoadSuccess(request.placementId);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * This stub ignores activity and options, whereas the real SDK presents the ad over the given
     * activity.
     */
    public void show(Activity activity, Map<String, Object> options) {
        ready = false;
        AdInfo adInfo = new AdInfo(request.placementId, 4, request.userId);
        mainHandler.post(() -> listener.onInterstitialAdPlayStart(adInfo));
        mainHandler.post(() -> listener.onInterstitialAdPlayEnd(adInfo));
        mainHandler.post(() -> listener.onInterstitialAdClosed(adInfo));
    }

    public void destroy() {
        ready = false;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
