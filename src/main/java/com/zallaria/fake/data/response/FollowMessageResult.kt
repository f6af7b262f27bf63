package com.zallaria.fake.data.response

/**
 * @description 关注消息结果
 */
data class FollowMessageResult(
    val noticeNum: Int,
    val showNotice: Int
)
