/*
 * Profile screen for any user. refresh resets paging and runs two independent requests, one for
 * the header and one for the first page of posts. The grid asks for further pages from its scroll
 * listener while it is not loading and not at the end. The follow button edits one's own profile,
 * or follows or unfollows another user. A success updates isFans, the stored follow count and the
 * button, and posts FollowUserEvent. A toolbar tap refreshes after a delay, and a tapped post
 * opens its detail, passed as JSON.
 */
package com.zallaria.fake.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.core.AppContext
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import app.util.ToastUtilsKt.showToast
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.zallaria.fake.R
import com.zallaria.fake.activity.ActivityIntents
import com.zallaria.fake.activity.UserProfile
import com.zallaria.fake.common.callback.SuperLoadMoreScrollListener
import com.zallaria.fake.common.network.ExceptionHandler
import com.zallaria.fake.common.network.IoToMainScheduler
import com.zallaria.fake.common.network.api.ApiService
import com.zallaria.fake.common.network.http.HttpClient
import com.zallaria.fake.common.ui.BaseActivity
import com.zallaria.fake.data.request.FindUserRequestBody
import com.zallaria.fake.data.response.User
import com.zallaria.fake.event.FollowUserEvent
import com.zallaria.fake.ui.feed.LazyFeedDetailActivity
import com.zallaria.fake.ui.friend.SocialUserListActivity
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_user_info.*
import org.greenrobot.eventbus.EventBus

/**
 * One user's profile ("user_id"): header from getUserInfo, their posts three to a row from
 * getUserPublishList, page by page.
 */
class UserInfoActivity : BaseActivity() {

