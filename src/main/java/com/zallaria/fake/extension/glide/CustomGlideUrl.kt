/*
 * Wraps an image URL for Glide so that links differing only in query parameters share one cache
 * entry.
 */
package com.zallaria.fake.extension.glide

import android.text.TextUtils
import app.util.LogKt.logDebugTag
import com.bumptech.glide.load.model.GlideUrl

class CustomGlideUrl(private val gifUrl: String) : GlideUrl(gifUrl) {
    // The cache key is the URL without its query string
    override fun getCacheKey(): String {
        return if (!TextUtils.isEmpty(gifUrl)) {
            val index = gifUrl.indexOf("?")
            // A "?" at index 0 leaves the whole URL as the key; for example, a/b.gif?t=9 gives
            // a/b.gif.
            val key = if (index > 0)
                gifUrl.substring(0, index)
            else
                gifUrl
            logDebugTag("CustomUrl", "gifUrl: $gifUrl , cache key is $key")
            key
        } else
            ""
    }

    companion object
}
