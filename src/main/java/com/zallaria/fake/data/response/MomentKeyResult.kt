/*
 * Holds one non-null Long id, with the equality and copy that every data class gets.
 */
package com.zallaria.fake.data.response

data class MomentKeyResult(
    val id: Long
)
