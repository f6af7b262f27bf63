/*
 * RxJava error consumer for app-update status checks: it logs the throwable at debug level, then
 * shows a short toast with the message that ExceptionHandler derives from it.
 */
package com.zallaria.fake

import com.blankj.utilcode.util.ToastUtils
import com.zallaria.fake.common.network.ExceptionHandler
import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

object UpdateErrorHandler: Consumer<Throwable>{
    override fun accept(throwable: Throwable) {
        Logger.d("获取应用更新状态出错-> $throwable")
        ToastUtils.showShort(ExceptionHandler.handleException(throwable))
    }

}
