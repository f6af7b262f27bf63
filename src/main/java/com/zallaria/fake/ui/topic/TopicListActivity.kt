/*
 * Shows a list of hot topics fetched from the API and lets the user create a topic through an
 * input dialog. Each request is scheduled through IoToMainScheduler, and its subscription is
 * collected in one CompositeDisposable that onDestroy disposes. Replies with code 403 go to
 * onOverdue, code 1 is success, and any other code toasts the server message. Tapping a row
 * depends on the "topic_usage" intent extra: it opens the topic's moments, hands the topic back to
 * the caller, or does nothing.
 */
package com.zallaria.fake.ui.topic

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.getInputLayout
import com.afollestad.materialdialogs.input.input
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.zallaria.fake.R
import com.zallaria.fake.util.navigateTo
import com.zallaria.fake.common.adapter.BaseAdapter
import com.zallaria.fake.common.adapter.BaseViewHolder
import com.zallaria.fake.common.network.ExceptionHandler
import com.zallaria.fake.common.network.IoToMainScheduler
import com.zallaria.fake.common.network.api.ApiService
import com.zallaria.fake.common.network.http.HttpClient
import com.zallaria.fake.common.ui.BaseActivity
import com.zallaria.fake.data.request.CreateTopicRequestBody
import com.zallaria.fake.data.response.HotTopic
import com.orhanobut.logger.Logger
import app.util.ToastUtilsKt.showToast
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_topic_list.*

class TopicListActivity : BaseActivity() {

