package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for Umeng Social's com.umeng.socialize.media.UMImage (not served): the image to share,
 * given by its URL. Sharing is not rebuilt, so nothing reads it.
 */
public class UMImage {

    /**
     * Both arguments are dropped, whereas the SDK's UMImage keeps the image to share.
     */
    public UMImage(Context context, String url) {
    }
}
