/*
 * Shows a splash screen with a logo and version label, then sends the user on to the main or login
 * screen exactly once. onCreate records the start time and starts a background thread that calls
 * AndroidInfo.instance.sleep(3000) and then navigateNext. navigateNext is synchronized and guarded
 * by the launched flag, so any later call does nothing. On the UI thread it opens the main screen
 * for a logged-in user; otherwise it opens the login screen, with a logo transition when the
 * activity is active. Back presses are ignored, and a FinishActivityEvent naming this class closes
 * the screen.
 */
package com.zallaria.fake.ui.init;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallaria.fake.MainActivity;
import com.zallaria.fake.R;
import com.zallaria.fake.common.ui.BaseActivity;
import com.zallaria.fake.event.FinishActivityEvent;
import com.zallaria.fake.event.MessageEvent;
import com.zallaria.fake.ui.login.AbsLoginActivity;
import com.zallaria.fake.data.response.AppUpdateResult;

import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.core.AppContext;
import app.core.prefs.AndroidInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SplashActivity extends BaseActivity {
    /**
     * Assigned in onCreate to the logo image, and getLogoView throws if it is read before then.
     */
    public View logoView;
    private HashMap _$_findViewCache;
    /**
     * Taken before the delay thread starts, so navigateNext measures elapsed time from the
     * activity's creation.
     */
    private long startTime;
    /**
     * Set by the first navigateNext call under the method's lock, so navigation happens once even
     * if several threads call it.
     */
    private boolean launched;

    static {
        new SplashActivity.Companion(null);
    }

    public final View getLogoView() {
        View view = this.logoView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("logoView");
            throw null;
        }

        return view;
    }

    public final void setLogoView(View view) {
        Intrinsics.checkNotNullParameter(view, "<set-?>");
        this.logoView = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.startTime = System.currentTimeMillis();
        // The delay thread starts before the layout is set, but it touches views only through
        // runOnUiThread, whose work runs on the UI thread after onCreate returns.
        this.startSplashDelay();
        this.setContentView(R.layout.activity_splash);
        ImageView logo = (ImageView) this._$_findCachedViewById(R.id.logo);
        Intrinsics.checkNotNullExpressionValue(logo, "logo");
        this.logoView = logo;
        TextView versionTextView = (TextView) this._$_findCachedViewById(R.id.versionText);
        Intrinsics.checkNotNullExpressionValue(versionTextView, "versionText");
        String format = this.getString(R.string.current_version);
        Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.current_version)");
        Object[] args = new Object[]{"1.0"};
        // Fills the current_version format with the fixed version "1.0", passing a copy of the
        // argument array as the varargs.
        String versionText = String.format(format, Arrays.copyOf(args, args.length));
        Intrinsics.checkNotNullExpressionValue(versionText, "java.lang.String.format(format, *args)");
        versionTextView.setText(versionText);
    }

    @Override
    protected void setupViews() {
        this.initViews();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(MessageEvent messageEvent) {
        Intrinsics.checkNotNullParameter(messageEvent, "messageEvent");
        // Finishes only for a FinishActivityEvent whose class is exactly this one, and skips an
        // activity that is already finishing.
        if (messageEvent instanceof FinishActivityEvent && Intrinsics.areEqual(this.getClass(), ((FinishActivityEvent) messageEvent).getActivityClass()) && !this.isFinishing()) {
            this.finish();
        }

    }

    private void initViews() {
    }

    private void startSplashDelay() {
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                AndroidInfo.instance.sleep(3000);
                SplashActivity.this.navigateNext(false, null);
            }
        })).start();
    }

    public final synchronized void navigateNext(boolean hasNewVersion, AppUpdateResult version) {
        if (!this.launched) {
            this.launched = true;
            // Example: a call 1200 ms after creation sleeps 800 ms more, while the delay thread's
            // call comes after its own 3000 ms sleep and so adds no wait.
            long elapsed = System.currentTimeMillis();
            elapsed -= this.startTime;
            // Keep the splash screen visible for at least two seconds
            long minDuration = 2000;
            if (elapsed < minDuration) {
                AndroidInfo.instance.sleep(minDuration - elapsed);
            }

            // The screen change is posted to the UI thread because navigateNext, including its
            // waits, can run on the background delay thread.
            this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (AppContext.isLoggedIn()) {
                        MainActivity.Companion.launch(SplashActivity.this);
                        SplashActivity.this.finish();
                    } else if (checkActive(SplashActivity.this)) {
                        SplashActivity activity = SplashActivity.this;
                        AbsLoginActivity.Companion.launchWithTransition(activity, activity.getLogoView(), hasNewVersion, version);
                    } else {
                        AbsLoginActivity.Companion.launch(SplashActivity.this, hasNewVersion, version);
                        SplashActivity.this.finish();
                    }

                }
            });
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        View foundView;
        if (view == null) {
            foundView = this.findViewById(id);
            this._$_findViewCache.put(id, foundView);
            view = foundView;
        }

        return view;
    }

    /**
     * Lets the runnable in navigateNext query isActive on the activity.
     */
    public static final boolean checkActive(SplashActivity activity) {
        return activity.isActive();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
