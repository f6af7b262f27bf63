package com.umeng.commonsdk;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the Umeng common SDK's com.umeng.commonsdk.UMConfigure (not served): init and
 * setLogEnabled do nothing; getUMIDString gives the device's ANDROID_ID (null when it has none).
 */
public class UMConfigure {

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static String getUMIDString(Context context) {
        // The Umeng SDK gives its own device id here, not ANDROID_ID.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
