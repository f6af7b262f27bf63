/*
 * Singleton of helpers that read package data and resources through the Context held by
 * AppContext, plus a sleep wrapper. Every call needs AppContext.init to have run.
 */
package app.core.prefs;

import app.core.AppContext;

public final class AndroidInfo {

    public static final AndroidInfo instance = new AndroidInfo();

    private AndroidInfo() {}

    public final String getPackageName() {
        return AppContext.getAppContext().getPackageName();
    }

    public final String getAppName() {
        return AppContext.getAppContext().getResources().getString(AppContext.getAppContext().getApplicationInfo().labelRes);
    }

    public final String getVersionName() {
        try {
            // A checked PackageManager.NameNotFoundException is rethrown unchecked through
            // sneakyThrow, so callers need no try block.
            return AppContext.getAppContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void sleep(long time) {
        try {
            // An interrupt ends the wait early. The exception is printed and not rethrown, and the
            // thread's interrupt status is left cleared.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public final String getString(int resId) {
        return AppContext.getAppContext().getResources().getString(resId);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
