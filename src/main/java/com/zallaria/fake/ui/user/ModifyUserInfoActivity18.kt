package com.zallaria.fake.ui.user

import app.core.prefs.AndroidInfo
import app.core.android.util.showToast
import app.logging.core.Logger
import u9b1au9b1au9dd9u8c9cu7c72.u8836u9c45u9f15.u7ac8u7229u7675u7c72.u7ac8u7229_2

/**
 * Logs a failed random-avatar fetch and shows the shared network-error toast.
 */
object ModifyUserInfoActivity18 : u7ac8u7229_2<Throwable> {
    override fun accept(throwable: Throwable) {
        Logger.error("获取随机头像出错-> $throwable")
        showToast(AndroidInfo.instance.getString(com.zallaria.fake.R.string.network_error))
    }
}
