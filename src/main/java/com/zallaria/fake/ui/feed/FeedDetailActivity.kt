/*
 * Shows one feed post in detail: the post id comes from the launching intent, the post is fetched,
 * and then its text, counters, avatar, topic and mention chips, an image pager and a paged comment
 * list are filled in. Liking, following, sending a comment and deleting a comment each send a
 * request and, on success, update the local mFeed counters and flags, refresh the matching views
 * and post an EventBus event with the new values. The RxJava requests are collected in
 * compositeDisposable and cleared in onDestroy, while the like request uses a Retrofit callback.
 * Anything that reads mFeed has to run after the detail response assigns it, so click listeners
 * and the comment list are set up only inside that success branch.
 */
package com.zallaria.fake.ui.feed

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.chip.Chip
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zallaria.fake.R
import com.zallaria.fake.activity.ShareHelper
import com.zallaria.fake.activity.ThumbnailUrl
import com.zallaria.fake.activity.UserProfile
import com.zallaria.fake.activity.ActivityIntents.createIntent as newIntent
import com.zallaria.fake.util.setGone
import com.zallaria.fake.common.adapter.BottomMenuListAdapter
import com.zallaria.fake.common.callback.SuperLoadMoreScrollListener
import com.zallaria.fake.common.network.BaseResponse
import com.zallaria.fake.common.network.ExceptionHandler
import com.zallaria.fake.common.network.IoToMainScheduler
import com.zallaria.fake.common.network.api.ApiService
import com.zallaria.fake.common.network.http.HttpClient
import com.zallaria.fake.common.ui.BaseActivity
import com.zallaria.fake.common.view.CommonItemDecoration
import com.zallaria.fake.data.request.CommentDeleteRequest
import com.zallaria.fake.data.request.CommentRequestBody
import com.zallaria.fake.data.request.FindUserRequestBody
import com.zallaria.fake.data.request.PublishIdRequestBody
import com.zallaria.fake.data.response.CommentsResult.CommentList
import com.zallaria.fake.data.response.HotTopic
import com.zallaria.fake.data.response.MomentResult.MomentList
import com.zallaria.fake.data.response.MomentResult.PublishFansList
import com.zallaria.fake.event.DeleteCommentEvent
import com.zallaria.fake.event.FollowUserEvent
import com.zallaria.fake.event.LikeFeedEvent
import com.zallaria.fake.event.PostCommentEvent
import com.zallaria.fake.ui.report.ReportActivity
import com.zallaria.fake.ui.topic.TopicMomentsActivity
import com.zallaria.fake.ui.user.UserInfoActivity
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_feed_detail.*
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.core.AppContext
import com.orhanobut.logger.Logger
import app.util.ToastUtilsKt.showToast

/**
 * The activity is its own click listener, so the six detail controls share one onClick that
 * dispatches by view id.
 */
class FeedDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * This is assigned only when the detail response has code 1 and a non-null result. The click
     * handlers are set only then, and the menu's report and share do nothing before it.
     */
    private lateinit var mFeed: MomentList

    /**
     * Shared busy flag. loadDetail and loadComments set it before a request and clear it in both
     * of their callbacks. The comment scroll listener reads it so that a second page request isn't
     * started while one is still running.
     */
    private var isLoading: Boolean = false

    /**
     * Last comment page merged into the list. A refresh resets it to 1, and a non-empty load-more
     * raises it by one, so the next load-more asks for page + 1. For example, after a refresh page
     * is 1, so the listener asks for 2 and a non-empty reply makes page 2. An empty reply leaves
     * page at 1.
     */
    private var page: Int = 1
    /**
     * Set when a load-more reply reports no next page, and reset by a refresh. The scroll listener
     * stops asking for more pages while it is true.
     */
    private var hasNoMoreData: Boolean = false

    /**
     * Every RxJava request of this screen is added here, so onDestroy can drop them all together.
     */
    private var compositeDisposable = CompositeDisposable()

    /**
     * Created on first use by a share or an activity result, and bound to this activity.
     */
    private val mShareUtils by lazy { ShareHelper(this) }

    /**
     * Comments shown so far, in display order. Positions from the adapter's long-click are used as
     * indexes into this list for deleting and reporting. A refresh replaces the whole list, and a
     * load-more appends to it.
     */
    private var commentList = mutableListOf<CommentList>()
    /**
     * Lazy because it needs mFeed.publishId. Its first access is in setupComments, which runs
     * after mFeed is assigned; touching it earlier would hit the uninitialized lateinit.
     */
    private val mCommentAdapter: CommentAdapter by lazy {
        CommentAdapter(
            mFeed.publishId
        )
    }

    /**
     * One shape shared by all topic and mention chips: the bottom-left and top-right corners are
     * rounded by 20, and the other two corners keep the builder's default.
     */
    private val shapeModel = ShapeAppearanceModel.builder()
        .setBottomLeftCorner(CornerFamily.ROUNDED, 20f)
        .setTopRightCorner(CornerFamily.ROUNDED, 20f)
        .build()

    /**
     * Only inflates the layout here; the intent is read and the detail request is started from
     * setupViews.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_detail)
    }

    private fun readIntent() {
        // The feed_detail extra carries the post id. Without it there is nothing to load, so the
        // screen shows an error toast and closes.
        if (intent.getStringExtra("feed_detail") != null) {
            val id = intent.getStringExtra("feed_detail")!!
            Logger.d("发布的id为：$id")
            loadDetail(id)
        } else {
            showToast("数据异常，请重新尝试")
            finish()
        }
    }

    override fun setupViews() {
        super.setupViews()
        // readIntent may call finish when the id is missing; the toolbar and title are still set
        // up in that case.
        readIntent()
        setupToolbar()
        supportActionBar?.title = "详情"
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_detail, menu)
        return true
    }

    /**
     * Returns true for every item, whether it is handled or not. Report opens ReportActivity with
     * report_type 2 for a post, while showCommentMenu uses 3 for a comment.
     */
    @SuppressLint("RestrictedApi")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home && !::mFeed.isInitialized) return true
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.detailMenuReport -> {
                val intent = newIntent(
                    this, ReportActivity::class.java,
                    "report_id" to mFeed.publishId,
                    "report_type" to 2
                )
                startActivity(intent)
            }
            R.id.detailMenuShare -> {
                // A feed without images has nothing to share.
                mFeed.publishImgUrlsVoList.firstOrNull()?.let { showShareDialog(it.imgUrl) }
            }
        }
        return true
    }

    override fun onClick(view: View?) {
        // Every id here receives this listener only in setClickListeners, which runs after mFeed
        // is set, so each branch can read mFeed directly.
        when (view?.id) {
            R.id.detailLikeButton -> like()
            // The share image is always the feed's first image; without images nothing is shared.
            R.id.detailShareButton -> mFeed.publishImgUrlsVoList.firstOrNull()?.let { showShareDialog(it.imgUrl) }
            R.id.detailFollowButton -> {
                // isFans 1 means the viewer already follows the author. Unfollowing asks for
                // confirmation in a dialog first, while following starts at once.
                if (mFeed.isFans == 1) {
                    MaterialDialog(this).apply {
                        message(text = "是否不再关注${mFeed.publishNickName}？")
                        positiveButton(R.string.ensure) { followUser(false) }
                        negativeButton(R.string.cancel)
                    }.show()
                } else followUser(true)
            }
            R.id.detailCommentSend -> {
                // The input is trimmed, so text made only of spaces is never sent.
                val currentComment = detailCommentInput.text.toString().trim()
                if (TextUtils.isEmpty(currentComment)) return
                sendComment(currentComment)
            }
            R.id.detailCommentButton -> {
                // The input is focused and the keyboard shown only when the input isn't focused
                // yet, so a second tap does nothing.
                if (!detailCommentInput.isFocused) {
                    detailCommentInput.requestFocus()
                    KeyboardUtils.showSoftInput(this)
                }
            }
            R.id.detailAvatar -> {
                val intent = newIntent(
                    this, UserInfoActivity::class.java, "user_id" to mFeed.publishCustomerId
                )
                startActivity(intent)
            }
        }
    }

    /**
     * The UI changes only after the server accepts the toggle, because giveLike runs this block
     * only on a reply with code 1. isUp 1 means liked; the block flips it to 2, or from any other
     * value to 1.
     */
    private fun like() {
        giveLike(mFeed.publishId) {
            val event = LikeFeedEvent().apply { from = LikeFeedEvent.FROM_WORLD }
            val count: Int
            event.feedId = mFeed.publishId
            count =
                if (mFeed.isUp == 1) {
                mFeed.isUp = 2
                // Clamped at zero: with upNum 0 the count stays 0 instead of becoming -1, and with
                // upNum 5 it becomes 4.
                mFeed.upNum = if (mFeed.upNum - 1 < 0) 0 else mFeed.upNum - 1
                event.type = LikeFeedEvent.UNLIKE_FEED
                detailLikeButton.setImageResource(R.drawable.ic_like_off_white)
                mFeed.upNum
            } else {
                mFeed.isUp = 1
                mFeed.upNum++
                event.type = LikeFeedEvent.LIKE_FEED
                detailLikeButton.setImageResource(R.drawable.ic_like_on)
                mFeed.upNum
            }
            // The posted event carries the feed id, the like or unlike type and the new count.
            event.likesCount = count
            detailLikeCount.text = mFeed.upNum.toString()
            EventBus.getDefault().post(event)
        }
    }

    /**
     * Makes this activity the single click handler for the six controls handled in onClick.
     */
    private fun setClickListeners() {
        detailCommentButton.setOnClickListener(this)
        detailLikeButton.setOnClickListener(this)
        detailCommentSend.setOnClickListener(this)
        detailShareButton.setOnClickListener(this)
        detailFollowButton.setOnClickListener(this)
        detailAvatar.setOnClickListener(this)
    }

    /**
     * Fills the header from mFeed. The follow button is hidden when the post's author id equals
     * the viewer's account id.
     */
    private fun bindData() {
        detailNickname.text = mFeed.publishNickName
        detailContent.text = mFeed.content
        detailTimeText.text = mFeed.publishTime
        detailLikeCount.text = mFeed.upNum.toString()
        detailCommentCount.text = mFeed.reviewNum.toString()
        if (mFeed.isUp == 1) detailLikeButton.setImageResource(R.drawable.ic_like_on)
        else detailLikeButton.setImageResource(R.drawable.ic_like_off_white)
        if (mFeed.publishCustomerId != AppContext.getAccountId()) {
            if (mFeed.isFans == 1) detailFollowButton.setImageResource(R.drawable.ic_followed)
            else detailFollowButton.setImageResource(R.drawable.ic_add_black)
        } else detailFollowButton.setGone(true)
        // Gender 0 leaves the icon as the layout sets it; 1 shows the male icon and any other
        // value shows the female icon.
        if (mFeed.publishGender != 0) detailUserGender.setImageResource(
            if (mFeed.publishGender == 1) R.drawable.ic_male else R.drawable.ic_female
        )
        // The topic and mention groups are shown only when their lists have entries, and each
        // entry then becomes one chip.
        if (mFeed.publishHotWordsVoList.isNotEmpty()) {
            detailTopicGroup.setGone(false)
            mFeed.publishHotWordsVoList.forEach(::addTopicChip)
        }
        if (mFeed.publishFansInfoVoList.isNotEmpty()) {
            detailFriendGroup.setGone(false)
            mFeed.publishFansInfoVoList.forEach(::addFriendChip)
        }
        // The avatar URL gets the thumbnail parameter before loading. The bitmap is loaded into a
        // custom target, which sets it on detailAvatar only when it isn't null.
        val imageUrl = ThumbnailUrl.instance.addThumbnailParam(mFeed.publishAvatarUrl)
        Glide.with(this)
            .load(imageUrl)
            .asBitmap()
            .placeholder(R.drawable.ic_default_avatar)
            .error(R.drawable.ic_default_avatar)
            .diskCacheStrategy(DiskCacheStrategy.RESULT)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                    if (resource != null) detailAvatar.setImageBitmap(resource)
                }
            })
    }

    /**
     * Sizes the pager to the image with the largest height-to-width ratio at full screen width.
     * For example, on a 1080 px wide screen with images of 1080x720 (ratio 0.667) and 900x1200
     * (ratio 1.333), the second image wins and the pager becomes 1080 x 1440.
     */
    private fun setupImagePager() {
        val adapter = UploadImageAdapter()
        detailViewPager.adapter = adapter
        // For example, with a 16 px margin, a page at position 1 moves 16 px right and a page at
        // position -0.5 moves 8 px left.
        val margin = detailViewPager.resources.getDimensionPixelSize(R.dimen.page_margin)
        // shifts each page by the margin so neighbouring pages keep a gap
        detailViewPager.setPageTransformer { page, position ->
            page.translationX = margin * position
        }
        adapter.loadData(mFeed.publishImgUrlsVoList)
        val highestImage = mFeed.publishImgUrlsVoList.maxByOrNull {
            it.height.toFloat() / it.width
        }
        // maxByOrNull returns null for an empty image list. In that case the pager keeps its
        // layout height.
        if (highestImage != null) {
            val scale = highestImage.height.toFloat() / highestImage.width
            val params = detailViewPager.layoutParams as FrameLayout.LayoutParams
            params.width = ScreenUtils.getScreenWidth()
            params.height = (ScreenUtils.getScreenWidth() * scale).toInt()
            detailViewPager.layoutParams = params
        }
        // The counter is one-based: position 0 of 3 images reads 1/3.
        detailViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                detailPhotoNumber.text = "${position + 1}/${mFeed.publishImgUrlsVoList.size}"
            }
        })
    }

    /**
     * The load-more listener asks for the page after the current one, and is held back by
     * isLoading and hasNoMoreData. A long press opens the comment menu and returns true to consume
     * the event. The first load is a refresh of page 1.
     */
    private fun setupComments() {
        val layoutManager = LinearLayoutManager(this)

        detailCommentRecyclerView.isNestedScrollingEnabled = false
        detailCommentRecyclerView.layoutManager = layoutManager
        detailCommentRecyclerView.adapter = mCommentAdapter
        detailCommentRecyclerView.addOnScrollListener(object : SuperLoadMoreScrollListener() {
            override fun onLoadMore() {
                loadComments(page + 1, false)
            }

            override fun isLoadingNow(): Boolean = isLoading
            override fun isNoMoreData(): Boolean = hasNoMoreData
        })
        mCommentAdapter.setOnItemLongClickCallback { _, position ->
            showCommentMenu(position)
            true
        }
        loadComments(page, true)
    }

    /**
     * Makes the same icon choice as bindData, repeated after the follow state changes.
     */
    private fun updateFollowButton() {
        if (mFeed.isFans == 1) detailFollowButton.setImageResource(R.drawable.ic_followed)
        else detailFollowButton.setImageResource(R.drawable.ic_add_black)
    }

    /**
     * Topic chips show the hot word with a leading # and open TopicMomentsActivity, passing the
     * whole topic object as the topic_moment extra.
     */
    private fun addTopicChip(topic: HotTopic) {
        val topicChip = Chip(this)
        topicChip.chipBackgroundColor = ContextCompat.getColorStateList(this, R.color.colorPrimaryAlpha)
        topicChip.closeIconTint = ContextCompat.getColorStateList(this, R.color.colorAccent)
        topicChip.chipIconTint = ContextCompat.getColorStateList(this, R.color.colorAccentDark)
        topicChip.setTextColor(ContextCompat.getColor(this, R.color.colorAccentDark))
        topicChip.text = "#${topic.hotWord}"
        topicChip.shapeAppearanceModel = shapeModel
        topicChip.setOnClickListener {
            val intent = newIntent(
                this,
                TopicMomentsActivity::class.java,
                "topic_moment" to topic
            )
            startActivity(intent)
        }
        detailTopicGroup.addView(topicChip)
    }

    @SuppressLint("SetTextI18n")
    private fun addFriendChip(friend: PublishFansList) {
        val friendChip = Chip(this)
        friendChip.chipBackgroundColor = ContextCompat.getColorStateList(this, R.color.colorPrimaryAlpha)
        friendChip.closeIconTint = ContextCompat.getColorStateList(this, R.color.colorAccent)
        friendChip.chipIconTint = ContextCompat.getColorStateList(this, R.color.colorAccentDark)
        friendChip.setTextColor(ContextCompat.getColor(this, R.color.colorAccentDark))
        friendChip.text = "@${friend.nickName}"
        friendChip.shapeAppearanceModel = shapeModel
        friendChip.setOnClickListener {
            val intent = newIntent(
                this, UserInfoActivity::class.java,
                "user_id" to friend.customerId
            )
            startActivity(intent)
        }
        detailFriendGroup.addView(friendChip)
    }

    /**
     * Code 1 with a result binds the feed and sets up everything that depends on it. Code 1 with a
     * null result only clears the loading state. Code 403 goes to onOverdue, and any other code
     * shows the server message or a fallback text. A thrown error shows the handled message both
     * in the error view and as a toast.
     */
    private fun loadDetail(id: String) {
        isLoading = true
        val disp = HttpClient.INSTANCE.mRetrofit
            .create(ApiService::class.java)
            .getPublishDetail(id)
            .compose(IoToMainScheduler())
            .subscribe(Consumer {
                Logger.d("获取发布详情信息成功-> ${Gson().toJson(it)}")
                isLoading = false
                hideNoContentView()
                loadFinished()
                when (it.code) {
                    1 -> {
                        if (it.result != null) {
                            // Assigned before bindData and the steps after it, which all read
                            // mFeed; setupComments also creates the lazy adapter.
                            mFeed = it.result
                            bindData()
                            setupImagePager()
                            setClickListeners()
                            setupComments()
                            // A detail_behavior extra of for_comment opens the screen ready for
                            // typing: once the feed is bound, the comment input gets focus and the
                            // keyboard is shown.
                            if (!TextUtils.isEmpty(this.intent.getStringExtra("detail_behavior")) &&
                                this.intent.getStringExtra("detail_behavior") == "for_comment") {
                                if (!detailCommentInput.isFocused) {
                                    detailCommentInput.requestFocus()
                                    KeyboardUtils.showSoftInput(this)
                                }
                            }
                        }
                    }
                    403 -> onOverdue()
                    else -> {
                        Logger.d("获取发布详情信息失败-> ${it.message}")
                        showToast(it.message ?: "未知错误")
                    }
                }
            }, Consumer<Throwable> {
                Logger.d("获取发布详情信息出错-> $it")
                isLoading = false
                loadFinished()
                hideNoContentView()
                showLoadErrorView(ExceptionHandler.handleException(it))
                ToastUtils.showShort(ExceptionHandler.handleException(it))
            })
        compositeDisposable.add(disp)
    }

    /**
     * index is the page to fetch. With refresh the reply replaces the list and resets paging;
     * otherwise the reply is appended.
     */
    private fun loadComments(index: Int, refresh: Boolean) {
        isLoading = true
        val disp = HttpClient.INSTANCE.mRetrofit
            .create(ApiService::class.java)
            .getCommentsList(mFeed.publishId, index)
            .compose(IoToMainScheduler())
            .subscribe(Consumer {
                Logger.d("获取评论信息成功-> ${Gson().toJson(it)}")
                isLoading = false
                hideNoContentView()
                loadFinished()
                when (it.code) {
                    1 -> {
                        if (it.result != null) {
                            val result = it.result
                            val resultList = it.result!!.list as MutableList<CommentList>
                            // The no-content view appears only when both the reply and the current
                            // list are empty. An empty load-more page after earlier comments goes
                            // to the else branch and appends nothing.
                            if (resultList.size == 0 && commentList.size == 0) {
                                showNoContentView("暂无评论内容")
                            } else {
                                detailCommentRecyclerView.setGone(false)
                                if (refresh) {
                                    // After a refresh, commentList is the reply's own list object,
                                    // and later load-more replies append to it. A refresh doesn't
                                    // look at hasNextPage; it always clears the end flag.
                                    commentList = resultList
                                    mCommentAdapter.refreshData(commentList)
                                    page = 1
                                    hasNoMoreData = false
                                } else {
                                    // On a load-more call, a response without a next page also
                                    // sets the end flag and tells the adapter.
                                    if (!result.hasNextPage) {
                                        hasNoMoreData = true
                                        mCommentAdapter.noMoreData()
                                    }
                                        if (resultList.isNotEmpty()) {
                                            commentList.addAll(resultList)
                                            mCommentAdapter.loadData(resultList)
                                            page++
                                        }
                                }
                            }
                        }
                    }
                    403 -> onOverdue()
                    else -> {
                        Logger.d("获取评论信息失败-> ${it.message}")
                        showToast(it.message ?: "未知错误")
                    }
                }
            }, Consumer<Throwable> {
                Logger.d("获取评论信息出错-> $it")
                isLoading = false
                loadFinished()
                hideNoContentView()
                ToastUtils.showShort(ExceptionHandler.handleException(it))
            })
        compositeDisposable.add(disp)
    }

    /**
     * On code 1 the input is cleared and the comment count goes up by one, for example from 4 to
     * 5. The new count is written to mFeed, sent in a PostCommentEvent and shown in the counter.
     * Then the comment list is reloaded from page 1.
     */
    private fun sendComment(content: String) {
        val disp = HttpClient.INSTANCE.mRetrofit
            .create(ApiService::class.java)
            .sendComment(CommentRequestBody(mFeed.publishId, content))
            .compose(IoToMainScheduler())
            .subscribe(Consumer {
                Logger.d("评论成功-> ${Gson().toJson(it)}")
                isLoading = false
                when (it.code) {
                    1 -> {
                        clearCommentInput()
                        showToast("评论成功")
                        val count = mFeed.reviewNum + 1
                        mFeed.reviewNum = count
                        val event = PostCommentEvent().apply {
                            feedId = mFeed.publishId
                            commentCount = count
                        }
                        EventBus.getDefault().post(event)
                        detailCommentCount.text = count.toString()
                        loadComments(1, true)
                    }
                    403 -> onOverdue()
                    else -> {
                        Logger.d("评论失败-> ${it.message}")
                        showToast(it.message ?: "未知错误")
                    }
                }
            }, Consumer<Throwable> {
                Logger.d("评论出错-> $it")
                isLoading = false
                ToastUtils.showShort(ExceptionHandler.handleException(it))
            })
        compositeDisposable.add(disp)
    }

    private fun clearCommentInput() {
        detailCommentInput.setText("")
        KeyboardUtils.hideSoftInput(this)
    }

    /**
     * toFollow only decides the local update, because the request body is the same for both
     * directions: the author's id and nickname.
     */
    private fun followUser(toFollow: Boolean) {
        val body =
            FindUserRequestBody(mFeed.publishCustomerId, mFeed.publishNickName)
        Logger.d("关注请求体：${Gson().toJson(body)}")
        val disp = HttpClient.INSTANCE.mRetrofit
            .create(ApiService::class.java)
            .followUser(body)
            .compose(IoToMainScheduler())
            .subscribe(Consumer {
                Logger.d("更改关注状态成功-> ${Gson().toJson(it)}")
                when (it.code) {
                    // On success, isFans becomes 1 after following or 2 after unfollowing, and the
                    // event type is 0 or 1 to match. The stored follow count on UserProfile moves
                    // by one, for example from 10 to 11 when following.
                    1 -> {
                        val event = FollowUserEvent()
                        var count = UserProfile.instance.followCount
                        event.userId = mFeed.publishCustomerId
                        if (toFollow) {
                            mFeed.isFans = 1
                            event.type = 0
                            count++
                            showToast("关注成功")
                        } else {
                            mFeed.isFans = 2
                            event.type = 1
                            count--
                            showToast("取消关注成功")
                        }
                        EventBus.getDefault().post(event)
                        UserProfile.instance.followCount = count
                        updateFollowButton()
                    }
                    else -> {
                        Logger.d("更改关注状态失败-> ${it.message}")
                        // Both the server message and a direction-specific failure toast are
                        // shown.
                        ToastUtils.showShort(it.message)
                        if (toFollow) showToast("关注失败")
                        else showToast("取消关注失败")
                    }
                }
            }, Consumer<Throwable> {
                Logger.d("更改关注状态出错-> $it")
                ToastUtils.showShort(ExceptionHandler.handleException(it))
                finish()
            })
        compositeDisposable.add(disp)
    }

    /**
     * Uses a Retrofit callback instead of RxJava, so this call is not held in compositeDisposable.
     * On Android, Retrofit delivers these callbacks on the main thread. success runs only when the
     * reply body has code 1; a null body or any other code does nothing, and a network failure
     * shows a toast.
     */
    private fun giveLike(publishId: String, success: () -> Unit) {
        HttpClient.INSTANCE.mRetrofit
            .create(ApiService::class.java)
            .giveLike(PublishIdRequestBody(publishId))
            .enqueue(object : Callback<BaseResponse<Any>> {
                override fun onResponse(call: Call<BaseResponse<Any>>, response: Response<BaseResponse<Any>>) {
                    if (response.body()?.code == 1) success()
                }

                override fun onFailure(call: Call<BaseResponse<Any>>, t: Throwable) {
                    ToastUtils.showShort(ExceptionHandler.handleException(t))
                }
            })
    }

    /**
     * Builds a three-entry bottom sheet for the comment at position: index 0 deletes, 1 reports
     * and 2 cancels. Each choice dismisses the sheet.
     */
    private fun showCommentMenu(position: Int) {
        val menuList = arrayListOf("删除评论", "举报评论", "取消")
        val mBottomMenuAdapter = BottomMenuListAdapter()
        val mBottomSheetDialog = BottomSheetDialog(this)

        val menuView = View.inflate(this, R.layout.bottom_sheet_menu, null)
        val recyclerView: RecyclerView = menuView.findViewById(R.id.commonRecyclerView)
        recyclerView.run {
            layoutManager = LinearLayoutManager(this@FeedDetailActivity)
            adapter = mBottomMenuAdapter
            addItemDecoration(CommonItemDecoration(this@FeedDetailActivity, R.drawable.divider_gray))
        }
        mBottomSheetDialog.setContentView(menuView)
        mBottomMenuAdapter.setOnItemClickCallback { _, i ->
            when (i) {
                0 -> {
                    mBottomSheetDialog.dismiss()
                    // Deleting is allowed only when the comment's customerId matches the current
                    // user id; otherwise a toast refuses it.
                    if (commentList[position].customerId == UserProfile.instance.userId) {
                        deleteComment(position)
                    } else showToast("您没有权限删除该条评论")
                }
                1 -> {
                    mBottomSheetDialog.dismiss()
                    val intent = newIntent(
                        this, ReportActivity::class.java,
                        "report_id" to commentList[position].reviewId,
                        "report_type" to 3
                    )
                    startActivity(intent)
                }
                2 -> mBottomSheetDialog.dismiss()
            }
        }
        mBottomMenuAdapter.loadData(menuList)
        mBottomSheetDialog.show()
    }

    /**
     * The request names the post and the reviewId of the comment at position.
     */
    private fun deleteComment(position: Int) {
        val requestBody =
            CommentDeleteRequest(mFeed.publishId, commentList[position].reviewId)
        val disp = HttpClient.INSTANCE.mRetrofit
            .create(ApiService::class.java)
            .deleteComment(requestBody)
            .compose(IoToMainScheduler())
            .subscribe(Consumer {
                Logger.d("删除评论成功-> ${GsonBuilder().create().toJson(it)}")
                when (it.code) {
                    1 -> {
                        // After the element at position is removed, one more equal entry is
                        // removed too if the adapter still holds it, and then the whole list is
                        // redrawn.
                        val removed = mCommentAdapter.dataList.removeAt(position)
                        if (mCommentAdapter.dataList.contains(removed))
                            mCommentAdapter.dataList.remove(removed)
                        mCommentAdapter.notifyDataSetChanged()
                        showToast("删除成功")
                        // The count drops by one and goes to mFeed, the DeleteCommentEvent and the
                        // counter view, for example from 5 to 4.
                        val commentCount = mFeed.reviewNum - 1
                        val event = DeleteCommentEvent().apply {
                            commentId = commentList[position].reviewId
                            feedId = mFeed.publishId
                            this.commentCount = commentCount
                        }
                        mFeed.reviewNum = commentCount
                        EventBus.getDefault().post(event)
                        commentList.removeAt(position)
                        detailCommentCount.text = commentCount.toString()
                    }
                    403 -> onOverdue()
                    else -> {
                        Logger.d("删除消息失败-> ${it.message}")
                        showToast(it.message ?: "未知错误")
                    }
                }
            }, Consumer<Throwable> {
                ToastUtils.showShort(ExceptionHandler.handleException(it))
            })
        compositeDisposable.add(disp)
    }

    /**
     * Offers two targets, WeChat chat and WeChat Moments, through ShareHelper. Each uses an image
     * built from the given URL and dismisses the sheet first.
     */
    private fun showShareDialog(imageUrl: String) {
        val mDialog = BottomSheetDialog(this)
        val shareView = View.inflate(this, R.layout.bottom_sheet_share_simple, null)
        val shareWeChat = shareView.findViewById<TextView>(R.id.shareWeChat)
        val shareFriendCircle = shareView.findViewById<TextView>(R.id.shareFriendCircle)
        shareView.findViewById<TextView>(R.id.shareCancel).setOnClickListener { mDialog.dismiss() }
        shareWeChat.setOnClickListener {
            mDialog.dismiss()
            val image = UMImage(this, imageUrl)
            mShareUtils.share(SHARE_MEDIA.WEIXIN, image)
        }
        shareFriendCircle.setOnClickListener {
            mDialog.dismiss()
            val image = UMImage(this, imageUrl)
            mShareUtils.share(SHARE_MEDIA.WEIXIN_CIRCLE, image)
        }
        mDialog.setContentView(shareView)
        mDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        // The result is passed to the share helper only when result data is present.
        if (resultData != null) mShareUtils.onActivityResult(requestCode, resultCode, resultData)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every pending RxJava request, so none of their reply handlers runs
        // against this activity's views once it is destroyed.
        if (!compositeDisposable.isDisposed) compositeDisposable.clear()
    }

    companion object
}
