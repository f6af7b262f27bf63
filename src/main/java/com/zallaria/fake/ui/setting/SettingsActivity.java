/*
 * A settings screen that shows the app version and the image cache size, and routes taps on six
 * text rows to their actions. Those actions are editing user info, clearing the cache after
 * confirmation, opening the privacy or service policy page, rating the app in a store, and logging
 * out after confirmation. setupViews registers this activity as the click listener for every row,
 * and onClick dispatches on the tapped view id. Views are looked up through a lazily built map
 * from id to view, so repeated lookups of the same id skip findViewById.
 */
package com.zallaria.fake.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.zallaria.fake.R;
import com.zallaria.fake.common.ui.BaseActivity;
import com.zallaria.fake.event.CleanCacheEvent;
import com.zallaria.fake.extension.glide.GlideUtil;
import com.zallaria.fake.ui.login.AbsLoginActivity;
import com.zallaria.fake.ui.user.ModifyUserInfoActivity;
import com.zallaria.fake.activity.ActivityCollector;
import com.zallaria.fake.activity.ActivityIntents;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import app.core.AppContext;
import app.core.prefs.AndroidInfo;
import app.util.ToastUtilsKt;
import com.orhanobut.logger.Logger;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import lib.core.event.EventHelper;

import org.greenrobot.eventbus.EventBus;

