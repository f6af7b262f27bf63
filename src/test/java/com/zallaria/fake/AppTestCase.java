/*
 * Base for the app's Robolectric tests. Before each test it starts a new StubBackend, publishes
 * its URL as fake.baseUrl and drops EventBus's default instance, and after the test it stops the
 * backend. Subclasses get helpers to store a seeded user's login, fire a pull-to-refresh, reset
 * Glide's singletons and pump the main looper until a condition holds.
 */
package com.zallaria.fake;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import app.core.AppContext;
import app.core.prefs.PrefsHelper;
import backend.StubBackend;
import com.zallaria.fake.activity.UserProfile;

import static org.junit.Assert.fail;

/** Base of the app's tests: a fresh stub backend per test, the app pointed at it, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StubBackend backend;

    @Before
    public void startBackend() {
        // A new backend for each test keeps data seeded or changed by one test out of the next.
        backend = StubBackend.start(0);
        // The property is set only after start, because the URL is known only once the backend is
        // running.
        System.setProperty("fake.baseUrl", backend.baseUrl());
    }

    /** EventBus's default instance outlives a test: screens an earlier test left open must not hear this one's events. */
    @Before
    public void freshEventBus() throws Exception {
        // Nulling the static field makes the next EventBus.getDefault() build a new bus.
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopBackend() {
        // Paired with startBackend, so every test's backend is stopped even when the test fails.
        backend.stop();
    }

    /** Stores a login of the seeded user as a sign-in does. */
    protected void signIn(String customerId) {
        // The token is issued by this test's backend, so requests made as this user are the ones
        // it accepts.
        UserProfile.instance.setToken(backend.tokenFor(customerId));
        UserProfile.instance.setUserId(customerId);
        PrefsHelper.putInt("l_t", 4);
        AppContext.loadConfig();
    }

    /** A finished pull to refresh: Robolectric never ends the drag's animation, so the layout's listener is called. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // mListener is private, so reflection reaches it; calling onRefresh directly skips the
        // spinner entirely.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Glide and its disk cache are process-wide singletons; a test that reads them gets them for its own app. */
    protected static void freshGlide() throws Exception {
        // tearDown is private and static, hence invoke with a null target; nulling wrapper makes
        // the next disk-cache lookup create a new one.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Field wrapper = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        wrapper.setAccessible(true);
        wrapper.set(null, null);
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs main-thread tasks that background work has posted, so callbacks land
            // before the condition is read.
            ShadowLooper.shadowMainLooper().idle();
            // A condition already true on the first pass returns without sleeping.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep gives worker threads time to finish before the next pass.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }
}
