// Stand-in for the WindMill ad SDK's native ad (com.windmill.sdk.natives.WMNativeAdData).
// It serves template ("express") ads, as the app's request asks (ad_key_width/ad_key_height), or
// self-render ads when a test sets expressAds to false (a placement set up for self-render).
// Template: render() makes a plain text "ad" view and reports onADRenderSuccess with it; once the app has put
// that view on screen (attached to a window) it reports onADExposed; a tap reports onADClicked.
// The self-render calls (connectAdToView and the bind* calls) work the same way on the app's views.
// All callbacks on the main thread.
package com.windmill.sdk.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.List;

public class WMNativeAdData {

    private final Context context;
    private final AdInfo adInfo;
    private final int width;
    private final int height;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NativeAdInteractionListener listener;
    private boolean exposed;

    public interface NativeAdInteractionListener {
        void onADExposed(AdInfo adInfo);

        void onADClicked(AdInfo adInfo);

        void onADRenderSuccess(AdInfo adInfo, View view, float width, float height);

        void onADError(AdInfo adInfo, WindMillError error);
    }

    WMNativeAdData(Context context, AdInfo adInfo, int width, int height) {
        this.context = context;
        this.adInfo = adInfo;
        this.width = width;
        this.height = height;
    }

    public void setInteractionListener(NativeAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Template ads (true) or self-render ads (false): the one switch a test may set. */
    public static boolean expressAds = true;

    public boolean isExpressAd() {
        return expressAds;
    }

    public int getAdPatternType() {
        return 2;
    }

    public String getTitle() {
        return "替身原生广告";
    }

    public String getDesc() {
        return "stand-in native ad";
    }

    public String getIconUrl() {
        return null;
    }

    public Bitmap getAdLogo() {
        return null;
    }

    public View getAdChoice() {
        return null;
    }

    public void render() {
        mainHandler.post(() -> {
            TextView ad = new TextView(context);
            ad.setText(getTitle() + " (" + getDesc() + ")");
            ad.setGravity(Gravity.CENTER);
            ad.setPadding(24, 48, 24, 48);
            ad.setTextColor(Color.DKGRAY);
            ad.setBackgroundColor(Color.rgb(0xD6, 0xEA, 0xFF));
            ad.setOnClickListener(v -> listener.onADClicked(adInfo));
            exposeWhenOnScreen(ad);
            listener.onADRenderSuccess(adInfo, ad, width, height);
        });
    }

    public void connectAdToView(Activity activity, WMNativeAdContainer container, WMNativeAdRender<WMNativeAdData> render) {
        View view = render.createView(activity, getAdPatternType());
        container.removeAllViews();
        container.addView(view);
        render.renderAdView(view, this);
        exposeWhenOnScreen(container);
    }

    public void bindViewForInteraction(Context context, View view, List<View> clickableViews, List<View> clickButtons, View dislikeView) {
        for (View v : clickableViews) {
            v.setOnClickListener(clicked -> listener.onADClicked(adInfo));
        }
        for (View v : clickButtons) {
            v.setOnClickListener(clicked -> listener.onADClicked(adInfo));
        }
    }

    public void bindImageViews(Context context, List<ImageView> imageViews, int defaultImageRes) {
        for (ImageView imageView : imageViews) {
            imageView.setImageDrawable(new ColorDrawable(Color.rgb(0xD6, 0xEA, 0xFF)));
        }
    }

    public void bindMediaView(Context context, ViewGroup mediaLayout) {
        // The stand-in serves no video ads (pattern type 2), so there is no media to bind.
    }

    private void exposeWhenOnScreen(View view) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!exposed) {
                    exposed = true;
                    mainHandler.post(() -> listener.onADExposed(adInfo));
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
