/*
 * Robolectric tests for the profile screens, each started from its real caller or directly with
 * the extras a caller sets. The test instance subscribes to EventBus before each test and
 * unsubscribes after, collecting every MessageEvent so a test can check by index what the screens
 * posted. start builds an activity from an intent, next takes the intent another screen started
 * and asserts its target before starting it, and row forces a measure and layout so a holder
 * exists. followThenUnfollow holds the follow and confirmed-unfollow sequence that the profile
 * button and the recommended-users icon share.
 */
package com.zallaria.fake.ui.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.zallaria.fake.AppTestCase;
import com.zallaria.fake.MainActivity;
import com.zallaria.fake.R;
import com.zallaria.fake.activity.UserProfile;
import com.zallaria.fake.common.network.api.ApiService;
import com.zallaria.fake.common.network.http.HttpClient;
import com.zallaria.fake.data.request.FindUserRequestBody;
import com.zallaria.fake.data.request.UserRequestBody;
import com.zallaria.fake.event.FollowUserEvent;
import com.zallaria.fake.event.MessageEvent;
import com.zallaria.fake.event.ModifyUserInfoEvent;
import com.zallaria.fake.ui.feed.LazyFeedDetailActivity;
import com.zallaria.fake.ui.friend.SocialUserListActivity;
import com.zallaria.fake.ui.login.LoginActivity;
import com.zallaria.fake.ui.setting.SettingsActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import app.core.AppContext;
import app.core.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UserInfoActivity, ModifyUserInfoActivity and RecommendUsersActivity, started as their callers start them. */
public class ProfileTest extends AppTestCase {
    /**
     * JUnit makes a new test instance per test method, so each test starts with an empty list.
     */
    public final List<MessageEvent> events = new ArrayList<>();

    /**
     * With EventBus's default event inheritance this also receives subclasses of MessageEvent,
     * which is where the FollowUserEvent and ModifyUserInfoEvent casts below get their events.
     */
    @Subscribe
    public void on(MessageEvent event) {
        events.add(event);
    }

