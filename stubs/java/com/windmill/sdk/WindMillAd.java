// Stand-in for the WindMill ad SDK (com.windmill.sdk.WindMillAd), which no registry here serves.
// Keeps what the app hands over and reports a successful init on the main thread.
package com.windmill.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class WindMillAd {

    private static final String TAG = "WindMillAd(stand-in)";
    private static final WindMillAd INSTANCE = new WindMillAd();

    private WindMillUserAgeStatus ageStatus;
    private WindMillConsentStatus consentStatus;
    private Map<String, String> customMap;

    public interface WindMillAdInitListener {
        void onInitSuccess();

        void onInitFailed(int code, String msg);
    }

    public static WindMillAd sharedAds() {
        return INSTANCE;
    }

    public void setIsAgeRestrictedUser(WindMillUserAgeStatus status) {
        this.ageStatus = status;
    }

    public void setUserGDPRConsentStatus(WindMillConsentStatus status) {
        this.consentStatus = status;
    }

    public void initCustomMap(Map<String, String> map) {
        this.customMap = map;
    }

    public void startWithAppId(Context context, String appId, WMAdConfig config, WindMillAdInitListener listener) {
        // The real SDK asks the custom controller for the device id while it starts.
        String androidId = config.getCustomController() != null ? config.getCustomController().getAndroidId() : null;
        Log.d(TAG, "startWithAppId appId=" + appId + ", androidId=" + androidId + ", age=" + ageStatus
                + ", consent=" + consentStatus + ", customMap=" + customMap);
        new Handler(Looper.getMainLooper()).post(listener::onInitSuccess);
    }
}