    // Built lazily the first time setupRecyclerView reads it. It is an inner class so that bind
    // can read this activity's intent and call its navigation and result methods.
    private val topicAdapter by lazy { TopicListAdapter() }
    // Holds the subscriptions of both requests so that onDestroy can cancel any that are still
    // running.
    private val disposables = CompositeDisposable()

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_list)
    }

    override fun setupViews() {
        super.setupViews()
        setupToolbar()
        // Swaps the default up arrow for a close icon.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
        supportActionBar?.title = "热门话题"
        topicAddButton.setOnClickListener {
            showCreateTopicDialog()
        }
        setupRecyclerView()
    }

    // 创建话题
    private fun showCreateTopicDialog() {
        // The input callback passes the typed text to createTopic; maxLength caps it at 20
        // characters.
        val dialog = MaterialDialog(this)
            .title(R.string.create_new_topic_dialog_title)
            .input(hintRes = R.string.create_new_topic_dialog_hint, maxLength = 20, callback = { _, text ->
                createTopic(text.toString())
            })
            .positiveButton(R.string.dialog_positive_button_text)
            .negativeButton(R.string.dialog_negative_button_text)
        dialog.show()
        // Runs after show and clears the fill colour of the text field's box.
        dialog.getInputLayout().setBoxBackgroundColor(
            ContextCompat.getColor(
                this,
                android.R.color.transparent
            )
        )
    }

    // Builds an ApiService from the shared Retrofit instance on every call. Code 1 takes no
    // further action here, so the list shown stays as it was last loaded.
    private fun createTopic(content: String) {
        val apiService = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
        val disposable: Disposable =
            apiService.createHotTopic(CreateTopicRequestBody(content))
                    .compose(IoToMainScheduler())
                    .subscribe({
                        Logger.d("创建成功-> ${Gson().toJson(it)}")
                        when (it.code) {
                            403 -> onOverdue()
                            1 -> {
                                // 证明已经创建成功了
                            }
                            else -> {
                                Logger.d("创建话题失败-> ${it.message}")
                                // A null server message falls back to a generic error text.
                                showToast(it.message ?: "未知错误")
                            }
                        }
                    }, {
                        Logger.d("创建话题出错-> $it")
                        // Transport and parsing failures reach this callback, and ExceptionHandler
                        // turns the throwable into the toast text.
                        ToastUtils.showShort(ExceptionHandler.handleException(it))
                    })
        // Registering the subscription lets onDestroy cancel it if the request is still pending.
        disposables.add(disposable)
    }

    private fun setupRecyclerView() {
        topicRecyclerView.layoutManager = LinearLayoutManager(this)
        topicRecyclerView.adapter = topicAdapter
        // The adapter is attached before the load starts, so the result only needs loadData.
        loadHotTopics()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!disposables.isDisposed) {
            // Disposing cancels pending requests so that their callbacks do not touch a destroyed
            // activity.
            disposables.dispose()
        }
    }

    // 加载热门话题
    private fun loadHotTopics() {
        val apiService = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
        val disposable: Disposable =
            apiService.getHotTopics()
                    .compose(IoToMainScheduler())
                    .subscribe({
                        Logger.d("获取话题列表成功-> ${Gson().toJson(it)}")
                        val topicResult = it.result
                        when (it.code) {
                            403 -> onOverdue()
                            1 ->
                                if (topicResult == null || topicResult.isEmpty()) {
                                    showToast("这里空空如也")
                                } else topicAdapter.loadData(topicResult)
                            else -> {
                                Logger.d("获取话题列表失败-> ${it.message}")
                                showToast(it.message ?: "未知错误")
                            }
                        }
                    }, {
                        Logger.d("获取话题列表出错-> $it")
                        ToastUtils.showShort(ExceptionHandler.handleException(it))
                    })
        disposables.add(disposable)
    }

    // Inflates item_topic_layout for each row and uses a plain BaseViewHolder.
    inner class TopicListAdapter : BaseAdapter<HotTopic, BaseViewHolder>(R.layout.item_topic_layout) {
        override fun create(itemView: View, parent: ViewGroup, viewType: Int): BaseViewHolder {
            return BaseViewHolder(itemView)
        }

        override fun bind(holder: BaseViewHolder, item: HotTopic) {
            holder.setText(R.id.momentCount, "${item.hotValue}")
            holder.setText(R.id.topicTitle, item.hotWord ?: "未知")
            // look up the rank view through the holder's view cache
            var rankView = holder.viewList[R.id.hotRank]
            // On a cache miss the view is found once and stored under its id, so later binds of
            // this holder skip findViewById.
            if (rankView == null) {
                rankView = holder.itemView.findViewById(R.id.hotRank)
                holder.viewList.put(R.id.hotRank, rankView)
            }
            // The cast requires R.id.hotRank to be a TextView in the row layout.
            val hotRank = rankView as TextView
            item.hotRank?.let {
                // Ranks up to 3 are highlighted in the primary colour, bold italic at 18sp. Higher
                // ranks are gray, normal weight at 16sp. For example, rank 3 is highlighted and
                // rank 4 is gray.
                if (it.toInt() > 3) {
                    hotRank.setTextColor(ContextCompat.getColor(this@TopicListActivity, (R.color.text_color_gray)))
                    hotRank.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    hotRank.textSize = 16f
                } else {
                    hotRank.setTextColor(ContextCompat.getColor(this@TopicListActivity, R.color.primary_color))
                    hotRank.typeface = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
                    hotRank.textSize = 18f
                }
                hotRank.text = "${it.toInt()}"
            }
            holder.itemView.setOnClickListener {
                // The extra is read at click time, and a missing or empty value makes the tap do
                // nothing.
                if (TextUtils.isEmpty(intent.getStringExtra("topic_usage"))) {
                    return@setOnClickListener
                }
                // The !! cannot fail after the emptiness check. Values other than the two listed
                // do nothing.
                when (intent.getStringExtra("topic_usage")!!) {
                    "for_topic_moment" -> {
                        // Opens TopicMomentsActivity with the tapped HotTopic as the
                        // "topic_moment" extra.
                        navigateTo<TopicMomentsActivity>("topic_moment" to item)
                    }
                    "for_post" -> {
                        // Returns the tapped topic to the caller under "selected_topic" with
                        // RESULT_OK, then closes this screen. putParcelable needs HotTopic to be
                        // Parcelable.
                        val selectedTopicIntent = Intent().apply {
                            val bundle = Bundle()
                            bundle.putParcelable("selected_topic", item)
                            putExtras(bundle)
                        }
                        setResult(Activity.RESULT_OK, selectedTopicIntent)
                        finish()
                    }
                }
            }
        }
    }

}
