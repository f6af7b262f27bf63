/*
 * Helpers for Glide's photo disk cache and GIF drawables: they locate the cache directory, measure
 * and clear it, and get a GifDrawable out of an ImageView. getCacheSize and clearCache both start
 * from getCacheDir and act only when it is an existing directory.
 */
package com.zallaria.fake.extension.glide

import android.graphics.drawable.TransitionDrawable
import android.widget.ImageView
import app.core.AppContext
import app.util.LogKt.logWarn
import com.bumptech.glide.Glide
import com.bumptech.glide.disklrucache.DiskLruCache
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.io.File
import java.io.IOException

object GlideUtil {

    private var TAG = "GlideUtil"

    fun getCacheDir(): File? {
        return Glide.getPhotoCacheDir(AppContext.getAppContext())
    }

    fun getCacheSize(): Long {
        var cacheSize = 0L
        try {
            val cacheDir = getCacheDir()
            if (cacheDir != null && cacheDir.exists()
                && cacheDir.isDirectory) {
                // Opens the directory as a DiskLruCache with app version 1, one value per entry
                // and Glide's default size cap; any IOException leaves the result at 0.
                val diskCache = DiskLruCache.open(cacheDir, 1, 1, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE.toLong())
                cacheSize = diskCache.size()
            }
        } catch (e: IOException) {
            logWarn(TAG, e.message, e)
        }
        return cacheSize
    }

    fun getGifDrawable(imageView: ImageView): GifDrawable? {
        imageView.drawable?.let { drawable ->
            when (drawable) {
                is GifDrawable -> {
                    return drawable
                }
                is TransitionDrawable -> {
                    // Scans layers in order and returns the first GifDrawable; a transition with
                    // none falls through to null.
                    for (i in 0 until drawable.numberOfLayers) {
                        if (drawable.getDrawable(i) is GifDrawable) {
                            return drawable.getDrawable(i) as GifDrawable
                        }
                    }
                }
            }
            return null
        }
        return null
    }

    fun clearCache() {
        getCacheDir()?.let { cache ->
            if (cache != null && cache.exists() && cache.isDirectory) {
                // Clears the cache through Glide's DiskLruCacheWrapper, using the same default
                // size cap.
                val diskCache = DiskLruCacheWrapper.get(cache, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE)
                diskCache.clear()
            }
        }
    }
}
