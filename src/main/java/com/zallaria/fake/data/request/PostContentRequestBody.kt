/*
 * Bundles the image results, optional topic and fan lists, text content and integer flags into one
 * immutable value.
 */
package com.zallaria.fake.data.request

import com.zallaria.fake.data.convert.BriefTopic
import com.zallaria.fake.data.response.UploadImageResult

data class PostContentRequestBody(
    val imgUrlsList: List<UploadImageResult>,
    val hotWordsList: List<BriefTopic>?,
    val publishFansList: List<String>?,
    val content: String,
    val isLike: Int,
    val isPublish: Int,
    val whoSeeIt: Int = 1,
)
