/*
 * Binds comment rows for the publication given by publishId, filling name, content, time and like
 * count, loading the avatar through Glide and showing the like icon from isUp. Tapping the icon
 * enqueues a like request through sendCommentLike. Only when the server answers with code 1 does
 * the callback switch isUp between 1 and 2, adjust likeCount and call refreshItem. The item object
 * is the shared state: it is changed in the response callback and read again by bind when the row
 * is redrawn.
 */
package com.zallaria.fake.ui.feed

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.zallaria.fake.R
import com.zallaria.fake.common.adapter.BaseAdapter
import com.zallaria.fake.common.adapter.BaseViewHolder
import com.zallaria.fake.common.network.BaseResponse
import com.zallaria.fake.common.network.api.ApiService
import com.zallaria.fake.common.network.http.HttpClient
import com.zallaria.fake.data.request.CommentLikeRequest
import com.zallaria.fake.data.response.CommentsResult
import com.zallaria.fake.activity.ThumbnailUrl
import de.hdodenhof.circleimageview.CircleImageView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.orhanobut.logger.Logger

/**
 * publishId is sent with every like request from any row, together with the tapped comment's
 * reviewId.
 */
class CommentAdapter(val publishId: String) :
    BaseAdapter<CommentsResult.CommentList, BaseViewHolder>(R.layout.item_comment) {

    override fun create(itemView: View, parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(itemView)
    }

    override fun bind(holder: BaseViewHolder, item: CommentsResult.CommentList) {
        holder.setText(R.id.item_comment_tv_name, item.nickName)
            .setText(R.id.item_comment_tv_content, item.reviewContent)
            .setText(R.id.item_comment_tv_time, item.reviewTime)
            .setText(R.id.item_comment_tv_like_count, item.likeCount.toString())

        // Look up the view in the holder's cache, finding and caching it on a miss
        var avatarView: View? = holder.viewList.get(R.id.item_comment_civ_head)
        if (avatarView == null) {
            avatarView = holder.itemView.findViewById(R.id.item_comment_civ_head)
            holder.viewList.put(R.id.item_comment_civ_head, avatarView)
        }
        // The cast throws if the view under this id is missing, because the cached value is then
        // null, or if it is not a CircleImageView.
        val imageView = avatarView as CircleImageView
        Glide.with(holder.getContext())
            .load(ThumbnailUrl.instance.addThumbnailParam(item.avatarUrl))
            .asBitmap()
            .error(R.drawable.bg_user_default)
            .placeholder(R.drawable.bg_user_default)
            .diskCacheStrategy(DiskCacheStrategy.RESULT)
            .into(object : BitmapImageViewTarget(imageView) {
                // Sets the decoded bitmap without running glideAnimation, so a null resource
                // leaves the view showing what it already had, such as the placeholder.
                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                    resource?.let {
                        imageView.setImageBitmap(it)
                    }
                }
            })

        var likeView: View? = holder.viewList.get(R.id.item_comment_iv_like)
        if (likeView == null) {
            likeView = holder.itemView.findViewById(R.id.item_comment_iv_like)
            holder.viewList.put(R.id.item_comment_iv_like, likeView)
        }
        val like = likeView as ImageView
        // isUp of 1 means liked; any other value, including the 2 written on unlike, shows the
        // inactive icon.
        if (item.isUp == 1) {
            like.setImageResource(R.drawable.ic_comment_like_active)
        } else {
            like.setImageResource(R.drawable.ic_comment_like)
        }
        // Each bind replaces the previous listener, so a recycled row's icon acts on the item it
        // was bound to last.
        like.setOnClickListener {
            // Requires reviewId to be non-null when the icon is tapped; local state changes only
            // after the server accepts the like.
            sendCommentLike(item.reviewId!!, publishId) {
                var curLikeCount = item.likeCount
                if (item.isUp == 1) {
                    item.isUp = 2
                    curLikeCount -= 1
                    // Clamped at zero: unliking an item whose count is 0 gives -1, which is stored
                    // as 0.
                    if (curLikeCount < 0)
                        curLikeCount = 0
                    item.likeCount = curLikeCount
                } else {
                    item.isUp = 1
                    curLikeCount += 1
                    item.likeCount = curLikeCount
                }
                // The item's position is looked up when the response arrives, so the row now
                // showing this item is redrawn, and none once the item has left the list.
                refreshItem(item)
            }
        }
    }

    /**
     * Runs asynchronously; on failure the message only goes to Logger and success is never
     * called.
     */
    private fun sendCommentLike(commentId: String, publishId: String, success: () -> Unit) {
        // A new ApiService proxy is built from the shared Retrofit instance on every tap.
        val call = HttpClient.INSTANCE.mRetrofit
            .create(ApiService::class.java)
            .likeComment(CommentLikeRequest(commentId, publishId))
        call.enqueue(object : Callback<BaseResponse<Any>> {
            override fun onFailure(call: Call<BaseResponse<Any>>?, t: Throwable?) {
                Logger.d("点赞评论失败：" + t?.message)
            }

            override fun onResponse(call: Call<BaseResponse<Any>>?, response: Response<BaseResponse<Any>>?) {
                Logger.d("点赞评论成功")
                // Retrofit also calls onResponse for HTTP error statuses, where body() is null. In
                // that case, and for any code other than 1, success is not run and the row stays
                // unchanged.
                if (response?.body()?.code == 1) success()
            }

        })
    }
}
