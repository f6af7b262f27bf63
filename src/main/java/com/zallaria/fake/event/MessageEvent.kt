package com.zallaria.fake.event

/**
 * Base of every event posted on the default EventBus; subscribers take it and check the subclass.
 */
open class MessageEvent
