/*
 * Lets the user report a user, a post or a comment (types 1, 2 and 3) identified by the id passed
 * in the intent. setupViews reads the extras, sets the title, wires the listeners and then fetches
 * the report rules for that type. Each rule becomes a generated radio button whose view id maps
 * back to the rule through ruleMap. Submitting needs a selected rule and a non-blank remark; it
 * switches the button to a loading state and posts the report. Both requests are kept in
 * compositeDisposable, which is cleared in onDestroy.
 */
package com.zallaria.fake.ui.report

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.widget.RadioButton

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.zallaria.fake.R
import com.zallaria.fake.common.network.ExceptionHandler
import com.zallaria.fake.common.network.IoToMainScheduler
import com.zallaria.fake.common.network.api.ApiService
import com.zallaria.fake.common.network.http.HttpClient
import com.zallaria.fake.common.ui.BaseActivity
import com.zallaria.fake.data.request.ReportRequestBody
import com.zallaria.fake.data.response.ReportResult
import com.zallaria.fake.util.setGone

import app.util.ToastUtilsKt.showToast
import com.orhanobut.logger.Logger

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_report.*

class ReportActivity : BaseActivity() {
    // Stays 0 when no report_type extra is given, and 0 reaches the throwing else branch in
    // setupViews, so callers must pass 1, 2 or 3.
    private var reportType = 0
    // Left empty when the extra is missing or empty, and sent as-is in the request body.
    private var reportId = ""
    private val compositeDisposable = CompositeDisposable()
    private var reportRules: List<ReportResult> = mutableListOf()
    // Keys are generated view ids (list index + 100), and values are the rules they stand for; the
    // checked-change listener reads it.
    private var ruleMap = HashMap<Int, ReportResult>()
    // Null until a radio button with a known id is checked; submit is refused while it is null.
    private var selectedReport: ReportResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
    }

    override fun setupViews() {
        super.setupViews()
        if (intent.getIntExtra("report_type", 0) != 0) {
            reportType = intent.getIntExtra("report_type", 0)
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("report_id"))) {
            // The !! holds because TextUtils.isEmpty returned false, which also rules out null.
            reportId = intent.getStringExtra("report_id")!!
        }

        setupToolbar()
        supportActionBar?.apply {
            // Any other type, including the default 0, throws here, before listeners are set or
            // rules are loaded.
            title = when (reportType) {
                1 -> "举报用户"
                2 -> "举报发布内容"
                3 -> "举报评论"
                else -> throw IllegalArgumentException("当前不支持该类型举报!")
            }
        }

        reportReasonGroup.setOnCheckedChangeListener { _, id ->
            if (ruleMap.containsKey(id)) {
                selectedReport = ruleMap[id]
            }
        }
        reportSubmit.setOnClickListener {
            if (selectedReport == null) {
                showToast("请选择一项举报理由")
                return@setOnClickListener
            }
            val detail = reportInputText.text.toString().trim()
            if (TextUtils.isEmpty(detail)) {
                showToast("备注内容不允许为空")
                return@setOnClickListener
            }
            // Loading disables clicks, so a second tap cannot send a duplicate report while the
            // request runs.
            showSubmitLoading()
            selectedReport?.let { submitReport(it.ruleId, detail) }
        }
        loadReportRules()
    }

    private fun loadReportRules() {
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
                .getReportRulesList(reportType)
                .compose(IoToMainScheduler())
                .subscribe({ result ->
                    Logger.d("获取举报规则成功-> ${Gson().toJson(result)}")
                    // Code 1 with a non-null result fills the buttons; a null result adds nothing,
                    // and 403 goes to onOverdue.
                    when (result.code) {
                        1 -> {
                            result.result?.let {
                                reportRules = it
                                addRadioButtons()
                            }
                        }
                        403 -> onOverdue()
                        else -> {
                            Logger.d("获取举报规则信息失败-> ${result.message}")
                            showToast(result.message ?: "未知错误")
                        }
                    }
                }) {
                    Logger.d("获取举报规则信息出错-> $it")
                    ToastUtils.showShort(ExceptionHandler.handleException(it))
                }
        compositeDisposable.add(disposable)
    }

    /**
     * 根据举报规则，动态添加radio button
     * */
    private fun addRadioButtons() {
        for (i in 0 until reportRules.count()) {
            val report = reportRules[i]
            // For example, the third rule (i = 2) gets view id 102, the key it is stored under in
            // ruleMap.
            val id = i + 100
            RadioButton(this).apply {
                // Each button is the screen width minus 60 pixels.
                width = ScreenUtils.getScreenWidth() - 60
                text = report.ruleTxt
                this.id = id
                reportReasonGroup.addView(this)
            }
            ruleMap.put(id, report)
        }
    }

    /**
     * 开启提交按钮加载动画
     * */
    private fun showSubmitLoading() {
        reportSubmit.isClickable = false
        reportSubmit.text = ""
        reportProgressBar.setGone(false)
    }

    /**
     * 隐藏提交按钮加载动画
     * */
    private fun hideSubmitLoading() {
        reportProgressBar.setGone(true)
        reportSubmit.text = "提交"
        reportSubmit.isClickable = true
    }

    private fun submitReport(ruleId: String, detail: String) {
        val body = ReportRequestBody(ruleId, reportId, reportType, detail)
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
                .report(body)
                .compose(IoToMainScheduler())
                .subscribe({
                    Logger.d("举报成功-> ${Gson().toJson(it)}")
                    when (it.code) {
                        1 -> {
                            // On success the loading state is held for 800 ms before the button is
                            // restored, the toast shown and the activity finished.
                            Handler().postDelayed({
                                hideSubmitLoading()
                                showToast("举报成功，我们将尽快为您处理")
                                finish()
                            }, 800)
                        }
                        403 -> onOverdue()
                        else -> {
                            Logger.d("举报失败-> ${it.message}")
                            showToast(it.message ?: "未知错误")
                            hideSubmitLoading()
                        }
                    }
                }) {
                    Logger.d("举报出错-> $it")
                    // The error path also resets the base activity's loading and empty views
                    // before restoring the button.
                    loadFinished()
                    hideNoContentView()
                    hideSubmitLoading()
                    ToastUtils.showShort(ExceptionHandler.handleException(it))
                }
        compositeDisposable.add(disposable)
    }


    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every held subscription so no callback runs against destroyed views,
        // while the container stays usable.
        compositeDisposable.apply {
            if (!isDisposed) {
                clear()
            }
        }
    }

    companion object
}
