/*
 * Shared base for the sign-in screens. A subclass stores the token and ids from a login with
 * saveLoginInfo, then calls loadUserInfo. loadUserInfo fetches the profile: new users go on to the
 * profile editor, while returning users have the profile stored, AppContext config loaded and
 * MainActivity opened. Every outcome of that request finishes the screen. Requests are held in one
 * CompositeDisposable released in onDestroy, and the companion holds the profile copy used by
 * other screens and the launch helpers.
 */
package com.zallaria.fake.ui.login

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.view.View
import app.core.AppContext
import app.core.prefs.PrefsHelper
import com.blankj.utilcode.util.ToastUtils
import com.zallaria.fake.MainActivity
import com.zallaria.fake.R
import com.zallaria.fake.activity.UserProfile
import com.zallaria.fake.common.network.ExceptionHandler
import com.zallaria.fake.common.network.IoToMainScheduler
import com.zallaria.fake.common.network.api.ApiService
import com.zallaria.fake.common.network.http.HttpClient
import com.zallaria.fake.common.ui.BaseActivity
import com.zallaria.fake.data.response.AppUpdateResult
import com.zallaria.fake.data.response.User
import com.zallaria.fake.event.FinishActivityEvent
import com.zallaria.fake.ui.init.SplashActivity
import com.zallaria.fake.ui.user.ModifyUserInfoActivity
import com.zallaria.fake.util.navigateTo
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus

/**
 * Base of the two sign-in screens: the shared loading state, storing a login and loading the
 * signed-in user. The splash opens LoginActivity with its logo as a shared element, every other
 * entry opens BriefLoginActivity.
 */
abstract class AbsLoginActivity : BaseActivity() {

    /**
     * Disposed, not just cleared, in onDestroy, so any request added after that point is disposed
     * at once.
     */
    private val loginDisposables = CompositeDisposable()

    /**
     * INVISIBLE keeps the bar's space in the layout. On a layout without loginProgressBar the call
     * does nothing.
     */
    fun setLoading(loading: Boolean) {
        findViewById<View>(R.id.loginProgressBar)?.visibility = if (loading) View.VISIBLE else View.INVISIBLE
    }

    /** Must run before loadUserInfo, which reads the user id back. */
    fun saveLoginInfo(token: String, loginType: Int, customerId: String) {
        UserProfile.instance.setToken(token)
        UserProfile.instance.setUserId(customerId)
        PrefsHelper.putInt("l_t", loginType)
    }

    /**
     * Reads the user id that saveLoginInfo saved. On success, isNew true opens
     * ModifyUserInfoActivity in new_register mode without storing the profile here, and false
     * stores it and opens MainActivity.
     */
    fun loadUserInfo(isNew: Boolean) {
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
            .getUserInfo(UserProfile.instance.userId)
            .compose(IoToMainScheduler())
            .subscribe({ result ->
                val user = result.result
                // Any code other than 1 clears AppContext's config before closing this screen.
                if (result.code != 1) {
                    ToastUtils.showShort(result.message)
                    AppContext.clearConfig()
                    finish()
                } else if (user == null) {
                    ToastUtils.showShort("服务器异常")
                    finish()
                } else {
                    // Only this success path posts FinishActivityEvent for SplashActivity;
                    // failures leave it alone.
                    EventBus.getDefault().post(FinishActivityEvent(SplashActivity::class.java))
                    if (isNew) {
                        navigateTo<ModifyUserInfoActivity>("ACTION" to "new_register")
                    } else {
                        storeProfile(user)
                        AppContext.loadConfig()
                        MainActivity.launch(this)
                    }
                    // Runs after either branch, so this screen closes whichever next screen was
                    // opened.
                    finish()
                }
            }, { throwable ->
                ToastUtils.showShort(ExceptionHandler.handleException(throwable))
                // Errors show ExceptionHandler's message and close the screen as well.
                finish()
            })
        loginDisposables.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        loginDisposables.dispose()
    }

    companion object {
        /** Copies the signed-in user's profile into UserProfile. */
        fun storeProfile(user: User) {
            UserProfile.instance.setUserId(user.customerId)
            UserProfile.instance.setNickname(user.nickName)
            UserProfile.instance.setAvatar(user.avatarUrl)
            UserProfile.instance.setDescription(user.description)
            UserProfile.instance.setGender(user.gender)
            UserProfile.instance.setInviteCode(user.inviteCode)
            UserProfile.instance.setBirthday(user.birthday)
            UserProfile.instance.setFanCount(user.fans)
            UserProfile.instance.setFollowCount(user.stars)
            UserProfile.instance.setPostCount(user.publishCount)
            UserProfile.instance.setFollowingCount(user.friends)
        }

        private const val SHARED_ELEMENT_KEY = "intent_with_shared_element"

        /**
         * Both getters return the extra name that launchWithTransition sets to true.
         */
        val sharedElementKey: String get() = SHARED_ELEMENT_KEY

        val enterTransitionKey: String get() = SHARED_ELEMENT_KEY

        /**
         * Opens BriefLoginActivity with no extras.
         */
        fun launch(activity: Activity, hasNewVersion: Boolean, version: AppUpdateResult?) {
            activity.startActivity(Intent(activity, BriefLoginActivity::class.java))
        }

        /**
         * Opens LoginActivity with the shared-element flag set and the logo as the shared element,
         * under the transition_logo name.
         */
        fun launchWithTransition(activity: Activity, logo: View, hasNewVersion: Boolean, version: AppUpdateResult?) {
            val intent = Intent(activity, LoginActivity::class.java).putExtra(SHARED_ELEMENT_KEY, true)
            val options = ActivityOptions.makeSceneTransitionAnimation(activity, logo, activity.getString(R.string.transition_logo))
            activity.startActivity(intent, options.toBundle())
        }

        /**
         * Same target as launch, taking the version as a string.
         */
        fun start(activity: Activity, hasNewVersion: Boolean, version: String?) {
            activity.startActivity(Intent(activity, BriefLoginActivity::class.java))
        }
    }
}
