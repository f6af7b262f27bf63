/*
 * Event saying which user's follow state changed and in which direction.
 */
package com.zallaria.fake.event

/**
 * type 0 means userId was followed, 1 that it was unfollowed.
 */
class FollowUserEvent : MessageEvent() {
    var userId = ""
    var type = 0
}
