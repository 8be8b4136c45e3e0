// Stand-in for the WindMill ad SDK's native ad loader (com.windmill.sdk.natives.WMNativeAd).
// A load always succeeds with as many ads as the request asks for, reported by onFeedAdLoad on the
// main thread.
package com.windmill.sdk.natives;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.ArrayList;
import java.util.List;

public class WMNativeAd {

    private final Context context;
    private final WMNativeAdRequest request;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<WMNativeAdData> adDataList = new ArrayList<>();

    public interface NativeAdLoadListener {
        void onError(WindMillError error, String placementId);

        void onFeedAdLoad(String placementId);
    }

    public WMNativeAd(Context context, WMNativeAdRequest request) {
        this.context = context;
        this.request = request;
    }

    public void loadAd(NativeAdLoadListener listener) {
        mainHandler.post(() -> {
            adDataList.clear();
            for (int i = 0; i < request.adCount; i++) {
                adDataList.add(new WMNativeAdData(context, new AdInfo(request.placementId, 5, request.userId),
                        intOption("ad_key_width"), intOption("ad_key_height")));
            }
            listener.onFeedAdLoad(request.placementId);
        });
    }

    public List<WMNativeAdData> getNativeADDataList() {
        return adDataList;
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        adDataList.clear();
    }

    private int intOption(String key) {
        Object value = request.options != null ? request.options.get(key) : null;
        return value instanceof Integer ? (Integer) value : 0;
    }
}
