/*
 * Reads and writes a user's profile fields, token, device id and counts as separate preference
 * entries through PrefsHelper, each under its own short key. Getters fall back to an empty string
 * or zero when a key is absent. Setters remove the key instead of storing null, blank text or
 * zero, so a cleared value and a never-set one read back the same. The class keeps no state of its
 * own, and every call goes straight to preferences.
 */
package com.zallaria.fake.activity;

import app.core.prefs.PrefsHelper;
import kotlin.text.StringsKt;

public final class UserProfile {

    /**
     * A single shared instance; the private constructor stops other code from creating more.
     */
    public static final UserProfile instance = new UserProfile();

    /**
     * An empty string means the nickname was never stored or was cleared by a blank setNickname.
     */
    public final String getNickname() {
        return PrefsHelper.getString("nk", "");
    }

    public final String getAvatar() {
        return PrefsHelper.getString("ar", "");
    }

    public final String getUserId() {
        return PrefsHelper.getString("u_d", "");
    }

    public final String getBirthday() {
        return PrefsHelper.getString("bir", "");
    }


    public final String getDescription() {
        return PrefsHelper.getString("de", "");
    }

    public final int getGender() {
        // Zero stands for both unset and cleared, so a gender code of zero can never be stored.
        return PrefsHelper.getInt("ge", 0);
    }

    /**
     * Returns an empty string rather than null when no token is stored, so callers should test for
     * emptiness.
     */
    public final String getToken() {
        return PrefsHelper.getString("t_k", "");
    }

    public final String getDeviceId() {
        return PrefsHelper.getString("di", "");
    }

    public final int getFollowCount() {
        return PrefsHelper.getInt("fc", 0);
    }

    public final int getFanCount() {
        return PrefsHelper.getInt("fan_c", 0);
    }

    public final int getFanCountTotal() {
        return PrefsHelper.getInt("fan_c", 0);
    }

    public final void setUserId(String userId) {
        // Blank includes whitespace-only input, so passing three spaces removes the key instead of
        // saving them.
        if (userId == null || StringsKt.isBlank(userId)) {
            PrefsHelper.remove("u_d");
        } else {
            PrefsHelper.putString("u_d", userId);
        }
    }

    public final void setNickname(String nickname) {
        if (nickname == null || StringsKt.isBlank(nickname)) {
            PrefsHelper.remove("nk");
        } else {
            PrefsHelper.putString("nk", nickname);
        }
    }

    public final void setBirthday(String birthday) {
        if (birthday == null || StringsKt.isBlank(birthday)) {
            PrefsHelper.remove("bir");
        } else {
            PrefsHelper.putString("bir", birthday);
        }
    }

    public final void setAvatar(String avatar) {
        if (avatar == null || StringsKt.isBlank(avatar)) {
            PrefsHelper.remove("ar");
        } else {
            PrefsHelper.putString("ar", avatar);
        }
    }

    public final void setDescription(String description) {
        if (description == null || StringsKt.isBlank(description)) {
            PrefsHelper.remove("de");
        } else {
            PrefsHelper.putString("de", description);
        }
    }

    public final void setGender(Integer gender) {
        // Null and zero both remove the key, and getGender then reports zero again.
        if (gender == null || gender == 0) {
            PrefsHelper.remove("ge");
        } else {
            PrefsHelper.putInt("ge", gender);
        }
    }

    /**
     * Follows the same rule as the other string setters: blank input clears the entry.
     */
    public final void setInviteCode(String inviteCode) {
        if (inviteCode == null || StringsKt.isBlank(inviteCode)) {
            PrefsHelper.remove("ic");
        } else {
            PrefsHelper.putString("ic", inviteCode);
        }
    }

    public final void setToken(String token) {
        // A blank token removes the stored one, so passing an empty string clears the saved token.
        if (token == null || StringsKt.isBlank(token)) {
            PrefsHelper.remove("t_k");
        } else {
            PrefsHelper.putString("t_k", token);
        }
    }

    public final void setDeviceId(String deviceId) {
        if (deviceId == null || StringsKt.isBlank(deviceId)) {
            PrefsHelper.remove("di");
        } else {
            PrefsHelper.putString("di", deviceId);
        }
    }

    public final void setFollowCount(Integer count) {
        // Zero removes the key rather than storing it, and getFollowCount returns zero either way.
        if (count == null || count == 0) {
            PrefsHelper.remove("fc");
        } else {
            PrefsHelper.putInt("fc", count);
        }
    }

    public final void setFanCount(Integer count) {
        // Follows the same zero-or-null clearing rule as setFollowCount.
        if (count == null || count == 0) {
            PrefsHelper.remove("fan_c");
        } else {
            PrefsHelper.putInt("fan_c", count);
        }
    }


    public final void setFollowingCount(Integer count) {
        if (count == null || count == 0) {
            PrefsHelper.remove("f_c");
        } else {
            PrefsHelper.putInt("f_c", count);
        }
    }

    public final void setPostCount(Integer count) {
        // Null or zero removes the entry, so a later read with a default of zero gives back zero.
        if (count == null || count == 0) {
            PrefsHelper.remove("pc");
        } else {
            PrefsHelper.putInt("pc", count);
        }
    }

    private UserProfile() {
    }
}
