/*
 * Shows the server's message list in pages, with pull-to-refresh, loading more on scroll, a
 * read-state filter, and per-message read and delete actions picked from bottom sheets. setupViews
 * wires the list, the scroll listener and the click callbacks, then starts loadMessages(1, true,
 * 0). A successful list response updates the shared paging state (page, noMoreData, readState,
 * showingAllMessages), which the scroll listener and filter menu read back on later calls. Each
 * request's subscription goes into compositeDisposable, which onDestroy clears. Every handler
 * sends response code 403 to onOverdue, and a successful read or delete posts a ReadMessageEvent
 * on the default EventBus.
 */
package com.zallaria.fake.ui.message

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zallaria.fake.R
import com.zallaria.fake.common.adapter.BottomMenuListAdapter
import com.zallaria.fake.common.callback.SuperLoadMoreScrollListener
import com.zallaria.fake.common.network.ExceptionHandler
import com.zallaria.fake.common.network.IoToMainScheduler
import com.zallaria.fake.common.network.api.ApiService
import com.zallaria.fake.common.network.http.HttpClient
import com.zallaria.fake.common.ui.BaseActivity
import com.zallaria.fake.common.view.CommonItemDecoration
import com.zallaria.fake.data.request.MessageMultiRequestBody
import com.zallaria.fake.data.request.MessageRequestBody
import com.zallaria.fake.event.ReadMessageEvent
import com.zallaria.fake.ui.feed.FeedDetailActivity
import com.zallaria.fake.ui.user.UserInfoActivity
import com.zallaria.fake.activity.ActivityIntents
import app.util.ToastUtilsKt.showToast
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_message_list.*

class MessageListActivity : BaseActivity() {

    // Holds every pending request subscription so that onDestroy can cancel them together.
    private val compositeDisposable = CompositeDisposable()

    // Starts true so the first successful list response takes the append branch in loadMessages,
    // then stays false.
    private var isRequesting = true

    private val mAdapter by lazy {
        MessageAdapter()
    }

    // Set when a list request starts and cleared on success or error; the scroll listener reads it
    // through isLoadingNow.
    private var isLoading = false

    // Set when a response has hasNextPage false; a refresh sets it from the refreshed page's
    // hasNextPage.
    private var noMoreData = false

    // Next page number to ask for on load-more; it holds 2 after any refresh that returns rows.
    private var page = 1

    // Filter of the last successful list request, reused by load-more so later pages keep the same
    // filter.
    private var readState = 0

    //true-当前显示全部消息，false-当前按已读状态筛选
    private var showingAllMessages = true


