/*
 * Holds one non-null keyWords string; nothing here checks it, so an empty string is accepted as
 * is.
 */
package com.zallaria.fake.data.request

data class SearchTopicRequestBody(
    val keyWords: String
)
