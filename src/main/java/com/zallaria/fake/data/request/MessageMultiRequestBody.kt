package com.zallaria.fake.data.request

/**
 * 已读多个消息的请求结构
 */
data class MessageMultiRequestBody(val msgIds: List<String>)
