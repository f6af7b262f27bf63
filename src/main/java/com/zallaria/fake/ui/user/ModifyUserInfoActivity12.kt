package com.zallaria.fake.ui.user

import app.core.prefs.AndroidInfo
import app.util.ToastUtilsKt.showToast
import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

/**
 * Logs a failed random-nickname fetch and shows the shared network-error toast.
 */
object ModifyUserInfoActivity12 : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Logger.e("获取随机昵称出错-> $throwable")
        showToast(AndroidInfo.instance.getString(com.zallaria.fake.R.string.network_error))
    }
}
