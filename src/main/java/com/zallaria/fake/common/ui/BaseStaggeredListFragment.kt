/*
 * Wires three loading paths to subclass hooks: onViewCreated calls loadFeeds(true), a pull calls
 * refreshFeeds, and scrolling calls onLoadMore unless the adapter is loading, noMoreData is set or
 * the list is empty. The root is a FrameLayout, so LoadStateViews can lie over the list.
 */
package com.zallaria.fake.common.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zallaria.fake.common.adapter.BaseAdapter
import com.zallaria.fake.common.adapter.BaseViewHolder
import com.zallaria.fake.common.callback.PendingRunnable
import com.zallaria.fake.common.callback.SuperLoadMoreScrollListener
import com.zallaria.fake.data.response.MomentResult
import com.zallaria.fake.event.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A pull-to-refresh feed list. Once the view exists the list is set up and the first load asked
 * for with refresh = true; a pull calls refreshFeeds, and scrolling near the end calls onLoadMore
 * until noMoreData is set. The fragment gets events while its view exists; work a subclass puts
 * in pendingRunnable (keyed by list position) runs the next time the fragment resumes.
 */
abstract class BaseStaggeredListFragment : BaseFragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefresh: SwipeRefreshLayout
    internal lateinit var adapter: BaseAdapter<MomentResult.MomentList, BaseViewHolder>
    var noMoreData = false
    /**
     * Keyed by position, so a second entry for the same position replaces the first before it
     * runs.
     */
    val pendingRunnable = HashMap<Int, PendingRunnable>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        recyclerView = RecyclerView(inflater.context)
        swipeRefresh = SwipeRefreshLayout(inflater.context)
        swipeRefresh.addView(recyclerView)
        // The FrameLayout gives BaseFragment a ViewGroup root for its state views, above the
        // refresh layout.
        return FrameLayout(inflater.context).apply { addView(swipeRefresh) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the listeners and the first load, so a subclass must set adapter here; the
        // scroll listener reads adapter.isLoading.
        setupRecyclerView()
        swipeRefresh.setOnRefreshListener { refreshFeeds() }
        recyclerView.addOnScrollListener(object : SuperLoadMoreScrollListener() {
            override fun isLoadingNow() = adapter.isLoading

            // An empty list counts as having no more data, so load-more is tried only once the
            // first page has items.
            override fun isNoMoreData() = noMoreData || dataSetSize() == 0

            override fun onLoadMore() = this@BaseStaggeredListFragment.onLoadMore()
        })
        // Paired with the unregister in onDestroyView, so a recreated view registers again without
        // doubling.
        EventBus.getDefault().register(this)
        loadFeeds(true)
    }

    override fun onResume() {
        super.onResume()
        // Each action gets its own list position, and clearing afterwards makes each run once.
        pendingRunnable.forEach { (position, runnable) -> runnable.run(position) }
        pendingRunnable.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /** Also stops the pull-to-refresh spinner; a refresh also ends a load-more an empty or failed answer left open. */
    override fun loadFinished() {
        super.loadFinished()
        if (swipeRefresh.isRefreshing && adapter.isLoading) adapter.cancelLoading()
        swipeRefresh.isRefreshing = false
    }

    /** A two-column staggered grid; subclasses set the adapter. */
    internal open fun setupRecyclerView() {
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    internal abstract fun loadFeeds(refresh: Boolean)

    internal abstract fun refreshFeeds()

    internal abstract fun dataSetSize(): Int

    abstract fun onLoadMore()

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(messageEvent: MessageEvent) {
    }
}
