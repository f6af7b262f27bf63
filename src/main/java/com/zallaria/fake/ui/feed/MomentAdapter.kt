/*
 * Binds one feed moment into a list row and wires its buttons. For each row it sizes the first
 * photo to the screen width, loads that photo and the avatar with Glide, fills the text fields,
 * and finds each view once before caching it in holder.viewList by id. The like button calls
 * likeFeed. Only when the server accepts the request does the callback change the item in place,
 * rebind the row through refreshItem and post a LikeFeedEvent. The share and more buttons open
 * bottom-sheet dialogs built on the constructor's activity, and the more menu can lead on to the
 * share dialog or the report screen.
 */
package com.zallaria.fake.ui.feed

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.zallaria.fake.R
import com.zallaria.fake.common.adapter.BaseAdapter
import com.zallaria.fake.common.adapter.BaseViewHolder
import com.zallaria.fake.common.adapter.BottomMenuListAdapter
import com.zallaria.fake.common.network.BaseResponse
import com.zallaria.fake.common.network.api.ApiService
import com.zallaria.fake.common.network.http.HttpClient
import com.zallaria.fake.common.view.CommonItemDecoration
import com.zallaria.fake.data.request.PublishIdRequestBody
import com.zallaria.fake.data.response.MomentResult.MomentList
import com.zallaria.fake.data.response.UploadImageResult
import com.zallaria.fake.event.LikeFeedEvent
import com.zallaria.fake.activity.ActivityIntents
import com.zallaria.fake.activity.ImageUrls
import com.zallaria.fake.activity.ShareHelper
import com.zallaria.fake.activity.ThumbnailUrl
import com.zallaria.fake.ui.report.ReportActivity
import com.zallaria.fake.ui.user.UserInfoActivity
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity passed in hosts the dialogs, the share helper and the report screen launch; the
 * row's own buttons start activities from the holder's context.
 */
class MomentAdapter(val activity: Activity) : BaseAdapter<MomentList, BaseViewHolder>(R.layout.item_moment) {

    override fun create(itemView: View, parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(itemView)
    }

