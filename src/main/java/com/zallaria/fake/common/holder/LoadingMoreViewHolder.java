/*
 * Holds the footer row of a list that shows loading more items. It keeps its progress bar, its end
 * image and its failure text. New instances come only from the Companion factory, since the
 * constructor is private.
 */
package com.zallaria.fake.common.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallaria.fake.R;

public final class LoadingMoreViewHolder extends RecyclerView.ViewHolder {
    public static final Companion Companion = new Companion();
    private final ProgressBar progress;
    private final ImageView end;
    private final TextView failed;

    private LoadingMoreViewHolder(View view) {
        super(view);
        this.progress = view.findViewById(R.id.loadProgress);
        this.end = view.findViewById(R.id.loadingEnd);
        this.failed = view.findViewById(R.id.loadFailed);
    }

    public final ProgressBar getProgress() {
        return this.progress;
    }

    public final ImageView getEnd() {
        return this.end;
    }

    public final TextView getFailed() {
        return this.failed;
    }

    public final static class Companion {
        private Companion() {
        }

        public final LoadingMoreViewHolder createLoadingMoreViewHolder(Context context, ViewGroup parent) {
            // attachToRoot is false because the RecyclerView attaches the row itself; parent still
            // provides layout params for the root's size attributes.
            View view = LayoutInflater.from(context).inflate(R.layout.item_loading_more, parent, false);
            return new LoadingMoreViewHolder(view);
        }
    }
}
