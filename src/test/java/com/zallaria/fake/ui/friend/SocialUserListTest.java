/*
 * Robolectric tests that open SocialUserListActivity through its intent extras and check its tabs,
 * rows, row clicks, follow and unfollow toggle, and empty and failed states against the seeded
 * test backend. Each test signs in first, because the signed-in user decides both who can be
 * followed and whose lists the connect mode shows. open builds and sets up the screen and stores
 * its controller in the static field, which lets a test recreate that screen. page finds a tab's
 * fragment by the ViewPager's tag. rows waits for that page's loading view to go away before
 * returning its RecyclerView, and names joins the name shown on every row.
 */
package com.zallaria.fake.ui.friend;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.google.android.material.tabs.TabLayout;
import com.zallaria.fake.AppTestCase;
import com.zallaria.fake.R;
import com.zallaria.fake.activity.UserProfile;
import com.zallaria.fake.data.response.FriendResult;
import com.zallaria.fake.event.FollowUserEvent;
import com.zallaria.fake.event.MessageEvent;
import com.zallaria.fake.event.RefreshUserInfoEvent;
import com.zallaria.fake.ui.user.UserInfoActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SocialUserListTest extends AppTestCase {

    /**
     * Holds the controller of the most recently opened screen; each open overwrites it, so
     * recreate always acts on the last screen opened.
     */
    private static ActivityController<SocialUserListActivity> controller;

    /** Starts the screen with the extras its callers give (user_id and nick_name come together). */
    private static SocialUserListActivity open(String behavior, String userId, String nickName, int pager) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialUserListActivity.class)
                .putExtra("friend_behavior", behavior).putExtra("to_navigate_pager", pager);
        // With no user id, neither user_id nor nick_name is sent; the connect_friend test relies
        // on this and then lists the signed-in user's own friends.
        if (userId != null) intent.putExtra("user_id", userId).putExtra("nick_name", nickName);
        return (controller = Robolectric.buildActivity(SocialUserListActivity.class, intent).setup()).get();
    }

    /**
     * Assumes the tab's fragment already exists and has a view; requireView throws otherwise.
     */
    private static View page(SocialUserListActivity activity, int tab) {
        // the pager's own tag, so that pages the system restored are found too
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).requireView();
    }

    /** The rows of a tab once its list has answered (the loading view is gone). */
    private static RecyclerView rows(SocialUserListActivity activity, int tab) {
        // The page is looked up again on every poll rather than once, so the check still follows
        // the tab after its fragment has been replaced.
        waitFor(() -> page(activity, tab).findViewById(R.id.friendLoading).getVisibility() == View.GONE);
        return page(activity, tab).findViewById(R.id.recyclerView);
    }

    private static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        // findViewHolderForAdapterPosition only returns rows that are laid out, so this works only
        // while every row of the short seeded lists fits on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each name is followed by a space, so two rows give "A B " and the expected strings
            // end with a space.
            names.append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.uname)).getText()).append(' ');
        }
        return names.toString();
    }

    @Test
    public void profileCountsOpenTheUsersThreeLists() {
        signIn("2");
        // Pager index 2 selects the third tab, which is checked just below.
        SocialUserListActivity activity = open("scan_friend", "1", "小满", 2);
        // The title is the nick_name extra followed by a fixed suffix.
        assertEquals("小满的圈子", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        // The three tab titles are joined in order: friends, following, fans.
        assertEquals("好友关注粉丝", "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText() + tabs.getTabAt(2).getText());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        // seeded follows: 1<->2, 1->3, 4->1; the lists are user 1's, not the signed-in user 2's
        assertEquals("阿橙 ", names(rows(activity, 0)));
        // Following holds users 2 and 3 because 1 follows both. Fans holds 2 and 4, who follow 1.
        // Friends, the mutual follows only, holds user 2 alone.
        assertEquals("阿橙 山风 ", names(rows(activity, 1)));
        assertEquals("阿橙 木木 ", names(rows(activity, 2)));
    }

    @Test
    public void listsComeBackWhenTheSystemRecreatesTheScreen() {
        signIn("2");
        open("scan_friend", "1", "小满", 2);
        // recreate destroys the activity and builds a new one through the same controller, so the
        // fans list must load again in the fragment the system restored.
        assertEquals("阿橙 木木 ", names(rows(controller.recreate().get(), 2)));
    }

    @Test
    public void reusedRowShowsItsNewUsersAvatarNotTheLastOne() {
        signIn("2");
        RecyclerView list = rows(open("scan_friend", "1", "小满", 2), 2);
        ImageView avatar = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.avatar_iv);
        // Gives the resource id the current drawable was created from, or 0 when there is none.
        // Comparing this with the default avatar separates a loaded picture from the fallback.
        IntSupplier shown = () -> avatar.getDrawable() == null ? 0 : shadowOf(avatar.getDrawable()).getCreatedFromResId();
        // Waits for a real avatar first, so the row holds a loaded picture before it is bound
        // again.
        waitFor(() -> avatar.getDrawable() != null && shown.getAsInt() != R.mipmap.bili_default_avatar);
        // the row is bound again, now to a user whose avatar cannot be had
        ((FriendAdapter) list.getAdapter()).getDataList().set(0,
                new FriendResult("无", 1, backend.baseUrl() + "img/none.png", "无图", "9", 2, 2, "", 0, 0));
        // notifyItemChanged binds the same holder again, so the ImageView captured above is
        // reused. The test passes only when the rebind replaces the earlier picture with the
        // default avatar.
        list.getAdapter().notifyItemChanged(0);
        waitFor(() -> shown.getAsInt() == R.mipmap.bili_default_avatar);
    }

    @Test
    public void rowOpensProfileOrReturnsTheSelectedFriend() {
        signIn("1");
        SocialUserListActivity scan = open("scan_friend", "1", "小满", 0);
        // Signed in as user 1 and viewing user 1's friends, the first row is user 2. In scan mode
        // a click opens that user's profile.
        rows(scan, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("user_id"));

        // The connect mode has only two tabs. A row click sets the chosen friend as the result and
        // finishes the screen, so the caller gets the FriendResult parcel back.
        SocialUserListActivity connect = open("connect_friend", null, null, 0);
        assertEquals("@好友", connect.getSupportActionBar().getTitle());
        assertEquals(2, ((TabLayout) connect.findViewById(R.id.tabLayout)).getTabCount());
        rows(connect, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        FriendResult friend = shadowOf(connect).getResultIntent().getParcelableExtra("selected_friend");
        assertEquals("2", friend.getCustomerId());
        assertTrue(connect.isFinishing());
    }

    public static class Events {
        final List<MessageEvent> seen = new ArrayList<>();

        @Subscribe
        public void on(MessageEvent event) {
            seen.add(event);
        }
    }

    @Test
    public void followAtOnceUnfollowAfterConfirm() {
        signIn("1");
        // Starting the count at 2 means a follow shows as 3 and an unfollow as 2 again. The waits
        // below use these values to tell when each request has finished.
        UserProfile.instance.setFollowCount(2);
        Events events = new Events();
        EventBus.getDefault().register(events);
        SocialUserListActivity activity = open("scan_friend", "1", "小满", 2);
        // Row 1 of the fans tab is user 4, whom user 1 does not follow yet.
        ImageView icon = rows(activity, 2).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_follow);
        assertFalse(backend.isFollowing("1", "4"));

        // Following takes effect on the first click, with no dialog.
        icon.performClick();
        waitFor(() -> UserProfile.instance.getFollowCount() == 3);
        assertTrue(backend.isFollowing("1", "4"));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ContextCompat.getDrawable(activity, R.mipmap.img_followed).getConstantState(), icon.getDrawable().getConstantState());
        // A follow posts a FollowUserEvent of type 0 for the followed user, then a
        // RefreshUserInfoEvent.
        assertEquals("4", ((FollowUserEvent) events.seen.get(0)).getUserId());
        assertEquals(0, ((FollowUserEvent) events.seen.get(0)).getType());
        assertTrue(events.seen.get(1) instanceof RefreshUserInfoEvent);

        // A click on a followed user only opens the confirmation dialog; the backend still has the
        // follow until the positive button is pressed.
        icon.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否不再关注木木？", ((TextView) dialog.findViewById(R.id.md_text_message)).getText().toString());
        assertTrue(backend.isFollowing("1", "4"));
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        waitFor(() -> UserProfile.instance.getFollowCount() == 2);
        assertFalse(backend.isFollowing("1", "4"));
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ContextCompat.getDrawable(activity, R.mipmap.img_follow).getConstantState(), icon.getDrawable().getConstantState());
        // The unfollow adds type 1, then a refresh, at indexes 2 and 3 after the two follow
        // events.
        assertEquals(1, ((FollowUserEvent) events.seen.get(2)).getType());
        assertTrue(events.seen.get(3) instanceof RefreshUserInfoEvent);
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void refusedFollowChangesNothing() {
        signIn("2");
        // Preset only so that the count can be checked for no change after the refused follow.
        UserProfile.instance.setFollowCount(1);
        // user 1's only friend is the signed-in user 2, who cannot follow themself
        ImageView icon = rows(open("scan_friend", "1", "小满", 0), 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_follow);
        icon.performClick();
        // The failure toast is the only sign that the request has finished, so the test waits on
        // it.
        waitFor(() -> "关注失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, UserProfile.instance.getFollowCount());
        assertEquals(ContextCompat.getDrawable(icon.getContext(), R.mipmap.img_follow).getConstantState(), icon.getDrawable().getConstantState());
    }

    @Test
    public void emptyListShowsNoContentAndErrorEndsLoading() {
        signIn("1");
        // user 4 has no friends: the list answers empty
        SocialUserListActivity activity = open("scan_friend", "4", "木木", 0);
        // Called only to wait for loading to end; the rows themselves are not needed.
        rows(activity, 0);
        TextView noContent = page(activity, 0).findViewById(R.id.noContentView);
        assertEquals(View.VISIBLE, noContent.getVisibility());
        assertEquals("这里空空如也", noContent.getText().toString());

        // With the backend stopped, the next screen's request fails. Loading must still end, with
        // an empty list and the network error toast.
        backend.stop();
        SocialUserListActivity failed = open("scan_friend", "1", "小满", 0);
        assertEquals(0, rows(failed, 0).getAdapter().getItemCount());
        // utilcode's toast shows its text in its own view
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络异常，请稍后重试", ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
    }
}
