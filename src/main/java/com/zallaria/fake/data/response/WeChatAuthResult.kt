/*
 * Holds an authentication result: a token, a customer id and an isPhone flag.
 */
package com.zallaria.fake.data.response

data class WeChatAuthResult (
        val isPhone: Int,

        val token: String,

        val customerId: String
)
