// Stand-in for the WindMill ad SDK's native ad container view (com.windmill.sdk.natives.WMNativeAdContainer):
// a plain FrameLayout the self-rendered ad view goes into.
package com.windmill.sdk.natives;

import android.content.Context;
import android.widget.FrameLayout;

public class WMNativeAdContainer extends FrameLayout {

    public WMNativeAdContainer(Context context) {
        super(context);
    }
}
