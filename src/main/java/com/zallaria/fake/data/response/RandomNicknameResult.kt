/*
 * Holds one non-null nickName string, with no validation or formatting.
 */
package com.zallaria.fake.data.response

data class RandomNicknameResult(
    val nickName: String
)
