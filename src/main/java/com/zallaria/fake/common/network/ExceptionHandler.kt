/*
 * Maps a request failure to user-facing text in two steps: the throwable's type picks a
 * NetRequestStatus, and that status picks the message.
 */
package com.zallaria.fake.common.network

import app.core.prefs.AndroidInfo
import com.google.gson.JsonParseException
import com.zallaria.fake.R
import retrofit2.HttpException
import java.io.IOException

class ExceptionHandler {

    companion object {

        /**
         * The message to show for a failed request: its NetRequestStatus decides the text, and an
         * ApiServiceException brings its own message.
         */
        fun handleException(throwable: Throwable): String {
            // An ApiServiceException returns straight out of this when with its cause's message,
            // skipping the status step; no cause or no message gives the unknown-error text.
            val status = when (throwable) {
                is ApiServiceException -> return throwable.cause?.message ?: "未知错误"
                is HttpException ->
                    if (throwable.code() == NetRequestStatus.OVERDUE) NetRequestStatus.OVERDUE else NetRequestStatus.SERVER_ERROR
                is JsonParseException -> NetRequestStatus.PARSE_ERROR
                is IOException -> NetRequestStatus.NETWORK_ERROR
                else -> NetRequestStatus.UNKNOWN_ERROR
            }
            return when (status) {
                // Only the network message comes from string resources; the others are fixed text.
                NetRequestStatus.NETWORK_ERROR -> AndroidInfo.instance.getString(R.string.network_error)
                NetRequestStatus.OVERDUE -> "用户信息过期，请重新登录"
                NetRequestStatus.SERVER_ERROR -> "服务器异常"
                NetRequestStatus.PARSE_ERROR -> "数据解析异常"
                else -> "未知错误"
            }
        }
    }
}
