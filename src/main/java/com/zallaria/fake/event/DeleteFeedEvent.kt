package com.zallaria.fake.event

/**
 * A feed was deleted.
 */
class DeleteFeedEvent : MessageEvent()
