/*
 * Stand-in for the in-house SDK's Device helper (org.twentyfirstsq.sdk.device.Device), which is
 * not in the project or any registry: screen and device facts read from the platform.
 */
package org.twentyfirstsq.sdk.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class Device {

    /** The screen width in pixels. */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen density in dots per inch. */
    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** The Android version, e.g. "9". */
    public static String getPlatform() {
        return Build.VERSION.RELEASE;
    }

    /** The device id (IMEI), or an empty one when the phone gives none (the callers put it in URLs unchecked). */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            // not readable by this app
        }
        return id == null ? "" : id;
    }
}
