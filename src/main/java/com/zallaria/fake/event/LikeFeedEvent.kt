/*
 * Event carrying a feed's new like state and count, plus where the change came from.
 */
package com.zallaria.fake.event

/**
 * A feed was liked (type LIKE_FEED) or unliked (UNLIKE_FEED); likesCount is its new count.
 */
class LikeFeedEvent : MessageEvent() {
    var from = 0
    var feedId = ""
    var type = 0
    var likesCount = 0

    companion object {
        val FROM_WORLD = 0
        val LIKE_FEED = 0
        val UNLIKE_FEED = 1
    }
}
