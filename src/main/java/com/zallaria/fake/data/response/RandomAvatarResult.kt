/*
 * Holds one non-null avatar string and has no behavior of its own.
 */
package com.zallaria.fake.data.response

data class RandomAvatarResult(
    val avatar: String
)
