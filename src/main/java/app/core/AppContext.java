/*
 * Holds process-wide static state: the application Context, a Handler on the main looper, and a
 * login snapshot read from default shared preferences. init must run first, because PrefsHelper
 * and getPackageName reach the Context through this class.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.core.prefs.PrefsHelper;

public class AppContext {

    public static boolean debug = false;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static Handler mainHandler;

    private static boolean loggedIn;
    private static String accountId;
    private static String accountToken;

    /**
     * Sets appContext before calling loadConfig, because loadConfig reads through PrefsHelper,
     * which needs the Context.
     */
    public static void init(Context context) {
        appContext = context;
        mainHandler = new Handler(Looper.getMainLooper());
        loadConfig();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static String getPackageName() {
        return appContext.getPackageName();
    }

    /**
     * Removing "t_k" and "l_t" and then reloading makes loggedIn false and sets both account
     * fields to null.
     */
    public static void clearConfig() {
        PrefsHelper.remove("u_d");
        PrefsHelper.remove("t_k");
        PrefsHelper.remove("l_t");
        PrefsHelper.remove("ar");
        PrefsHelper.remove("de");
        PrefsHelper.remove("nk");
        PrefsHelper.remove("mpp");
        PrefsHelper.remove("ge");
        PrefsHelper.remove("ic");
        PrefsHelper.remove("bir");
        PrefsHelper.remove("di");
        loadConfig();
    }

    public static String getAccountId() {
        return accountId;
    }

    public static String getAccountToken() {
        return accountToken;
    }

    /**
     * Login needs a non-empty "t_k" and an "l_t" of 0 or more. For example, token "abc" with "l_t"
     * absent gives -1, so loggedIn is false and both fields are null even if "u_d" is set.
     */
    public static void loadConfig() {
        String accountId = PrefsHelper.getString("u_d", "");
        String accountToken = PrefsHelper.getString("t_k", "");
        int loginType = PrefsHelper.getInt("l_t", -1);
        loggedIn = !TextUtils.isEmpty(accountToken) && loginType >= 0;
        if (loggedIn) {
            AppContext.accountId = accountId;
            AppContext.accountToken = accountToken;
        } else {
            AppContext.accountId = null;
            AppContext.accountToken = null;
        }
    }
}
