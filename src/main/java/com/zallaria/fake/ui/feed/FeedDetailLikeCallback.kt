/*
 * Retrofit callback for a like request that logs the outcome, runs the success lambda only when
 * the body's code is 1, and otherwise toasts the body's message.
 */
package com.zallaria.fake.ui.feed

import com.zallaria.fake.common.network.BaseResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import com.blankj.utilcode.util.ToastUtils

import com.orhanobut.logger.Logger

class FeedDetailLikeCallback(private val success: () -> Unit) : Callback<BaseResponse<Any>?> {

    /**
     * Network failures are only logged, so success is never called and no toast appears.
     */
    override fun onFailure(call: Call<BaseResponse<Any>?>, t: Throwable) {
        Logger.d("点赞失败：${t?.message}")
    }

    override fun onResponse(
        call: Call<BaseResponse<Any>?>,
        response: Response<BaseResponse<Any>?>
    ) {
        val result = response?.body()
        Logger.d("点赞状态：${result?.message}")

        // A missing body leaves result null, so the comparison is false and the toast branch runs.
        if (result?.code == 1) success() else ToastUtils.showShort(result?.message)
    }
}
