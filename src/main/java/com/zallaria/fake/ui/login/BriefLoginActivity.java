/*
 * Login screen with two routes: a phone button that opens PhoneBindingActivity, and a WeChat
 * button that asks the UMShareAPI SDK for the user's platform profile and, on success, builds a
 * WechatBindPhoneRequestBody for loginWithWeChat. loginWithWeChat sends that body's union id to
 * ApiService.loginByWeChat. Depending on the reply, it either opens phone binding or saves the
 * token and loads the user through AbsLoginActivity. setLoginInProgress locks both buttons and
 * shows the progress bar around that request. Requests are held in one CompositeDisposable that is
 * disposed in onDestroy, and view lookups go through a lazily built id-to-View cache.
 */
package com.zallaria.fake.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.transition.Fade;
import androidx.transition.TransitionManager;

import com.blankj.utilcode.util.ToastUtils;
import com.zallaria.fake.R;
import com.zallaria.fake.common.callback.SimpleTransitionListener;
import com.zallaria.fake.common.network.BaseResponse;
import com.zallaria.fake.common.network.ExceptionHandler;
import com.zallaria.fake.common.network.IoToMainScheduler;
import com.zallaria.fake.common.network.api.ApiService;
import com.zallaria.fake.common.network.http.HttpClient;
import com.zallaria.fake.data.request.WechatBindPhoneRequestBody;
import com.zallaria.fake.data.request.WechatLoginRequestBody;
import com.zallaria.fake.data.response.WeChatAuthResult;
import com.zallaria.fake.event.FinishActivityEvent;
import com.zallaria.fake.activity.ActivityIntents;
import com.zallaria.fake.ui.init.SplashActivity;
import com.zallaria.fake.ui.setting.UserPrivacyPolicyActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import app.core.prefs.SdkVersion;
import app.util.ToastUtilsKt;
import com.orhanobut.logger.Logger;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BriefLoginActivity extends AbsLoginActivity {
    /**
     * Collects each login request subscription so onDestroy can cancel any still in flight; by
     * RxJava's contract, anything added after disposal is disposed immediately.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Maps a layout id (autoboxed Integer) to the View found for it; created on first lookup and
     * emptied by _$_clearFindViewByIdCache. It is a raw type, so values are cast on read.
     */
    private HashMap viewCache;

    static {
        // The Companion instance is created and discarded; the class keeps no reference to it.
        new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    // Accessors used by the anonymous listeners to reach the private members.
    public static final void revealLoginViews(BriefLoginActivity activity) {
        activity.showLoginViews();
    }

    public static final void loginWithWeChatStatic(BriefLoginActivity activity, WechatBindPhoneRequestBody wxData) {
        activity.loginWithWeChat(wxData);
    }

    public static final void fetchPlatformInfoStatic(BriefLoginActivity activity, SHARE_MEDIA platform) {
        activity.fetchPlatformInfo(platform);
    }

    public static final void setLoginInProgressStatic(BriefLoginActivity activity, boolean inProgress) {
        activity.setLoginInProgress(inProgress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brief_login);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // The extra's key comes from AbsLoginActivity and defaults to false, so a launch without
        // it takes the else branch and shows the logo at once.
        boolean enterWithTransition = getIntent().getBooleanExtra(AbsLoginActivity.Companion.getEnterTransitionKey(), false);
        // Shared-element enter transitions exist only from Lollipop on, so older devices also take
        // the immediate branch even when the extra is true.
        if (SdkVersion.instance.isLollipopOrLater() && enterWithTransition) {
            // Loading stays on until the transition ends, when the listener clears it and fades
            // the logo in through showLoginViews.
            setLoading(true);
            Window window = getWindow();
            Transition enterTransition = window.getSharedElementEnterTransition();
            enterTransition.addListener(new SimpleTransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // The event is aimed at SplashActivity only after the transition ends, so that
                    // screen is still there to animate from while the transition runs.
                    FinishActivityEvent event = new FinishActivityEvent();
                    event.setActivityClass(SplashActivity.class);
                    EventBus.getDefault().post(event);
                    BriefLoginActivity.this.setLoading(false);
                    // In this branch the logo becomes visible only here, after the enter
                    // transition, not during setup.
                    BriefLoginActivity.revealLoginViews(BriefLoginActivity.this);
                }
            });
        } else {
            ImageView logoImage = (ImageView) _$_findCachedViewById(R.id.loginLogoImage);
            logoImage.setVisibility(View.VISIBLE);
        }
        ((FrameLayout) _$_findCachedViewById(R.id.loginByPhoneButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Context context = BriefLoginActivity.this;
                // The behavior extra separates this launch from the WeChat path, which opens the
                // same activity with wx_bind_phone plus the WeChat data.
                Pair[] params = new Pair[]{TuplesKt.to("behavior", "login_by_phone")};
                context.startActivity(ActivityIntents.createIntent(context, PhoneBindingActivity.class, params));
            }
        });
        ((FrameLayout) _$_findCachedViewById(R.id.loginByWechatButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Routes through the static accessor to the private fetchPlatformInfo with WEIXIN,
                // the only platform that onComplete acts on.
                BriefLoginActivity.fetchPlatformInfoStatic(BriefLoginActivity.this, SHARE_MEDIA.WEIXIN);
            }
        });
        final SpannableStringBuilder policyBuilder = new SpannableStringBuilder();
        // Both span ranges below are character offsets into this literal, so changing its text
        // means recomputing them.
        policyBuilder.append("\u767b\u5f55\u5373\u5df2\u540c\u610f\u300a\u670d\u52a1\u534f\u8bae\u300b\u548c\u300a\u9690\u79c1\u6761\u6b3e\u300b");
        // The first clickable span covers characters 6 up to 12 (end exclusive) and opens the
        // policy screen with policy_type=service_policy. SPAN_EXCLUSIVE_INCLUSIVE means text
        // inserted right at a span's end would extend it.
        policyBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Context context = BriefLoginActivity.this;
                Pair[] params = new Pair[]{TuplesKt.to("policy_type", "service_policy")};
                context.startActivity(ActivityIntents.createIntent(context, UserPrivacyPolicyActivity.class, params));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // ClickableSpan's default drawing underlines the text; this keeps its link colour
                // but drops the underline.
                ds.setUnderlineText(false);
            }
        }, 6, 12, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The second span covers characters 13 up to 19 and opens the same screen with
        // policy_type=privacy_policy; character 12 between the two spans is not clickable.
        policyBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Context context = BriefLoginActivity.this;
                Pair[] params = new Pair[]{TuplesKt.to("policy_type", "privacy_policy")};
                context.startActivity(ActivityIntents.createIntent(context, UserPrivacyPolicyActivity.class, params));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 13, 19, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView policyText = (TextView) _$_findCachedViewById(R.id.loginPolicyText);
        policyText.setText(policyBuilder);
        policyText = (TextView) _$_findCachedViewById(R.id.loginPolicyText);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels any pending loginWithWeChat request, so its consumers do not run
        // against a destroyed activity's views.
        if (!this.disposables.isDisposed()) {
            this.disposables.dispose();
        }
    }

    private final void fetchPlatformInfo(final SHARE_MEDIA platform) {
        // Starts the SDK's authorization. Results come back through this listener only when
        // onActivityResult forwards the result to UMShareAPI.
        UMShareAPI.get(this).getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                Log.e("BriefLoginActivity", "\u7b2c\u4e09\u65b9\u767b\u5f55\u5f00\u59cb\u6388\u6743\u4e86\uff5e");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // A null profile map is not handled; it ends the callback with an NPE.
                if (data == null) {
                    throw new NullPointerException();
                }
                String userId = data.get("uid");
                String userName = data.get("name");
                String openId = data.get("openid");
                String gender = data.get("gender");
                String avatar = data.get("iconurl");
                Log.e("BriefLoginActivity", "\u6388\u6743\u5b8c\u6210\uff0c\u83b7\u53d6\u7684\u7528\u6237\u4fe1\u606f->: " + userName + " -> " + userId + " -> " + openId);
                // Gender starts as male and becomes false whenever the gender value differs from
                // the fixed literal, including when it is missing. The request then carries 1 for
                // male and 2 otherwise.
                boolean isMale = true;
                if (platform != null) {
                    switch (platform) {
                        case WEIXIN:
                            Log.e("BriefLoginActivity", "\u5fae\u4fe1\u6388\u6743\u901a\u8fc7\uff5e");
                            // Without a uid nothing is sent and the callback returns silently.
                            // With a uid, the name and avatar must both be present, or an NPE is
                            // thrown.
                            if (userId != null) {
                                BriefLoginActivity activity = BriefLoginActivity.this;
                                if (userName == null) {
                                    throw new NullPointerException();
                                }
                                if (!"\u7537".equals(gender)) {
                                    isMale = false;
                                }
                                if (avatar == null) {
                                    throw new NullPointerException();
                                }
                                // Arguments as passed: openId, uid, name, gender code, avatar URL,
                                // then null for the two remaining fields; loginWithWeChat later
                                // reads getUnionId from this body.
                                BriefLoginActivity.loginWithWeChatStatic(activity, new WechatBindPhoneRequestBody(openId, userId, userName, isMale ? 1 : 2, avatar, null, null));
                                return;
                            }
                            return;
                        default:
                            break;
                    }
                }
                // Reached for any non-WEIXIN platform or a null platform, and only logs.
                Log.e("BriefLoginActivity", "\u6682\u672a\u5f00\u901a\u5176\u4ed6\u5e73\u53f0\uff5e");
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                Log.e("BriefLoginActivity", "\u6388\u6743\u5931\u8d25\uff1a" + (throwable != null ? throwable.getMessage() : null));
                // Every authorization error shows the same short toast whatever its cause; the
                // throwable's message is only logged.
                ToastUtils.showShort("\u8bf7\u68c0\u67e5\u7b2c\u4e09\u65b9\u5e94\u7528\u662f\u5426\u5b89\u88c5");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Log.e("BriefLoginActivity", "\u53d6\u6d88\u6388\u6743\u4e86\uff5e");
            }
        });
    }

    private final void loginWithWeChat(final WechatBindPhoneRequestBody wxData) {
        // The buttons are disabled before the request so another tap cannot start a parallel
        // login; both the success and error consumers re-enable them.
        setLoginInProgress(true);
        // Only the union id goes to the server; the full wxData body is kept for the phone-binding
        // branch.
        Disposable disposable = HttpClient.Companion.getINSTANCE().getMRetrofit().create(ApiService.class).loginByWeChat(new WechatLoginRequestBody(wxData.getUnionId())).compose(new IoToMainScheduler<>()).subscribe(new Consumer<BaseResponse<WeChatAuthResult>>() {
            @Override
            public final void accept(BaseResponse<WeChatAuthResult> result) {
                Logger.d("\u5fae\u4fe1\u6388\u6743\u767b\u5f55\u6210\u529f-> " + result.getCode());
                BriefLoginActivity.setLoginInProgressStatic(BriefLoginActivity.this, false);
                Integer code = result.getCode();
                // A code of 1 means success. 403 shows a fixed re-login toast, and any other code,
                // or null, shows the server's message; for example, code 500 toasts getMessage().
                if (code == null || code.intValue() != 1) {
                    code = result.getCode();
                    if (code == null || code.intValue() != 403) {
                        Logger.d("\u5fae\u4fe1\u6388\u6743\u767b\u5f55\u5931\u8d25-> " + result.getMessage());
                        ToastUtils.showShort(result.getMessage());
                        return;
                    }
                    ToastUtils.showShort("\u7528\u6237\u4fe1\u606f\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                    return;
                }
                WeChatAuthResult loginResult = result.getResult();
                if (loginResult != null) {
                    // isPhone()==2 finishes SplashActivity and opens phone binding with the WeChat
                    // body attached. Any other value saves the token, passing 2 as the second
                    // saveLoginInfo argument, then calls loadUserInfo(false).
                    if (loginResult.isPhone() == 2) {
                        EventBus.getDefault().post(new FinishActivityEvent(SplashActivity.class));
                        BriefLoginActivity activity = BriefLoginActivity.this;
                        Pair[] params = new Pair[]{TuplesKt.to("behavior", "wx_bind_phone"), TuplesKt.to("wx_data", wxData)};
                        activity.startActivity(ActivityIntents.createIntent(activity, PhoneBindingActivity.class, params));
                    } else {
                        BriefLoginActivity.this.saveLoginInfo(loginResult.getToken(), 2, loginResult.getCustomerId());
                        BriefLoginActivity.this.loadUserInfo(false);
                    }
                } else {
                    // A success code that carries no result object still ends in an error toast.
                    ToastUtilsKt.showToast("\u767b\u5f55\u5f02\u5e38", 0, 2, null);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                Logger.d("\u5fae\u4fe1\u6388\u6743\u767b\u5f55\u51fa\u9519-> " + throwable);
                BriefLoginActivity.setLoginInProgressStatic(BriefLoginActivity.this, false);
                // ExceptionHandler turns the throwable into the text that is shown.
                ToastUtils.showShort(ExceptionHandler.Companion.handleException(throwable));
            }
        });
        // Added after subscribe; if onDestroy has already run, the composite disposes this
        // subscription right away.
        this.disposables.add(disposable);
    }

    private final void setLoginInProgress(boolean inProgress) {
        // The fade runs only when hiding progress on Marshmallow or later; showing progress
        // changes the views immediately.
        if (SdkVersion.instance.isMarshmallowOrLater() && !inProgress) {
            TransitionManager.beginDelayedTransition((RelativeLayout) _$_findCachedViewById(R.id.loginRootLayout), new Fade());
        }
        ProgressBar progressBar;
        FrameLayout button;
        if (inProgress) {
            button = (FrameLayout) _$_findCachedViewById(R.id.loginByPhoneButton);
            button.setEnabled(false);
            button = (FrameLayout) _$_findCachedViewById(R.id.loginByWechatButton);
            button.setEnabled(false);
            progressBar = (ProgressBar) _$_findCachedViewById(R.id.loginProgressBar);
            progressBar.setVisibility(View.VISIBLE);
            return;
        }
        progressBar = (ProgressBar) _$_findCachedViewById(R.id.loginProgressBar);
        // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift when it
        // hides.
        progressBar.setVisibility(View.INVISIBLE);
        button = (FrameLayout) _$_findCachedViewById(R.id.loginByPhoneButton);
        button.setEnabled(true);
        button = (FrameLayout) _$_findCachedViewById(R.id.loginByWechatButton);
        button.setEnabled(true);
    }

    private final void showLoginViews() {
        // Both containers get a fade before the logo turns visible, so the layout change it causes
        // animates in either container.
        TransitionManager.beginDelayedTransition((LinearLayout) _$_findCachedViewById(R.id.loginButtonContainer), new Fade());
        TransitionManager.beginDelayedTransition((LinearLayout) _$_findCachedViewById(R.id.loginAboveContainer), new Fade());
        ImageView logoImage = (ImageView) _$_findCachedViewById(R.id.loginLogoImage);
        logoImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data Intent is treated as a cancelled authorization and only shows a toast.
        // Otherwise the result is forwarded so that the UMShareAPI listener in fetchPlatformInfo
        // receives it.
        if (data == null) {
            ToastUtils.showShort("\u60a8\u53d6\u6d88\u4e86\u5fae\u535a\u6388\u6743");
        } else {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        // Null when no lookup has happened yet, so there is nothing to clear.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A missing view is cached as null, so an id absent from the layout calls findViewById
        // again on every lookup.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
