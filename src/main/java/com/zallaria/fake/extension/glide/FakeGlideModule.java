/*
 * A Glide module that leaves builder options untouched and, during component registration, routes
 * GlideUrl to InputStream loads through an OkHttp client. Those fetches pass through
 * ProgressInterceptor, so registered listeners can see download progress. They fail after a 3
 * second connect timeout or a 6 second read timeout.
 */
package com.zallaria.fake.extension.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import app.util.net.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;

public final class FakeGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(builder, "builder");
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(glide, "glide");
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ProgressInterceptor())
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(6000, TimeUnit.MILLISECONDS).build();
        Intrinsics.checkExpressionValueIsNotNull(client, "builder.build()");
        // Replaces the loader factory for GlideUrl to InputStream, so image loads use the client
        // built above.
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}
