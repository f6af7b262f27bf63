package com.umeng.socialize;

/**
 * Stand-in for Umeng Social's com.umeng.socialize.PlatformConfig (not served): setWeixin does
 * nothing.
 */
public class PlatformConfig {

    /**
     * The SDK keeps these keys for WeChat, whereas here they are dropped.
     */
    public static void setWeixin(String appId, String appSecret) {
    }
}
