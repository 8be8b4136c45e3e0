// Stand-in for the WindMill ad SDK's splash "eye" ad (com.windmill.sdk.splash.IWMSplashEyeAd).
// The app only keeps a reference of this type and calls nothing on it.
package com.windmill.sdk.splash;

public interface IWMSplashEyeAd {
}
