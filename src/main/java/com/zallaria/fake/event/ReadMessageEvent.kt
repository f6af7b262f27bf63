package com.zallaria.fake.event

/**
 * The message list changed by reading or deleting messages.
 */
class ReadMessageEvent : MessageEvent()
