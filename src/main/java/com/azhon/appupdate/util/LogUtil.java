/*
 * Wraps Android Log error, debug and info calls behind one static switch, so all three stay silent
 * once logging is disabled.
 */
package com.azhon.appupdate.util;

import android.util.Log;

/**
 * 作用 : 日志的输出控制器
 */
public final class LogUtil {

    /**
     * Shared by every caller in the process; starts on.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void error(String tag ,String msg){
        if (enabled){
            Log.e(tag,msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

}
