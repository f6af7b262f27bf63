/*
 * Shows a paged staggered grid of moments linked to one hot topic, where the topic is read from
 * the host activity's intent. The overridden list hooks all lead into loadTopicMoments, which
 * requests the current page and either replaces or appends the adapter's data. Two fields are
 * shared across calls: page and isFirstLoad. refreshFeeds resets both, and page moves forward only
 * after a successful, non-empty response. Event bus messages either queue like-count updates or
 * force a full refresh, and every request is kept in a CompositeDisposable that is disposed in
 * onDestroy.
 */
package com.zallaria.fake.ui.topic

import android.os.Parcelable
import app.util.ToastUtilsKt.showToast
import com.orhanobut.logger.Logger
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zallaria.fake.R
import com.zallaria.fake.activity.ActivityIntents
import com.zallaria.fake.activity.MomentActions
import com.zallaria.fake.common.callback.PendingRunnable
import com.zallaria.fake.common.network.ExceptionHandler
import com.zallaria.fake.common.network.IoToMainScheduler
import com.zallaria.fake.common.network.api.ApiService
import com.zallaria.fake.common.network.http.HttpClient
import com.zallaria.fake.common.ui.BaseStaggeredListFragment
import com.zallaria.fake.data.response.HotTopic
import com.zallaria.fake.data.response.MomentResult
import com.zallaria.fake.event.DeleteCommentEvent
import com.zallaria.fake.event.DeleteFeedEvent
import com.zallaria.fake.event.LikeFeedEvent
import com.zallaria.fake.event.MessageEvent
import com.zallaria.fake.event.ModifyUserInfoEvent
import com.zallaria.fake.event.PostCommentEvent
import com.zallaria.fake.ui.feed.LazyFeedDetailActivity
import com.zallaria.fake.ui.feed.MomentCardAdapter
import com.zallaria.fake.widget.GridSpacingItemDecoration
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TopicMomentFragment : BaseStaggeredListFragment() {

    /**
     * Only assigned when the intent carries "topic_moment"; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var topic: HotTopic
    private var moments: List<MomentResult.MomentList> = arrayListOf()
    private var compositeDisposable = CompositeDisposable()

    /**
     * True until a refresh returns data; it decides whether the full loading view is shown and
     * whether a refresh advances page.
     */
    private var isFirstLoad: Boolean = true

    /**
     * The next 1-based page to request: refreshFeeds sets it to 1, the first successful refresh
     * moves it to 2, and each successful load-more adds one.
     */
    private var page: Int = 1

    override fun setupRecyclerView() {
        // Must run before any load, since loadTopicMoments reads topic.hotKey.
        initTopicFromIntent()

        super.setupRecyclerView()
        adapter = MomentCardAdapter()
        recyclerView.adapter = adapter
        val topDecoration by lazy { GridSpacingItemDecoration(requireContext(), R.dimen.midMargin, 2) }
        recyclerView.addItemDecoration(topDecoration)

        // The tapped moment is serialized to JSON and passed to the detail screen as the
        // "feed_detail" extra.
        adapter.setOnItemClickCallback { _, position ->
            val moment = adapter.dataList[position]
            moment.let {
                val momentJson = Gson().toJson(it)
                ActivityIntents.createIntent(
                    requireContext(), LazyFeedDetailActivity::class.java,
                    "feed_detail" to momentJson
                )
                    .also { intent ->
                        requireContext().startActivity(intent)
                    }

            }

        }

    }

    private fun initTopicFromIntent() {
        if (requireActivity().intent.getParcelableExtra<Parcelable>("topic_moment") != null) {
            topic = requireActivity().intent.getParcelableExtra("topic_moment")
        }
    }

    override fun loadFeeds(refresh: Boolean) {
        // Load-more requests skip this, because they rely on the adapter's footer instead.
        if (isFirstLoad) {
            startLoading()
        }

        loadTopicMoments(page, refresh)
    }

    override fun refreshFeeds() {
        isFirstLoad = true
        page = 1
        loadFeeds(true)
    }

    override fun dataSetSize(): Int {
        return adapter.dataList.size
    }

    override fun onLoadMore() {
        // If a load-more is already showing, this returns early so the same page is not requested
        // twice.
        if (!adapter.isLoading)
            adapter.displayLoadingMore(requireContext())
        else
            return

        loadFeeds(false)
    }

    private fun loadTopicMoments(index: Int, refresh: Boolean) {
        val mApiService = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
        val disposable = mApiService.getTopicMomentList(topic.hotKey, index)
            .compose(IoToMainScheduler())
            .subscribe(
                { baseResponse ->
                    Logger.d("获取话题关联内容列表成功-> ${GsonBuilder().create().toJson(baseResponse)}")
                    loadFinished()
                    val momentResult = baseResponse.result
                    // Code 1 is success, 403 goes to onOverdue, and any other code shows the
                    // server message or a fallback text.
                    when (baseResponse.code) {
                        1 -> {
                            // A null or empty list shows the empty view and leaves page unchanged,
                            // even during load-more.
                            if (momentResult != null && momentResult.list.isNotEmpty()) {
                                moments = momentResult.list
                                // Load-more appends and always advances page, while a refresh
                                // replaces the list and advances page only on the first load.
                                if (!refresh) {
                                    page++
                                    adapter.loadData(moments)
                                } else {
                                    if (isFirstLoad) {
                                        isFirstLoad = false
                                        page++
                                    }
                                    adapter.refreshData(moments)

                                }

                                // When no further page exists, noMoreData is set and the adapter
                                // shows its end footer; otherwise the flag is cleared so scrolling
                                // can load again.
                                if (!momentResult.hasNextPage) {
                                    noMoreData = true
                                    adapter.noMoreData()
                                } else {
                                    noMoreData = false
                                }
                            } else {
                                showNoContentView("这里空空如也")
                            }
                        }

                        403 -> {
                            onOverdue()
                        }
                        else -> {
                            Logger.d("获取话题关联内容列表失败-> ${baseResponse.message}")
                            showToast(baseResponse.message ?: "未知错误")
                        }

                    }
                },
                { throwable ->
                    Logger.d("获取话题关联列表出错-> $throwable")
                    // On a network error, page stays the same, so the next attempt asks for the
                    // same page again.
                    loadFinished()
                    ToastUtils.showShort(ExceptionHandler.handleException(throwable))
                }
            )

        // Kept here so that onDestroy cancels any request still running.
        compositeDisposable.add(disposable)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(messageEvent: MessageEvent) {
        when (messageEvent) {
            is DeleteFeedEvent -> Unit
            is LikeFeedEvent -> if (messageEvent.from == LikeFeedEvent.FROM_WORLD) {
                val contentId = messageEvent.feedId
                MomentActions.postIndexOfPublishId(adapter.dataList, contentId) { index ->
                    pendingRunnable.put(index, object : PendingRunnable {
                        override fun run(position: Int) {
                            val moment = adapter.dataList[position]
                            val likeState = messageEvent.type
                            val likeCount = messageEvent.likesCount
                            // For example, a LIKE_FEED event with likesCount 5 sets isUp to 1 and
                            // upNum to 5, then redraws that position; any other type sets isUp to
                            // 2.
                            moment.isUp = (
                                if (likeState == LikeFeedEvent.LIKE_FEED)
                                    1
                                else
                                    2
                            )
                            moment.upNum = likeCount
                            adapter.notifyItemChanged(position)
                        }
                    })
                }
            }
            is ModifyUserInfoEvent -> if (messageEvent.modifyNickname || messageEvent.modifyAvatar) {
                // A nickname or avatar change reloads the list from page 1, with the refresh
                // indicator shown.
                swipeRefresh.isRefreshing = true
                refreshFeeds()
            }
            is PostCommentEvent -> Unit
            is DeleteCommentEvent -> Unit
            else -> super.onMessageEvent(messageEvent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check avoids calling dispose again on a container that is already disposed.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }

    companion object
}
