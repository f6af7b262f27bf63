/*
 * Holds a paged comment list response: page counters and a hasNextPage flag alongside the entries,
 * plus a separate nested fan record.
 */
package com.zallaria.fake.data.response

import com.google.gson.annotations.SerializedName

data class CommentsResult(
    val lastPage: Int,
    val hasNextPage: Boolean,
    val prePage: Int,
    val pageSize: Int,
    val list: List<CommentList>
) {
    /**
     * Gson reads likeCount from the JSON key up; likeCount and isUp are var, so they can be
     * changed after parsing.
     */
    data class CommentList(
        val customerId: String,
        val nickName: String,
        val avatarUrl: String,
        val reviewContent: String,
        val showDelete: Int,
        @SerializedName("up")
        var likeCount: Int,
        var isUp: Int,
        val reviewId: String,
        val reviewTime: String
    )

    data class PublishFansList(
        val avatarUrl: String,
        val nickName: String,
        val customerId: String,
        val publishId: String
    )

}
