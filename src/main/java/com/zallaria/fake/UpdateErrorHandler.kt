package com.zallaria.fake

import com.blankj.utilcode.util.u7c72u8836u9c45u77e1_2
import com.zallaria.fake.common.network.ExceptionHandler
import com.util.lib.Logger
import io.reactivex.functions.Consumer

object UpdateErrorHandler: Consumer<Throwable>{
    /**
     * Logs the raw throwable first, then passes ExceptionHandler's result for it onward.
     */
    override fun accept(throwable: Throwable) {
        Logger.log("获取应用更新状态出错-> $throwable")
        u7c72u8836u9c45u77e1_2.蠶鱅鼕(ExceptionHandler.handleException(throwable))
    }

}
