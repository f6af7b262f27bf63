package com.zallaria.fake.data.request

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The WeChat account from sign-in, handed to the phone binding screen, which fills in phone and
 * code before sending it.
 */
@Parcelize
data class WechatBindPhoneRequestBody(
    val openId: String?,
    val unionId: String,
    val nickName: String,
    val gender: Int,
    val avatar: String,
    var phone: String? = null,
    var code: String? = null
) : Parcelable
