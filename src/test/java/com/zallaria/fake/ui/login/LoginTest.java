/*
 * Robolectric tests of LoginActivity, opened with the shared-element extra as the splash opens it,
 * and of the agreement links in BriefLoginActivity. They cover the phone number checks, sending
 * the verification code and its countdown, failed requests, phone sign-in of a new number,
 * dropping a request when the screen is left, and WeChat sign-in through UMShareAPI. toast, type
 * and next are helpers from SignInCase, and the codes come from the test backend.
 */
package com.zallaria.fake.ui.login;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.zallaria.fake.R;
import com.zallaria.fake.activity.UserProfile;
import com.zallaria.fake.data.request.WechatBindPhoneRequestBody;
import com.zallaria.fake.ui.setting.UserPrivacyPolicyActivity;
import com.zallaria.fake.ui.user.ModifyUserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.core.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoginActivity opened as the splash opens it, and BriefLoginActivity's agreement links. */
public class LoginTest extends SignInCase {

    /**
     * Kept so that a test can run the screen through pause, stop and destroy.
     */
    private ActivityController<LoginActivity> controller;

    private LoginActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(AbsLoginActivity.Companion.getSharedElementKey(), true);
        controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void codeRequestChecksNumberSendsItAndCountsDown() {
        LoginActivity a = open();
        TextView button = a.findViewById(R.id.getVerifyCode);
        button.performClick();
        assertEquals("请输入手机号", toast());
        // Eleven digits, but the leading 2 fails the format check; the 13800000001 below passes
        // it.
        type(a, R.id.phoneNumberEdit, "23800000001");
        button.performClick();
        assertEquals("手机号格式不正确", toast());
        type(a, R.id.phoneNumberEdit, "13800000001");
        button.performClick();
        // The button is disabled as soon as the request is sent, before any answer arrives.
        assertFalse(button.isClickable());
        // the backend decrypts the number and tells the code it issued for it
        waitFor(() -> toast().equals("验证码已发送：" + backend.codeFor("13800000001")));
        assertTrue(button.getText().toString().endsWith("秒后重新获取"));
        // Running 60 seconds of main-looper time ends the countdown, which restores the text and
        // makes the button clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void failedCodeRequestGivesTheButtonBack() {
        LoginActivity a = open();
        // Port 1 makes the request fail to connect. The property is set after the screen opened,
        // and the click's request still meets it.
        System.setProperty("fake.baseUrl", "http://127.0.0.1:1/");
        type(a, R.id.phoneNumberEdit, "13800000001");
        a.findViewById(R.id.getVerifyCode).performClick();
        // The button being clickable again is the sign that the failure has been handled.
        waitFor(() -> a.findViewById(R.id.getVerifyCode).isClickable());
        assertEquals(a.getString(R.string.network_error), toast());
    }

    @Test
    public void phoneSignInOfNewNumberOpensProfileSetup() {
        LoginActivity a = open();
        a.findViewById(R.id.loginButton).performClick();
        assertEquals("请输入手机号和验证码", toast());
        // Ten digits fail the format check; with a valid number, the six zeros then fail as a
        // wrong code.
        type(a, R.id.phoneNumberEdit, "1391234567");
        type(a, R.id.verifyCodeEdit, "000000");
        a.findViewById(R.id.loginButton).performClick();
        assertEquals("手机号格式不正确", toast());
        type(a, R.id.phoneNumberEdit, "13912345678");
        a.findViewById(R.id.loginButton).performClick();
        waitFor(() -> toast().equals("验证码错误"));
        type(a, R.id.verifyCodeEdit, backend.codeFor("13912345678"));
        a.findViewById(R.id.loginButton).performClick();
        // A number the backend did not know goes to profile setup with ACTION new_register, and
        // the login screen finishes.
        Intent setup = next(a);
        assertEquals(ModifyUserInfoActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals("new_register", setup.getStringExtra("ACTION"));
        assertTrue(a.isFinishing());
        assertEquals(4, PrefsHelper.getInt("l_t", 0));
        assertFalse(UserProfile.instance.getToken().isEmpty());
    }

    @Test
    public void leavingSignInDropsItsRequest() {
        LoginActivity a = open();
        type(a, R.id.phoneNumberEdit, "13800000001");
        type(a, R.id.verifyCodeEdit, backend.codeFor("13800000001"));
        a.findViewById(R.id.loginButton).performClick();
        // The screen is destroyed right after the click, before the sign-in answer can arrive.
        controller.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1000;
        // The condition is met only after one second, so this is a one-second pause; the token
        // must still be empty afterwards.
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("", UserProfile.instance.getToken());
    }

    @Test
    public void weChatSignInNeedsTheAppAndSendsNewAccountsToBinding() {
        LoginActivity a = open();
        a.findViewById(R.id.wechatButton).performClick();
        assertEquals("请检查第三方应用是否安装", toast());
        // Without a WeChat identity the first click gives the toast about a missing app. Once one
        // is set, a new account goes to phone binding.
        UMShareAPI.setWeixinIdentity("union-9", "open-9", "微信用户", "男", "http://img/a.png");
        a.findViewById(R.id.wechatButton).performClick();
        Intent bind = next(a);
        assertEquals(PhoneBindingActivity.class.getName(), bind.getComponent().getClassName());
        assertNull(bind.getStringExtra("behavior"));
        // The identity's gender is sent in the body as 1, and the last two fields are null.
        assertEquals(new WechatBindPhoneRequestBody("open-9", "union-9", "微信用户", 1, "http://img/a.png", null, null),
                bind.getParcelableExtra("wx_data"));
    }

    @Test
    public void agreementLinksOpenTheirPolicies() {
        BriefLoginActivity b = Robolectric.buildActivity(BriefLoginActivity.class).setup().get();
        TextView policy = b.findViewById(R.id.loginPolicyText);
        Spanned text = (Spanned) policy.getText();
        String[][] links = {{"服务协议", "service_policy"}, {"隐私条款", "privacy_policy"}};
        for (String[] link : links) {
            // Each link is found by its text, and the ClickableSpan at its first character is
            // clicked directly rather than through a touch.
            int at = text.toString().indexOf(link[0]);
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(policy);
            Intent shown = next(b);
            assertEquals(UserPrivacyPolicyActivity.class.getName(), shown.getComponent().getClassName());
            assertEquals(link[1], shown.getStringExtra("policy_type"));
        }
    }
}
