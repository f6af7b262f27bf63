/*
 * Provides the shared helpers for the sign-in tests, built on AppTestCase. toast, type and text
 * read and write views. next waits for a started activity and consumes its intent, so successive
 * calls return successive screens.
 */
package com.zallaria.fake.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareAPI;
import com.zallaria.fake.AppTestCase;

import org.junit.After;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the sign-in tests; the WeChat stand-in's identity is taken away after each test. */
abstract class SignInCase extends AppTestCase {

    /**
     * Runs after every test, so an identity set by one test cannot steer the WeChat click of the
     * next.
     */
    @After
    public void forgetWeChat() {
        UMShareAPI.setWeixinIdentity(null, null, null, null, null);
    }

    /** The latest toast's text; utilcode's toasts carry it in their own view. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return "";
        // A toast without a custom view falls back to the text the shadow recorded.
        return t.getView() == null ? ShadowToast.getTextOfLatestToast() : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until a opens a screen and returns its intent. */
    static Intent next(Activity a) {
        // The wait only peeks, so the intent is still there for getNextStartedActivity, which then
        // removes it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }
}