    override fun bind(holder: BaseViewHolder, item: MomentList) {
        // 数据处理
        val photos = item.publishImgUrlsVoList
        // Every row reads index 0 of the image list, so the list must hold at least one image or
        // binding throws.
        val contentSize = calcImageSize(photos[0])
        // 图片
        var photoCache = holder.viewList[R.id.moment_img]
        // The view is found only on the first bind of a holder; recycled holders reuse the cached
        // view from viewList.
        if (photoCache == null) {
            photoCache = holder.itemView.findViewById(R.id.moment_img)
            holder.viewList.put(R.id.moment_img, photoCache)
        }
        val photoView = photoCache as ImageView
        photoView.setBackgroundColor(item.publishImgUrlsVoList[0].getColorFormat())
        // The WRAP_CONTENT values are replaced at once by exact pixel sizes, so the row keeps the
        // photo's aspect ratio before the image has loaded.
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.width = contentSize.width
        params.height = contentSize.height
        photoView.layoutParams = params

        // The same size is passed to override so Glide decodes the bitmap at the view's exact
        // size. The chained setText calls that follow cut publishTime to its first 10 characters,
        // so that string must be at least 10 long.
        Glide.with(holder.getContext())
                .load(ImageUrls.Companion.buildThumbUrl(photos[0], contentSize.width))
                .override(contentSize.width, contentSize.height)
                .placeholder(R.drawable.bg_squqre_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(photoView)
        // 昵称
        holder.setText(R.id.moment_user_name, item.publishNickName)
                // 点赞数
                .setText(R.id.moment_like_cnt, item.upNum.toString())
                // 评论数
                .setText(R.id.comment_cnt, item.reviewNum.toString())
                // time
                .setText(R.id.moment_time, item.publishTime.substring(0, 10))
                // 文字描述
                .setText(R.id.feed_desc, item.content)
                // 描述
                .isGone(R.id.feed_desc, TextUtils.isEmpty(item.content))
                // 编辑按钮
                .isGone(R.id.edit_imgs, item.publishImgUrlsVoList.size == 1)
        // 性别
        var genderCache = holder.viewList[R.id.moment_gender]
        if (genderCache == null) {
            genderCache = holder.itemView.findViewById(R.id.moment_gender)
            holder.viewList.put(R.id.moment_gender, genderCache)
        }
        // Both branches below set the icon, so a recycled row never keeps the previous item's
        // gender icon.
        val gender = genderCache as ImageView
        // 0 shows no icon. 1 shows the boy icon, and any other non-zero value shows the girl
        // icon.
        if (item.publishGender != 0) {
            val icon = if (item.publishGender == 1) R.drawable.icon_gender_boy_monent else R.drawable.icon_gender_girl_monent
            gender.setImageResource(icon)
        } else gender.setImageDrawable(null)
        // 评论
        var commentCache = holder.viewList[R.id.comment_btn]
        if (commentCache == null) {
            commentCache = holder.itemView.findViewById(R.id.comment_btn)
            holder.viewList.put(R.id.comment_btn, commentCache)
        }
        val commentBtn = commentCache as ImageView
        // Listeners are set again on every bind so that each click acts on the item now bound to
        // the row. The item is turned into JSON only when the button is clicked, so a like made
        // earlier is included.
        commentBtn.setOnClickListener {
            val detail = Gson().toJson(item)
            val context = holder.getContext()
            val extras = arrayOf("feed_detail" to detail, "detail_behavior" to "for_comment")
            context.startActivity(ActivityIntents.createIntent(context, LazyFeedDetailActivity::class.java, *extras))
        }
        // 头像
        var headCache = holder.viewList[R.id.moment_user_head]
        if (headCache == null) {
            headCache = holder.itemView.findViewById(R.id.moment_user_head)
            holder.viewList.put(R.id.moment_user_head, headCache)
        }
        val headIcon = headCache as CircleImageView
        // The avatar URL gets a thumbnail parameter, and the same loading drawable is shown while
        // loading and on error. RESULT caches the decoded, resized image rather than the source.
        Glide.with(holder.getContext())
                .load(ThumbnailUrl.instance.addThumbnailParam(item.publishAvatarUrl))
                .asBitmap()
                .error(R.drawable.icon_head_loading)
                .placeholder(R.drawable.icon_head_loading)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(object : BitmapImageViewTarget(headIcon) {
                    // This override only sets a non-null bitmap and ignores the glideAnimation
                    // argument.
                    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                        resource?.also { headIcon.setImageBitmap(it) }
                    }
                })
        // The poster's id is passed as user_id to the user profile screen.
        headIcon.setOnClickListener {
            val context = holder.getContext()
            val extras = arrayOf("user_id" to item.publishCustomerId)
            context.startActivity(ActivityIntents.createIntent(context, UserInfoActivity::class.java, *extras))
        }
        // 分享
        var shareCache = holder.viewList[R.id.share_btn]
        if (shareCache == null) {
            shareCache = holder.itemView.findViewById(R.id.share_btn)
            holder.viewList.put(R.id.share_btn, shareCache)
        }
        val shareBtn = shareCache as ImageView
        shareBtn.setOnClickListener {
            // This shares the first image's URL, which is the same image shown in the row.
            showShareDialog(item.publishImgUrlsVoList.first().imgUrl)
        }
        // more
        var moreCache = holder.viewList[R.id.moment_more]
        if (moreCache == null) {
            moreCache = holder.itemView.findViewById(R.id.moment_more)
            holder.viewList.put(R.id.moment_more, moreCache)
        }
        val moreBtn = moreCache as ImageView
        moreBtn.setOnClickListener {
            showMoreMenu(item)
        }
        // like btn
        var likeCache = holder.viewList[R.id.like_btn]
        if (likeCache == null) {
            likeCache = holder.itemView.findViewById(R.id.like_btn)
            holder.viewList.put(R.id.like_btn, likeCache)
        }
        val likeBtn = likeCache as ImageView
        // isUp == 1 means liked. Any other value is drawn as not liked.
        if (item.isUp == 1) {
            likeBtn.setImageResource(R.drawable.icon_like_was_loved)
        } else {
            likeBtn.setImageResource(R.drawable.icon_like_loved)
        }
        likeBtn.setOnClickListener {
            // Nothing changes locally until likeFeed reports server success. A failed request
            // leaves the icon and count as they were.
            likeFeed(item.publishId) {
                val event = LikeFeedEvent()
                event.from = LikeFeedEvent.FROM_WORLD
                event.feedId = item.publishId
                var likesCount = item.upNum
                // Unliking sets isUp to 2 and lowers the count, but never below zero. For example,
                // upNum 0 with isUp 1 gives -1, which is set to 0.
                if (item.isUp == 1) {
                    item.isUp = 2
                    likesCount--
                    if (likesCount < 0) {
                        likesCount = 0
                    }
                    item.upNum = likesCount
                    event.type = LikeFeedEvent.UNLIKE_FEED
                } else {
                    // Any isUp other than 1 counts as not liked, so this branch likes the post and
                    // adds one to the count.
                    item.isUp = 1
                    likesCount++
                    item.upNum = likesCount
                    event.type = LikeFeedEvent.LIKE_FEED
                }
                // The item was mutated in place, so rebinding its current position redraws the new
                // icon and count.
                refreshItem(item)
                // The event carries the count after the change, so other screens can show the same
                // number.
                event.likesCount = likesCount
                EventBus.getDefault().post(event)
            }
        }
    }

