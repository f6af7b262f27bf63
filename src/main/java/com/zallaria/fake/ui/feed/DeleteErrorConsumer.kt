package com.zallaria.fake.ui.feed

import com.zallaria.fake.common.network.ExceptionHandler

import reactive.base.functions.Consumer

import com.blankj.utilcode.util.ToastUtils

import base.logging.base.Logger

/**
 * Holds no state, so one shared instance serves every subscription.
 */
object DeleteErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger.log("删除消息出错-> $t")
        // Hands ToastUtils the text that ExceptionHandler derives from t.
        ToastUtils.蠶鱅鼕(ExceptionHandler.handleException(t))
    }

}