    private val disposables = CompositeDisposable()
    /**
     * Created on first use, when setupViews attaches it to the grid.
     */
    private val mAdapter: MomentAdapter by lazy { MomentAdapter() }
    /**
     * A missing extra leaves it empty, and requests then go out with the empty id.
     */
    private var userId = ""
    private var user: User? = null
    /** 1 followed, anything else not followed. */
    private var isFans = 0
    /**
     * Next page to request. It starts at 1, and refresh sets it back to 1.
     */
    private var page = 1
    /**
     * Set before a page request and cleared on either result. The scroll listener skips loading
     * while it is true.
     */
    private var isLoading = false
    /**
     * Set from hasNextPage. The scroll listener stops asking while it is true, until refresh
     * resets it.
     */
    private var noMoreData = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
    }

    override fun setupViews() {
        super.setupViews()
        userId = intent.getStringExtra("user_id") ?: ""
        setupToolbar()
        // The header moves only with the list, it cannot be dragged by itself.
        ((appBar.layoutParams as CoordinatorLayout.LayoutParams).behavior as AppBarLayout.Behavior)
            .setDragCallback(FixedDragCallback(false))
        toolbar.setOnClickListener(DelayedRefreshClickListener(Runnable { refresh() }))

        // Three columns of posts.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : SuperLoadMoreScrollListener() {
            override fun onLoadMore() {
                loadMoments()
            }

            override fun isLoadingNow(): Boolean = isLoading

            override fun isNoMoreData(): Boolean = noMoreData
        })
        // The tapped post is serialized with Gson and passed under "feed_detail" to the detail
        // screen.
        mAdapter.setOnItemClickCallback { _, position ->
            startActivity(ActivityIntents.createIntent(this, LazyFeedDetailActivity::class.java,
                "feed_detail" to Gson().toJson(mAdapter.dataList[position])))
        }

        followsButton.setOnClickListener { onFollowsClick() }
        // Tabs of SocialUserListActivity: 0 friends, 1 followings, 2 followers.
        userFriendsText.setOnClickListener { openSocialList(0) }
        userFollowingsText.setOnClickListener { openSocialList(1) }
        userFollowersText.setOnClickListener { openSocialList(2) }

        // First load; toolbar taps run it again later.
        refresh()
    }

    private fun refresh() {
        // Page must be reset before loadMoments, so that its response replaces the grid instead of
        // appending to it.
        page = 1
        noMoreData = false
        loadUserInfo()
        loadMoments()
    }

    private fun loadUserInfo() {
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java).getUserInfo(userId)
            .compose(IoToMainScheduler())
            .subscribe({ result ->
                val user = result.result
                when {
                    result.code == 1 && user != null -> showUser(user)
                    result.code == 403 -> onOverdue()
                    else -> showToast(result.message ?: "未知错误")
                }
            }, { throwable ->
                ToastUtils.showShort(ExceptionHandler.handleException(throwable))
            })
        disposables.add(disposable)
    }

    private fun showUser(user: User) {
        this.user = user
        // A null isFans counts as not followed.
        isFans = user.isFans ?: 0
        supportActionBar?.title = user.nickName
        userNickname.text = user.nickName
        userDescription.text = user.description
        Glide.with(this).load(user.avatarUrl).dontAnimate().into(userAvatar)
        // Gender 0 leaves the icon empty; 1 is male and any other value female.
        if (user.gender != 0) {
            userGenderIcon.setImageResource(if (user.gender == 1) R.drawable.ic_gender_male else R.drawable.ic_gender_female)
        }
        // stars is shown as followings, fans as followers and friends as friends.
        userFollowingsText.text = getString(R.string.user_followings_count, user.stars)
        userFollowersText.text = getString(R.string.user_followers_count, user.fans)
        userFriendsText.text = getString(R.string.user_friends_count, user.friends)
        // The button depends on the isFans value just set, so it runs last.
        updateFollowsButton()
    }

    /**
     * page is the next page to ask for; it moves on only after a page has arrived, and page 1
     * replaces what the grid holds.
     */
    private fun loadMoments() {
        isLoading = true
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java).getUserPublishList(userId, page)
            .compose(IoToMainScheduler())
            .subscribe({ result ->
                isLoading = false
                val moments = result.result
                when {
                    result.code == 1 && moments != null -> {
                        // For example, the first response with page 1 replaces the grid, page
                        // becomes 2, and the next scroll appends page 2.
                        if (page == 1) mAdapter.refreshData(moments.list) else mAdapter.loadData(moments.list)
                        // hasNextPage false stops further scroll loads.
                        noMoreData = !moments.hasNextPage
                        // Advances only on a successful page, so a failed page is asked for again
                        // on the next scroll.
                        page++
                    }
                    result.code == 403 -> onOverdue()
                    else -> showToast(result.message ?: "未知错误")
                }
            }, { throwable ->
                isLoading = false
                // isLoading was cleared above, so the next scroll can retry the same page.
                ToastUtils.showShort(ExceptionHandler.handleException(throwable))
            })
        disposables.add(disposable)
    }

    private fun updateFollowsButton() {
        // One's own profile always shows edit, whatever isFans is.
        followsButton.setText(when {
            userId == UserProfile.instance.userId -> R.string.user_edit_info
            isFans == 1 -> R.string.user_followed
            else -> R.string.user_follow
        })
    }

    /**
     * One's own profile opens the editor. Unfollowing asks first; following is sent at once.
     */
    private fun onFollowsClick() {
        // Does nothing until the header has loaded, even on one's own profile.
        val user = user ?: return
        if (userId == UserProfile.instance.userId) {
            startActivity(Intent(this, ModifyUserInfoActivity::class.java))
        } else if (isFans == 1) {
            val dialog = MaterialDialog(this)
            dialog.message(text = "是否不再关注${user.nickName}？")
            // Only the positive button unfollows; cancel just closes the dialog.
            dialog.positiveButton(R.string.unfollow) { toggleFollow(false, user) }
            dialog.negativeButton(R.string.cancel)
            dialog.show()
        } else {
            toggleFollow(true, user)
        }
    }

    /**
     * The same followUser call goes out both ways; on code 1 isFans becomes 1 or 2, the stored
     * follow count moves by one and FollowUserEvent carries type 0 (follow) or 1 (unfollow).
     */
    private fun toggleFollow(toFollow: Boolean, user: User) {
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
            .followUser(FindUserRequestBody(userId, user.nickName))
            .compose(IoToMainScheduler())
            .subscribe({ result ->
                if (result.code == 1) {
                    val event = FollowUserEvent()
                    // For example, followCount 10 becomes 11 on follow or 9 on unfollow. It is
                    // saved after the event is posted.
                    var followCount = UserProfile.instance.followCount
                    event.userId = userId
                    if (toFollow) {
                        isFans = 1
                        followCount++
                        event.type = 0
                        showToast("关注成功")
                    } else {
                        // 2 marks not followed after an unfollow; updateFollowsButton treats it
                        // like any other value that is not 1.
                        isFans = 2
                        followCount--
                        event.type = 1
                        showToast("取消关注成功")
                    }
                    EventBus.getDefault().post(event)
                    UserProfile.instance.setFollowCount(followCount)
                    updateFollowsButton()
                } else {
                    ToastUtils.showShort(result.message)
                    showToast(if (toFollow) "关注失败" else "取消关注失败")
                }
            }, { throwable ->
                ToastUtils.showShort(ExceptionHandler.handleException(throwable))
            })
        disposables.add(disposable)
    }

    /**
     * pager picks the opening tab, and the nickname is empty if the header has not loaded.
     */
    private fun openSocialList(pager: Int) {
        startActivity(ActivityIntents.createIntent(this, SocialUserListActivity::class.java,
            "user_id" to userId, "nick_name" to (user?.nickName ?: ""),
            "to_navigate_pager" to pager, "friend_behavior" to "scan_friend"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes pending requests so that none of their callbacks reach these views after
        // destroy.
        disposables.clear()
    }

    /**
     * Runs the given runnable later instead of at once, and repeated clicks are not merged.
     */
    class DelayedRefreshClickListener(
        private val refresh: Runnable
    ) : View.OnClickListener {

        override fun onClick(it: View?) {
            // Each click queues another refresh, run on the main handler 400 ms later.
            AppContext.getMainHandler().postDelayed(refresh, 400L)
        }
    }

    class FixedDragCallback(
        private val canDrag: Boolean
    ) : AppBarLayout.Behavior.DragCallback() {

        /**
         * Fixed at construction: false stops the user dragging the AppBarLayout directly.
         */
        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
            return canDrag
        }
    }
}
