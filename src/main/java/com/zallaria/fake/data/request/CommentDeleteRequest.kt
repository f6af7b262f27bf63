package com.zallaria.fake.data.request

/**
 * 删除评论
 */
data class CommentDeleteRequest(val publishId: String, val reviewId: String)
