/*
 * Sets up process-wide services when the Android application starts. onCreate first stores the
 * running instance in a not-null delegate that Companion.getApp reads. It then configures the
 * Logger, AppContext, Utils, RxJava's error handler, LitePal and the Umeng SDK, in that order.
 * getApp throws until setApp has run, because a Delegates.notNull property fails on any read
 * before its first write. The Umeng step runs last and hands the UMID it reports to UserProfile
 * during startup.
 */
package com.zallaria.fake;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.zallaria.fake.activity.UserProfile;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import app.core.AppContext;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import io.reactivex.plugins.RxJavaPlugins;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import org.litepal.LitePal;

public final class FakeApplication extends Application {
    public static final Companion Companion = new Companion();
    /**
     * Holds the application instance; reading it before the first setValue throws
     * IllegalStateException.
     */
    private static final ReadWriteProperty appDelegate = Delegates.INSTANCE.notNull();

    public static final class Companion {
        static final KProperty[] delegatedProperties;

        private Companion() {
        }

        public final FakeApplication getApp() {
            return (FakeApplication) appDelegate.getValue(FakeApplication.Companion, delegatedProperties[0]);
        }

        private final void setApp(FakeApplication fakeApplication) {
            appDelegate.setValue(FakeApplication.Companion, delegatedProperties[0], fakeApplication);
        }

        static {
            // Builds the KProperty that the delegate receives on each get and set; both accessors
            // take it from index 0.
            MutablePropertyReference1Impl appReference = new MutablePropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(Companion.class), "app", "getApp()Lcom/zallaria/fake/FakeApplication;");
            Reflection.mutableProperty1(appReference);
            delegatedProperties = new KProperty[]{appReference};
        }
    }

    public void onCreate() {
        super.onCreate();
        // Set first, so getApp already works while the initialisers below run.
        Companion.setApp(this);
        initLogger();
        AppContext.init(this);
        Utils.init(this);
        // Errors that reach RxJava's global handler are ignored
        RxJavaPlugins.setErrorHandler(it -> {
        });
        LitePal.initialize(this);
        initUmengSdk();
    }

    private final void initUmengSdk() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", null, 1, "");
        UMConfigure.setLogEnabled(true);
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // The UMID is read after UMConfigure.init has run and is copied into the shared
        // UserProfile instance.
        String deviceId = UMConfigure.getUMIDString(this);
        UserProfile.instance.setDeviceId(deviceId);
    }

    private final void initLogger() {
        PrettyFormatStrategy.Builder builder = PrettyFormatStrategy.newBuilder();
        builder.showThreadInfo(true);
        // Each log entry shows three stack frames, after skipping eight frames at the top of the
        // call stack.
        builder.methodCount(3);
        builder.methodOffset(8);
        builder.tag("FakeApp");
        PrettyFormatStrategy formatStrategy = builder.build();
        // Every message passes isLoggable, whatever its priority or tag.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return true;
            }
        });
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