    /**
     * The width is the full screen width, and the height is width × photo.height / photo.width,
     * cut down to a whole number. For a 1080-pixel screen and an 800×600 photo, that is 1080 ×
     * 0.75 = 810. With a photo width of zero the ratio is not finite: toInt turns NaN into 0 and
     * infinity into Int.MAX_VALUE.
     */
    private fun calcImageSize(photo: UploadImageResult): Size {
        val width = ScreenUtils.getScreenWidth()
        return Size(width, (photo.height.toFloat() / photo.width.toFloat() * width).toInt())
    }

    /**
     * A new ApiService is created from the shared Retrofit instance on each call, and the request
     * runs asynchronously. On a transport failure the error is only logged and success is not
     * called.
     */
    private fun likeFeed(publishId: String, success: () -> Unit) {
        HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java).giveLike(PublishIdRequestBody(publishId)).enqueue(object : Callback<BaseResponse<Any>> {
            override fun onFailure(call: Call<BaseResponse<Any>>?, t: Throwable?) {
                Logger.e("点赞失败：${t?.message}")
            }

            // Only a body with code 1 counts as success. Any other code, or a missing body, shows
            // the server message as a toast instead.
            override fun onResponse(call: Call<BaseResponse<Any>>?, response: Response<BaseResponse<Any>>?) {
                val res = response?.body()
                Logger.e("点赞状态：${res?.message}")
                if (res?.code == 1) {
                    success.invoke()
                } else {
                    ToastUtils.showShort(res?.message)
                }
            }
        })
    }

    /**
     * A new dialog and content view are built on every call. Each share option closes the dialog
     * first, then shares the given URL as an image to WEIXIN or WEIXIN_CIRCLE.
     */
    private fun showShareDialog(url: String) {
        val helper = ShareHelper(activity)
        val mDialog = BottomSheetDialog(activity)
        val contentView = View.inflate(activity, R.layout.view_bottom_share_friend, null)
        val shareWx = contentView.findViewById<TextView>(R.id.share_wx)
        val shareCircle = contentView.findViewById<TextView>(R.id.share_circle)
        val cancelBtn = contentView.findViewById<TextView>(R.id.share_cancel)
        cancelBtn.setOnClickListener { mDialog.dismiss() }
        shareWx.setOnClickListener {
            mDialog.dismiss()
            helper.share(SHARE_MEDIA.WEIXIN, UMImage(activity, url))
        }
        shareCircle.setOnClickListener {
            mDialog.dismiss()
            helper.share(SHARE_MEDIA.WEIXIN_CIRCLE, UMImage(activity, url))
        }
        mDialog.setContentView(contentView)
        mDialog.show()
    }

    private fun showMoreMenu(model: MomentList) {
        // The order of these labels must match the positions handled in the when below: 0 is
        // share, 1 is report, 2 is cancel.
        val menuItems = arrayListOf(
                "分享", "举报", "取消"
        )
        val adapter = BottomMenuListAdapter()
        val mDialog = BottomSheetDialog(activity)
        val contentView = View.inflate(activity, R.layout.view_bottom_menu, null)
        val menuList = contentView.findViewById<RecyclerView>(R.id.menu_list)
        menuList.layoutManager = LinearLayoutManager(activity)
        menuList.adapter = adapter
        menuList.addItemDecoration(CommonItemDecoration(activity, R.drawable.divider_dark))
        mDialog.setContentView(contentView)
        adapter.setOnItemClickCallback { view, pos ->
            when (pos) {
                0 -> {
                    mDialog.dismiss()
                    // This closes the menu and then opens the share dialog with the moment's first
                    // image.
                    showShareDialog(model.publishImgUrlsVoList.first().imgUrl)
                }
                1 -> {
                    mDialog.dismiss()
                    // The moment's publishId is sent as report_id, with report_type fixed at 2.
                    val extras = arrayOf("report_id" to model.publishId, "report_type" to 2)
                    activity.startActivity(ActivityIntents.createIntent(activity, ReportActivity::class.java, *extras))
                }
                2 -> {
                    mDialog.dismiss()
                }
            }
        }
        // The click callback is set before the data loads, and the dialog is shown only after its
        // content is complete.
        adapter.loadData(menuItems)
        mDialog.show()
    }

}
