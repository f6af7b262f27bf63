package com.zallaria.fake.ui.setting;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zallaria.fake.event.CleanCacheEvent;
import com.zallaria.fake.extension.glide.GlideUtil;

import org.greenrobot.eventbus.EventBus;

import app.core.prefs.AndroidInfo;
import app.util.ToastUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Captures no state, so one shared INSTANCE serves every clear-cache dialog.
 */
final class SettingsActivity$2 extends Lambda implements Function1 {
    public static final SettingsActivity$2 INSTANCE = new SettingsActivity$2();

    @Override
    public Object invoke(Object o) {
        // Function1 entry point. It casts the argument and returns Unit.
        this.invoke((MaterialDialog)o);
        return Unit.INSTANCE;
    }

    public final void invoke(MaterialDialog it) {
        // The event is posted before the cache is cleared.
        CleanCacheEvent event = new CleanCacheEvent();
        EventBus.getDefault().post(event);
        GlideUtil.INSTANCE.clearCache();
        ToastUtilsKt.showToast(AndroidInfo.instance.getString(2131820608));
    }

    SettingsActivity$2() {
        super(1);
    }
}
