/*
 * Appends a fixed resize query to a URL after '?', so the URL must not already have a query.
 */
package com.zallaria.fake.activity;

public final class ThumbnailUrl {

    public static final ThumbnailUrl instance = new ThumbnailUrl();

    public final String addThumbnailParam(String url) {
        return new StringBuilder(url).append("?x-oss-process=image/resize,l_60").toString();
    }

    private ThumbnailUrl() {
    }
}
