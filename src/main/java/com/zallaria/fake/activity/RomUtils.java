/*
 * Decides whether the device runs an older MIUI build by reading three system properties from a
 * BuildProp instance and parsing the version name. Callers share the single INSTANCE.
 */
package com.zallaria.fake.activity;

import android.text.TextUtils;
import kotlin.text.StringsKt;

public final class RomUtils {
    private static String VERSION_CODE_PROP = "ro.miui.ui.version.code";
    private static String VERSION_NAME_PROP = "ro.miui.ui.version.name";
    private static String STORAGE_PROP = "ro.miui.internal.storage";
    public static final RomUtils INSTANCE = new RomUtils();


    private RomUtils(){

    }

    /** Returns true when the device runs MIUI and its "V"-prefixed version name is below 9. */
    public final boolean isMiuiBelowV9() {
        try {
            BuildProp prop = BuildProp.factory.create();
            // The device counts as MIUI if any one of the three properties has a non-null value.
            boolean isMiui =
                    !(prop.get(VERSION_CODE_PROP, null) == null && prop.get(VERSION_NAME_PROP, null) == null && prop.get(STORAGE_PROP, null) == null);
            if (!isMiui) {
                return false;
            }
            String versionName = prop.get(VERSION_NAME_PROP, null);
            if (TextUtils.isEmpty(versionName)) {
                return false;
            }
            if (!StringsKt.startsWith(versionName, "V", false)) {
                return false;
            }
            // Every "V" is removed before parsing, so "V8" gives 8 and true, while "V12" gives 12
            // and false.
            int version = Integer.parseInt(StringsKt.replace(versionName, "V", "", false));
            if (version < 9) {
                return true;
            }
        } catch (Exception e) {
            // Any failure, including a non-numeric name such as "V10.5", yields false.
            return false;
        }
        return false;
    }
}
