/*
 * Shows one user's friends, fans or followings, fetched over the network for the user id that the
 * host activity supplies. onViewCreated sets up the list and wires its callbacks, then starts the
 * load, which fills friendList and the adapter and then either shows the rows or an empty view. A
 * row click either returns the chosen user to the caller or opens that user's profile. The follow
 * button runs toggleFollow, which changes the row's state and the shared follow count. Every
 * request is held in one CompositeDisposable, which is disposed in onDestroy.
 */
package com.zallaria.fake.ui.friend

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.zallaria.fake.common.ui.BaseFragment
import com.zallaria.fake.data.request.FindUserRequestBody
import com.zallaria.fake.data.response.FriendResult
import com.zallaria.fake.event.FollowUserEvent
import com.zallaria.fake.event.RefreshUserInfoEvent
import com.zallaria.fake.ui.user.UserInfoActivity
import com.zallaria.fake.activity.UserProfile
import com.zallaria.fake.util.navigateTo
import com.zallaria.fake.util.setGone
import com.orhanobut.logger.Logger
import app.util.ToastUtilsKt.showToast
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_friend.*
import org.greenrobot.eventbus.EventBus

/**
 * fragmentType picks the list: 1 friends, 2 fans, 3 followings. Any other value throws once loading
 * starts. The host must be SocialUserListActivity, because both the user id and the click handler
 * cast to it.
 */
class FriendListFragment() : BaseFragment() {
    /**
     * Puts the type in the arguments and not in a field, so the no-argument constructor is enough
     * when the system re-creates the fragment.
     */
    constructor(fragmentType: Int) : this() {
        arguments = Bundle().apply { putInt("fragment_type", fragmentType) }
    }

    /** Kept in the arguments, so a fragment the system re-creates still knows its list. */
    private val fragmentType get() = requireArguments().getInt("fragment_type")
    /**
     * Lazy, so the cast and the read happen once, on the first load, while the fragment is
     * attached. Later changes in the activity are not seen.
     */
    private val mCurrentUserId by lazy { (requireActivity() as SocialUserListActivity).friendUserId }
    private val disposables = CompositeDisposable()
    /**
     * Click positions from the adapter index this list, so it must match the adapter's rows. Only
     * a successful load with a non-null result replaces it.
     */
    private var friendList: List<FriendResult> = ArrayList()
    private val mAdapter by lazy { FriendAdapter() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_friend, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter
        recyclerView.setHasFixedSize(true)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        mAdapter.setOnItemClickCallback { view, position ->
            val user = friendList[position]
            // Read on every click, so the host decides per click whether a tap selects a user or
            // opens a profile.
            val toSelect = (activity as SocialUserListActivity).isConnectFriend
            if (toSelect) {
                val intent = Intent()
                val bundle = Bundle()
                // 将好友传递给上级页面
                bundle.putParcelable("selected_friend", user)
                intent.putExtras(bundle)
                // The caller gets the user as a Parcelable under "selected_friend", and finishing
                // closes the whole host screen.
                requireActivity().setResult(Activity.RESULT_OK, intent)
                requireActivity().finish()
            } else {
                requireActivity().navigateTo<UserInfoActivity>(
                    "user_id" to friendList[position].customerId
                )
            }
        }

        mAdapter.setOnFollowClickCallback { view, position ->
            val currentState = friendList[position].isFans
            // An isFans value of 1 counts as already followed, so a confirmation is asked before
            // unfollowing. Any other value, for example 2, follows at once with no dialog.
            if (currentState == 1) {
                MaterialDialog(requireContext()).show {
                    message(text = "是否不再关注${friendList[position].nickName}？")
                    positiveButton(R.string.confirm) {
                        toggleFollow(false, position)
                    }
                    negativeButton(R.string.cancel)
                }
            } else {
                toggleFollow(true, position)
            }
        }

        // Runs last, so the adapter and both callbacks are in place before any data arrives.
        loadFriends()
    }

