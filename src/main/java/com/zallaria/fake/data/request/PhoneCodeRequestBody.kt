/*
 * Holds one non-null phone string in a data class, which gives value-based equality and copy.
 */
package com.zallaria.fake.data.request

data class PhoneCodeRequestBody(
    val phone: String,
)
