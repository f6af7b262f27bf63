/*
 * Handles RxJava delete errors by logging the throwable at debug level and toasting the text
 * ExceptionHandler.handleException builds from it.
 */
package com.zallaria.fake.ui.feed

import com.zallaria.fake.common.network.ExceptionHandler

import io.reactivex.functions.Consumer

import com.blankj.utilcode.util.ToastUtils

import com.orhanobut.logger.Logger

object DeleteErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger.d("删除消息出错-> $t")
        ToastUtils.showShort(ExceptionHandler.handleException(t))
    }

}
