// Stand-in for the WindMill ad SDK's banner view (com.windmill.sdk.banner.WMBannerView).
// A load always succeeds and puts a plain text "ad" into this view, then reports onAdLoadSuccess;
// once the app has put the view on screen (attached to a window) it reports onAdShown, and a tap
// on it reports onAdClicked. All on the main thread.
package com.windmill.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.windmill.sdk.models.AdInfo;

public class WMBannerView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WMBannerAdListener listener;
    private AdInfo adInfo;
    private boolean shownReported;

    public WMBannerView(Context context) {
        super(context);
    }

    public void setAdListener(WMBannerAdListener listener) {
        this.listener = listener;
    }

    public void setAutoAnimation(boolean autoAnimation) {
        // The stand-in never refreshes, so there is nothing to animate.
    }

    public void loadAd(WMBannerAdRequest request) {
        mainHandler.post(() -> {
            adInfo = new AdInfo(request.placementId, 7, request.userId);
            shownReported = false;
            TextView ad = new TextView(getContext());
            ad.setText("替身横幅广告 (stand-in banner ad)");
            ad.setGravity(Gravity.CENTER);
            ad.setPadding(24, 24, 24, 24);
            ad.setTextColor(Color.DKGRAY);
            ad.setBackgroundColor(Color.rgb(0xFF, 0xF3, 0xC4));
            removeAllViews();
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setOnClickListener(v -> listener.onAdClicked(adInfo));
            listener.onAdLoadSuccess(request.placementId);
        });
    }

    public boolean isReady() {
        return adInfo != null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adInfo != null && !shownReported) {
            shownReported = true;
            AdInfo shown = adInfo;
            mainHandler.post(() -> listener.onAdShown(shown));
        }
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        setOnClickListener(null);
        removeAllViews();
        adInfo = null;
        listener = null;
    }
}
