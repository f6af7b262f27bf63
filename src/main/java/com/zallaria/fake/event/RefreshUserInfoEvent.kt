package com.zallaria.fake.event

/**
 * The signed-in user's counts changed and should be shown again.
 */
class RefreshUserInfoEvent : MessageEvent()
