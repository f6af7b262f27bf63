/*
 * Shows a paged list of moments from followed users and opens a detail screen with the tapped item
 * passed as JSON. loadFeeds, refreshFeeds and onLoadMore all lead to fetchMoments, which appends
 * or replaces the adapter data on a code 1 response and advances the page counter. A 403 code goes
 * to onOverdue, and any other code or an error shows a toast. Event bus messages either patch like
 * and comment counts in place or start a full reload. The page counter and isFirstLoad flag are
 * shared by the refresh and load-more paths, and every request is held in a CompositeDisposable
 * that is disposed in onDestroy.
 */
package com.zallaria.fake.ui.feed

import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.zallaria.fake.activity.ActivityIntents
import com.zallaria.fake.activity.MomentActions
import com.zallaria.fake.common.callback.PendingRunnable
import com.zallaria.fake.common.network.ExceptionHandler
import com.zallaria.fake.common.network.IoToMainScheduler
import com.zallaria.fake.common.network.api.ApiService
import com.zallaria.fake.common.network.http.HttpClient
import com.zallaria.fake.common.ui.BaseStaggeredListFragment
import com.zallaria.fake.data.response.MomentResult
import com.zallaria.fake.event.DeleteCommentEvent
import com.zallaria.fake.event.FollowUserEvent
import com.zallaria.fake.event.LikeFeedEvent
import com.zallaria.fake.event.MessageEvent
import com.zallaria.fake.event.ModifyUserInfoEvent
import com.zallaria.fake.event.PostCommentEvent
import com.orhanobut.logger.Logger
import app.util.ToastUtilsKt.showToast
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FollowingFeedFragment : BaseStaggeredListFragment() {
    /**
     * Next page to request; it only moves forward after a successful response with a non-empty
     * list.
     */
    private var page = 1
    private val compositeDisposable = CompositeDisposable()
    /**
     * Controls whether the loading view appears and lets the refresh path advance page exactly
     * once.
     */
    private var isFirstLoad = true

    override fun setupRecyclerView() {
        super.setupRecyclerView()
        adapter = MomentAdapter(requireActivity())
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // The whole item is serialized with Gson under "feed_detail", so the detail screen gets a
        // snapshot of the item at tap time.
        adapter.setOnItemClickCallback { _, position ->
            val momentItem = adapter.dataList[position]
            val intent = ActivityIntents.createIntent(requireContext(), LazyFeedDetailActivity::class.java,
                *arrayOf("feed_detail" to Gson().toJson(momentItem)))
            requireContext().startActivity(intent)
        }
    }

    override fun loadFeeds(refresh: Boolean) {
        if (isFirstLoad) startLoading()

        fetchMoments(page, refresh)
    }

    override fun refreshFeeds() {
        // Resetting both fields means a refresh asks for page 1 and lets the success handler move
        // page to 2.
        isFirstLoad = true
        page = 1
        loadFeeds(true)
    }

    override fun dataSetSize(): Int {
        return adapter.dataList.size
    }

    override fun onLoadMore() {
        // Skips the request while the adapter is already loading, so scrolling can't fire the same
        // page twice.
        if (!adapter.isLoading) {
            Logger.d("开始加载更多了》》》")
            adapter.displayLoadingMore(requireContext())
            loadFeeds(false)
        }
    }

    private fun fetchMoments(index: Int, refresh: Boolean) {
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
            .getFollowersMoments(index)
            .compose(IoToMainScheduler())
            .subscribe({ result ->
                loadFinished()
                val momentResult = result.result
                when {
                    result.code == 1 -> {
                        // A null or empty list shows the empty view even on load-more and leaves
                        // page unchanged, so the same page is requested again next time.
                        if (momentResult?.list.isNullOrEmpty())
                            showNoContentView("这里空空如也")
                        else {
                            // Example: refreshFeeds fetches page 1, clears isFirstLoad and sets
                            // page to 2; a load-more then fetches page 2, appends it and sets page
                            // to 3. A refresh while isFirstLoad is false reloads the current page
                            // without advancing it.
                            if (!refresh) {
                                page++
                                adapter.loadData(momentResult!!.list)
                            } else {
                                if (isFirstLoad) {
                                    isFirstLoad = false
                                    page++
                                }
                                adapter.refreshData(momentResult!!.list)
                            }
                            // Without a next page, the noMoreData flag is set and the adapter is
                            // told to show its end state; otherwise the flag is cleared so
                            // load-more can run again.
                            if (!momentResult.hasNextPage) {
                                noMoreData = true
                                adapter.noMoreData()
                            } else {
                                noMoreData = false
                            }
                        }
                        // page has already moved forward, so page - 1 is the page just loaded.
                        Logger.d("获取关注内容列表成功 ${page - 1} ? ${momentResult?.hasNextPage}-> ${result.result?.total} vs ${adapter.dataList.size}")
                    }
                    result.code == 403 -> onOverdue()
                    else -> {
                        Logger.d("获取关注内容列表失败-> ${result.message}")
                        showToast(result.message ?: "未知错误")
                    }
                }
            }, { e ->
                Logger.d("获取关注内容列表出错-> $e")
                // Clears the loading state on failure too, so the list is not left in a loading
                // state.
                loadFinished()
                ToastUtils.showLong(ExceptionHandler.handleException(e))
            })

        // Kept here so onDestroy can cancel any request still in flight.
        compositeDisposable.add(disposable)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: MessageEvent) {
        when (event){
            is LikeFeedEvent -> {
                // Only likes from FROM_WORLD are handled, and the change is stored in
                // pendingRunnable under the item's position instead of being applied now.
                if (event.from == LikeFeedEvent.FROM_WORLD) {
                    MomentActions.postIndexOfPublishId(
                        adapter.dataList,
                        event.feedId
                    ) { position ->
                        pendingRunnable[position] = PendingRunnable { i ->
                            val feed = adapter.dataList[i] as MomentResult.MomentList
                            // 1 marks the item as liked and 2 as not liked, depending on the event
                            // type.
                            feed.isUp = if (event.type == LikeFeedEvent.LIKE_FEED) 1 else 2
                            feed.upNum = event.likesCount
                            adapter.notifyItemChanged(i)
                        }
                    }
                }
            }
            is ModifyUserInfoEvent -> {
                if (event.modifyNickname || event.modifyAvatar) {
                    // Shows the refresh spinner before reloading from page 1.
                    swipeRefresh.isRefreshing = true
                    refreshFeeds()
                }
            }
            is PostCommentEvent -> {
                // The count from the event replaces the stored value instead of being added to it.
                MomentActions.postIndexOfPublishId(
                    adapter.dataList,
                    event.feedId
                ) { position ->
                    val feed = adapter.dataList[position] as MomentResult.MomentList
                    feed.reviewNum = event.commentCount
                    adapter.notifyItemChanged(position)
                }
            }
            is DeleteCommentEvent -> {
                MomentActions.postIndexOfPublishId(
                    adapter.dataList,
                    event.feedId
                ) { position ->
                    val feed = adapter.dataList[position] as MomentResult.MomentList
                    feed.reviewNum = event.commentCount
                    adapter.notifyItemChanged(position)
                }
            }
            is FollowUserEvent -> {
                swipeRefresh.isRefreshing = true
                refreshFeeds()
            }
            else -> super.onMessageEvent(event)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels pending requests, and the container can't be reused afterwards.
        if(!compositeDisposable.isDisposed) compositeDisposable.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
    }
}
