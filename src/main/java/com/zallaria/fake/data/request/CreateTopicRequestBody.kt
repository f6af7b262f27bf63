package com.zallaria.fake.data.request

/**
 * 创建话题
 */
data class CreateTopicRequestBody(val hotWords: String)
