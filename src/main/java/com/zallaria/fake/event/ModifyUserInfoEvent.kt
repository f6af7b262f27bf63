package com.zallaria.fake.event

/**
 * Tells which parts of the signed-in user's profile changed.
 */
class ModifyUserInfoEvent(val modifyNickname: Boolean, val modifyAvatar: Boolean) : MessageEvent()
