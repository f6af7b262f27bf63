/*
 * Immutable value holding one image's content Uri, size, MIME type and pixel dimensions, read back
 * through getters.
 */
package com.zallaria.fake.common.model;

import android.net.Uri;

public final class Image {
    private final Uri uri;
    private final long size;
    private final String mimeType;
    private final int width;
    private final int height;

    /**
     * Stores each argument as given without checks, so a null Uri or MIME type, or zero or
     * negative sizes, are kept unchanged.
     */
    public Image(Uri uri, long size, String mimeType, int width, int height) {
        this.uri = uri;
        this.size = size;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    public final Uri getUri() {
        return uri;
    }

    public final long getSize() {
        return size;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

}
