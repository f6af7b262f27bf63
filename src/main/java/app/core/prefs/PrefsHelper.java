/*
 * Static wrappers that read, write and remove single values in the application's default
 * SharedPreferences. The preferences are fetched through AppContext on each call, so
 * AppContext.init must run before any of them. Writes and removals go through an editor committed
 * with apply.
 */
package app.core.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.core.AppContext;

/**
 * 系统配置帮助类
 */
public class PrefsHelper {
    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContext.getAppContext()).edit();
        editor.putInt(key, value);
        // apply updates the in-memory values at once and writes to disk in the background. A
        // following getInt sees the new value, but a process kill right after may lose it.
        editor.apply();
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContext.getAppContext()).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContext.getAppContext()).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * defValue is returned only when the key is absent; a key stored with another type throws
     * ClassCastException.
     */
    public static int getInt(String key, int defValue) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getAppContext());
        return mPrefs.getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getAppContext());
        return mPrefs.getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getAppContext());
        // After remove(key), getString(key, "x") returns "x". A key stored with another type
        // throws ClassCastException.
        return mPrefs.getString(key, defValue);
    }

    public static void remove(String key) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContext.getAppContext()).edit();
        editor.remove(key);
        editor.apply();
    }
}
