/*
 * Checks where SplashActivity goes in each of its three starting states. With a stored login, it
 * starts MainActivity and finishes. With no login in the foreground, it starts LoginActivity for a
 * result, with scene-transition options and a shared-element extra, and stays alive until
 * LoginActivity's enter transition ends. When paused, it starts BriefLoginActivity instead and
 * finishes.
 */
package com.zallaria.fake.ui.login;

import android.content.Intent;

import com.zallaria.fake.AppTestCase;
import com.zallaria.fake.MainActivity;
import com.zallaria.fake.R;
import com.zallaria.fake.ui.init.SplashActivity;

import android.transition.Transition;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestCase {

    @Test
    public void storedLoginOpensMainAndEndsSplash() {
        signIn("1");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The version label reads the app's version name, 1.0.
        assertEquals("当前版本：1.0", ((TextView) splash.findViewById(R.id.versionText)).getText().toString());
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noLoginOpensSignInWithLogoTransitionThenSplashEnds() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertEquals(View.VISIBLE, splash.getLogoView().getVisibility());
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
        Intent next = started.intent;
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The shared-element extra tells LoginActivity to run the logo transition, and the options
        // bundle is the one recorded for startActivityForResult.
        assertTrue(next.getBooleanExtra(AbsLoginActivity.Companion.getSharedElementKey(), false));
        assertNotNull(started.options);
        // The splash is not finished yet: it finishes only once LoginActivity's transition has
        // ended, as checked below.
        assertFalse(splash.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Robolectric runs no activity transitions: the logo's enter transition is run to its end here
        Transition enter = login.getWindow().getSharedElementEnterTransition();
        // The hidden start and end methods are called by reflection in that order, so the
        // transition's listeners are notified as on a real run.
        ReflectionHelpers.callInstanceMethod(enter, "start");
        ReflectionHelpers.callInstanceMethod(enter, "end");
        // The bottom layout is shown and the splash is finished only at the end of the transition.
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginLayoutBottom).getVisibility());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashInBackgroundOpensBriefSignInAndEnds() {
        // Pausing puts the splash in the background before it navigates, which makes it choose the
        // brief sign-in screen and finish.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(BriefLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
