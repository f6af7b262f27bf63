/*
 * Event carrying the commented feed's id and its new comment count.
 */
package com.zallaria.fake.event

/**
 * A comment was posted on feedId, which now has commentCount comments.
 */
class PostCommentEvent : MessageEvent() {
    var feedId = ""
    var commentCount = 0
}
