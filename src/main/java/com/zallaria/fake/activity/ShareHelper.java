/*
 * Wraps one Umeng ShareAction bound to an activity: share sends an image to a chosen platform, and
 * the SDK callbacks pass through an internal listener to the optional Listener set by
 * setOnSharedListener. The host activity hands its activity results to onActivityResult, which
 * passes them to the SDK's UMShareAPI for the same activity.
 */
package com.zallaria.fake.activity;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import com.orhanobut.logger.Logger;

public final class ShareHelper {

    private Listener listener;
    private Activity activity;
    private ShareAction shareAction;//分享动作

    public interface Listener {

        void onStart(final SHARE_MEDIA mShareMedia);

        void onResult(final SHARE_MEDIA mShareMedia);

        void onError(final SHARE_MEDIA mShareMedia, final Throwable ex);

        void onCancel(final SHARE_MEDIA share_media);
    }

    public ShareHelper(final Activity activity) {
        this.activity = activity;
        // One ShareAction is kept for the helper's whole life; each share call resets its media,
        // callback and platform before sending.
        shareAction = new ShareAction(this.activity);
    }

    public void setOnSharedListener(final Listener listener) {
        this.listener = listener;
    }

    public void share(final SHARE_MEDIA mShareMedia, final UMImage image) {
        // The callback is attached before share is called, so the outcome of this send reaches
        // shareListener.
        shareAction.withMedia(image)
                .setCallback(shareListener)
                .setPlatform(mShareMedia)
                .share();
    }

    /**
     * The listener is read when each callback fires, so it may be set or replaced after share. A
     * null listener drops the event, though errors are still logged.
     */
    private final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(final SHARE_MEDIA share_media) {
            if (listener != null) {
                listener.onStart(share_media);
            }
        }

        @Override
        public void onResult(final SHARE_MEDIA share_media) {
            if (listener != null) {
                listener.onResult(share_media);
            }
        }

        @Override
        public void onError(final SHARE_MEDIA share_media, final Throwable t) {
            // The failure is logged even when no listener is set, so an error still leaves a trace
            // when the event itself is dropped.
            Logger.d("分享失败：" + t.getMessage());
            if (listener != null) {
                listener.onError(share_media, t);
            }
        }

        @Override
        public void onCancel(final SHARE_MEDIA share_media) {
            if (listener != null) {
                listener.onCancel(share_media);
            }
        }
    };

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // UMShareAPI is looked up for the stored activity on every call rather than cached.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

}
