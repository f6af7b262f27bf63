/*
 * Wraps a single non-null publishId string as a data class value.
 */
package com.zallaria.fake.data.request

data class PublishIdRequestBody(
    val publishId: String,
)
