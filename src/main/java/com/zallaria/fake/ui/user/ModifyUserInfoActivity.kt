/*
 * Profile editor. setupViews reads the mode, wires the pickers and fetches the current profile,
 * which fills the fields and the local avatar, gender and birthday state. The random nickname and
 * avatar buttons fetch server values into the same field and state. Save sends a UserRequestBody
 * built from that state, stores the returned profile and posts ModifyUserInfoEvent. Skip stores
 * the profile fetched on entry, and both end in finishSetup. All requests share one
 * CompositeDisposable cleared in onDestroy.
 */
package com.zallaria.fake.ui.user

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import app.core.AppContext
import app.core.prefs.AndroidInfo
import app.util.ToastUtilsKt.showToast
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.orhanobut.logger.Logger
import com.zallaria.fake.MainActivity
import com.zallaria.fake.R
import com.zallaria.fake.activity.UserProfile
import com.zallaria.fake.common.network.ExceptionHandler
import com.zallaria.fake.common.network.IoToMainScheduler
import com.zallaria.fake.common.network.api.ApiService
import com.zallaria.fake.common.network.http.HttpClient
import com.zallaria.fake.common.ui.BaseActivity
import com.zallaria.fake.data.request.UserRequestBody
import com.zallaria.fake.data.response.User
import com.zallaria.fake.event.ModifyUserInfoEvent
import com.zallaria.fake.ui.login.AbsLoginActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_modify_user_info.*
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

/**
 * Edits the signed-in user's profile. With "ACTION" = "new_register" it is the last step of a new
 * sign-in: save or skip stores the profile, reloads AppContext and opens MainActivity.
 */
class ModifyUserInfoActivity : BaseActivity() {

