package com.zallaria.fake.data.request

/**
 * The editable profile fields, under the same names as in User.
 */
data class UserRequestBody(
    val nickName: String,
    val avatarUrl: String,
    val gender: Int,
    val birthday: String,
    val description: String
)
