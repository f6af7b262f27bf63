/*
 * Holds one non-null Int, unRead, with no range checks of its own.
 */
package com.zallaria.fake.data.response

data class UnreadMessageResult(
    val unRead: Int
)
