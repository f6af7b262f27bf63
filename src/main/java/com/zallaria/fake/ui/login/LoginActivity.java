/*
 * Drives a login screen where a user signs in with a phone number and SMS verification code, or
 * through WeChat authorization via the Umeng share SDK. setupViews wires three buttons. The code
 * button validates the number, encrypts it and calls requestPhoneCode, which starts a 60-second
 * VerifyCodeTimer on success. The login button validates both fields and calls loginByPhone, and
 * the WeChat button calls authorizeWeChat, whose completion callback feeds loginByWeChat. The two
 * login requests go through Retrofit and RxJava, are collected in the shared disposables set, and
 * toggle inProgress through setInProgress, which swaps the input fields for a progress bar. A
 * successful login hands its token to saveLoginInfo and loadUserInfo, and onDestroy cancels the
 * timer and clears pending requests.
 */
package com.zallaria.fake.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.transition.Fade;
import androidx.transition.TransitionManager;

import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.zallaria.fake.R;
import com.zallaria.fake.common.callback.SimpleTransitionListener;
import com.zallaria.fake.common.network.BaseResponse;
import com.zallaria.fake.common.network.ExceptionHandler;
import com.zallaria.fake.common.network.IoToMainScheduler;
import com.zallaria.fake.common.network.api.ApiService;
import com.zallaria.fake.common.network.http.HttpClient;
import com.zallaria.fake.data.request.PhoneCodeRequestBody;
import com.zallaria.fake.data.request.PhoneLoginRequestBody;
import com.zallaria.fake.data.request.WechatBindPhoneRequestBody;
import com.zallaria.fake.data.request.WechatLoginRequestBody;
import com.zallaria.fake.data.response.PhoneLoginResult;
import com.zallaria.fake.data.response.WeChatAuthResult;
import com.zallaria.fake.event.FinishActivityEvent;
import com.zallaria.fake.ui.init.SplashActivity;
import com.zallaria.fake.util.AESEncryptUtil;
import com.zallaria.fake.activity.ActivityIntents;
import com.zallaria.fake.widget.LoginLayout;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.core.prefs.AndroidInfo;
import app.core.prefs.SdkVersion;
import app.util.ToastUtilsKt;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录页面
 */
public final class LoginActivity extends AbsLoginActivity {

