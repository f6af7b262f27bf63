package com.zallaria.fake.data.request

/**
 * 获取好友信息
 */
data class FindUserRequestBody(val customerId: String, val nickName: String)
