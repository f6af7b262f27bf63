package com.zallaria.fake.event

/**
 * The image cache is being cleared.
 */
class CleanCacheEvent : MessageEvent()
