// Stand-in for the WindMill ad SDK's privacy controller (com.windmill.sdk.WMCustomController):
// the app supplies the device id the SDK may use.
package com.windmill.sdk;

public abstract class WMCustomController {

    public abstract String getAndroidId();
}