    // Only sets the layout; the views are wired in setupViews.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_list)
    }

    override fun setupViews() {
        super.setupViews()
        setupToolbar()
        supportActionBar?.title = "消息中心"


        //---------------------以下初始化消息列表---------------------------------------------------------------
        messageRecyclerView.layoutManager = LinearLayoutManager(this)
        messageRecyclerView.adapter = mAdapter

        messageRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        // onLoadMore asks for the stored page with the stored readState, so scrolling continues
        // whichever list is on screen.
        messageRecyclerView.addOnScrollListener(object : SuperLoadMoreScrollListener() {
            override fun onLoadMore() {
                loadMessages(page, false, readState)
            }

            override fun isLoadingNow(): Boolean {
                return isLoading
            }

            override fun isNoMoreData(): Boolean {
                return noMoreData
            }

        })

        // A message with status 2 is marked read before navigating; the request runs
        // asynchronously, so the new screen opens before the answer comes back.
        mAdapter.setOnItemClickCallback { _, pos ->
            val message = mAdapter.dataList[pos]
            if (message.msgStatus == 2) {
                markMessageRead(pos)
            }
            // Routes other than these two open nothing, so clicking such a message only marks it
            // read.
            when (message.route) {
                "publish_detail" -> {
                    startActivity(
                        ActivityIntents.createIntent(
                            this,
                            FeedDetailActivity::class.java,
                            "feed_detail" to message.argument
                        )
                    )
                }
                "user_profile" -> {
                    startActivity(
                        ActivityIntents.createIntent(
                            this,
                            UserInfoActivity::class.java,
                            "user_id" to message.argument
                        )
                    )
                }
            }
        }

        // Returning true consumes the long press, so no plain click follows it.
        mAdapter.setOnItemLongClickCallback { _, pos ->
            showMessageMenu(pos)
            true
        }

        // Pull-to-refresh always reloads everything with filter 0, dropping an unread filter;
        // showingAllMessages turns true once that request succeeds.
        messageRefreshLayout.setOnRefreshListener {
            loadMessages(1, true, 0)
        }

        loadMessages(1, true, 0)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_message_list, menu)
        return true
    }

    @SuppressLint("RestrictedApi")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's home button closes the screen.
            android.R.id.home -> finish()
            R.id.menuFilter -> showFilterMenu()
        }
        // Returns true for every item, including ids not matched above.
        return true
    }

    private fun showFilterMenu() {
        // The labels' order must match the positions handled in the click callback below: 0
        // toggles the filter, 1 marks all read, 2 cancels.
        val options = arrayListOf(
            if (showingAllMessages) "查看未读消息" else "查看全部消息",
            "全部标记已读",
            "取消"
        )

        val adapter = BottomMenuListAdapter()
        val bottomDialog = BottomSheetDialog(this)
        val contentView = View.inflate(this, R.layout.layout_bottom_menu_list, null)
        val menuList = contentView.findViewById<RecyclerView>(R.id.bottomMenuList)
        menuList.layoutManager = LinearLayoutManager(this)
        menuList.adapter = adapter
        menuList.addItemDecoration(CommonItemDecoration(this, R.drawable.divider))
        bottomDialog.setContentView(contentView)

        adapter.setOnItemClickCallback { _, pos ->
            when (pos) {
                0 -> {
                    bottomDialog.dismiss()
                    // Flips the filter: while showing all it asks for filter 2 (only unread),
                    // otherwise filter 0 (all). Example: on the default view this loads page 1 of
                    // unread messages.
                    loadMessages(1, true, if (showingAllMessages) 2 else 0)
                }
                1 -> {
                    bottomDialog.dismiss()
                    markAllRead()
                }
                2 -> {
                    bottomDialog.dismiss()
                }
            }
        }

        adapter.loadData(options)
        bottomDialog.show()
    }

    private fun markAllRead() {
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
            .readAllMessage()
            .compose(IoToMainScheduler())
            .subscribe({
                Logger.d("所有消息标记已读成功-> ${GsonBuilder().create().toJson(it)}")
                when (it.code) {
                    1 -> {
                        // On success page 1 is reloaded as a refresh, so every row shows its new
                        // status.
                        loadMessages(1, true, if (showingAllMessages) 0 else 1)
                    }
                    403 -> {
                        onOverdue()
                    }
                    else -> {
                        Logger.d("所有消息标记已读失败-> ${it.message}")
                        showToast(it.message?: "未知错误")
                    }
                }
            }, {
                Logger.d("所有消息标记已读出错-> $it")
                // Network or parsing failures reach this handler and are shown as a short toast
                // with the text ExceptionHandler gives.
                ToastUtils.showShort(ExceptionHandler.handleException(it))
            })
        compositeDisposable.add(disposable)
    }

    private fun deleteMessage(pos: Int) {
        // The message is taken when the menu item is picked and removed by itself below, since
        // another delete or a refresh may move its row before the answer comes.
        val message = mAdapter.dataList[pos]
        // The delete endpoint takes a list of ids; only this one message's id is sent.
        val requestBody = MessageMultiRequestBody(arrayListOf(message.msgId))
        Logger.d("消息删除的请求体：${Gson().toJson(requestBody)}")
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
            .deleteMessage(requestBody)
            .compose(IoToMainScheduler())
            .subscribe({
                Logger.d("删除消息成功-> ${GsonBuilder().create().toJson(it)}")
                when (it.code) {
                    1 -> {
                        // Removal is by object, so it still hits the right row if positions have
                        // shifted since the request was sent.
                        mAdapter.dataList.remove(message)
                        mAdapter.notifyDataSetChanged()
                        val readMessageEvent = ReadMessageEvent()
                        // Posts the same event as a single read, so subscribers of
                        // ReadMessageEvent also hear of deletions.
                        EventBus.getDefault().post(readMessageEvent)
                        showToast("删除成功")
                    }
                    403 -> {
                        onOverdue()
                    }
                    else -> {
                        Logger.d("删除消息失败-> ${it.message}")
                        showToast(it.message?: "未知错误")
                    }
                }
            }, {
                Logger.d("删除消息出错-> $it")
                ToastUtils.showShort(ExceptionHandler.handleException(it))
            })
        compositeDisposable.add(disposable)
    }

    private fun showMessageMenu(position: Int) {
        val options = arrayListOf(
            "标记已读",
            "删除",
            "取消"
        )

        // Builds the same bottom-sheet list as showFilterMenu, with its own options and callback.
        val adapter = BottomMenuListAdapter()
        val bottomDialog = BottomSheetDialog(this)
        val contentView = View.inflate(this, R.layout.layout_bottom_menu_list, null)
        val menuList = contentView.findViewById<RecyclerView>(R.id.bottomMenuList)
        menuList.layoutManager = LinearLayoutManager(this)
        menuList.adapter = adapter
        menuList.addItemDecoration(CommonItemDecoration(this, R.drawable.divider))
        bottomDialog.setContentView(contentView)

        adapter.setOnItemClickCallback { _, pos ->
            when (pos) {
                0 -> {
                    bottomDialog.dismiss()
                    // position is the long-pressed row, captured when the menu was built.
                    markMessageRead(position)
                }
                1 -> {
                    bottomDialog.dismiss()
                    deleteMessage(position)
                }
                2 -> {
                    bottomDialog.dismiss()
                }
            }
        }

        adapter.loadData(options)
        bottomDialog.show()
    }

    private fun markMessageRead(pos: Int) {
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
            .readMessage(MessageRequestBody(mAdapter.dataList[pos].msgId))
            .compose(IoToMainScheduler())
            .subscribe({
                Logger.d("阅读消息成功-> ${GsonBuilder().create().toJson(it)}")
                when (it.code) {
                    1 -> {
                        // Status 1 is what this screen stores for a read message;
                        // notifyItemChanged redraws only that row.
                        mAdapter.dataList[pos].msgStatus = 1
                        mAdapter.notifyItemChanged(pos)
                        val readMessageEvent = ReadMessageEvent()
                        EventBus.getDefault().post(readMessageEvent)
                    }
                    403 -> {
                        onOverdue()
                    }
                    else -> {
                        Logger.d("阅读消息失败-> ${it.message}")
                        showToast(it.message?: "未知错误")
                    }
                }
            }, {
                Logger.d("阅读消息出错-> $it")
                ToastUtils.showShort(ExceptionHandler.handleException(it))
            })
        compositeDisposable.add(disposable)
    }

    /**
     * @param readState 查询的消息状态，0-全部，1-只查询已读，2-只查询未读
     */
    private fun loadMessages(index: Int, refresh: Boolean, readState: Int) {
        // Raised before subscribing so the scroll listener will not start a second load while this
        // one runs.
        isLoading = true
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
            .getMessageList(index, readState)
            .compose(IoToMainScheduler())
            .subscribe({
                Logger.d("获取消息列表成功-> ${GsonBuilder().create().toJson(it)}")
                isLoading = false
                // The refresh spinner is stopped for every response code, not only success.
                messageRefreshLayout.isRefreshing = false
                val result = it.result

                when (it.code) {
                    1 -> {
                        // Filter state is committed only on code 1, so a failed or 403 filter
                        // request keeps the previous filter and the list already shown.
                        showingAllMessages = readState == 0
                        this.readState = readState
                        // A null or empty result shows the empty view and leaves page unchanged;
                        // on a refresh it also empties the list, which no longer matches.
                        if (result != null && result.list.isNotEmpty()) {
                            hideNoContentView()
                            val list = result.list
                            // The first successful page goes through the append branch even though
                            // refresh is true, because isRequesting starts true. After that, a
                            // refresh replaces the list and resets page, while load-more
                            // appends and advances page. Example: the initial load of page 1
                            // leaves page at 2, and the next scroll loads page 2 and leaves page
                            // at 3.
                            if (isRequesting || !refresh) {
                                page++
                                isRequesting = false
                                mAdapter.loadData(list)
                                if (!result.hasNextPage) {
                                    noMoreData = true
                                    mAdapter.noMoreData()
                                }
                            } else {
                                page = 2
                                // On a refresh, noMoreData is recomputed from this page instead of
                                // only ever being set, so a refresh can enable load-more again.
                                noMoreData = !result.hasNextPage
                                mAdapter.refreshData(list)
                            }
                        }else {
                            // A load-more that returns no rows keeps the rows already loaded and
                            // only shows the empty view.
                            if (refresh) mAdapter.removeAllData()
                            showNoContentView("这里空空如也")
                        }
                    }
                    403 -> {
                        onOverdue()
                    }
                    else -> {
                        Logger.d("获取消息列表失败-> ${it.message}")
                        showToast(it.message?: "未知错误")
                    }
                }
            }, {
                Logger.d("获取消息列表出错-> $it")
                // The error path clears the same loading and spinner state as the success path, so
                // load-more and pull-to-refresh can be tried again.
                isLoading = false
                messageRefreshLayout.isRefreshing = false
                ToastUtils.showShort(ExceptionHandler.handleException(it))
            })
        compositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes each pending subscription, so no late response touches this activity's
        // views after it is destroyed.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }
    }
}
