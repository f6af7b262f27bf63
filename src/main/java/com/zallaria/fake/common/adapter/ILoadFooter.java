/*
 * Tracks which of three load states a list footer is in, shows the matching view and hides the
 * other two. Subclasses supply the views. applyLoadState records the state and sets visibility,
 * and getLoadState reports the last state applied. getCurrentStateView maps any state to its view
 * without changing anything.
 */
package com.zallaria.fake.common.adapter;

import android.view.View;

import com.zallaria.fake.util.ViewExtKt;

import kotlin.NoWhenBranchMatchedException;

public abstract class ILoadFooter {
    /**
     * Starts as loading, so getLoadState returns LOAD_UNDERWAY_STATE before applyLoadState is
     * first called, even though no visibility has been set yet.
     */
    private LoadState mState = LoadState.LOAD_UNDERWAY_STATE;

    public enum LoadState {
        LOAD_UNDERWAY_STATE,
        LOAD_FAILED_STATE,
        LOAD_NO_MORE_DATA_STATE;
    }

    public abstract View getFailureStateView();

    public abstract View getLoadingStateView();

    public abstract View getNoMoreDataStateView();

    public final void applyLoadState(LoadState loadState) {
        this.mState = loadState;
        // Each branch requests all three views, so a lazily built subclass creates every view on
        // the first call.
        switch (this.mState) {
            case LOAD_UNDERWAY_STATE:
                ViewExtKt.setGone(getNoMoreDataStateView(), true);
                ViewExtKt.setGone(getFailureStateView(), true);
                ViewExtKt.setGone(getLoadingStateView(), false);
                return;
            case LOAD_FAILED_STATE:
                ViewExtKt.setGone(getLoadingStateView(), true);
                ViewExtKt.setGone(getNoMoreDataStateView(), true);
                ViewExtKt.setGone(getFailureStateView(), false);
                return;
            case LOAD_NO_MORE_DATA_STATE:
                ViewExtKt.setGone(getFailureStateView(), true);
                ViewExtKt.setGone(getLoadingStateView(), true);
                ViewExtKt.setGone(getNoMoreDataStateView(), false);
                return;
            default:
                return;
        }
    }

    public final LoadState getLoadState() {
        return this.mState;
    }

    public final View getCurrentStateView(LoadState loadState) {
        switch (loadState) {
            case LOAD_UNDERWAY_STATE:
                return getLoadingStateView();
            case LOAD_FAILED_STATE:
                return getFailureStateView();
            case LOAD_NO_MORE_DATA_STATE:
                return getNoMoreDataStateView();
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
