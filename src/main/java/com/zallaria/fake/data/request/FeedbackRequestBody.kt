/*
 * Request body holding feedback text plus an optional contact.
 */
package com.zallaria.fake.data.request

/**
 * contact may be null; feedbackContent may not.
 */
data class FeedbackRequestBody(val feedbackContent: String, val contact: String?)
