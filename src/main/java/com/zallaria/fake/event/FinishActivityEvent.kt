/*
 * Message event with a mutable, nullable activity class that defaults to null.
 */
package com.zallaria.fake.event

data class FinishActivityEvent(var activityClass: Class<*>? = null) : MessageEvent()
