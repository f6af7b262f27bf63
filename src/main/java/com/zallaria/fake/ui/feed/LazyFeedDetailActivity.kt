/*
 * Shows one feed post that arrives as a JSON extra and lets the user like it, follow its author,
 * share its first image, and read, post, delete or report comments. setupViews calls
 * loadFeedFromIntent, which parses the post into mFeed and then binds the header, the image pager,
 * the click listeners and the paged comment list, in that order. Every action edits mFeed in
 * place, updates the matching view and posts an EventBus event carrying the new state. The comment
 * paging functions share the fields commentList, page, noMoreData and isLoading. Rx requests are
 * collected in compositeDisposable and disposed in onDestroy, while the like request goes through
 * a plain Retrofit Call.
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

import app.core.AppContext.getAccountId as currentUserId
import app.util.ToastUtilsKt.showToast
import com.orhanobut.logger.Logger

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.chip.Chip
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zallaria.fake.R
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
import com.zallaria.fake.activity.ActivityIntents
import com.zallaria.fake.activity.ThumbnailUrl
import com.zallaria.fake.activity.ShareHelper
import com.zallaria.fake.activity.UserProfile
import com.zallaria.fake.util.setGone
import com.zallaria.fake.ui.report.ReportActivity
import com.zallaria.fake.ui.topic.TopicMomentsActivity
import com.zallaria.fake.ui.user.UserInfoActivity
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_lazy_feed_detail.*

import org.greenrobot.eventbus.EventBus

import com.afollestad.materialdialogs.MaterialDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One onClick dispatches by view id for the six views wired in bindClickListeners; its branches
 * read mFeed, so they only work after the post has been parsed.
 */
class LazyFeedDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the subscriptions from loadComments, sendComment, toggleFollow and deleteComment so
     * onDestroy can drop them all at once.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Local copy of the comments shown. A refresh replaces it, later pages append to it, and
     * showCommentMenu and deleteComment index it by adapter position.
     */
    private var commentList = mutableListOf<CommentList>()
    /**
     * Lazy because it reads mFeed.publishId, which only exists after loadFeedFromIntent has parsed
     * the extra; setupCommentList is its first use.
     */
    private val mCommentAdapter: CommentAdapter by lazy { CommentAdapter(mFeed.publishId) }
    /**
     * True while a comment request is running; the scroll listener reads it through isLoadingNow
     * so it does not fire a second page request at the same time.
     */
    private var isLoading = false
    private val mShareUtils: ShareHelper by lazy { ShareHelper(this) }
    /**
     * Number of the last comment page loaded. It starts at 1, is reset to 1 by every refresh, and
     * only moves forward when a later page brings items.
     */
    private var page = 1
    /**
     * Set once a later page reports no next page; it stops automatic page loads until a refresh
     * clears it.
     */
    private var noMoreData = false
    /**
     * Assigned only in loadFeedFromIntent. If the extra is missing, the activity finishes without
     * setting it, so reading it on that path would throw.
     */
    private lateinit var mFeed: MomentList

    /**
     * Shape for topic chips: only the bottom-left and top-right corners are rounded, with radius
     * 20; the other two stay square.
     */
    private val diagonalCornersShape = ShapeAppearanceModel.builder()
        .setBottomLeftCorner(CornerFamily.ROUNDED, 20F)
        .setTopRightCorner(CornerFamily.ROUNDED, 20F)
        .build()
    /**
     * Shape for friend chips: all four corners rounded with radius 20, so they look different from
     * topic chips.
     */
    private val allCornersShape = ShapeAppearanceModel.builder()
        .setAllCorners(CornerFamily.ROUNDED, 20F)
        .build()


    /**
     * Only inflates the layout; all reading of the intent and binding of views happens in
     * setupViews.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lazy_feed_detail)
    }

    /**
     * loadFeedFromIntent runs before the toolbar is set up and may call finish() when the extra is
     * missing; the toolbar and title are still set in that case.
     */
    override fun setupViews() {
        super.setupViews()
        loadFeedFromIntent()
        setupToolbar()
        supportActionBar?.title = "详情"
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_feed_detail, menu)
        return true
    }

    /**
     * Returns true for every item, so ids not matched here are reported as handled too. A report
     * for the post uses report_type 2, while comments use type 3 in showCommentMenu.
     */
    @SuppressLint("RestrictedApi")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_feed_detail_more -> {
                ActivityIntents.createIntent(this, ReportActivity::class.java, "report_id" to mFeed.publishId, "report_type" to 2).also { startActivity(it) }
            }
            R.id.menu_feed_detail_share -> {
                // Shares the first image only; a feed without images has nothing to share.
                mFeed.publishImgUrlsVoList.firstOrNull()?.let { showShareDialog(it.imgUrl) }
            }
            android.R.id.home -> finish()
        }
        return true
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.detailFollowButton -> {
                // isFans 1 means already followed, so only unfollowing asks for confirmation
                // first; following sends the request at once.
                if (mFeed.isFans == 1) {
                    MaterialDialog(this).apply {
                        message(text = "是否不再关注${mFeed.publishNickName}？")
                        positiveButton(R.string.confirm_text) { toggleFollow(false) }
                        negativeButton(R.string.cancel_text)
                    }.show()
                } else {
                    toggleFollow(true)
                }
            }
            R.id.detailAvatar -> ActivityIntents.createIntent(this, UserInfoActivity::class.java, "user_id" to mFeed.publishCustomerId).also { startActivity(it) }
            R.id.detailLikeButton -> toggleLike()
            R.id.detailCommentSend -> {
                // The text is trimmed, so input made only of spaces or line breaks sends nothing.
                val commentText = detailCommentInput.text.toString().trim()
                if (TextUtils.isEmpty(commentText)) {
                    return
                }
                sendComment(commentText)
            }
            // Same as the menu share: only the first image is shared, and nothing without images.
            R.id.detailShareButton -> mFeed.publishImgUrlsVoList.firstOrNull()?.let { showShareDialog(it.imgUrl) }
            R.id.detailCommentButton -> {
                // Focuses the input and raises the keyboard only when it is not already focused,
                // so a second tap changes nothing.
                if (!detailCommentInput.isFocused) {
                    detailCommentInput.requestFocus()
                    KeyboardUtils.showSoftInput(this)
                }
            }
        }
    }

    /**
     * Called only after mFeed is set, because every branch of onClick reads it.
     */
    private fun bindClickListeners() {
        detailCommentButton.setOnClickListener(this)
        detailLikeButton.setOnClickListener(this)
        detailCommentSend.setOnClickListener(this)
        detailShareButton.setOnClickListener(this)
        detailFollowButton.setOnClickListener(this)
        detailAvatar.setOnClickListener(this)
    }

    /**
     * Copies mFeed into the header views. For isUp and isFans the value 1 means yes; any other
     * value shows the "not liked" or "not followed" icon.
     */
    private fun bindFeed() {
        detailNickname.text = mFeed.publishNickName
        detailContent.text = mFeed.content
        detailTimeText.text = mFeed.publishTime
        detailLikeCount.text = mFeed.upNum.toString()
        detailCommentCount.text = mFeed.reviewNum.toString()
        if (mFeed.isUp == 1) detailLikeButton.setImageResource(R.drawable.ic_dynamic_liked)
        else detailLikeButton.setImageResource(R.drawable.ic_dynamic_uncheck)

        // The post's author is compared with the logged-in account id; on your own post the follow
        // button is hidden instead of being given an icon.
        if (mFeed.publishCustomerId != currentUserId()) {
            if (mFeed.isFans == 1) detailFollowButton.setImageResource(R.drawable.ic_button_followed)
            else detailFollowButton.setImageResource(R.drawable.ic_dynamic_unfollow)
        } else {
            // Own posts have no follow button
            detailFollowButton.setGone(true)
        }

        // Gender 0 leaves the layout's default image; 1 shows the male icon and any other non-zero
        // value shows the female one.
        if (mFeed.publishGender != 0) {
            detailUserGender.setImageResource(if (mFeed.publishGender == 1) R.drawable.ic_gender_male else R.drawable.ic_gender_female)
        }
        // The topic and friend groups are made visible only when their lists have entries, and
        // each entry becomes one chip appended in list order.
        if (mFeed.publishHotWordsVoList.isNotEmpty()) {
            detailTopicGroup.setGone(false)
            mFeed.publishHotWordsVoList.forEach { addTopicChip(it) }
        }
        if (mFeed.publishFansInfoVoList.isNotEmpty()) {
            detailFriendGroup.setGone(false)
            mFeed.publishFansInfoVoList.forEach { addFriendChip(it) }
        }

        // The avatar URL first goes through addThumbnailParam. The image is loaded as a Bitmap
        // into a SimpleTarget and set by hand only when non-null, and RESULT caches the
        // transformed image on disk.
        Glide.with(this)
            .load(ThumbnailUrl.instance.addThumbnailParam(mFeed.publishAvatarUrl))
            .asBitmap()
            .placeholder(R.drawable.default_avatar)
            .error(R.drawable.default_avatar)
            .diskCacheStrategy(DiskCacheStrategy.RESULT)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                    resource?.let { detailAvatar.setImageBitmap(it) }
                }
            })
    }

    private fun setupImagePager() {
        val adapter = UploadImageAdapter()
        detailViewPager.adapter = adapter
        val pageMarginPx = detailViewPager.resources.getDimensionPixelSize(R.dimen.spacing_normal)
        // Shifts each page with its scroll offset by the page margin, e.g. with a 16px margin
        // the page at position 1 is drawn 16px further right, so neighbours keep a gap.
        detailViewPager.setPageTransformer { page, position -> page.translationX = pageMarginPx * position }
        // The adapter gets the whole image list; the pager's height is set below from the image
        // sizes, not from the adapter.
        adapter.loadData(mFeed.publishImgUrlsVoList)
        // Size the pager to fit the image with the largest height-to-width ratio
        val highestImage = mFeed.publishImgUrlsVoList.maxByOrNull { it.height.toFloat() / it.width }
        // With an empty image list maxByOrNull gives null, and the pager keeps the size from the
        // layout.
        highestImage?.let {
            val ratio = it.height.toFloat() / it.width
            val layoutParams = detailViewPager.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = ScreenUtils.getScreenWidth()
            layoutParams.height = (ScreenUtils.getScreenWidth() * ratio).toInt()
            detailViewPager.layoutParams = layoutParams
        }
        detailViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The counter is 1-based; for example, the second of three images shows "2/3". It
                // changes only when a page is selected.
                detailPhotoNumber.text = "${position + 1}/${mFeed.publishImgUrlsVoList.size}"
            }
        })
        // The indicator is attached to the pager after the adapter and the page callback are set.
        detailPhotoPagerIndicator.setViewPager(detailViewPager)
    }

    /**
     * Wires the comment list, its paging and its long-press menu, then asks for the first page.
     */
    private fun setupCommentList() {
        val layoutManager = LinearLayoutManager(this)
        detailCommentRecyclerView.isNestedScrollingEnabled = false
        detailCommentRecyclerView.layoutManager = layoutManager
        detailCommentRecyclerView.adapter = mCommentAdapter
        // The listener asks isLoadingNow and isNoMoreData before calling onLoadMore, so these two
        // flags gate every automatic page request; onLoadMore asks for the next page.
        val loadMoreListener = object : SuperLoadMoreScrollListener() {
            override fun onLoadMore() {
                // Asks for the page after the last one loaded. With page 1 loaded this requests
                // page 2, and page is only raised when that answer brings items.
                loadComments(page + 1, false)
            }

            override fun isLoadingNow(): Boolean = isLoading

            override fun isNoMoreData(): Boolean = noMoreData
        }
        detailCommentRecyclerView.addOnScrollListener(loadMoreListener)
        // A long press opens the delete/report menu for that row; returning true consumes the
        // event so no normal click follows.
        mCommentAdapter.setOnItemLongClickCallback { _, position ->
            showCommentMenu(position)
            true
        }
        // The first request is a refresh of page 1, so it replaces the list and resets the paging
        // flags.
        loadComments(page, true)
    }

    /**
     * Same icon mapping as in bindFeed, re-applied after toggleFollow has changed isFans.
     */
    private fun updateFollowButton() {
        if (mFeed.isFans == 1) detailFollowButton.setImageResource(R.drawable.ic_button_followed)
        else detailFollowButton.setImageResource(R.drawable.ic_dynamic_unfollow)
    }

    @SuppressLint("SetTextI18n")
    private fun addTopicChip(topic: HotTopic) {
        val topicChip = Chip(this)
        topicChip.chipBackgroundColor = ContextCompat.getColorStateList(this, R.color.bgColor)
        topicChip.closeIconTint = ContextCompat.getColorStateList(this, R.color.primaryDark)
        topicChip.chipIconTint = ContextCompat.getColorStateList(this, R.color.primary)
        topicChip.setTextColor(ContextCompat.getColor(this, R.color.primary))
        topicChip.text = "#" + topic.hotWord
        topicChip.shapeAppearanceModel = diagonalCornersShape
        topicChip.setOnClickListener {
            ActivityIntents.createIntent(this, TopicMomentsActivity::class.java, "topic_moment" to topic).also { startActivity(it) }
        }
        detailTopicGroup.addView(topicChip)
    }

    @SuppressLint("SetTextI18n")
    private fun addFriendChip(friend: PublishFansList) {
        val friendChip = Chip(this)
        friendChip.chipBackgroundColor = ContextCompat.getColorStateList(this, R.color.bgColor)
        friendChip.closeIconTint = ContextCompat.getColorStateList(this, R.color.primaryDark)
        friendChip.chipIconTint = ContextCompat.getColorStateList(this, R.color.primary)
        friendChip.setTextColor(ContextCompat.getColor(this, R.color.primary))
        friendChip.text = "@" + friend.nickName
        friendChip.shapeAppearanceModel = allCornersShape
        friendChip.setOnClickListener {
            ActivityIntents.createIntent(this, UserInfoActivity::class.java, "user_id" to friend.customerId).also { startActivity(it) }
        }
        detailFriendGroup.addView(friendChip)
    }

    private fun loadFeedFromIntent() {
        // The post comes as a JSON string under "feed_detail" and is parsed with Gson into mFeed.
        // The binding steps below all read mFeed, so they must run after this assignment.
        if (intent.getStringExtra("feed_detail") != null) {
            mFeed = Gson().fromJson(intent.getStringExtra("feed_detail"), MomentList::class.java)
            bindFeed()
            setupImagePager()
            bindClickListeners()
            setupCommentList()
            // When "detail_behavior" is "for_comment", the screen opens with the comment input
            // focused and the keyboard shown.
            if (!TextUtils.isEmpty(intent.getStringExtra("detail_behavior")) && intent.getStringExtra("detail_behavior") == "for_comment") {
                if (!detailCommentInput.isFocused) {
                    detailCommentInput.requestFocus()
                    KeyboardUtils.showSoftInput(this)
                }
            }
        } else {
            // Without the extra there is nothing to show, so the screen shows a toast and closes.
            showToast("数据异常，请重新尝试")
            finish()
        }
    }

    /**
     * The parameter page hides the field of the same name; this.page below is the field. isLoading
     * is set first so the scroll listener will not start a second request.
     */
    private fun loadComments(page: Int, isRefresh: Boolean) {
        isLoading = true
        val apiService = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
        val disposable = apiService.getCommentsList(mFeed.publishId, page)
            .compose(IoToMainScheduler())
            .subscribe({ result ->
                Logger.d("获取评论信息成功-> ${Gson().toJson(result)}")
                isLoading = false
                // Both the success and error paths clear isLoading, hide the empty view and call
                // loadFinished before looking at the result.
                hideNoContentView()
                loadFinished()
                // Code 1 is success, 403 is handed to onOverdue, and any other code shows the
                // server message, or a fixed text when it is null.
                when (result.code) {
                    1 -> {
                        val commentsResult = result.result
                        if (commentsResult != null) {
                            val dataList = commentsResult.list as MutableList<CommentList>
                            // The empty view appears only when both the new page and the current
                            // list are empty. A refresh that returns nothing while comments are
                            // shown takes the else branch and replaces them with the empty list.
                            if (dataList.size == 0 && commentList.size == 0) {
                                showNoContentView("暂无评论内容")
                            } else {
                                detailCommentRecyclerView.setGone(false)
                                // A refresh replaces the list, resets the field page to 1 and
                                // clears noMoreData, whatever page number was asked for.
                                if (isRefresh) {
                                    commentList = dataList
                                    mCommentAdapter.refreshData(commentList)
                                    this.page = 1
                                    noMoreData = false
                                } else {
                                    // hasNextPage false marks the end even when this page has
                                    // items; those items are still appended below.
                                    if (!commentsResult.hasNextPage) {
                                        noMoreData = true
                                        mCommentAdapter.noMoreData()
                                    }
                                    if (dataList.isNotEmpty()) {
                                        commentList.addAll(dataList)
                                        mCommentAdapter.loadData(dataList)
                                        // page only moves forward when items arrived. For example,
                                        // with page 1 loaded, an empty answer for page 2 leaves
                                        // page at 1, so the next scroll asks for page 2 again
                                        // unless noMoreData was set.
                                        this.page++
                                        Logger.d("最新数据为：${mCommentAdapter.dataList}")
                                    }
                                }
                            }
                        }
                    }
                    403 -> onOverdue()
                    else -> {
                        Logger.d("获取评论信息失败-> ${result.message}")
                        showToast(result.message ?: "未知错误")
                    }
                }
            }, { error ->
                Logger.d("获取评论信息出错-> $error")
                isLoading = false
                loadFinished()
                hideNoContentView()
                ToastUtils.showShort(ExceptionHandler.handleException(error))
            })
        compositeDisposable.add(disposable)
    }

    /**
     * Posts a new comment for this post. On success it clears the input, raises the count,
     * broadcasts it and reloads page 1 as a refresh so the list shows the server's version.
     */
    private fun sendComment(content: String) {
        val apiService = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
        val disposable = apiService.sendComment(CommentRequestBody(mFeed.publishId, content))
            .compose(IoToMainScheduler())
            .subscribe({ result ->
                Logger.d("评论成功-> ${Gson().toJson(result)}")
                isLoading = false
                when (result.code) {
                    1 -> {
                        clearCommentInput()
                        showToast("评论成功")
                        // The count is raised locally, not read back from the server; for example,
                        // reviewNum 4 becomes 5 in mFeed, in the event and on screen.
                        val newCommentCount = mFeed.reviewNum + 1
                        mFeed.reviewNum = newCommentCount
                        val commentEvent = PostCommentEvent()
                        commentEvent.feedId = mFeed.publishId
                        commentEvent.commentCount = newCommentCount
                        EventBus.getDefault().post(commentEvent)
                        detailCommentCount.text = newCommentCount.toString()
                        loadComments(1, true)
                    }
                    403 -> onOverdue()
                    else -> {
                        Logger.d("评论失败-> ${result.message}")
                        showToast(result.message ?: "未知错误")
                    }
                }
            }, { error ->
                Logger.d("评论出错-> $error")
                isLoading = false
                ToastUtils.showShort(ExceptionHandler.handleException(error))
            })
        compositeDisposable.add(disposable)
    }

    private fun clearCommentInput() {
        detailCommentInput.setText("")
        KeyboardUtils.hideSoftInput(this)
    }

    /**
     * The same followUser request with the author's id and nickname is sent in both directions;
     * follow only decides how the answer is applied locally.
     */
    private fun toggleFollow(follow: Boolean) {
        val followRequest = FindUserRequestBody(mFeed.publishCustomerId, mFeed.publishNickName)
        Logger.d("关注请求体：${Gson().toJson(followRequest)}")
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java).followUser(followRequest)
            .compose(IoToMainScheduler())
            .subscribe({ result ->
                Logger.d("更改关注状态成功-> ${Gson().toJson(result)}")
                if (result.code == 1) {
                    val followEvent = FollowUserEvent()
                    var followCount = UserProfile.instance.getFollowCount()
                    followEvent.userId = mFeed.publishCustomerId
                    // Following sets isFans to 1 and sends event type 0; unfollowing sets isFans
                    // to 2 and sends type 1. The stored follow count moves by one either way.
                    if (follow) {
                        mFeed.isFans = 1
                        followEvent.type = 0
                        followCount += 1
                        showToast("关注成功")
                    } else {
                        mFeed.isFans = 2
                        followEvent.type = 1
                        followCount -= 1
                        showToast("取消关注成功")
                    }
                    EventBus.getDefault().post(followEvent)
                    UserProfile.instance.setFollowCount(followCount)
                    updateFollowButton()
                } else {
                    Logger.d("更改关注状态失败-> ${result.message}")
                    // On a failure code the server message is shown first, then a fixed failure
                    // text that depends on the direction.
                    ToastUtils.showShort(result.message)
                    if (follow) {
                        showToast("关注失败")
                    } else {
                        showToast("取消关注失败")
                    }
                }
            }, { error ->
                Logger.d("更改关注状态出错-> $error")
                ToastUtils.showShort(ExceptionHandler.handleException(error))
                // A network error shows the handled message and then closes the screen.
                finish()
            })
        compositeDisposable.add(disposable)
    }

    /**
     * The server is only told the post id. After a success, the direction is taken from the
     * current isUp: 1 becomes unlike, anything else becomes like.
     */
    private fun toggleLike() {
        requestLike(mFeed.publishId) {
            val likeEvent = LikeFeedEvent()
            likeEvent.from = LikeFeedEvent.FROM_WORLD
            likeEvent.feedId = mFeed.publishId
            var likesCount = mFeed.upNum
            if (mFeed.isUp == 1) {
                mFeed.isUp = 2
                likesCount--
                if (likesCount < 0) likesCount = 0
                mFeed.upNum = likesCount
                likeEvent.type = LikeFeedEvent.UNLIKE_FEED
                detailLikeButton.setImageResource(R.drawable.ic_dynamic_uncheck)
            } else {
                mFeed.isUp = 1
                likesCount++
                mFeed.upNum = likesCount
                likeEvent.type = LikeFeedEvent.LIKE_FEED
                detailLikeButton.setImageResource(R.drawable.ic_dynamic_liked)
            }
            // The event carries the new count and type, and the label is read back from
            // mFeed.upNum, which was updated in both branches.
            likeEvent.likesCount = likesCount
            detailLikeCount.text = mFeed.upNum.toString()
            EventBus.getDefault().post(likeEvent)
        }
    }

    /**
     * Uses a Retrofit Call instead of Rx, so this request is not in compositeDisposable and is not
     * cancelled in onDestroy. success runs only on code 1; any other answer leaves the like state
     * unchanged.
     */
    private fun requestLike(publishId: String, success: () -> Unit) {
        HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
            .giveLike(PublishIdRequestBody(publishId))
            .enqueue(object : Callback<BaseResponse<Any>> {
                override fun onFailure(call: Call<BaseResponse<Any>>, t: Throwable) {
                    ToastUtils.showShort(ExceptionHandler.handleException(t))
                }

                override fun onResponse(call: Call<BaseResponse<Any>>, response: Response<BaseResponse<Any>>) {
                    if (response.body()?.code == 1) success()
                }
            })
    }

    /**
     * The menu rows are, in order, delete, report and cancel. Every row closes the dialog, and
     * position is the long-pressed comment's index into commentList.
     */
    private fun showCommentMenu(position: Int) {
        val menus = arrayListOf("删除评论", "举报评论", "取消")
        val bottomMenuAdapter = BottomMenuListAdapter()
        val bottomDialog = BottomSheetDialog(this)
        val bottomSheetView = View.inflate(this, R.layout.bottom_menu, null)
        bottomSheetView.findViewById<RecyclerView>(R.id.bottomMenu).apply {
            layoutManager = LinearLayoutManager(this@LazyFeedDetailActivity)
            adapter = bottomMenuAdapter
            addItemDecoration(CommonItemDecoration(this@LazyFeedDetailActivity, R.drawable.item_breaker))
        }
        bottomDialog.setContentView(bottomSheetView)
        bottomMenuAdapter.setOnItemClickCallback { _, pos ->
            when (pos) {
                0 -> {
                    bottomDialog.dismiss()
                    // Only the comment's own author may delete it, checked by comparing the
                    // comment's customerId with the stored user id; anyone else gets a toast.
                    if (commentList[position].customerId == UserProfile.instance.getUserId()) {
                        deleteComment(position)
                    } else {
                        showToast("您没有权限删除该条评论")
                    }
                }
                1 -> {
                    bottomDialog.dismiss()
                    // Comments are reported with report_type 3 and their reviewId.
                    ActivityIntents.createIntent(this, ReportActivity::class.java, "report_id" to commentList[position].reviewId, "report_type" to 3).also { startActivity(it) }
                }
                2 -> {
                    bottomDialog.dismiss()
                }
            }
        }
        bottomMenuAdapter.loadData(menus)
        bottomDialog.show()
    }

    /**
     * Deletes the comment at position on the server. On code 1 it removes that index locally,
     * lowers the post's comment count and broadcasts the new count.
     */
    private fun deleteComment(position: Int) {
        isLoading = true
        val deletionRequest = CommentDeleteRequest(mFeed.publishId, commentList[position].reviewId)
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java).deleteComment(deletionRequest)
            .compose(IoToMainScheduler())
            .subscribe({ result ->
                Logger.d("删除评论成功-> ${GsonBuilder().create().toJson(result)}")
                isLoading = false
                when (result.code) {
                    1 -> {
                        // The row is removed from the adapter's data and from commentList at the
                        // same index, so both must still line up with the adapter position.
                        mCommentAdapter.dataList.removeAt(position)
                        commentList.removeAt(position)
                        mCommentAdapter.notifyItemRemoved(position)
                        mCommentAdapter.notifyDataSetChanged()
                        showToast("删除成功")
                        loadFinished()
                        // The count drops by one locally; for example, reviewNum 5 becomes 4 in
                        // mFeed, in the DeleteCommentEvent and on screen.
                        val newCommentCount = mFeed.reviewNum - 1
                        val commentEvent = DeleteCommentEvent()
                        commentEvent.feedId = mFeed.publishId
                        commentEvent.commentCount = newCommentCount
                        mFeed.reviewNum = newCommentCount
                        EventBus.getDefault().post(commentEvent)
                        detailCommentCount.text = newCommentCount.toString()
                    }
                    403 -> onOverdue()
                    else -> {
                        Logger.d("删除消息失败-> ${result.message}")
                        showToast(result.message ?: "未知错误")
                    }
                }
            }, { error ->
                Logger.d("删除消息出错-> $error")
                isLoading = false
                loadFinished()
                ToastUtils.showShort(ExceptionHandler.handleException(error))
            })
        compositeDisposable.add(disposable)
    }

    /**
     * Offers two share targets, WeChat chat and WeChat Moments, each sending the given image URL
     * wrapped as a UMImage through ShareHelper; both close the dialog first.
     */
    private fun showShareDialog(imageUrl: String) {
        val bottomDialog = BottomSheetDialog(this)
        val bottomSheetView = View.inflate(this, R.layout.bottom_sheet_share, null)
        val shareFriendBtn = bottomSheetView.findViewById<TextView>(R.id.shareFriend)
        val shareMomentBtn = bottomSheetView.findViewById<TextView>(R.id.shareMoment)
        val cancelBtn = bottomSheetView.findViewById<TextView>(R.id.cancelShare)
        cancelBtn.setOnClickListener { bottomDialog.dismiss() }
        shareFriendBtn.setOnClickListener {
            bottomDialog.dismiss()
            mShareUtils.share(SHARE_MEDIA.WEIXIN, UMImage(this, imageUrl))
        }
        shareMomentBtn.setOnClickListener {
            bottomDialog.dismiss()
            mShareUtils.share(SHARE_MEDIA.WEIXIN_CIRCLE, UMImage(this, imageUrl))
        }
        bottomDialog.setContentView(bottomSheetView)
        bottomDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results that carry data are passed to ShareHelper; results without data are not
        // forwarded.
        if (data != null) {
            mShareUtils.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes every Rx subscription added by the request functions, so their callbacks no
        // longer update views after the activity is gone.
        if (!compositeDisposable.isDisposed) compositeDisposable.dispose()
    }

}
