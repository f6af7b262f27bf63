/*
 * Holds non-null token and customerId strings and has no methods.
 */
package com.zallaria.fake.data.response

data class TokenResult(
    val token: String,
    val customerId: String
)
