/*
 * Carries the same four fields as ReportRequestBody but is a separate type, so the two are not
 * interchangeable.
 */
package com.zallaria.fake.data.request

data class ReportViolationRequestBody(
    val ruleId: String,
    val reportId: String,
    val reportType: Int,
    val reportDetail: String,
)
