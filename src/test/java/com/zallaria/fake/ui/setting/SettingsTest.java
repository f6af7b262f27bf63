/*
 * Tests the settings screen: the version and picture-cache labels, each row's navigation, cache
 * clearing with its confirmation, logout, and the agreement pages. fillPictureCache writes a file
 * of a given size into Glide's disk cache directory through DiskLruCache, so the size the screen
 * reports comes from real files. click performs a row's click and consumes the intent it started.
 * Dialogs are MaterialDialogs read back through ShadowDialog, and their positive button is clicked
 * through DialogActionExtKt.
 */
package com.zallaria.fake.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.zallaria.fake.AppTestCase;
import com.zallaria.fake.R;
import com.zallaria.fake.activity.UserProfile;
import com.zallaria.fake.event.CleanCacheEvent;
import com.zallaria.fake.extension.glide.GlideUtil;
import com.zallaria.fake.ui.login.BriefLoginActivity;
import com.zallaria.fake.ui.user.ModifyUserInfoActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.core.AppContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {

    private static void fillPictureCache(int bytes) throws Exception {
        // The cache is opened with app version 1, one file per entry and a limit of 250 * 1024 *
        // 1024 = 262,144,000 bytes, so the few megabytes written here are never evicted.
        DiskLruCache cache = DiskLruCache.open(GlideUtil.INSTANCE.getCacheDir(), 1, 1, 250 * 1024 * 1024);
        DiskLruCache.Editor editor = cache.edit("picture");
        // Zero bytes of the requested length go into the entry's only file, and committing
        // publishes the entry so that it counts toward the cache size.
        Files.write(editor.getFile(0).toPath(), new byte[bytes]);
        editor.commit();
        cache.close();
    }

    private static SettingsActivity open() {
        return Robolectric.setupActivity(SettingsActivity.class);
    }

    private static Intent click(SettingsActivity activity, int row) {
        activity.findViewById(row).performClick();
        // Returns null when no activity was started, as when starting it failed.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String message(MaterialDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.md_text_message)).getText().toString();
    }

    @Test
    public void showsVersionAndCacheSizeAndOpensItsRows() throws Exception {
        signIn("1");
        fillPictureCache(2 * 1024 * 1024);
        SettingsActivity activity = open();
        assertEquals("当前版本：1.0", ((TextView) activity.findViewById(R.id.settings_version_text)).getText().toString());
        TextView size = activity.findViewById(R.id.settings_cache_size_text);
        // 2 * 1024 * 1024 bytes show as 2.0M, so the label counts megabytes of 1024 * 1024 bytes.
        // The label is filled in after setup, hence the wait.
        waitFor(() -> "2.0M".contentEquals(size.getText()));

        assertEquals(ModifyUserInfoActivity.class.getName(), click(activity, R.id.settings_userInfo_btn).getComponent().getClassName());
        assertEquals("privacy_policy", click(activity, R.id.settings_privacy_policy_btn).getStringExtra("policy_type"));
        assertEquals("service_policy", click(activity, R.id.settings_service_policy_btn).getStringExtra("policy_type"));
        Intent market = click(activity, R.id.settings_appraise_btn);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.zallaria.fake"), market.getData());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // with no market app installed, starting the link fails and the screen says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The failed start records no intent, so click returns null.
        assertNull(click(activity, R.id.settings_appraise_btn));
        // This toast carries its text in its own view.
        assertEquals("无法找到该应用", ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
    }

    public static class Cleaned {
        final List<CleanCacheEvent> seen = new ArrayList<>();

        @Subscribe
        public void on(CleanCacheEvent event) {
            seen.add(event);
        }
    }

    @Test
    public void clearCacheAsksAboveOneMegabyteThenClears() throws Exception {
        // The cache starts below one megabyte, so the first click shows a toast and no dialog.
        freshGlide();
        signIn("1");
        SettingsActivity activity = open();
        activity.findViewById(R.id.settings_clean_cache_btn).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("缓存很少，无需清除", ShadowToast.getTextOfLatestToast());

        fillPictureCache(3 * 1024 * 1024);
        Cleaned cleaned = new Cleaned();
        EventBus.getDefault().register(cleaned);
        activity.findViewById(R.id.settings_clean_cache_btn).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // 3 * 1024 * 1024 bytes is above the one-megabyte threshold, so the dialog asks first and
        // quotes the size as 3.0M.
        assertEquals("缓存大小为3.0M，确定清除吗？", message(dialog));
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        EventBus.getDefault().unregister(cleaned);
        // A single confirmation posts exactly one CleanCacheEvent and empties the cache.
        assertEquals(1, cleaned.seen.size());
        assertEquals(0, GlideUtil.INSTANCE.getCacheSize());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAsksThenClearsLoginAndClosesEveryScreen() {
        signIn("1");
        // A second screen is opened first, so the test can show that logout finishes every
        // activity, not only settings.
        FeedbackActivity other = Robolectric.setupActivity(FeedbackActivity.class);
        SettingsActivity activity = open();
        activity.findViewById(R.id.settings_log_out_btn).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录吗？", message(dialog));
        assertTrue(AppContext.isLoggedIn());

        // Confirming clears the login state, the account token and the profile's token, finishes
        // every open screen and starts the brief sign-in screen.
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        assertFalse(AppContext.isLoggedIn());
        assertNull(AppContext.getAccountToken());
        assertEquals("", UserProfile.instance.getToken());
        assertTrue(activity.isFinishing());
        assertTrue(other.isFinishing());
        assertEquals(BriefLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The agreement screen opened from its settings row: its title and the page its web view is given. */
    private static UserPrivacyPolicyActivity agreement(SettingsActivity settings, int row, String title, String page) {
        // The settings row's intent carries the policy_type extra, which picks the title and the
        // page.
        UserPrivacyPolicyActivity activity = Robolectric.buildActivity(UserPrivacyPolicyActivity.class, click(settings, row)).setup().get();
        assertEquals(title, activity.getSupportActionBar().getTitle());
        // The web view is the first child of webContainer, so it is reached through the container.
        WebView web = (WebView) ((LinearLayout) activity.findViewById(R.id.webContainer)).getChildAt(0);
        assertEquals("https://docs.example/agreement/" + page, shadowOf(web).getLastLoadedUrl());
        return activity;
    }

    @Test
    public void agreementsShowTheirPageAndBackGoesBackInPageFirst() {
        signIn("1");
        SettingsActivity settings = open();
        agreement(settings, R.id.settings_service_policy_btn, "用户服务协议", "ServiceAgreement.html");
        UserPrivacyPolicyActivity activity = agreement(settings, R.id.settings_privacy_policy_btn, "用户隐私条款", "PrivacyAgreement.html");

        WebView web = (WebView) ((LinearLayout) activity.findViewById(R.id.webContainer)).getChildAt(0);
        ShadowWebView page = shadowOf(web);
        // the shadow keeps no history itself: the page as loaded, then a link followed in it
        page.pushEntryToHistory(page.getLastLoadedUrl());
        page.pushEntryToHistory("about:blank");
        // With a back entry present, the back key goes back inside the web view and is consumed,
        // so the screen stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }
}
