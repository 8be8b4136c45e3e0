// Stand-in for the OAID library (com.github.gzuliyujiang.oaid.DeviceID), which reads the device's
// advertising identifier (OAID) from the vendor's identifier service. This machine has no such
// service, so getOAID reports "Unsupported" through onOAIDGetError, as the library does on a device
// without one; the app then falls back to ANDROID_ID.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public final class DeviceID {

    private DeviceID() {
    }

    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new OAIDException("Unsupported"));
    }
}
