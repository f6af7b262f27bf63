/*
 * Adapts a MutableList of items to a RecyclerView and lays out four regions in order: an optional
 * single header at position 0, the data rows, an optional single footer, and a load-more slot.
 * Subclasses supply create and bind for data rows, while header, footer and load-more rows wrap
 * views held here and are never bound. Data methods take an index into dataList and add the header
 * offset before notifying RecyclerView, and the click callbacks remove that offset again. The
 * load-more slot is driven by displayLoadingMore, then errorLoading, noMoreData, loadData or
 * cancelLoading, which set the state on the ILoadFooter and insert, change or remove the slot.
 */
package com.zallaria.fake.common.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.zallaria.fake.util.inflate
import com.zallaria.fake.util.throttleClick

abstract class BaseAdapter<S, H : BaseViewHolder>(@LayoutRes val itemLayout: Int, var dataList: MutableList<S> = mutableListOf())
    : RecyclerView.Adapter<H>() {

    /**
     * The special view types sit at the bottom of the Int range, so they cannot clash with the
     * type 0 that data rows get from the base getItemViewType.
     */
    companion object {
        const val HEADER_VIEW_TYPE: Int = Int.MIN_VALUE
        const val FOOTER_VIEW_TYPE: Int = Int.MIN_VALUE + 1
        const val LOADING_MORE_VIEW_TYPE: Int = Int.MIN_VALUE + 3
        private const val NULL_INSERTION_POSITION = -1
    }

    /**
     * These counts are 0 or 1 and drive every position offset and getItemCount; the add and remove
     * methods keep them in step with the views, while headerCount and footerCount read the views
     * directly.
     */
    private var mHeaderCount = 0
    private var mFooterCount = 0
    private var mHeaderView: View? = null
    private var mFooterView: View? = null

    init {
        // Positions (see getItemId) shift when a row is removed, so they are not stable ids.
        setHasStableIds(false)
    }

    /**
     * create is also called for the header, footer and load-more types, with the stored view
     * instead of the inflated itemLayout, so implementations receive all view types.
     */
    abstract fun create(view: View, parent: ViewGroup, viewType: Int): H
    abstract fun bind(holder: H, item: S)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): H {
        val view = parent.inflate(itemLayout)
        val holder = when (viewType) {
            HEADER_VIEW_TYPE -> {
                create(mHeaderView!!, parent, viewType)
            }
            FOOTER_VIEW_TYPE -> {
                create(mFooterView!!, parent, viewType)
            }
            // The load-more view is picked by the loadState current when the holder is created; a
            // DefaultLoadFooter is built here if none was set or displayed yet.
            LOADING_MORE_VIEW_TYPE -> {
                if (mLoadView == null) {
                    this.mLoadView = DefaultLoadFooter(parent.context)
                }
                val loadView = when (mLoadView!!.loadState) {
                    ILoadFooter.LoadState.LOAD_UNDERWAY_STATE -> {
                        mLoadView?.loadingStateView?.apply {
                            // Only the underway view is forced to full width and wrapped height;
                            // the failure and no-more views keep their own layout params.
                            val adaptLp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT)
                            layoutParams = adaptLp
                        }
                    }
                    ILoadFooter.LoadState.LOAD_FAILED_STATE -> {
                        mLoadView?.failureStateView
                    }
                    ILoadFooter.LoadState.LOAD_NO_MORE_DATA_STATE -> {
                        mLoadView?.noMoreDataStateView
                    }
                }
                // The !! throws if the ILoadFooter returns null for its current state.
                create(loadView!!, parent, viewType)
            }
            else -> create(view, parent, viewType)
        }
        return holder
    }

    override fun onBindViewHolder(holder: H, position: Int) {
        when (holder.itemViewType) {
            HEADER_VIEW_TYPE, FOOTER_VIEW_TYPE, LOADING_MORE_VIEW_TYPE -> {
                return
            }
            else -> {
                // With a header present, adapter position 1 maps to dataList[0].
                bind(holder, dataList[position - mHeaderCount])
                // The callbacks read the holder's position at click time, also with the header
                // offset removed, so rows moved by later inserts or removals report their own index.
                mItemClickListener?.let {
                    holder.itemView.throttleClick(action = {
                        mItemClickListener!!(it, holder.adapterPosition - mHeaderCount)
                    })
                }
                mItemLongClickListener?.let {
                    holder.itemView.setOnLongClickListener {
                        mItemLongClickListener!!(it, holder.adapterPosition - mHeaderCount)
                    }
                }
            }
        }
    }

    /**
     * With a header, three items and a footer, position 0 is the header type, 1 to 3 fall through
     * to type 0, and 4 is the footer type.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            headerPosition -> {
                return if (mHeaderView != null) HEADER_VIEW_TYPE else super.getItemViewType(position)
            }
            footerPosition -> {
                return if (mFooterView != null) FOOTER_VIEW_TYPE else super.getItemViewType(position)
            }
            loadingViewPosition -> {
                LOADING_MORE_VIEW_TYPE
            }
            else -> super.getItemViewType(position)
        }
    }

    fun addHeader(header: View) {
        // require throws IllegalArgumentException while a header is counted, so removeHeader must
        // come first to replace it.
        require(1 != mHeaderCount) { "You can insert just only one header in RecyclerView now, we will support multi header in future." }
        mHeaderView = header
        mHeaderView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        mHeaderCount = 1
        // The header always takes position 0, shifting every data row down by one.
        notifyItemInserted(0)
    }

    fun addHeader(context: Context, @LayoutRes headerIdRes: Int) {
        require(1 != mHeaderCount) { "You can insert just only one header in RecyclerView now, we will support multi header in future." }
        mHeaderView = View.inflate(context, headerIdRes, null)
        mHeaderView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        mHeaderCount = 1
        notifyItemInserted(0)
    }

    fun addFooter(footer: View) {
        require(1 != mFooterCount) { "You can insert just only one footer in RecyclerView now, we will support multi footer in future." }
        mFooterView = footer
        mFooterView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        mFooterCount = 1
        // footerPosition is read after mFooterCount is set; with one header and four items it is
        // 5.
        notifyItemInserted(footerPosition)
    }

    fun addFooter(context: Context, @LayoutRes footerIdRes: Int) {
        require(1 != mFooterCount) { "You can insert just only one footer in RecyclerView now, we will support multi footer in future." }
        mFooterView = View.inflate(context, footerIdRes, null)
        mFooterView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        mFooterCount = 1
        notifyItemInserted(footerPosition)
    }

    fun removeHeader() {
        if (mHeaderView == null) return
        // The position is captured before clearing, because headerPosition turns to -1 once
        // mHeaderCount is 0.
        val position = headerPosition
        mHeaderView = null
        mHeaderCount = 0
        notifyItemRemoved(position)
    }

    fun removeFooter() {
        if (mFooterView == null) return
        val position = footerPosition
        mFooterView = null
        mFooterCount = 0
        notifyItemRemoved(position)
    }

    val headerCount: Int
        get() = if (mHeaderView == null) 0 else 1

    val footerCount: Int
        get() = if (mFooterView == null) 0 else 1

    /**
     * The -1 value never matches a real adapter position, so getItemViewType skips the header
     * branch when there is no header.
     */
    val headerPosition: Int
        get() = if (mHeaderCount == 1) 0 else NULL_INSERTION_POSITION

    val footerPosition: Int
        get() = if (mFooterCount == 1) headerCount + dataList.size else NULL_INSERTION_POSITION

    /**
     * With one header, four items and a footer the footer is at 5 and the slot at 6; without the
     * footer the slot is at 5.
     */
    val loadingViewPosition: Int
        get() = if (footerCount == 0) headerCount + dataList.size else footerPosition + footerCount

    private var mLoadView: ILoadFooter? = null

    fun setLoadMoreView(loadView: ILoadFooter) {
        // Must be called before displayLoadingMore or a load-more holder is created, since either
        // installs a default; cancelLoading clears it so it can be set again.
        require(null == mLoadView) { "You can insert just only one loading view in RecyclerView." }
        mLoadView = loadView
    }

    fun getLoadMoreStateView(): ILoadFooter? = mLoadView

    private var mLoading: Boolean = false

    /**
     * 1 while the slot is counted in getItemCount, 0 otherwise.
     */
    private var mLoadMoreCount: Int = 0

    fun displayLoadingMore(context: Context) {
        if (null == mLoadView) {
            this.mLoadView = DefaultLoadFooter(context)
        }
        mLoadView!!.applyLoadState(ILoadFooter.LoadState.LOAD_UNDERWAY_STATE)
        mLoading = true
        // A slot still showing the failed or no-more state is changed in place, not added again.
        if (mLoadMoreCount == 1) return notifyItemChanged(loadingViewPosition)
        mLoadMoreCount = 1
        notifyItemInserted(loadingViewPosition)
    }

    val isLoading: Boolean
        get() = mLoading

    fun cancelLoading() {
        if (mLoadView == null) return
        // Dropping the ILoadFooter means the next displayLoadingMore builds a new
        // DefaultLoadFooter unless setLoadMoreView is called again.
        mLoadView = null
        mLoading = false
        // Only a displayed slot is removed; loadingViewPosition does not depend on mLoadMoreCount,
        // so this still names the slot being removed.
        if (mLoadMoreCount == 0) return
        mLoadMoreCount = 0
        notifyItemRemoved(loadingViewPosition)
    }

    fun errorLoading() {
        if (null == mLoadView) return
        // Does nothing without a load view; otherwise the slot is redrawn with the failure state
        // and loading stops.
        mLoadView!!.applyLoadState(ILoadFooter.LoadState.LOAD_FAILED_STATE)
        mLoading = false
        notifyItemChanged(loadingViewPosition)
    }

    fun noMoreData() {
        if (null == mLoadView) return
        // Same as errorLoading but with the no-more-data state.
        mLoadView!!.applyLoadState(ILoadFooter.LoadState.LOAD_NO_MORE_DATA_STATE)
        mLoading = false
        notifyItemChanged(loadingViewPosition)
    }

    /**
     * position is a layout position, so data index i is found at i plus headerCount; the result is
     * null when that row is not laid out.
     */
    fun getItemView(recyclerView: RecyclerView, position: Int): View? {
        val viewHolder = recyclerView.findViewHolderForLayoutPosition(position)
        return viewHolder?.itemView
    }

    fun initData(data: List<S>) {
        // toMutableList copies the caller's list, so later changes to it do not reach the adapter.
        dataList = data.toMutableList()
        notifyDataSetChanged()
    }

    fun refreshData(data: List<S>) {
        // The check uses element-wise List equality, so equal content skips the reload; otherwise
        // the same list instance is refilled.
        if (data != dataList) {
            dataList.clear()
            dataList.addAll(data)
            notifyDataSetChanged()
        }
    }

    open fun loadData(data: List<S>) {
        if (data.isNotEmpty()) {
            dataList.addAll(data)
            // With one header and five items, a three-item page gives size 8 and inserts at 8 - 3
            // + 1 = 6, three rows.
            notifyItemRangeInserted(dataList.size - data.size + mHeaderCount, data.size)
        }
        // An empty page after existing data keeps the slot, showing the no-more-data state.
        if (dataList.isNotEmpty() && data.isEmpty()) {
            mLoadView?.applyLoadState(ILoadFooter.LoadState.LOAD_NO_MORE_DATA_STATE)
            notifyItemChanged(loadingViewPosition)
            mLoading = false
            return
        }
        // Reached for a non-empty page, or an empty page on an empty list; both remove the slot
        // and end loading.
        cancelLoading()
    }

    fun removeAllData() {
        dataList.clear()
        notifyDataSetChanged()
    }

    fun addItem(item: S) {
        dataList.add(item)
        notifyItemInserted(dataList.size - 1 + mHeaderCount)
    }

    fun addItem(item: S, position: Int) {
        // position is a dataList index from 0 to size; the header offset is added only for the
        // notify call.
        dataList.add(position, item)
        notifyItemInserted(mHeaderCount + position)
    }

    fun removeItem(position: Int) {
        // The list throws IndexOutOfBoundsException for an index outside the data, before any
        // notify is sent.
        dataList.removeAt(position)
        notifyItemRemoved(mHeaderCount + position)
    }

    fun updateItem(item: S, position: Int) {
        dataList[position] = item
        notifyItemChanged(mHeaderCount + position)
    }

    /** Redraws the row now showing item, after item was changed in place; none once it left the list. */
    fun refreshItem(item: S) {
        // indexOf uses equals and takes the first match, so of several equal items only the
        // earliest row is redrawn.
        dataList.indexOf(item).takeIf { it >= 0 }?.let { notifyItemChanged(mHeaderCount + it) }
    }

    override fun getItemCount(): Int {
        // One header, three items, a footer and a shown slot give 3 + 1 + 1 + 1 = 6 rows.
        return dataList.size + mHeaderCount + mFooterCount + mLoadMoreCount
    }

    override fun getItemId(position: Int): Long {
        // The position doubles as the id, which matches the unstable-id setting in init.
        return position.toLong()
    }

    override fun onViewAttachedToWindow(holder: H) {
        super.onViewAttachedToWindow(holder)
        val position = holder.adapterPosition
        val viewType = getItemViewType(position)

        if (holder.itemView.layoutParams != null) {
            // In a staggered grid the header, footer and load-more rows span every column instead
            // of taking one cell.
            if (holder.itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                if (viewType == LOADING_MORE_VIEW_TYPE || viewType == HEADER_VIEW_TYPE || viewType == FOOTER_VIEW_TYPE) {
                    (holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
                }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.layoutManager
        // A load-more holder shows the state it was created in, so none is kept for reuse.
        recyclerView.recycledViewPool.setMaxRecycledViews(LOADING_MORE_VIEW_TYPE, 0)
    }

    /**
     * The listeners are attached during bind, so rows bound before a callback is set only get it
     * when they are bound again; both receive the dataList index, not the adapter position.
     */
    private var mItemClickListener: ((View, Int) -> Unit)? = null
    private var mItemLongClickListener: ((View, Int) -> Boolean)? = null

    fun setOnItemClickCallback(callback: (View, Int) -> Unit) {
        mItemClickListener = callback
    }

    fun setOnItemLongClickCallback(callback: (View, Int) -> Boolean) {
        mItemLongClickListener = callback
    }
}
