/*
 * Event carrying a deleted comment's id, its feed and new count.
 */
package com.zallaria.fake.event

/**
 * Comment commentId was deleted from feedId, which now has commentCount comments.
 */
class DeleteCommentEvent : MessageEvent() {
    var commentId = ""
    var feedId = ""
    var commentCount = 0
}
