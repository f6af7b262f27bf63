/*
 * Holds one page of messages. Each message derives a route and an argument from msgUrl by
 * splitting it at "?". route is the text after the last "?". argument is the text before the first
 * "=" in the part before the first "?". Either getter caches that first part in argumentBox.
 */
package com.zallaria.fake.data.response

import android.text.TextUtils

data class MessageResult(
    val lastPage: Int,
    val hasNextPage: Boolean,
    val prePage: Int,
    val pageSize: Int,
    val list: List<MessageList>
) {
    data class MessageList(
        val msgId: String,
        val msgType: Int,
        val msgTime: String,
        val msgTxt: String,
        var msgStatus: Int,
        val msgUrl: String?
    ) {
        /**
         * Starts empty and is filled by whichever getter reaches a non-empty msgUrl first.
         */
        private var argumentBox = ""

        val argument: String
            get() = getPageArgument()

        val route: String
            get() = getPageBehavior()

        /**
         * For "42=x?publish_detail", route is "publish_detail". A URL without "?" splits into one
         * element, so the whole URL is returned.
         */
        private fun getPageBehavior(): String {
            if (TextUtils.isEmpty(msgUrl)) {
                return MSG_BEHAVIOR_NONE
            }
            val dividedGroup = msgUrl?.split("?")
            return if (dividedGroup == null) throw NullPointerException() else {
                argumentBox = dividedGroup.first()
                dividedGroup.last()
            }
        }

        private fun getPageArgument(): String {
            if (TextUtils.isEmpty(msgUrl)) {
                return MSG_ARGUMENT_NONE
            }
            if (TextUtils.isEmpty(argumentBox)) {
                val dividedGroup = msgUrl?.split("?")
                if (dividedGroup == null) throw NullPointerException()
                else {
                    argumentBox = dividedGroup.first()
                }
            }

            // For an argumentBox of "42=x", the result is "42". Without "=", the whole argumentBox
            // is returned.
            val argumentData = argumentBox.split("=")
            return argumentData.first()
        }

        companion object {
            const val MSG_BEHAVIOR_NONE = "no_behavior"
            const val MSG_BEHAVIOR_POST = "publish_detail"
            const val MSG_BEHAVIOR_USER = "user_profile"
            const val MSG_ARGUMENT_NONE = "no_argument"
        }
    }
}
