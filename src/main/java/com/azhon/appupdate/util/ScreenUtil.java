/*
 * Returns the current display width in pixels from the context's resource display metrics.
 */
package com.azhon.appupdate.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 作用 : 获取屏幕的宽度
 */
public final class ScreenUtil {

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

}
