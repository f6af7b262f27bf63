/*
 * Pairs a phone string with a code string; both are required and neither may be null.
 */
package com.zallaria.fake.data.request

data class PhoneLoginRequestBody(
    val phone: String,
    val code: String,
)