    /**
     * Cleared in onDestroy, which disposes requests still running but would still accept new ones.
     */
    private val disposables = CompositeDisposable()
    private var isNewRegister = false
    /**
     * Profile from the first load, which skip stores. It stays null if that load failed, and then
     * skip stores nothing.
     */
    private var user: User? = null
    /**
     * Avatar URL sent on save. Only showAvatar sets it, from the loaded profile or a random
     * avatar, and it stays empty until one of those arrives.
     */
    private var avatar = ""
    /**
     * 0 means not set, 1 male and 2 female, as showGender reads it.
     */
    private var gender = 0
    /**
     * Birthday as year-month-day from the picker, or the server's value after loading.
     */
    private var birthday = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_user_info)
    }

    override fun setupViews() {
        super.setupViews()
        // Any other or missing ACTION means ordinary editing, with skip hidden.
        isNewRegister = intent.getStringExtra("ACTION") == "new_register"
        setupToolbar()
        userInfoPerfectSkip.visibility = if (isNewRegister) View.VISIBLE else View.GONE

        userRandomNicknameButton.setOnClickListener { randomNickname() }
        userAvatar.setOnClickListener { randomAvatar() }
        userGenderButton.setOnClickListener {
            MaterialDialog(this).show {
                // Index 0 is the male item and 1 the female, so gender becomes 1 or 2.
                listItems(items = listOf(getString(R.string.user_gender_male), getString(R.string.user_gender_female))) { _, index, _ ->
                    gender = index + 1
                    showGender()
                }
            }
        }
        userBirthdayButton.setOnClickListener {
            val calendar = Calendar.getInstance()
            // Opens on today's date, not the stored birthday. Picker months are zero-based, so
            // year 2000, month 0, day 5 gives "2000-01-05".
            DatePickerDialog(this, { _, year, month, day ->
                birthday = String.format("%d-%02d-%02d", year, month + 1, day)
                userBirthdayButton.text = getString(R.string.user_birthday, birthday)
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
        userInfoPerfectSave.setOnClickListener { saveUserInfo() }
        // Skip sends no edits; it only stores the profile loaded on entry, if there is one.
        userInfoPerfectSkip.setOnClickListener {
            user?.let { AbsLoginActivity.storeProfile(it) }
            finishSetup()
        }

        // Loaded after the listeners are set, so a save before it arrives sends an empty avatar
        // and birthday and gender 0.
        loadUserInfo()
    }

    private fun loadUserInfo() {
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java)
            .getUserInfo(UserProfile.instance.userId)
            .compose(IoToMainScheduler())
            .subscribe({ result ->
                val user = result.result
                when {
                    result.code == 1 && user != null -> {
                        this.user = user
                        nicknameEdit.setText(user.nickName)
                        descriptionEdit.setText(user.description)
                        showAvatar(user.avatarUrl)
                        gender = user.gender
                        showGender()
                        birthday = user.birthday
                        userBirthdayButton.text = getString(R.string.user_birthday, birthday)
                    }
                    // 403 goes to onOverdue, and other codes show the server message.
                    result.code == 403 -> onOverdue()
                    else -> showToast(result.message ?: "未知错误")
                }
            }, { throwable ->
                ToastUtils.showShort(ExceptionHandler.handleException(throwable))
            })
        disposables.add(disposable)
    }

    /**
     * Only fills the text field; save reads the nickname back from it.
     */
    private fun randomNickname() {
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java).generateNickname()
            .compose(IoToMainScheduler())
            .subscribe({ result ->
                val nickname = result.result?.nickName
                if (result.code == 1 && nickname != null) nicknameEdit.setText(nickname)
                else showToast(result.message ?: "未知错误")
            }, RandomNicknameErrorConsumer)
        disposables.add(disposable)
    }

    /**
     * The new URL goes through showAvatar, so it replaces avatar for the next save.
     */
    private fun randomAvatar() {
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java).generateAvatar()
            .compose(IoToMainScheduler())
            .subscribe({ result ->
                val url = result.result?.avatar
                if (result.code == 1 && url != null) showAvatar(url)
                else showToast(result.message ?: "未知错误")
            }, RandomAvatarErrorConsumer)
        disposables.add(disposable)
    }

    private fun showAvatar(url: String) {
        avatar = url
        // dontAnimate makes the new avatar replace the old one without a crossfade.
        Glide.with(this).load(url).dontAnimate().into(userAvatar)
    }

    private fun showGender() {
        // 1 is male and 2 female; 0 (not set) shows no value.
        val text = when (gender) {
            1 -> getString(R.string.user_gender_male)
            2 -> getString(R.string.user_gender_female)
            else -> ""
        }
        userGenderButton.text = getString(R.string.user_gender, text)
    }

    private fun saveUserInfo() {
        val nickname = nicknameEdit.text.toString().trim()
        // Only an empty trimmed nickname blocks saving; the description may be empty.
        if (nickname.isEmpty()) {
            showToast("昵称不能为空")
            return
        }
        // The body holds the trimmed nickname and description and the current avatar, gender and
        // birthday.
        val body = UserRequestBody(nickname, avatar, gender, birthday, descriptionEdit.text.toString().trim())
        val disposable = HttpClient.INSTANCE.mRetrofit.create(ApiService::class.java).updateUserInfo(body)
            .compose(IoToMainScheduler())
            .subscribe({ result ->
                val user = result.result
                when {
                    result.code == 1 && user != null -> {
                        // Compared with the stored profile before it is overwritten.
                        val event = ModifyUserInfoEvent(user.nickName != UserProfile.instance.nickname,
                            user.avatarUrl != UserProfile.instance.avatar)
                        AbsLoginActivity.storeProfile(user)
                        // Posted after storing, so subscribers that read UserProfile see the new
                        // values.
                        EventBus.getDefault().post(event)
                        showToast("保存成功")
                        finishSetup()
                    }
                    result.code == 403 -> onOverdue()
                    else -> showToast(result.message ?: "未知错误")
                }
            }, { throwable ->
                ToastUtils.showShort(ExceptionHandler.handleException(throwable))
            })
        disposables.add(disposable)
    }

    /**
     * A new registration goes on into the app; editing from settings just closes.
     */
    private fun finishSetup() {
        if (isNewRegister) {
            AppContext.loadConfig()
            MainActivity.launch(this)
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes pending requests so that none of their callbacks reach these views after
        // destroy.
        disposables.clear()
    }

    /**
     * Logs a failed random-nickname fetch and shows the shared network-error toast.
     */
    object RandomNicknameErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // Both consumers are singletons and take their text from AndroidInfo rather than this
            // activity, so they hold no activity reference.
            Logger.e("获取随机昵称出错-> $throwable")
            showToast(AndroidInfo.instance.getString(R.string.network_error))
        }
    }

    /**
     * Logs a failed random-avatar fetch and shows the shared network-error toast.
     */
    object RandomAvatarErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Logger.e("获取随机头像出错-> $throwable")
            showToast(AndroidInfo.instance.getString(R.string.network_error))
        }
    }
}
