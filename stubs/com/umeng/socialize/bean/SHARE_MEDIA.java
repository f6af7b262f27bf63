package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng Social's com.umeng.socialize.bean.SHARE_MEDIA (not served): the platforms
 * the app names.
 */
public enum SHARE_MEDIA {
    /**
     * The SDK's enum names many more platforms.
     */
    WEIXIN,
    WEIXIN_CIRCLE
}
