/*
 * Holds the views of one comment row in a RecyclerView. The constructor looks up seven child views
 * once by id and keeps them in final fields. Binding code then reaches them through getters, with
 * no repeated findViewById calls on each bind.
 */
package com.zallaria.fake.common.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallaria.fake.R;

public final class CommentHolder extends RecyclerView.ViewHolder {

    private final ImageView avatar;
    private final TextView nickname;
    private final TextView postDate;
    private final TextView content;
    private final TextView goodCount;
    private final ImageView goodImage;
    private final ImageView moreButton;

    /**
     * The view must be an inflated row that holds every one of these ids. findViewById returns
     * null for an id it cannot find, and that field then stays null for the life of the holder.
     */
    public CommentHolder(View view) {
        super(view);
        this.avatar = view.findViewById(R.id.avatar);
        this.nickname = view.findViewById(R.id.nickname);
        this.postDate = view.findViewById(R.id.postDate);
        this.content = view.findViewById(R.id.content);
        this.goodCount = view.findViewById(R.id.goodCount);
        this.goodImage = view.findViewById(R.id.goodImage);
        this.moreButton = view.findViewById(R.id.moreButton);
    }

    public final ImageView getAvatar() {
        return this.avatar;
    }

    public final TextView getNickname() {
        return this.nickname;
    }

    public final TextView getPostDate() {
        return this.postDate;
    }

    public final TextView getContent() {
        return this.content;
    }

    public final TextView getGoodCount() {
        return this.goodCount;
    }

    public final ImageView getGoodImage() {
        return this.goodImage;
    }

    public final ImageView getMoreButton() {
        return this.moreButton;
    }
}