public final class SettingsActivity
    extends BaseActivity
    implements View.OnClickListener {

    /**
     * Created on first lookup. It maps view ids to views found with findViewById.
     */
    private HashMap _$_findViewCache;
    private EventHelper eventHelper = new EventHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here so the views exist when setupViews looks them up by id.
        this.setContentView(R.layout.activity_settings);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        this.setupToolbar();
        // Runs before the cache and version text are filled. The other setup steps do not depend
        // on its result.
        AppContext.loadConfig();
        this.updateCacheSize();
        this.setClickListeners();
        TextView versionText = (TextView)this._$_findCachedViewById(R.id.settings_version_text);
        String format = this.getString(R.string.current_version);
        // The version is the literal "1.0", passed through copyOf as the varargs array for the
        // current_version format string.
        Object[] args = new Object[]{"1.0"};
        String version = String.format(format, Arrays.copyOf(args, args.length));
        versionText.setText(version);
    }

    // Reads the cache size off the main thread and shows it once computed
    private final void updateCacheSize() {
        (new Thread(new Runnable() {
            // Runs on a new background thread, and only the final text update is posted back to
            // the UI thread. The displayed value may therefore appear a moment after the screen
            // opens.
            public final void run() {
                // Locale.ENGLISH forces a dot as the decimal separator, whatever the device
                // locale.
                Locale locale = Locale.ENGLISH;
                // Converts bytes to megabytes. For example, 5,767,168 bytes / 1024 / 1024 = 5.5,
                // which formats as "5.5", giving "5.5M".
                Object[] args = new Object[]{GlideUtil.INSTANCE.getCacheSize() / (double)1024 / (double)1024};
                String formatted = String.format(locale, "%.1f", Arrays.copyOf(args, args.length));
                final String size = formatted + "M";
                SettingsActivity.this.runOnUiThread(new Runnable() {
                    public final void run() {
                        String message = "本地缓存大小为-> " + size;
                        Logger.d(message);
                        TextView cacheSizeText = (TextView)SettingsActivity.this._$_findCachedViewById(R.id.settings_cache_size_text);
                        cacheSizeText.setText(size);
                    }
                });
            }
        })).start();
    }

    private final void setClickListeners() {
        ((TextView) this._$_findCachedViewById(R.id.settings_userInfo_btn)).setOnClickListener(this);
        ((TextView) this._$_findCachedViewById(R.id.settings_clean_cache_btn)).setOnClickListener(this);
        ((TextView) this._$_findCachedViewById(R.id.settings_appraise_btn)).setOnClickListener(this);
        ((TextView) this._$_findCachedViewById(R.id.settings_log_out_btn)).setOnClickListener(this);
        ((TextView) this._$_findCachedViewById(R.id.settings_privacy_policy_btn)).setOnClickListener(this);
        ((TextView) this._$_findCachedViewById(R.id.settings_service_policy_btn)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id, which fails every check below, so no action runs.
        Integer id = v != null ? v.getId() : null;
        // Each nested level tests one button id. The else branch of each level holds that button's
        // action, so the action sits further down than its test.
        if (id == null || id.intValue() != R.id.settings_userInfo_btn) {
            if (id == null || id.intValue() != R.id.settings_clean_cache_btn) {
                if (id == null || id.intValue() != R.id.settings_privacy_policy_btn) {
                    if (id == null || id.intValue() != R.id.settings_service_policy_btn) {
                        if (id == null || id.intValue() != R.id.settings_appraise_btn) {
                            if (id != null && id.intValue() == R.id.settings_log_out_btn) {
                                this.showLogoutDialog();
                            }
                        } else {
                            this.openAppMarket();
                        }
                    } else {
                        Class<UserPrivacyPolicyActivity> activityClass = UserPrivacyPolicyActivity.class;
                        // The policy page receives "service_policy" under the key "policy_type".
                        // The privacy branch passes "privacy_policy" under the same key.
                        Pair[] params = new Pair[]{TuplesKt.to("policy_type", "service_policy")};
                        Intent intent = ActivityIntents.createIntent(this, activityClass, params);
                        this.startActivity(intent);
                    }
                } else {
                    Class<UserPrivacyPolicyActivity> activityClass = UserPrivacyPolicyActivity.class;
                    Pair[] params = new Pair[]{TuplesKt.to("policy_type", "privacy_policy")};
                    Intent intent = ActivityIntents.createIntent(this, activityClass, params);
                    this.startActivity(intent);
                }
            } else {
                this.showClearCacheDialog();
            }
        } else {
            final Intent intent = new Intent(this, ModifyUserInfoActivity.class);
            this.startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every menu item, so all of them are treated as handled. Only the
        // home/up item finishes the activity.
        return true;
    }

    private final void showClearCacheDialog() {
        // The size is read again here on the calling thread, not taken from the text computed in
        // updateCacheSize.
        long cacheSize = GlideUtil.INSTANCE.getCacheSize();
        // The dialog appears only above exactly 1 MiB. At 1,048,576 bytes or less, a toast appears
        // instead.
        if (cacheSize > 1024 * 1024) {
            Locale locale = Locale.ENGLISH;
            Object[] args = new Object[]{cacheSize / (double)1024 / (double)1024};
            String formatted = String.format(locale, "%.1f", Arrays.copyOf(args, args.length));
            final String cacheSizeInMegaBytes = formatted + "M";
            final MaterialDialog dialog = new MaterialDialog(this, ModalDialog.INSTANCE);

            String confirmText = AndroidInfo.instance.getString(R.string.clear_cache_confirm);
            Object[] messageArgs = new Object[]{cacheSizeInMegaBytes};
            // The clear_cache_confirm string must contain a format specifier that takes the size
            // text, for example "3.2M".
            String message = String.format(confirmText, Arrays.copyOf(messageArgs, messageArgs.length));
            dialog.message(null, message, null);
            // Only the confirm button runs ClearCacheAction. Cancel just closes the dialog.
            dialog.positiveButton(R.string.confirm, null, ClearCacheAction.INSTANCE);
            dialog.negativeButton(R.string.cancel, null, null);
            dialog.show();
        } else {
            ToastUtilsKt.showToast(AndroidInfo.instance.getString(R.string.no_cache_to_clear));
        }
    }

    /**
     * A single stateless instance handles the confirm callback. The Object-typed invoke casts its
     * argument and forwards to the typed invoke, then returns Unit.
     */
    static final class ClearCacheAction extends Lambda implements Function1 {
        public static final ClearCacheAction INSTANCE = new ClearCacheAction();

        @Override
        public Object invoke(Object o) {
            this.invoke((MaterialDialog)o);
            return Unit.INSTANCE;
        }

        public final void invoke(MaterialDialog it) {
            // The CleanCacheEvent is posted on the default EventBus before the Glide cache is
            // cleared, followed by a confirmation toast.
            CleanCacheEvent event = new CleanCacheEvent();
            EventBus.getDefault().post(event);
            GlideUtil.INSTANCE.clearCache();
            ToastUtilsKt.showToast(AndroidInfo.instance.getString(R.string.cache_cleared));
        }

        ClearCacheAction() {
            super(1);
        }
    }

    private final void openAppMarket() {
        // The market: scheme asks an installed store app to show this app's own package.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // If no app handles the intent, startActivity throws. The catch logs the error and shows a
        // short toast instead of crashing.
        try {
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("无法找到该应用");
        }
    }

    private final void showLogoutDialog() {
        final MaterialDialog dialog = new MaterialDialog(this, ModalDialog.INSTANCE);

        dialog.message(R.string.logout_confirm, null, null);
        // The local class captures SettingsActivity.this, which is used as the context when
        // launching the login screen.
        class LogoutAction extends Lambda implements Function1 {
            LogoutAction() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                this.invoke((MaterialDialog) o);
                return Unit.INSTANCE;
            }

            public final void invoke(MaterialDialog it) {
                // Clears the stored config first, then finishes the collected activities, then
                // starts the login screen with false and a null string.
                AppContext.clearConfig();
                ActivityCollector.INSTANCE.finishAll();
                AbsLoginActivity.Companion.start(SettingsActivity.this, false, (String)null);
            }
        }
        dialog.positiveButton(R.string.confirm, null, new LogoutAction());
        dialog.negativeButton(R.string.cancel, null, null);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard means unregister is called only on a helper that is currently registered.
        if (this.eventHelper.isRegistered()) {
            this.eventHelper.unregister();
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

        // A missing key and a key stored with a null view both give null here. In either case
        // findViewById runs again and its result is stored.
        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }
}
