/*
 * Copies the image behind a content URI into a new file in the app's external cache directory and
 * returns that file's path. It returns an empty string when the stream or the cache directory is
 * unavailable. It also reads a file extension from a path.
 */
package com.zallaria.fake.activity

import android.net.Uri
import app.core.AppContext
import app.util.LogKt.logDebug
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.FileOutputStream

object ImageSaver {

    fun saveToCache(uri: Uri, mime: String = "image/png", isCamera: Boolean): String {
        val inputStream = AppContext.getAppContext().contentResolver.openInputStream(uri) ?: return ""
        // use closes the opened stream, also when there is no external cache dir.
        return inputStream.use { AppContext.getAppContext().externalCacheDir
            ?.let { cacheFile ->
                val img = "${cacheFile.path}/${System.nanoTime()}.${if (isCamera) "jpg" else getSubtype(mime)}"
                logDebug(this, "image path is $img")
                val bis = BufferedInputStream(inputStream)
                val fos = FileOutputStream(img)
                val bos = BufferedOutputStream(fos)
                val buffer = ByteArray(1024)
                var size = bis.read(buffer)
                // read returns -1 at end of stream, which ends the loop.
                while (size > 0) {
                    bos.write(buffer, 0, size)
                    bos.flush()
                    size = bis.read(buffer)
                }
                bos.close()
                fos.close()
                img
            }
            .orEmpty() }
    }

    // Drops the leading "image/" of the MIME type
    private fun getSubtype(mimeType: String): String {
        return mimeType.substring(6, mimeType.length)
    }

    //"/image/test.png" -> "png"
    fun getFileExtension(path: String): String {
        val lastDotIndex = path.indexOfLast { it == '.' }
        // With no dot or a trailing dot the whole path comes back, so "photo." returns "photo.".
        if (lastDotIndex > -1 && lastDotIndex < path.length - 1) {
            return path.substring(lastDotIndex + 1)
        }
        return path
    }
}
