/*
 * Drives the phone-binding screen through both of its entry points on the brief sign-in screen:
 * the phone button, and the WeChat button for an identity that has no account yet. Each test
 * builds BriefLoginActivity, clicks a button and takes the intent it started through next. It then
 * builds PhoneBindingActivity from that intent, so the screen's title and behaviour come from the
 * intent's extras. The code typed in comes from backend.codeFor. The tests then check the intent
 * to MainActivity, the user id in UserProfile.instance, the l_t preference and AppContext's login
 * state.
 */
package com.zallaria.fake.ui.login;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.zallaria.fake.MainActivity;
import com.zallaria.fake.R;
import com.zallaria.fake.activity.UserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import app.core.AppContext;
import app.core.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PhoneBindingActivity as BriefLoginActivity opens it: phone sign-in, and binding a phone to a new WeChat account. */
public class PhoneBindingTest extends SignInCase {

    @Test
    public void phoneSignInSendsCodeAndOpensMain() {
        BriefLoginActivity brief = Robolectric.buildActivity(BriefLoginActivity.class).setup().get();
        brief.findViewById(R.id.loginByPhoneButton).performClick();
        PhoneBindingActivity p = Robolectric.buildActivity(PhoneBindingActivity.class, next(brief)).setup().get();
        assertEquals("手机号登录", text(p, R.id.bindTitle));
        TextView button = p.findViewById(R.id.getCodeButton);
        // With the field empty, the click is refused with a toast and no request is sent.
        button.performClick();
        assertEquals("请输入手机号", toast());
        // Ten digits fail the format check, while the eleven digits typed next pass it.
        type(p, R.id.phoneNumberEdit, "1380000000");
        button.performClick();
        assertEquals("手机号格式不正确", toast());
        type(p, R.id.phoneNumberEdit, "13800000001");
        button.performClick();
        // Once the request is sent, the button is disabled for a countdown.
        assertFalse(button.isClickable());
        // The toast quotes the code the backend issued for this number, so matching it shows that
        // the request was answered.
        waitFor(() -> toast().equals("验证码已发送：" + backend.codeFor("13800000001")));
        // Idling the main looper for 60 seconds runs the countdown out, after which the button
        // reads 重新获取 and is clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", button.getText().toString());
        assertTrue(button.isClickable());
        type(p, R.id.verifyCodeEdit, backend.codeFor("13800000001"));
        p.findViewById(R.id.bindButton).performClick();
        // Signing in starts MainActivity and finishes the binding screen, so the binding screen
        // does not stay on the back stack.
        assertEquals(MainActivity.class.getName(), next(p).getComponent().getClassName());
        assertTrue(p.isFinishing());
        assertEquals("1", UserProfile.instance.getUserId());
        // The phone path stores 4 under l_t, while the WeChat binding path in the next test stores
        // 2.
        assertEquals(4, PrefsHelper.getInt("l_t", 0));
        assertTrue(AppContext.isLoggedIn());
    }

    @Test
    public void bindingAPhoneToWeChatSignsIn() {
        // No account has this union id yet, so the WeChat click leads to phone binding (behavior
        // wx_bind_phone) rather than straight into the main screen.
        UMShareAPI.setWeixinIdentity("union-7", "open-7", "微信用户", "女", "http://img/b.png");
        BriefLoginActivity brief = Robolectric.buildActivity(BriefLoginActivity.class).setup().get();
        brief.findViewById(R.id.loginByWechatButton).performClick();
        Intent bind = next(brief);
        assertEquals("wx_bind_phone", bind.getStringExtra("behavior"));
        PhoneBindingActivity p = Robolectric.buildActivity(PhoneBindingActivity.class, bind).setup().get();
        assertEquals("请绑定手机号", text(p, R.id.bindTitle));
        type(p, R.id.phoneNumberEdit, "13800000003");
        p.findViewById(R.id.getCodeButton).performClick();
        waitFor(() -> toast().equals("验证码已发送：" + backend.codeFor("13800000003")));
        type(p, R.id.verifyCodeEdit, backend.codeFor("13800000003"));
        p.findViewById(R.id.bindButton).performClick();
        assertEquals(MainActivity.class.getName(), next(p).getComponent().getClassName());
        assertEquals("3", UserProfile.instance.getUserId());
        assertEquals(2, PrefsHelper.getInt("l_t", 0));
        // the account has WeChat now: WeChat alone signs in
        AppContext.clearConfig();
        brief.findViewById(R.id.loginByWechatButton).performClick();
        assertEquals(MainActivity.class.getName(), next(brief).getComponent().getClassName());
        assertTrue(brief.isFinishing());
        assertEquals("3", UserProfile.instance.getUserId());
    }
}
