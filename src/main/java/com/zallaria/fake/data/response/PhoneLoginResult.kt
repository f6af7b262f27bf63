/*
 * Holds an Int flag plus token and customerId strings, all non-null.
 */
package com.zallaria.fake.data.response

data class PhoneLoginResult(
    val isNew: Int,
    val token: String,
    val customerId: String
)
