package com.zallaria.fake.data.request

/**
 * 已读消息的请求结构
 */
data class MessageRequestBody(val msgId: String)
