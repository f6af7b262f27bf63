package com.zallaria.fake.data.request

/**
 * 点赞
 */
data class CommentLikeRequest(val reviewId: String, val publishId: String)