    @Before
    public void register() {
        // Registering per test and unregistering in the @After keeps a finished test instance from
        // receiving later tests' events.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The screen started from another one, started with that intent. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
        // can be read once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    private static UserInfoActivity profile(String userId) {
        UserInfoActivity a = start(UserInfoActivity.class, intent(UserInfoActivity.class).putExtra("user_id", userId));
        // Text on the follow button is the sign that the profile has loaded.
        waitFor(() -> text(a, R.id.followsButton).length() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Measuring at the list's current size and laying it out runs the pending scroll at once,
        // without idling the looper as the topic tests do.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ApiService api() {
        return HttpClient.Companion.getINSTANCE().getMRetrofit().create(ApiService.class);
    }

    /** Signed in as user 1: a click follows user 4 (木木) at once, the next unfollows after the confirm dialog. */
    private void followThenUnfollow(Supplier<View> button, Supplier<Object> shown, Object followed, Object unfollowed) {
        // A fixed count of 2 lets the test check each step: 2 becomes 3 after the follow and
        // returns to 2 after the unfollow.
        UserProfile.instance.setFollowCount(2);
        button.get().performClick();
        waitFor(() -> UserProfile.instance.getFollowCount() == 3);
        assertTrue(backend.isFollowing("1", "4"));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(followed, shown.get());
        button.get().performClick();
        // Unlike the follow, the second click only shows a confirm dialog; nothing changes until
        // its positive button is clicked.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否不再关注木木？", ((TextView) dialog.findViewById(R.id.md_text_message)).getText().toString());
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        waitFor(() -> UserProfile.instance.getFollowCount() == 2);
        assertFalse(backend.isFollowing("1", "4"));
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(unfollowed, shown.get());
        // Indexes 0 and 1 hold only if no other MessageEvent was posted earlier in the test.
        FollowUserEvent follow = (FollowUserEvent) events.get(0), unfollow = (FollowUserEvent) events.get(1);
        // Both events name user 4; type 0 marks the follow and type 1 the unfollow.
        assertEquals("4 0 4 1", follow.getUserId() + " " + follow.getType() + " " + unfollow.getUserId() + " " + unfollow.getType());
    }

    @Test
    public void profileShowsUserAndPagesPostsThatOpenDetail() {
        backend.movePosts("3", "4");   // user 4 now has 24 posts: a page of 20 and one of 4
        signIn("1");
        UserInfoActivity a = profile("4");
        // All five texts are joined into one string so a single assertion shows every field that
        // differs.
        assertEquals("木木 猫奴 1 关注 0 粉丝 0 好友", text(a, R.id.userNickname) + " " + text(a, R.id.userDescription) + " "
                + text(a, R.id.userFollowingsText) + " " + text(a, R.id.userFollowersText) + " " + text(a, R.id.userFriendsText));
        assertEquals(R.drawable.ic_gender_female, shadowOf(((ImageView) a.findViewById(R.id.userGenderIcon)).getDrawable()).getCreatedFromResId());
        waitFor(() -> ((ImageView) a.findViewById(R.id.userAvatar)).getDrawable() != null);

        RecyclerView grid = a.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() == 20);
        // Laying out the last row of the first page makes the grid load the second page, taking it
        // from 20 to 24 posts.
        row(grid, 19);
        waitFor(() -> grid.getAdapter().getItemCount() == 24);
        // The newest post comes first, so row 0 is the 48th.
        assertEquals("第48条动态，萌宠", ((TextView) row(grid, 0).findViewById(R.id.text)).getText().toString());
        row(grid, 0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(LazyFeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("feed_detail").contains("第48条动态"));

        // a click on the bar (DelayedRefreshClickListener) reloads 400 ms later
        api().followUser(new FindUserRequestBody("4", "木木")).blockingFirst();
        a.findViewById(R.id.toolbar).performClick();
        // Advancing the clock by 400 ms runs the delayed reload; the follower count then goes from
        // 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(() -> text(a, R.id.userFollowersText).equals("1 粉丝"));
    }

    @Test
    public void followFromProfileAndOwnProfileEdits() {
        signIn("1");
        UserInfoActivity a = profile("4");
        assertEquals("关注", text(a, R.id.followsButton));
        // Suppliers re-read the button and its text after each step instead of keeping a stale
        // value.
        followThenUnfollow(() -> a.findViewById(R.id.followsButton), () -> text(a, R.id.followsButton), "已关注", "关注");

        // On the signed-in user's own profile the button opens ModifyUserInfoActivity instead of
        // following.
        UserInfoActivity own = profile("1");
        assertEquals("编辑资料", text(own, R.id.followsButton));
        own.findViewById(R.id.followsButton).performClick();
        assertEquals(ModifyUserInfoActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countsOpenTheSocialListOnTheirTab() {
        // Signed in as user 2 viewing user 1; each count opens SocialUserListActivity with
        // to_navigate_pager equal to its tab: friends 0, followings 1, followers 2.
        signIn("2");
        UserInfoActivity a = profile("1");
        int[] counts = {R.id.userFriendsText, R.id.userFollowingsText, R.id.userFollowersText};
        for (int tab = 0; tab < 3; tab++) {
            a.findViewById(counts[tab]).performClick();
            Intent list = shadowOf(a).getNextStartedActivity();
            assertEquals(SocialUserListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals("1 小满 scan_friend " + tab, list.getStringExtra("user_id") + " " + list.getStringExtra("nick_name") + " "
                    + list.getStringExtra("friend_behavior") + " " + list.getIntExtra("to_navigate_pager", -1));
        }
    }

    @Test
    public void editFromSettingsSavesProfile() {
        signIn("1");
        // no avatar yet, so the one saved can only be the random one
        api().updateUserInfo(new UserRequestBody("小满", "", 1, "1990-01-15", "喜欢拍照")).blockingFirst();
        SettingsActivity settings = start(SettingsActivity.class, intent(SettingsActivity.class));
        settings.findViewById(R.id.settings_userInfo_btn).performClick();
        ModifyUserInfoActivity a = next(settings, ModifyUserInfoActivity.class);
        EditText nickname = a.findViewById(R.id.nicknameEdit);
        // The form is filled from the loaded profile, so the test waits for the nickname before
        // reading the other fields.
        waitFor(() -> nickname.getText().toString().equals("小满"));
        assertEquals("喜欢拍照 性别：男 生日：1990-01-15", text(a, R.id.descriptionEdit) + " " + text(a, R.id.userGenderButton) + " "
                + text(a, R.id.userBirthdayButton));
        // The skip button is hidden because this start has no new_register ACTION extra.
        assertEquals(View.GONE, a.findViewById(R.id.userInfoPerfectSkip).getVisibility());

        // A single space counts as empty, so saving is refused with "昵称不能为空".
        nickname.setText(" ");
        a.findViewById(R.id.userInfoPerfectSave).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.userRandomNicknameButton).performClick();
        waitFor(() -> nickname.getText().toString().trim().length() > 0);
        ImageView avatar = a.findViewById(R.id.userAvatar);
        avatar.performClick();
        waitFor(() -> avatar.getDrawable() != null);
        a.findViewById(R.id.userGenderButton).performClick();
        ((PlainListDialogAdapter) DialogListExtKt.getListAdapter((MaterialDialog) ShadowDialog.getLatestDialog())).itemClicked(1);
        a.findViewById(R.id.userBirthdayButton).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 1 is February and the field reads 2001-02-03.
        date.updateDate(2001, 1, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the callbacks the dialog's button posted before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("性别：女 生日：2001-02-03", text(a, R.id.userGenderButton) + " " + text(a, R.id.userBirthdayButton));
        ((EditText) a.findViewById(R.id.descriptionEdit)).setText("新简介");

        a.findViewById(R.id.userInfoPerfectSave).performClick();
        waitFor(a::isFinishing);
        UserProfile p = UserProfile.instance;
        assertEquals(nickname.getText() + " 2 2001-02-03 新简介", p.getNickname() + " " + p.getGender() + " " + p.getBirthday() + " " + p.getDescription());
        // The saved avatar must be a path ending in six word characters and _120x120.png.
        assertTrue(p.getAvatar().matches(".*/img/\\w{6}_120x120\\.png"));
        ModifyUserInfoEvent event = (ModifyUserInfoEvent) events.get(0);
        assertTrue(event.getModifyNickname() && event.getModifyAvatar());
        // Saving from settings only finishes the screen; it starts nothing, unlike the
        // new-register flow.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void newUserSignInSavesProfileAndEntersApp() {
        LoginActivity login = start(LoginActivity.class, intent(LoginActivity.class));
        ((EditText) login.findViewById(R.id.phoneNumberEdit)).setText("13900000009");
        ((EditText) login.findViewById(R.id.verifyCodeEdit)).setText(backend.codeFor("13900000009"));
        login.findViewById(R.id.loginButton).performClick();
        // peekNextStartedActivity leaves the intent on the queue, so next can still take it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ModifyUserInfoActivity a = next(login, ModifyUserInfoActivity.class);
        assertEquals("new_register", a.getIntent().getStringExtra("ACTION"));
        EditText nickname = a.findViewById(R.id.nicknameEdit);
        waitFor(() -> nickname.getText().length() > 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.userInfoPerfectSkip).getVisibility());
        // A new user is not signed in until the profile form is saved or skipped.
        assertFalse(AppContext.isLoggedIn());

        nickname.setText("新人");
        a.findViewById(R.id.userInfoPerfectSave).performClick();
        waitFor(a::isFinishing);
        assertEquals("新人", UserProfile.instance.getNickname());
        assertTrue(AppContext.isLoggedIn());
        // After a new-register save the screen starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipOnNewRegisterStoresTheLoadedProfileAndEntersApp() {
        // as a new user's sign-in leaves it: the login saved, the profile and the config not
        UserProfile.instance.setToken(backend.tokenFor("2"));
        UserProfile.instance.setUserId("2");
        PrefsHelper.putInt("l_t", 4);
        ModifyUserInfoActivity a = start(ModifyUserInfoActivity.class, intent(ModifyUserInfoActivity.class).putExtra("ACTION", "new_register"));
        // User 2's loaded nickname is the sign that the profile fetch finished.
        waitFor(() -> text(a, R.id.nicknameEdit).equals("阿橙"));
        a.findViewById(R.id.userInfoPerfectSkip).performClick();
        // Skipping keeps the loaded profile as it is and still signs the user in and enters the
        // app.
        assertEquals("阿橙 吃货一枚", UserProfile.instance.getNickname() + " " + UserProfile.instance.getDescription());
        assertTrue(AppContext.isLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void recommendedUsersFromDrawer() throws Exception {
        signIn("1");
        MainActivity main = start(MainActivity.class, intent(MainActivity.class));
        // Drawer row 3 opens the recommended-users screen.
        row(main.findViewById(R.id.mainMenuList), 3).performClick();
        RecommendUsersActivity a = next(main, RecommendUsersActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("木木", ((TextView) row(list, 2).findViewById(R.id.uname)).getText().toString());
        row(list, 2).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("4", profile.getStringExtra("user_id"));

        // The icon is read through row each time, since rows can be rebound between steps.
        Supplier<Object> icon = () -> shadowOf(((ImageView) row(list, 2).findViewById(R.id.iv_follow)).getDrawable()).getCreatedFromResId();
        followThenUnfollow(() -> row(list, 2).findViewById(R.id.iv_follow), icon, R.mipmap.img_followed, R.mipmap.img_follow);

        // followed elsewhere: a pull shows it
        api().followUser(new FindUserRequestBody("4", "木木")).blockingFirst();
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefresh);
        // The spinner is set on first so that waiting for it to stop shows the reload has
        // finished.
        swipe.setRefreshing(true);
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(R.mipmap.img_followed, icon.get());
    }

    @Test
    public void randomNicknameAndAvatarErrorsToastNetworkError() {
        signIn("1");
        ModifyUserInfoActivity a = start(ModifyUserInfoActivity.class, intent(ModifyUserInfoActivity.class));
        waitFor(() -> text(a, R.id.nicknameEdit).equals("小满"));
        // With the backend stopped, both the random nickname and the random avatar requests fail.
        backend.stop();
        String error = a.getString(R.string.network_error);
        a.findViewById(R.id.userRandomNicknameButton).performClick();
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast keeps the second wait from matching the first error.
        ShadowToast.reset();
        a.findViewById(R.id.userAvatar).performClick();
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // A failed request leaves the nickname field as it was.
        assertEquals("小满", text(a, R.id.nicknameEdit));
    }
}