    private fun loadFriends() {
        val userId = mCurrentUserId
        // Each branch yields a request for the same result type, so one compose and subscribe
        // chain serves all three lists.
        val disposable = when (fragmentType) {
            1 -> {
                HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
                    .getFriendsList(userId)
            }
            2 -> {
                HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
                    .getFansList(userId)
            }
            3 -> {
                HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
                    .getFollowingsList(userId)
            }
            else -> {
                throw IllegalArgumentException("do not support this type of fragment")
            }
        }.compose(IoToMainScheduler()).subscribe({ result ->
            Logger.d("获取好友列表成功-> ${GsonBuilder().create().toJson(result)}")
            // Code 1 is success. A null result goes straight to the empty view. Code 403 is passed
            // to onOverdue, and any other code shows the server message, or a fallback text if it
            // is null.
            if (result.code == 1) {
                result.result?.let {
                    friendList = it
                    mAdapter.loadData(it)
                    loadFinished()
                } ?: run {
                    showNoContentView("这里空空如也")
                }
            } else if (result.code == 403) {
                onOverdue()
            } else {
                Logger.d("获取好友列表失败-> ${result.message}")
                showToast(result.message ?: "未知错误")
            }
        }, {
            Logger.d("获取好友列表出错-> $it")
            // On a network or parse error the adapter is still empty, so loadFinished shows the
            // empty view.
            loadFinished()
            ToastUtils.showShort(ExceptionHandler.handleException(it))
        })
        disposables.add(disposable)
    }

    /**
     * Sends the same followUser request in both directions. toFollow only chooses the local state,
     * the event type and the messages.
     */
    private fun toggleFollow(toFollow: Boolean, position: Int) {
        val disposable =
            HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
                .followUser(FindUserRequestBody(friendList[position].customerId, friendList[position].nickName))
                .compose(IoToMainScheduler()).subscribe({ result ->
                    Logger.d("更改关注状态成功-> ${Gson().toJson(result)}")
                    // When the server refuses, friendList, the count and the row stay unchanged.
                    if (result.code != 1) {
                        Logger.d("更改关注状态失败-> ${result.message}")
                        ToastUtils.showShort(result.message)
                        if (toFollow) {
                            showToast("关注失败")
                        } else {
                            showToast("取消关注失败")
                        }
                    } else {
                        val followUserEvent = FollowUserEvent()
                        // Example: following when the count is 10 sets isFans to 1, the event type
                        // to 0 and the count to 11. Unfollowing sets isFans to 2, the type to 1
                        // and the count to 9.
                        var followingCount = UserProfile.instance.followCount
                        followUserEvent.userId = friendList[position].customerId
                        if (toFollow) {
                            friendList[position].isFans = 1
                            followUserEvent.type = 0
                            ++followingCount
                            showToast("关注成功")
                        } else {
                            friendList[position].isFans = 2
                            followUserEvent.type = 1
                            --followingCount
                            showToast("取消关注成功")
                        }
                        // The events are posted before the new count is written to UserProfile.
                        EventBus.getDefault().post(followUserEvent)
                        EventBus.getDefault().post(RefreshUserInfoEvent())
                        UserProfile.instance.followCount = followingCount
                        mAdapter.notifyItemChanged(position)
                    }
                }, {
                    Logger.d("更改关注状态出错-> $it")
                    ToastUtils.showShort(ExceptionHandler.handleException(it))
                })
        disposables.add(disposable)
    }

    /**
     * friendLoading is checked for null because the synthetic view lookup can return null when no
     * view is present.
     */
    override fun loadFinished() {
        super.loadFinished()
        if (friendLoading != null) {
            friendLoading.setGone(true)
        }
        if (mAdapter.dataList.isEmpty()) {
            showNoContentView("这里空空如也")
        } else {
            recyclerView.setGone(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any requests still pending, so their callbacks never run after the fragment is
        // gone.
        if (!disposables.isDisposed) disposables.dispose()
    }

    companion object
}
