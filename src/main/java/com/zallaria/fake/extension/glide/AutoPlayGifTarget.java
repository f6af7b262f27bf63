/*
 * A Glide image view target that, when autoPlay is false, stops an animated drawable as soon as it
 * is delivered and keeps lifecycle start and stop calls from reaching the parent. With autoPlay
 * true it behaves like its parent.
 */
package com.zallaria.fake.extension.glide;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import kotlin.jvm.internal.Intrinsics;

public final class AutoPlayGifTarget extends GlideDrawableImageViewTarget {

    private final boolean autoPlay;

    public AutoPlayGifTarget(ImageView view, boolean autoPlay) {
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.autoPlay = autoPlay;
    }

    @Override
    public void onResourceReady(
            GlideDrawable resource,
            GlideAnimation<? super GlideDrawable> animation) {
        Intrinsics.checkParameterIsNotNull(resource, "resource");
        Intrinsics.checkParameterIsNotNull(animation, "animation");
        // The stop below must follow this call so it acts on the drawable the parent has just
        // shown.
        super.onResourceReady(resource, animation);
        if (!autoPlay) {
            // 停止播放
            resource.stop();
        }
    }

    @Override
    public void onStart() {
        // Skipping the parent call when not auto-playing keeps a lifecycle start from restarting
        // an animation stopped in onResourceReady.
        if (autoPlay) {
            super.onStart();
        }
    }

    @Override
    public void onStop() {
        if (autoPlay) {
            super.onStop();
        }
    }

}
