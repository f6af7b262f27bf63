/*
 * Implements a Glide data fetcher that downloads a URL with OkHttp and returns the body as a
 * length-aware stream. Glide calls loadData to fetch the data, then cleanup to close what loadData
 * opened, and may call cancel from another thread. The stream and body fields carry state from
 * loadData to cleanup. A volatile flag carries cancellation between threads. getId supplies the
 * URL's cache key.
 */
package app.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import kotlin.jvm.internal.Intrinsics;

/**
 * A StreamFetcher that retrieves an {@link InputStream} for a url.
 */
public final class OkHttpStreamFetcher implements DataFetcher<InputStream>{
    private final OkHttpClient client;
    private final GlideUrl glideUrl;
    private InputStream stream;
    private ResponseBody responseBody;
    /**
     * It is volatile so that a cancel on another thread is seen by loadData. It is checked only
     * once, before the request is sent, so a call already in flight runs to completion.
     */
    private volatile boolean isCancelled;

		public OkHttpStreamFetcher(final OkHttpClient client, final GlideUrl url) {
        super();
        Intrinsics.checkNotNullParameter(client, "client");
        Intrinsics.checkNotNullParameter(url, "url");
        this.client = client;
       this.glideUrl = url;
    }

    @Override
    public InputStream loadData(final Priority priority) throws Exception {
        Intrinsics.checkNotNullParameter(priority, "priority");
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(this.glideUrl.toStringUrl());
        final Map<String, String> headers = this.glideUrl.getHeaders();
        Intrinsics.checkNotNullExpressionValue(headers, "url.headers");
        // Each GlideUrl header is copied onto the request. addHeader keeps repeated names rather
        // than replacing them.
        for (final Map.Entry<String, String> entry : headers.entrySet()) {
            final String key = entry.getKey();
            final String value = entry.getValue();
            requestBuilder.addHeader(key, value);
        }
        final Request request = requestBuilder.build();
        // Returning null here ends a cancelled load after the request is built but before any
        // network work.
        if (this.isCancelled) {
            return null;
        }
        // execute blocks the calling thread until the response arrives and throws IOException on
        // connection failure.
        final Response response = this.client.newCall(request).execute();
        // The body is stored before the status check so that cleanup can still close it when the
        // failure branch below throws.
        this.responseBody = response.body();
        Intrinsics.checkNotNullExpressionValue(response, "response");
        // Any non-2xx status fails the load with its code, for example "Request failed with code:
        // 404".
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }
        if (this.responseBody != null) {
            final ResponseBody responseBody = this.responseBody;
            if (responseBody == null) {
                Intrinsics.throwNpe();
            }
            final InputStream contentStream = responseBody.byteStream();
            final ResponseBody responseBody2 = this.responseBody;
            if (responseBody2 == null) {
                Intrinsics.throwNpe();
            }
            // The wrapper carries the declared content length, which is -1 when the server sends
            // none. This lets a body shorter than declared be reported instead of passing as a
            // complete image.
            return this.stream = ContentLengthInputStream.obtain(contentStream, responseBody2.contentLength());
        }
        // This is reached only when a successful response has no body.
        throw new IOException("Request failed with code: " + response.code());
    }

    @Override
    public void cleanup() {
        // The stream is closed before the body. An IOException from the stream close skips the
        // body close and, like any IOException here, is only printed.
        try {
            if (this.stream != null) {
                final InputStream inputStream = this.stream;
                if (inputStream == null) {
                    Intrinsics.throwNpe();
                }
                inputStream.close();
            }
            if (this.responseBody == null) {
                return;
            }
            final ResponseBody responseBody = this.responseBody;
            if (responseBody == null) {
                Intrinsics.throwNpe();
            }
            responseBody.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getId() {
        // The cache key comes from the URL, so fetchers for the same URL share cache entries.
        final String cacheKey = this.glideUrl.getCacheKey();
        Intrinsics.checkNotNullExpressionValue(cacheKey, "url.cacheKey");
        return cacheKey;
    }

    @Override
    public void cancel() {
        this.isCancelled = true;
    }
}
