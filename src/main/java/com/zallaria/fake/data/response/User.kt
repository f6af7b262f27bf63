/*
 * Immutable data model holding one user's profile fields and social counts.
 */
package com.zallaria.fake.data.response

/**
 * Only isFans is nullable, so readers must handle its absence.
 */
data class User(
        val nickName: String,

        val avatarUrl: String,

        val gender: Int,

        val inviteCode: String,

        val description: String,

        val customerId: String,

        val birthday: String,

        val isFans: Int?,

        val stars: Int,

        val fans: Int,

        val  publishCount: Int,

        val friends: Int
)
