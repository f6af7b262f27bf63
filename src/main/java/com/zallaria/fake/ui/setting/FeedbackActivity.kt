/*
 * Sends a feedback text and optional contact through the Retrofit ApiService and shows the outcome
 * through the button and toasts. A click trims both fields and rejects empty feedback.
 * startSubmitting then locks the button and shows the spinner before submitFeedback sends the
 * request. Every outcome except code 403 ends in stopSubmitting, and onDestroy clears the kept
 * subscription.
 */
package com.zallaria.fake.ui.setting

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MenuItem
import app.util.ToastUtilsKt.showToast
import com.orhanobut.logger.Logger
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.zallaria.fake.R
import com.zallaria.fake.common.network.ExceptionHandler
import com.zallaria.fake.common.network.IoToMainScheduler
import com.zallaria.fake.common.network.api.ApiService
import com.zallaria.fake.common.network.http.HttpClient
import com.zallaria.fake.common.ui.BaseActivity
import com.zallaria.fake.data.request.FeedbackRequestBody
import com.zallaria.fake.util.setGone
import com.zallaria.fake.util.throttleClick
import kotlinx.android.synthetic.main.activity_feedback.*
import io.reactivex.disposables.CompositeDisposable

class FeedbackActivity : BaseActivity() {

    /**
     * Holds each in-flight submission so onDestroy can cancel it after the screen is gone.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
    }

    override fun setupViews() {
        super.setupViews()
        setupToolbar()
        // Content is checked only after trimming, so whitespace-only feedback is rejected with a
        // toast and nothing is sent; contact may be empty.
        feedbackButton.throttleClick {
            val content = feedbackContentInput.text.toString().trim()
            val contact = feedbackContactInput.text.toString().trim()
            if (TextUtils.isEmpty(content)) {
                showToast("请输入反馈的问题呦～")
                return@throttleClick
            }
            startSubmitting()
            submitFeedback(content, contact)
        }
    }

    private fun startSubmitting() {
        // Making the button unclickable keeps a second request from starting while one is pending.
        feedbackButton.isClickable = false
        feedbackButton.text = ""
        feedbackProgressBar.setGone(false)
    }

    private fun stopSubmitting() {
        feedbackProgressBar.setGone(true)
        feedbackButton.text = "提交"
        feedbackButton.isClickable = true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

    private fun submitFeedback(content: String, contact: String) {

        val request = FeedbackRequestBody(content, contact)

        // IoToMainScheduler delivers results on the main thread, which both callbacks need because
        // they touch views.
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
            .feedback(request)
            .compose(IoToMainScheduler())
            .subscribe(
                { result ->
                    Logger.d("反馈成功-> ${Gson().toJson(result)}")
                    when (result.code) {
                        1 -> {
                            // 反馈提交成功
                            Handler().postDelayed({
                                stopSubmitting()
                                showToast("感谢您的反馈，我们将尽快解决")
                                finish()
                            }, 800)
                        }
                        403 -> onOverdue()
                        else -> {
                            Logger.d("反馈失败-> ${result.message}")
                            showToast(result.message ?: "未知错误")
                            stopSubmitting()
                        }
                    }
                },
                { throwable ->
                    Logger.d("反馈出错-> $throwable")
                    stopSubmitting()
                    // Network or parsing failures arrive here, not in the result branch, and
                    // ExceptionHandler supplies the message.
                    ToastUtils.showShort(ExceptionHandler.handleException(throwable))
                }
            )
        disposables.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!disposables.isDisposed()) {
            // clear disposes the subscriptions but leaves the container reusable.
            disposables.clear()
        }
    }
}
