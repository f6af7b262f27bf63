/*
 * Holds two non-null strings, ruleId and ruleTxt, with no logic.
 */
package com.zallaria.fake.data.response

data class ReportResult(
    val ruleId: String,
    val ruleTxt: String
)
