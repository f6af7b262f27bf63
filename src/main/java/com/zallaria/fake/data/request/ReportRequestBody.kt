/*
 * Groups a rule id, a report id, an integer report type and free-text detail.
 */
package com.zallaria.fake.data.request

data class ReportRequestBody(
    val ruleId: String,
    val reportId: String,
    val reportType: Int,
    val reportDetail: String,
)
