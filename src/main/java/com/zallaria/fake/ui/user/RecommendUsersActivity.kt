/*
 * Shows a pull-to-refresh list of recommended users, where the user can open a person's info
 * screen or follow and unfollow them from a row. setupViews wires the list, the refresh gesture
 * and the two adapter callbacks, then starts the first load. Both requests go through ApiService
 * with IoToMainScheduler, so results arrive on the main thread. Adapter positions from the
 * callbacks index into friendList, which only a successful non-empty load replaces. Every
 * subscription goes into one CompositeDisposable, which onDestroy clears.
 */
package com.zallaria.fake.ui.user

import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zallaria.fake.R
import com.zallaria.fake.common.network.ExceptionHandler
import com.zallaria.fake.common.network.IoToMainScheduler
import com.zallaria.fake.common.network.api.ApiService
import com.zallaria.fake.common.network.http.HttpClient
import com.zallaria.fake.common.ui.BaseActivity
import com.zallaria.fake.data.request.FindUserRequestBody
import com.zallaria.fake.data.response.FriendResult
import com.zallaria.fake.event.FollowUserEvent
import com.zallaria.fake.ui.friend.FriendAdapter
import com.zallaria.fake.activity.ActivityIntents
import com.zallaria.fake.activity.UserProfile
import com.zallaria.fake.util.setLoading
import com.orhanobut.logger.Logger
import app.util.ToastUtilsKt.showToast
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_recommend_users.*
import org.greenrobot.eventbus.EventBus

class RecommendUsersActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_users)
    }

    /**
     * Holds every request subscription made here so that onDestroy can cancel pending callbacks
     * before they touch destroyed views.
     */
    private val disposables = CompositeDisposable()
    /**
     * Row positions passed to the adapter callbacks index this list, so it must hold the same
     * items last given to mAdapter.refreshData.
     */
    private var friendList: List<FriendResult> = ArrayList()

    private val mAdapter: FriendAdapter by lazy { FriendAdapter() }

    override fun setupViews() {
        super.setupViews()
        setupToolbar()
        supportActionBar?.title = "好友推荐"

        val layoutManager = LinearLayoutManager(this)

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter
        recyclerView.setHasFixedSize(true)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary))
        swipeRefresh.setOnRefreshListener { loadRecommendUsers() }

        mAdapter.setOnItemClickCallback { _, position ->
            startActivity(
                ActivityIntents.createIntent(
                    this, UserInfoActivity::class.java, "user_id" to friendList[position].customerId
                )
            )
        }

        // isFans == 1 counts as already followed, so unfollowing asks for confirmation first; any
        // other value follows at once without a dialog.
        mAdapter.setOnFollowClickCallback { _, position ->
            if (friendList[position].isFans == 1) {  //已关注，确认是否取消关注
                val dialog = MaterialDialog(this)
                dialog.message(text = "是否不再关注${friendList[position].nickName}？")
                dialog.positiveButton(R.string.unfollow) { toggleFollow(false, position) }
                dialog.negativeButton(R.string.cancel)
                dialog.show()
            } else {
                toggleFollow(true, position)
            }
        }

        loadRecommendUsers()
    }

    /**
     * 关注 or 取关
     */
    private fun toggleFollow(toFollow: Boolean, position: Int) {
        // Both directions call the same followUser endpoint with the row's customerId and
        // nickName; toFollow only decides how local state changes after a success.
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
            .followUser(FindUserRequestBody(friendList[position].customerId, friendList[position].nickName))
            .compose(IoToMainScheduler())
            .subscribe({ baseResponse ->
                Logger.d("更改关注状态成功-> ${Gson().toJson(baseResponse)}")
                // Only code 1 changes local state. For example, with followCount 10 a follow sets
                // isFans to 1, stores 11 and posts event type 0; an unfollow sets isFans to 2,
                // stores 9 and posts type 1.
                if (baseResponse.code == 1) {  //调用成功，更新当前状态
                    val event = FollowUserEvent()
                    var followCount = UserProfile.instance.followCount
                    event.userId = friendList[position].customerId
                    if (toFollow) {
                        friendList[position].isFans = 1
                        followCount++
                        event.type = 0
                        showToast("关注成功")
                    } else {
                        friendList[position].isFans = 2
                        followCount--
                        event.type = 1
                        showToast("取消关注成功")
                    }
                    // The event carries the user id and type so that subscribers elsewhere can
                    // mirror the change. Only the touched row is redrawn.
                    EventBus.getDefault().post(event)
                    UserProfile.instance.setFollowCount(followCount)
                    mAdapter.notifyItemChanged(position)
                } else {   //调用失败
                    Logger.d("更改关注状态失败-> ${baseResponse.message}")
                    ToastUtils.showShort(baseResponse.message)
                    if (toFollow) {
                        showToast("关注失败")
                    } else {
                        showToast("取消关注失败")
                    }
                }
            }, { throwable ->
                Logger.d("更改关注状态出错-> $throwable")
                // The error path leaves the row and followCount unchanged and only shows the
                // handled message.
                val errMsg = ExceptionHandler.handleException(throwable)
                ToastUtils.showShort(errMsg)
            })

        disposables.add(disposable)
    }

    /**
     * Code 1 with a non-empty result replaces the list. Code 1 with a null or empty result shows
     * the empty view. Code 403 calls onOverdue. Any other code shows the server message, or a
     * fallback text when the message is null.
     */
    private fun loadRecommendUsers() {
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java).getRecommendUsersList()
            .compose(IoToMainScheduler())
            .subscribe({ friendResponse ->
                Logger.d("获取推荐好友列表成功-> ${GsonBuilder().create().toJson(friendResponse)}")
                // Stopping the spinner before the code is checked ends the refresh indicator for
                // every response, whatever its code.
                swipeRefresh.isRefreshing = false

                val mFriendList: List<FriendResult>? = friendResponse.result
                if (friendResponse.code == 1) { // 请求成功
                    if (mFriendList.isNullOrEmpty()) { // 没有内容
                        showNoContentView("这里空空如也")
                    } else { // 请求成功 且含有内容
                        recyclerView.setLoading(false)
                        // The field is assigned before the adapter refresh, so the click callbacks
                        // and the adapter read the same list.
                        friendList = mFriendList
                        mAdapter.refreshData(friendList)

                        loadFinished()
                    }
                } else if (friendResponse.code == 403) {
                    onOverdue()
                } else {           // 请求失败
                    Logger.d("获取推荐好友列表失败-> ${friendResponse.message}")
                    showToast(friendResponse.message ?: "未知错误")
                }
            }, { throwable ->
                Logger.d("获取推荐好友列表出错-> $throwable")
                // On a network error the spinner is stopped and loadFinished is called, but
                // friendList keeps its previous contents.
                swipeRefresh.isRefreshing = false
                loadFinished()
                val errMsg = ExceptionHandler.handleException(throwable)
                ToastUtils.showShort(errMsg)
            })

        disposables.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every held subscription and leaves the container usable; the size check
        // skips this when nothing was added.
        if (disposables.size() > 0) {
            disposables.clear()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home button closes the screen; true is returned for every item, handled
            // or not.
            android.R.id.home -> finish()
        }
        return true
    }
}
