/*
 * Singleton that answers whether the device's API level, Build.VERSION.SDK_INT, is at or above a
 * given release. Each method is one comparison, so a device on exactly that release returns true.
 */
package app.core.prefs;

import android.os.Build;

public final class SdkVersion {

    public static final SdkVersion instance = new SdkVersion();

    private SdkVersion() {}

    public final boolean isJellyBeanMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public final boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * On API 21 this check and every earlier-release check return true, while isLollipopMr1OrLater
     * returns false.
     */
    public final boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public final boolean isLollipopMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public final boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public final boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
