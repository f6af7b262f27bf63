/*
 * Binds each FriendResult to a row of item_friend: nickname and description text, a follow icon
 * chosen from isFans, and a round avatar loaded through Glide. A single follow-click callback, set
 * from outside with setOnFollowClickCallback, is shared by every row and receives the tapped icon
 * view and that row's adapter position.
 */
package com.zallaria.fake.ui.friend

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.zallaria.fake.R
import com.zallaria.fake.activity.ThumbnailUrl
import com.zallaria.fake.common.adapter.BaseAdapter
import com.zallaria.fake.common.adapter.BaseViewHolder
import com.zallaria.fake.data.response.FriendResult
import de.hdodenhof.circleimageview.CircleImageView

class FriendAdapter : BaseAdapter<FriendResult, BaseViewHolder>(R.layout.item_friend) {

    /**
     * Stays null until setOnFollowClickCallback is called, so taps on the follow icon before then
     * do nothing.
     */
    private var onFollowClickCallback: ((View, Int) -> Unit)? = null

    override fun create(itemView: View, parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(itemView)
    }

    override fun bind(holder: BaseViewHolder, item: FriendResult) {
        // A null nickName shows a fixed fallback name, while description is passed through
        // unchanged.
        holder.setText(R.id.uname, item.nickName ?: "火星人")
            .setText(R.id.desc, item.description)

        holder.findView<ImageView>(R.id.iv_follow).run {
            // Only isFans equal to 1 shows the followed image; any other value, 0 included, shows
            // the follow image.
            setImageResource(
                if (item.isFans == 1) R.mipmap.img_followed else R.mipmap.img_follow
            )
            setOnClickListener {
                if(onFollowClickCallback != null)
                    // The position is read when the tap happens, not at bind time, so a row that
                    // has moved since binding reports where it is now.
                    onFollowClickCallback?.invoke(this, holder.adapterPosition)
            }
        }

        holder.findView<CircleImageView>(R.id.avatar_iv).let { iv ->
            Glide.with(holder.getContext())
                .load(ThumbnailUrl.instance.addThumbnailParam(item.avatarUrl))
                .asBitmap()
                .placeholder(R.mipmap.bili_default_avatar)
                .error(R.mipmap.bili_default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(object : BitmapImageViewTarget(iv) {
                    // Overriding sets the bitmap directly with no animation, and a null resource
                    // leaves the placeholder or error image in place.
                    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                        resource?.let { iv.setImageBitmap(it) }
                    }
                })
        }
    }

    fun setOnFollowClickCallback(callback: (View, Int) -> Unit) {
        onFollowClickCallback = callback
    }
}