    /**
     * Counts down the resend delay on the getVerifyCode label. It is an inner class so its
     * callbacks can reach this activity's view cache. setupViews creates the single instance, and
     * requestPhoneCode starts it after each successful code request.
     */
    public final class VerifyCodeTimer extends CountDownTimer {

        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Puts back the resend text and makes the label clickable again, ending the lock that
            // was set when the code request went out.
            TextView getVerifyCode = (TextView) LoginActivity.this._$_findCachedViewById(R.id.getVerifyCode);
            Intrinsics.checkExpressionValueIsNotNull(getVerifyCode, "getVerifyCode");
            getVerifyCode.setText(AndroidInfo.instance.getString(R.string.rest_get_verify_code));
            TextView getVerifyCode2 = (TextView) LoginActivity.this._$_findCachedViewById(R.id.getVerifyCode);
            Intrinsics.checkExpressionValueIsNotNull(getVerifyCode2, "getVerifyCode");
            getVerifyCode2.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            TextView getVerifyCode = (TextView) LoginActivity.this._$_findCachedViewById(R.id.getVerifyCode);
            Intrinsics.checkExpressionValueIsNotNull(getVerifyCode, "getVerifyCode");
            String string = AndroidInfo.instance.getString(R.string.re_get_verify_code);
            // Integer division drops the fraction, so 42 500 ms remaining shows as 42 in the
            // formatted re_get_verify_code text.
            Object[] objArr = {Long.valueOf(millisUntilFinished / 1000)};
            String format = String.format(string, Arrays.copyOf(objArr, objArr.length));
            Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
            getVerifyCode.setText(format);
        }
    }

    static {
        // The Companion holds no members here, so this only creates an instance when the class
        // loads.
        new Companion(null);
    }

    /**
     * Maps view ids to views found earlier. _$_findCachedViewById creates it on first use, and
     * _$_clearFindViewByIdCache empties it.
     */
    private HashMap _$_findViewCache;
    /**
     * Assigned in setupViews. getTimerStatic and onDestroy throw
     * UninitializedPropertyAccessException if they read it while it is still null.
     */
    private CountDownTimer timer;
    /**
     * True while a phone or WeChat login request is outstanding, and the login button ignores taps
     * then. Code requests do not set it.
     */
    private boolean inProgress;
    /**
     * Holds every request subscription so onDestroy can drop the pending ones together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * This and the following static methods are bridges that the listeners and callbacks below use
     * to reach private members. Each one forwards directly to the instance.
     */
    public static final boolean isInProgressStatic(LoginActivity activity) {
        return activity.inProgress;
    }

    public static final void showLoginLayoutStatic(LoginActivity activity) {
        activity.showLoginLayout();
    }

    public static final void loginByWeChatStatic(LoginActivity activity, WechatBindPhoneRequestBody wxData) {
        activity.loginByWeChat(wxData);
    }

    public static final void authorizeWeChatStatic(LoginActivity activity, SHARE_MEDIA platform) {
        activity.authorizeWeChat(platform);
    }

    public static final void requestPhoneCodeStatic(LoginActivity activity, String phoneNumber) {
        activity.requestPhoneCode(phoneNumber);
    }

    public static final void loginByPhoneStatic(LoginActivity activity, String number, String code) {
        activity.loginByPhone(number, code);
    }

    public static final void setInProgressStatic(LoginActivity activity, boolean value) {
        activity.setInProgress(value);
    }

    /**
     * Returns the timer, or throws the Kotlin uninitialized-property exception when setupViews has
     * not assigned it yet.
     */
    public static final CountDownTimer getTimerStatic(LoginActivity activity) {
        CountDownTimer countDownTimer = activity.timer;
        if (countDownTimer != null) {
            return countDownTimer;
        }
        Intrinsics.throwUninitializedPropertyAccessException("timer");
        throw null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout whose ids the view cache resolves later, so this has to happen
        // before any _$_findCachedViewById call.
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // When the launching intent asks for a shared-element entrance on Lollipop or later, the
        // form stays hidden behind the loading state until the transition ends. In every other
        // case the bottom form and the logo are shown straight away.
        boolean sharedElementsIntro = getIntent().getBooleanExtra(AbsLoginActivity.Companion.getSharedElementKey(), false);
        if (SdkVersion.instance.isLollipopOrLater() && sharedElementsIntro) {
            setLoading(true);
            Window window = getWindow();
            Intrinsics.checkExpressionValueIsNotNull(window, "window");
            window.getSharedElementEnterTransition().addListener(new SimpleTransitionListener() {

                @Override
                public void onTransitionEnd(Transition transition) {
                    // Posts an event naming SplashActivity for EventBus subscribers once the
                    // animation has finished. It then clears loading and fades the form in.
                    Intrinsics.checkParameterIsNotNull(transition, "transition");
                    FinishActivityEvent event = new FinishActivityEvent();
                    event.setActivityClass(SplashActivity.class);
                    EventBus.getDefault().post(event);
                    LoginActivity.this.setLoading(false);
                    LoginActivity.showLoginLayoutStatic(LoginActivity.this);
                }
            });
        } else {
            FrameLayout loginLayoutBottom = (FrameLayout) _$_findCachedViewById(R.id.loginLayoutBottom);
            Intrinsics.checkExpressionValueIsNotNull(loginLayoutBottom, "loginLayoutBottom");
            loginLayoutBottom.setVisibility(View.VISIBLE);
            ImageView loginLogoImage = (ImageView) _$_findCachedViewById(R.id.loginLogoImage);
            Intrinsics.checkExpressionValueIsNotNull(loginLogoImage, "loginLogoImage");
            loginLogoImage.setVisibility(View.VISIBLE);
        }
        // A 60 000 ms total with 1 000 ms ticks gives about sixty label updates before onFinish
        // runs.
        this.timer = new LoginActivity.VerifyCodeTimer(60000, 1000);
        TextView getVerifyCode = (TextView) _$_findCachedViewById(R.id.getVerifyCode);
        getVerifyCode.setOnClickListener(it -> {
            TextInputEditText phoneNumberEdit = (TextInputEditText) _$_findCachedViewById(R.id.phoneNumberEdit);
            Intrinsics.checkExpressionValueIsNotNull(phoneNumberEdit, "phoneNumberEdit");
            String number = String.valueOf(phoneNumberEdit.getText());
            // An empty field is checked first so it gets its own message. The pattern then
            // requires exactly 11 digits starting with 1: "13800138000" passes, while a 10-digit
            // number or one starting with 2 gets phone_invalid.
            if (number.length() == 0) {
                ToastUtilsKt.showToast(AndroidInfo.instance.getString(R.string.error_input_phone), 0, 2, null);
            } else if (!Pattern.matches("^1\\d{10}$", number)) {
                ToastUtilsKt.showToast(AndroidInfo.instance.getString(R.string.phone_invalid), 0, 2, null);
            } else {
                hideSoftKeyboard();
                TextView getVerifyCode1 = (TextView) _$_findCachedViewById(R.id.getVerifyCode);
                Intrinsics.checkExpressionValueIsNotNull(getVerifyCode1, "getVerifyCode");
                // Disabled before the request goes out so repeated taps cannot send more code
                // requests. A failed request makes it clickable again, a successful one
                // VerifyCodeTimer.onFinish.
                getVerifyCode1.setClickable(false);
                // Only the code request sends the encrypted form. The login request in
                // loginByPhone receives the raw number.
                String encryptAES = AESEncryptUtil.encryptAES(number);
                Intrinsics.checkExpressionValueIsNotNull(encryptAES, "AESEncryptUtil.encryptAES(number)");
                requestPhoneCodeStatic(this, encryptAES);
            }
        });
        Button loginButton = (Button) _$_findCachedViewById(R.id.loginButton);
        loginButton.setOnClickListener(it -> {
            // Taps are ignored while a login is running, so a second login cannot start during the
            // first.
            if (!isInProgressStatic(this)) {
                TextInputEditText phoneNumberEdit1 = (TextInputEditText) _$_findCachedViewById(R.id.phoneNumberEdit);
                Intrinsics.checkExpressionValueIsNotNull(phoneNumberEdit1, "phoneNumberEdit");
                String number = String.valueOf(phoneNumberEdit1.getText());
                TextInputEditText verifyCodeEdit = (TextInputEditText) _$_findCachedViewById(R.id.verifyCodeEdit);
                Intrinsics.checkExpressionValueIsNotNull(verifyCodeEdit, "verifyCodeEdit");
                String verifyCode = String.valueOf(verifyCodeEdit.getText());
                // Both fields are checked for emptiness before the format check. A valid number
                // with an empty code therefore still gets the combined message.
                if ((number.length() == 0) || (verifyCode.length() == 0)) {
                    ToastUtilsKt.showToast(AndroidInfo.instance.getString(R.string.error_input_phone_and_verify_code), 0, 2, null);
                } else if (!Pattern.matches("^1\\d{10}$", number)) {
                    ToastUtilsKt.showToast(AndroidInfo.instance.getString(R.string.phone_invalid), 0, 2, null);
                } else {
                    loginByPhoneStatic(this, number, verifyCode);
                }
            }
        });
        Button wechatBtn = (Button) _$_findCachedViewById(R.id.wechatButton);
        // Goes straight to authorization without checking inProgress. That flag is only set later,
        // when loginByWeChat sends its request.
        wechatBtn.setOnClickListener(it -> authorizeWeChat(SHARE_MEDIA.WEIXIN));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onTick and onFinish from touching views after destruction.
        // Clearing the disposables disposes pending requests so their callbacks do not run.
        // isDisposed only turns true after dispose(), which this class does not call, so clear()
        // runs whenever the timer exists.
        CountDownTimer countDownTimer = this.timer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            if (!this.disposables.isDisposed()) {
                this.disposables.clear();
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("timer");
        throw null;
    }

    /**
     * Hides the keyboard and switches to the progress state, then posts the number and code. The
     * response is composed with IoToMainScheduler before subscribing.
     */
    private final void loginByPhone(String number, String code) {
        hideSoftKeyboard();
        setInProgress(true);
        Disposable disposable = HttpClient.Companion.getINSTANCE().getMRetrofit().create(ApiService.class).loginByPhone(new PhoneLoginRequestBody(number, code)).compose(new IoToMainScheduler<>()).subscribe(new Consumer<BaseResponse<PhoneLoginResult>>() {
            @Override
            public final void accept(BaseResponse<PhoneLoginResult> result) {
                Integer mStatusCode;
                Intrinsics.checkParameterIsNotNull(result, "result");
                StringBuilder sb = new StringBuilder();
                sb.append("手机登录成功-> ");
                // the response carries the login token, so only the status code is logged
                sb.append(result.getCode());
                Logger.d(sb.toString());
                // Progress is cleared before the status is examined, so the form comes back on
                // success and on failure alike.
                setInProgressStatic(LoginActivity.this, false);
                // A status code of 1 means success. A code of 403 shows the expired-session
                // message. Any other code, or a null one, shows the server's message: for example,
                // a 500 with message "x" toasts "x".
                if ((mStatusCode = result.getCode()) != null && mStatusCode.intValue() == 1) {
                    ToastUtils.showShort("登录成功");
                    PhoneLoginResult data = result.getResult();
                    // A success code with no result body shows a generic error toast and leaves
                    // the user on this screen.
                    if (data != null) {
                        // Phone logins pass 4 as the second argument, while WeChat logins pass 2.
                        // isNew() equal to 1 becomes true for loadUserInfo.
                        LoginActivity.this.saveLoginInfo(data.getToken(), 4, data.getCustomerId());
                        LoginActivity.this.loadUserInfo(data.isNew() == 1);
                        return;
                    }
                    ToastUtilsKt.showToast("登录异常", 0, 2, null);
                    return;
                }
                Integer mStatusCode2 = result.getCode();
                if (mStatusCode2 == null || mStatusCode2.intValue() != 403) {
                    Logger.d("手机登录失败-> " + result.getMessage());
                    ToastUtils.showShort(result.getMessage());
                    return;
                }
                ToastUtils.showShort("用户信息过期，请重新登录");
            }
        }, new Consumer<Throwable>() {

            @Override
            public final void accept(Throwable throwable) {
                // On a transport or parsing error, progress is also cleared, and ExceptionHandler
                // turns the throwable into the toast text.
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                Logger.d("手机登录出错-> " + throwable);
                setInProgressStatic(LoginActivity.this, false);
                ToastUtils.showShort(ExceptionHandler.Companion.handleException(throwable));
            }
        });
        // Registered so onDestroy can stop the callbacks from running on a destroyed activity.
        this.disposables.add(disposable);
    }

    /**
     * Receives the already encrypted number. It never touches inProgress, so the login button
     * stays usable while a code is being requested.
     */
    private final void requestPhoneCode(String phoneNumber) {
        Disposable disposable = HttpClient.Companion.getINSTANCE().getMRetrofit().create(ApiService.class).getPhoneCode(new PhoneCodeRequestBody(phoneNumber)).compose(new IoToMainScheduler<>()).subscribe(new Consumer<BaseResponse<Object>>() {

            @Override
            public final void accept(BaseResponse<Object> result) {
                Integer mStatusCode;
                Intrinsics.checkParameterIsNotNull(result, "result");
                StringBuilder sb = new StringBuilder();
                sb.append("获取手机验证码成功-> ");
                // Unlike the login responses, the whole code response is serialized to JSON for
                // the log.
                Gson gson = new Gson();
                sb.append(gson.toJson(result));
                Logger.d(sb.toString());
                // On a status code of 1 the countdown starts and focus moves to the code field.
                // The button then stays disabled until VerifyCodeTimer.onFinish.
                if ((mStatusCode = result.getCode()) != null && mStatusCode.intValue() == 1) {
                    getTimerStatic(LoginActivity.this).start();
                    ((TextInputEditText) LoginActivity.this._$_findCachedViewById(R.id.verifyCodeEdit)).requestFocus();
                    ToastUtils.showShort(result.getMessage());
                    return;
                }
                // Any other status code re-enables the button at once, so the user can retry
                // without waiting for the countdown.
                Logger.d("获取手机验证码失败-> " + result.getMessage());
                ((TextView) LoginActivity.this._$_findCachedViewById(R.id.getVerifyCode)).setClickable(true);
                ToastUtils.showShort(result.getMessage());
            }
        }, new Consumer<Throwable>() {

            @Override
            public final void accept(Throwable throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                Logger.d("获取手机验证码出错-> " + throwable);
                ((TextView) LoginActivity.this._$_findCachedViewById(R.id.getVerifyCode)).setClickable(true);
                ToastUtils.showShort(ExceptionHandler.Companion.handleException(throwable));
            }
        });
        this.disposables.add(disposable);
    }

    /**
     * Asks the Umeng SDK for the platform's user profile. The listener receives the profile map, a
     * cancellation or an error.
     */
    private final void authorizeWeChat(SHARE_MEDIA platform) {
        UMShareAPI.get(this).getPlatformInfo(this, platform, new UMAuthListener() {

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
                // A null profile map throws NullPointerException instead of continuing.
                if (map == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // Reads the profile keys uid, name, openid, gender and iconurl. Only uid, name and
                // iconurl are required further down.
                String userId = map.get("uid");
                String userName = map.get("name");
                String openId = map.get("openid");
                String gender = map.get("gender");
                String avatar = map.get("iconurl");
                Log.e("LoginActivity", "授权完成，获取的用户信息->: " + userName + " -> " + userId + " -> " + openId);
                // Only WEIXIN goes on to log in. A null or different platform falls through to the
                // "not yet available" log line.
                if (platform != null) {
                    switch (platform) {
                        case WEIXIN: {
                            Log.e("LoginActivity", "微信授权通过～");
                            // With no uid the callback returns silently. With a uid, a missing
                            // name or avatar throws NullPointerException before any request is
                            // sent.
                            if (userId != null) {
                                LoginActivity activity = LoginActivity.this;
                                if (userName == null) {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                                // 1 for "男", otherwise 2
                                int genderType = Intrinsics.areEqual(gender, "男") ? 1 : 2;
                                if (avatar == null) {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }
                                // The whole body is kept because loginByWeChat sends only its
                                // getUnionId() value but passes the whole object on to
                                // PhoneBindingActivity when binding is needed.
                                LoginActivity.loginByWeChatStatic(activity, new WechatBindPhoneRequestBody(openId, userId, userName, genderType, avatar, null, null));
                                return;
                            }
                            return;
                        }
                        default:
                            break;
                    }
                }
                Log.e("LoginActivity", "暂未开通其他平台～");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Log.e("LoginActivity", "取消授权了～");
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                // Authorization errors log the message and toast a hint to check that the
                // third-party app is installed.
                Log.e("LoginActivity", new StringBuilder().append("授权失败：").append(throwable != null ? throwable.getMessage() : null).toString());
                ToastUtils.showShort("请检查第三方应用是否安装");
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {
                Log.e("LoginActivity", "第三方登录开始授权了～");
            }
        });
    }

    /**
     * Posts the union id from the profile body. The wxData object stays captured for the
     * phone-binding branch below.
     */
    private final void loginByWeChat(WechatBindPhoneRequestBody wxData) {
        setInProgress(true);
        Disposable disposable = HttpClient.Companion.getINSTANCE().getMRetrofit().create(ApiService.class).loginByWeChat(new WechatLoginRequestBody(wxData.getUnionId())).compose(new IoToMainScheduler<>()).subscribe(new Consumer<BaseResponse<WeChatAuthResult>>() {

            @Override
            public final void accept(BaseResponse<WeChatAuthResult> result) {
                Integer mStatusCode;
                Intrinsics.checkParameterIsNotNull(result, "result");
                StringBuilder sb = new StringBuilder();
                sb.append("微信授权登录成功-> ");
                // the response carries the login token, so only the status code is logged
                sb.append(result.getCode());
                Logger.d(sb.toString());
                // Progress is cleared first, so every response path brings the form back.
                setInProgressStatic(LoginActivity.this, false);
                if ((mStatusCode = result.getCode()) != null && mStatusCode.intValue() == 1) {
                    ToastUtils.showShort("登录成功");
                    WeChatAuthResult data = result.getResult();
                    if (data != null) {
                        // isPhone() equal to 2 sends the user to phone binding without saving a
                        // token. Any other value, for example 1, saves the token with type 2 and
                        // loads user info with false.
                        if (data.isPhone() == 2) {
                            // Posts the finish event for SplashActivity before opening the binding
                            // screen, which receives the profile body under "wx_data". This
                            // activity itself is not finished here.
                            EventBus.getDefault().post(new FinishActivityEvent(SplashActivity.class));
                            LoginActivity loginActivity = LoginActivity.this;
                            Class cls = PhoneBindingActivity.class;
                            Pair[] pairArr = {TuplesKt.to("wx_data", wxData)};
                            Intent createIntent = ActivityIntents.createIntent(loginActivity, cls, pairArr);
                            loginActivity.startActivity(createIntent);
                            return;
                        }
                        LoginActivity.this.saveLoginInfo(data.getToken(), 2, data.getCustomerId());
                        LoginActivity.this.loadUserInfo(false);
                        return;
                    }
                    ToastUtilsKt.showToast("登录异常", 0, 2, null);
                    return;
                }
                Integer mStatusCode2 = result.getCode();
                // Status handling follows loginByPhone: 403 shows the expired message, and any
                // other failed code shows the server's message.
                if (mStatusCode2 == null || mStatusCode2.intValue() != 403) {
                    Logger.d("微信授权登录失败-> " + result.getMessage());
                    ToastUtils.showShort(result.getMessage());
                    return;
                }
                ToastUtils.showShort("用户信息过期，请重新登录");
            }
        }, new Consumer<Throwable>() {

            @Override
            public final void accept(Throwable throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                Logger.d("微信授权登录出错-> " + throwable);
                // Transport errors clear progress and toast the text that ExceptionHandler
                // produces.
                setInProgressStatic(LoginActivity.this, false);
                ToastUtils.showShort(ExceptionHandler.Companion.handleException(throwable));
            }
        });
        // Registered so onDestroy can drop the request if the screen closes first.
        this.disposables.add(disposable);
    }

    /**
     * On Marshmallow or later the change fades in. The fade is skipped only when showing progress
     * while the keyboard is up. Hiding progress always animates, and the transition is begun
     * before the visibility changes so it captures the starting state.
     */
    private final void setInProgress(boolean waiting) {
        if (SdkVersion.instance.isMarshmallowOrLater()) {
            if (!waiting || !((LoginLayout) _$_findCachedViewById(R.id.loginRootLayout)).getKeyboardShowed()) {
                LoginLayout loginRootLayout = (LoginLayout) _$_findCachedViewById(R.id.loginRootLayout);
                TransitionManager.beginDelayedTransition(loginRootLayout, new Fade());
            }
        }
        // The flag is updated before the views, so the login button's check matches the state
        // being shown.
        this.inProgress = waiting;
        if (waiting) {
            LinearLayout loginInputElements = (LinearLayout) _$_findCachedViewById(R.id.loginInputElements);
            Intrinsics.checkExpressionValueIsNotNull(loginInputElements, "loginInputElements");
            // INVISIBLE rather than GONE keeps the form's space, so showing the progress bar does
            // not reflow the layout.
            loginInputElements.setVisibility(View.INVISIBLE);
            ProgressBar loginProgressBar = (ProgressBar) _$_findCachedViewById(R.id.loginProgressBar);
            Intrinsics.checkExpressionValueIsNotNull(loginProgressBar, "loginProgressBar");
            loginProgressBar.setVisibility(View.VISIBLE);
            return;
        }
        ProgressBar loginProgressBar2 = (ProgressBar) _$_findCachedViewById(R.id.loginProgressBar);
        Intrinsics.checkExpressionValueIsNotNull(loginProgressBar2, "loginProgressBar");
        loginProgressBar2.setVisibility(View.INVISIBLE);
        LinearLayout loginInputElements2 = (LinearLayout) _$_findCachedViewById(R.id.loginInputElements);
        Intrinsics.checkExpressionValueIsNotNull(loginInputElements2, "loginInputElements");
        loginInputElements2.setVisibility(View.VISIBLE);
    }

    /**
     * Fades in the bottom form and then the logo. Each transition is begun on its own container
     * before that container's child changes visibility.
     */
    private final void showLoginLayout() {
        FrameLayout loginLayoutBottom = (FrameLayout) _$_findCachedViewById(R.id.loginLayoutBottom);
        TransitionManager.beginDelayedTransition(loginLayoutBottom, new Fade());
        FrameLayout loginLayoutBottom2 = (FrameLayout) _$_findCachedViewById(R.id.loginLayoutBottom);
        Intrinsics.checkExpressionValueIsNotNull(loginLayoutBottom2, "loginLayoutBottom");
        loginLayoutBottom2.setVisibility(View.VISIBLE);
        RelativeLayout loginLayoutTop = (RelativeLayout) _$_findCachedViewById(R.id.loginLayoutTop);
        TransitionManager.beginDelayedTransition(loginLayoutTop, new Fade());
        ImageView loginLogoImage = (ImageView) _$_findCachedViewById(R.id.loginLogoImage);
        Intrinsics.checkExpressionValueIsNotNull(loginLogoImage, "loginLogoImage");
        loginLogoImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            ToastUtils.showShort("您取消了微博授权");
        } else {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }

    /**
     * Has only a private constructor and the marker constructor that the static initializer uses.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
