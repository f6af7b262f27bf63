package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng Social's com.umeng.socialize.UMShareAPI (not served). WeChat sign-in is not
 * rebuilt: getPlatformInfo calls onStart, then onError with "WeChat is not installed".
 * Test hook: after setWeixinIdentity(uid, openid, name, gender, iconurl) it calls onStart, then
 * onComplete with a map of that identity under the keys uid, openid, name, gender and iconurl;
 * setWeixinIdentity with a null uid takes the identity away again.
 * onActivityResult does nothing.
 */
public class UMShareAPI {
    private static Map<String, String> weixinIdentity;

    public static void setWeixinIdentity(String uid, String openid, String name, String gender, String iconurl) {
        if (uid == null) {
            weixinIdentity = null;
            return;
        }
        Map<String, String> identity = new HashMap<>();
        identity.put("uid", uid);
        identity.put("openid", openid);
        identity.put("name", name);
        identity.put("gender", gender);
        identity.put("iconurl", iconurl);
        weixinIdentity = identity;
    }

    public static UMShareAPI get(Context context) {
        // A new object is built on each call, whereas the SDK hands out one shared instance.
        return new UMShareAPI();
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        // 2: the action of fetching the user's profile
        if (weixinIdentity != null) {
            // A copy is handed over, so a listener that edits the map leaves the stored identity
            // as it was.
            listener.onComplete(platform, 2, new HashMap<>(weixinIdentity));
        } else {
            listener.onError(platform, 2, new Throwable("WeChat is not installed"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
