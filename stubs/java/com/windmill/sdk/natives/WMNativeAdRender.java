// Stand-in for the WindMill ad SDK's self-render callback (com.windmill.sdk.natives.WMNativeAdRender).
package com.windmill.sdk.natives;

import android.content.Context;
import android.view.View;

public interface WMNativeAdRender<T extends WMNativeAdData> {
    View createView(Context context, int adPatternType);

    void renderAdView(View view, T nativeAdData);
}
