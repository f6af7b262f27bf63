package com.zallaria.fake.data.request

/**
 * 评论请求结构
 */
data class CommentRequestBody(val publishId: String, val reviewContent: String)
