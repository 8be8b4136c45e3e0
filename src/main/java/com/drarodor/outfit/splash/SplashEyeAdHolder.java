/*
 * Holds one static splash eye ad reference shared across the app.
 */
package com.drarodor.outfit.splash;

import com.windmill.sdk.splash.IWMSplashEyeAd;

public class SplashEyeAdHolder {
    public static IWMSplashEyeAd splashEyeAd;
}
