/*
 * Plugs OkHttp into Glide's loading of GlideUrl models. Glide asks the Factory for a loader, the
 * Factory gives every loader it builds the same client, and each loader makes a new
 * OkHttpStreamFetcher for every request with that client. The Factory reads its client under its
 * own lock, so concurrent builds all get one instance.
 */
package app.util.net;

import android.content.Context;

import java.io.InputStream;

import okhttp3.OkHttpClient;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import kotlin.jvm.internal.Intrinsics;

/**
 * Serves every GlideUrl through the single OkHttp client it holds. Requested width and height do
 * not affect the fetch.
 */
public final class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream>{
    private final OkHttpClient client;

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final GlideUrl model, final int width, final int height) {
			// Throws at once, naming the parameter, if Glide passes a null model.
			Intrinsics.checkNotNullParameter(model, "model");
        // A new fetcher per request, all sharing the one client.
        return new OkHttpStreamFetcher(this.client, model);
    }

    public OkHttpUrlLoader(final OkHttpClient okHttpClient) {
        super();
        Intrinsics.checkNotNullParameter(okHttpClient, "okHttpClient");
        this.client = okHttpClient;
    
    }

    /**
     * Every loader this factory builds shares the same client.
     */
    public static final class Factory implements ModelLoaderFactory<GlideUrl, InputStream>{
        private OkHttpClient client;

        // Creates a default client when none is set.
        private final OkHttpClient getOkHttpClient() {
            // Locked on the factory so concurrent build calls see one client and create at most
            // one default.
            synchronized (this) {
                // The new client is stored before the lock is released, so a default is built at
                // most once while the field stays set.
                if (client == null) {
                    this.client = new OkHttpClient.Builder().build();
                }
                // Reads the field into a local inside the lock, so the value checked is the value
                // returned.
                final OkHttpClient current = this.client;
                OkHttpClient okHttpClient = null;
                if (current != null) {
                    okHttpClient = current;
                }
                else {
                		Intrinsics.throwNpe();
                }
                return okHttpClient;
            }
        }

        public Factory(final OkHttpClient client) {
            super();
            Intrinsics.checkNotNullParameter(client, "client");
            this.client = client;
        }

        /**
         * Nothing to release: the client belongs to whoever built the factory, and loaders already
         * built keep using it.
         */
        @Override
        public void teardown() {
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(final Context context, final GenericLoaderFactory factories) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(factories, "factories");
            // A new loader per build, but every one wraps the factory's single client.
            return new OkHttpUrlLoader(this.getOkHttpClient());
        }
    }
}
