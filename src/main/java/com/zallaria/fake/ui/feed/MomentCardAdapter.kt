/*
 * Binds feed entries into card rows of a list. Each row shows the entry's first image at a size
 * worked out from its pixel dimensions, the author's avatar and name, the text, a multi-image
 * marker and the like count. Views are found once per holder and then kept in its viewList.
 * Tapping the avatar opens the author's profile. Tapping the like icon sends giveLike, and only an
 * accepted response flips isUp and upNum on the item itself, rebinds its row and posts a
 * LikeFeedEvent so other screens can match the same feed.
 */
package com.zallaria.fake.ui.feed

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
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
import com.zallaria.fake.data.request.PublishIdRequestBody
import com.zallaria.fake.data.response.MomentResult
import com.zallaria.fake.data.response.UploadImageResult
import com.zallaria.fake.event.LikeFeedEvent
import com.zallaria.fake.ui.user.UserInfoActivity
import com.zallaria.fake.activity.ImageUrls
import com.zallaria.fake.activity.ThumbnailUrl
import com.zallaria.fake.util.navigateTo
import de.hdodenhof.circleimageview.CircleImageView
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Rows are inflated from card_feed_entry. Items are changed in place when a like is toggled, so
 * the data list holds the same like state the row shows.
 */
class MomentCardAdapter : BaseAdapter<MomentResult.MomentList, BaseViewHolder>(
    R.layout.card_feed_entry) {


    /**
     * Every view type gets the same plain holder, and all row setup happens in bind.
     */
    override fun create(itemView: View, parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(itemView)
    }

    override fun bind(holder: BaseViewHolder, item: MomentResult.MomentList) {

        val ctx = holder.getContext()
        val publishImgUrlsVoList = item.publishImgUrlsVoList
        // Bind assumes at least one image: the first entry sizes the cell, colours it and supplies
        // the photo, so an empty list throws here.
        val size = calcImageSize(ctx, publishImgUrlsVoList[0])
        // views are looked up once and then served from the holder's cache
        val cardCell = (holder.viewList[R.id.card_cell]
            ?: holder.itemView.findViewById<View>(R.id.card_cell).also { holder.viewList.put(R.id.card_cell, it) }) as CardView
        // Same cached lookup as the card cell, for the photo view.
        val photoView = (holder.viewList[R.id.photo]
            ?: holder.itemView.findViewById<View>(R.id.photo).also { holder.viewList.put(R.id.photo, it) }) as ImageView
        // The background is set to the first image's colour, so the sized cell is tinted with that
        // colour before the bitmap arrives.
        photoView.setBackgroundColor(item.publishImgUrlsVoList[0].getColorFormat())

        // The view gets the computed pixel size instead of the match/wrap defaults, and Glide is
        // overridden to the same size so the decoded bitmap fits it.
        val photoViewLp =  FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        photoViewLp.width = size.width
        photoViewLp.height = size.height
        photoView.layoutParams = photoViewLp


        // The thumbnail URL is built for the computed width, and override keeps Glide's decode at
        // the same pixel size. SOURCE caches the downloaded original on disk, not the resized
        // result.
        Glide.with(holder.getContext())
            .load(ImageUrls.Companion.buildThumbUrl(item.publishImgUrlsVoList[0], size.width))
            .override(size.width, size.height)
            .placeholder(R.drawable.feed_default_photo_place_holder)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(photoView)



        // Elevation, zero margins and radius are set again on every bind, so a recycled holder
        // always gets the same card look.
        cardCell.cardElevation = holder.getContext().resources.getDimension(R.dimen.card_elevation)
        (cardCell.layoutParams as RecyclerView.LayoutParams).setMargins(0, 0, 0, 0)
        cardCell.radius = holder.getContext().resources.getDimension(R.dimen.card_radius)

        // The description is gone when content is null or empty. photo_indicator is gone only for
        // a single-image entry and is shown for two or more images.
        holder
            .setText(R.id.card_meta_name, item.publishNickName)
            .setText(R.id.like_count, item.upNum.toString())
            .setText(R.id.description, item.content)
            .isGone(R.id.description, TextUtils.isEmpty(item.content))
            .isGone(R.id.photo_indicator, item.publishImgUrlsVoList.size == 1)


        val avatarImage = (holder.viewList[R.id.avatar]
            ?: holder.itemView.findViewById<View>(R.id.avatar).also { holder.viewList.put(R.id.avatar, it) }) as CircleImageView
        // The avatar URL gets the thumbnail parameter, and RESULT caches the transformed bitmap.
        // Both the wait and any failure show the same placeholder.
        Glide.with(holder.getContext())
            .load(ThumbnailUrl.instance.addThumbnailParam(item.publishAvatarUrl))
            .asBitmap()
            .placeholder(R.drawable.feed_avatar_place_holder)
            .error(R.drawable.feed_avatar_place_holder)
            .diskCacheStrategy(DiskCacheStrategy.RESULT)
            .into(object : BitmapImageViewTarget(avatarImage) {
                // Overrides the target's handling so the bitmap is set directly, without calling
                // the parent and without a transition.
                override fun onResourceReady(
                    bitmap: Bitmap?,
                    animation: GlideAnimation<in Bitmap>?
                ) {
                    // A null bitmap leaves the avatar view unchanged.
                    if (bitmap == null) return
                    avatarImage.setImageBitmap(bitmap)
            }})


        // Passes publishCustomerId as "user_id", the extra UserInfoActivity reads to choose which
        // profile to load.
        avatarImage.setOnClickListener {
            holder.getContext().navigateTo<UserInfoActivity>("user_id" to item.publishCustomerId)
        }

        // do like.
        val likeButton = (holder.viewList[R.id.like_icon]
            ?: holder.itemView.findViewById<View>(R.id.like_icon).also { holder.viewList.put(R.id.like_icon, it) }) as ImageView
        // Only isUp == 1 shows the liked icon; every other value shows the unliked one.
        val isLiked = if (item.isUp == 1) 1 else 0
        if (isLiked == 1) {
            likeButton.setImageResource(R.drawable.ic_feed_liked)
        } else {
            likeButton.setImageResource(R.drawable.ic_feed_like)
        }
        likeButton.setOnClickListener {
            // Local state and the event change only on a response with code 1; a failed call is
            // only logged and any other code shows the server message.
            sendLike(item.publishId) {
                //变化ui
                val ev = LikeFeedEvent()
                ev.from = LikeFeedEvent.FROM_WORLD
                ev.feedId = item.publishId

                var tLiked = item.upNum

                // The toggle runs only after the server accepts the like. Any isUp other than 1
                // counts as not liked and becomes 1 with one more like; a liked item becomes 2
                // with one fewer, floored at zero, so upNum 0 stays 0.
                if (1 != item.isUp) {
                    item.isUp = 1
                    tLiked += 1
                    item.upNum = tLiked
                    ev.type = LikeFeedEvent.LIKE_FEED
                } else {
                    item.isUp = 2
                    tLiked -= 1
                    if (tLiked < 0) tLiked = 0
                    item.upNum = tLiked
                    ev.type = LikeFeedEvent.UNLIKE_FEED
                }
                // Rebinding the item's current row picks up the new isUp and upNum for the icon and
                // count.
                refreshItem(item)
                // The event carries the same clamped count shown in the row.
                ev.likesCount = tLiked
                // Posted after the row is rebound, so this list already shows the change when
                // other subscribers receive it.
                EventBus.getDefault().post(ev)
            }


        }

    }

    /**
     * The same returned size feeds the view's layout params, the thumbnail width and Glide's
     * override, so the three agree. width and height are the photo's own pixel dimensions.
     */
    private fun calcImageSize(ctx: Context, photo: UploadImageResult): Size {
        val res = ctx.resources
        val width = photo.width
        val height = photo.height
        // Three card paddings are taken from the available width; with 8px padding this gives
        // 24px, passed to calcThumbSize with 2.
        val gapPx = 3 * res.getDimensionPixelSize(R.dimen.card_horizontal_padding)
        return ImageUrls.Companion.calcThumbSize(width, height, 2, gapPx)
    }

    /**
     * Sends giveLike asynchronously and reports back only through success, which runs when the
     * body's code is 1. A null response or body yields a null code and falls to the toast branch.
     * The call is not cancelled if the row is recycled first, so success acts on the item it
     * captured.
     */
    private fun sendLike(publishId: String, success: () -> Unit) {
        HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
            .giveLike(PublishIdRequestBody(publishId))
            .enqueue(object : Callback<BaseResponse<Any>> {
                // Network failures are only logged: there is no toast, and the item and icon keep
                // their state.
                override fun onFailure(call: Call<BaseResponse<Any>>?, t: Throwable?) {
                    Logger.d("点赞失败：${t?.message}")
                }

                override fun onResponse(
                    call: Call<BaseResponse<Any>>?,
                    response: Response<BaseResponse<Any>>?
                ) {
                    val result = response?.body()
                    Logger.d("点赞状态：${result?.message}")
                    if (result?.code == 1) {
                        success.invoke()
                    } else {
                        ToastUtils.showShort(result?.message)
                    }
                }
            })
    }

}
