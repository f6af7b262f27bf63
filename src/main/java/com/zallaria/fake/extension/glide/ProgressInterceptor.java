/*
 * An OkHttp interceptor that lets the request proceed, then wraps the response body in a
 * ProgressResponseBody keyed by the request's full URL string. Callers put a ProgressListener into
 * the shared static map under that exact URL before the request runs. The wrapper looks the
 * listener up once when it is built, so a listener added later is not seen.
 */
package com.zallaria.fake.extension.glide;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ProgressInterceptor implements Interceptor {

    public static final Companion Companion = new Companion(null);

    /**
     * Shared by every interceptor and body; keys must match request.url().toString() exactly.
     */
    private static final Map<String, ProgressListener> listeners = new HashMap<>();


    @Override
    public Response intercept(Chain chain) throws IOException {
        Intrinsics.checkParameterIsNotNull(chain, "chain");
        Request request = chain.request();
        Response response = chain.proceed(request);
        String url = request.url().toString();
        Intrinsics.checkExpressionValueIsNotNull(url, "request.url().toString()");
        ResponseBody body = response.body();
        // A response without a body throws NullPointerException here instead of being passed on.
        if (body == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // 用带进度回调的响应体替换原响应体
        response = response.newBuilder().body(new ProgressResponseBody(url, body)).build();
        Intrinsics.checkExpressionValueIsNotNull(response, "response.newBuilder().bo…ody(url, body!!)).build()");
        return response;
    }

    public static final class Companion {
        private Companion() {
        }

        public final Map<String, ProgressListener> getListeners() {
            return listeners;
        }

        public /* synthetic */ Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

}
