package com.zallaria.fake.ui.login;

import android.content.Intent;

import com.zallaria.fake.AppTestCase;
import com.zallaria.fake.MainActivity;
import com.zallaria.fake.R;
import com.zallaria.fake.ui.init.SplashActivity;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestCase {

    @Test
    public void storedLoginOpensMainAndEndsSplash() {
        signIn("1");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals("当前版本：1.0", ((TextView) splash.findViewById(R.id.versionText)).getText().toString());
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noLoginOpensSignInWithLogoTransition() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(AbsLoginActivity.Companion.getSharedElementKey(), false));
        assertNotNull(splash.getLogoView());
    }
}
