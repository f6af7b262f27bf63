/*
 * Exercises the main screen's two feeds through Robolectric: the recommended feed of cards and the
 * following feed of moments, both found as MainActivity fragments after start signs in user 1. The
 * helpers read each feed's adapter data, force a layout so a row's view holder exists, scroll to
 * the end to load more, and pull to refresh. onServer fetches a post directly so that likes can be
 * checked on the server. Tests also post EventBus events the way other screens do, check which
 * activity a tap starts, and check that a rebound row shows a placeholder in place of the old
 * avatar.
 */
package com.zallaria.fake.ui.feed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.zallaria.fake.AppTestCase;
import com.zallaria.fake.MainActivity;
import com.zallaria.fake.R;
import com.zallaria.fake.activity.UserProfile;
import com.zallaria.fake.common.adapter.BaseAdapter;
import com.zallaria.fake.common.network.api.ApiService;
import com.zallaria.fake.common.network.http.HttpClient;
import com.zallaria.fake.common.ui.BaseStaggeredListFragment;
import com.zallaria.fake.data.request.FindUserRequestBody;
import com.zallaria.fake.data.request.UserRequestBody;
import com.zallaria.fake.data.response.MomentResult.MomentList;
import com.zallaria.fake.event.DeleteCommentEvent;
import com.zallaria.fake.event.FollowUserEvent;
import com.zallaria.fake.event.ModifyUserInfoEvent;
import com.zallaria.fake.event.PostCommentEvent;
import com.zallaria.fake.ui.login.BriefLoginActivity;
import com.zallaria.fake.ui.report.ReportActivity;
import com.zallaria.fake.ui.user.UserInfoActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static com.zallaria.fake.widget.WidgetsTest.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * main, recommend and following are set by start and read by the helpers; a test that skips start,
 * such as expiredLoginGoesToSignIn, leaves the two fragment fields null.
 */
public class FeedsTest extends AppTestCase {
    private MainActivity main;
    private RecommendFeedFragment recommend;
    private FollowingFeedFragment following;

    /** Signs user 1 in, opens the main screen and waits for both feeds' first page. */
    private void start() {
        signIn("1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Once setup has run, the fragment manager holds both feed fragments, so each can be
        // picked out by type.
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecommendFeedFragment) recommend = (RecommendFeedFragment) f;
            if (f instanceof FollowingFeedFragment) following = (FollowingFeedFragment) f;
        }
        // Twenty rows in each feed is the first page of both.
        waitFor(() -> rows(recommend).size() == 20 && rows(following).size() == 20);
    }

    @SuppressWarnings("unchecked")
    private static BaseAdapter<MomentList, ?> adapter(BaseStaggeredListFragment f) {
        // Unchecked cast: both feeds' adapters hold MomentList rows, whatever their view holder
        // type.
        return (BaseAdapter<MomentList, ?>) f.getRecyclerView().getAdapter();
    }

    private static List<MomentList> rows(BaseStaggeredListFragment f) {
        return adapter(f).getDataList();
    }

    /** Runs what is queued, lays the list out now, and runs what that posted. */
    private static void layOut(RecyclerView list) {
        // Idling first applies queued updates such as new data, so the measure below sees the
        // current item count.
        ShadowLooper.shadowMainLooper().idle();
        // Measuring at the list's own size, exactly, and laying out in place binds holders for the
        // current scroll position without waiting for a frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        ShadowLooper.shadowMainLooper().idle();
    }

    private static View row(BaseStaggeredListFragment f, int position) {
        RecyclerView list = f.getRecyclerView();
        // Scrolling brings the position into the laid-out range, and layOut then makes its holder
        // available at once.
        list.scrollToPosition(position);
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void scrollToEnd(BaseStaggeredListFragment f) {
        RecyclerView list = f.getRecyclerView();
        // Laid out first so the scroll has children to move; 100000 pixels reaches the last row,
        // which starts loading the next batch.
        layOut(list);
        list.scrollBy(0, 100000);
    }

    private static void pullToRefresh(BaseStaggeredListFragment f) throws Exception {
        SwipeRefreshLayout swipe = f.getSwipeRefresh();
        // Marks the layout as refreshing, as a real pull would, before the refresh is run through
        // it.
        swipe.setRefreshing(true);
        pullToRefresh(swipe);
    }

    private static View noContent(BaseStaggeredListFragment f) {
        return f.getView().findViewById(R.id.noContentView);
    }

    private Intent started() {
        // Removes the intent it returns from the queue, so each call consumes one start.
        return shadowOf(main).getNextStartedActivity();
    }

    private static ApiService api() {
        return HttpClient.Companion.getINSTANCE().getMRetrofit().create(ApiService.class);
    }

    private static MomentList onServer(String publishId) {
        return api().getPublishDetail(publishId).blockingFirst().getResult();
    }

    @Test
    public void recommendFeedServesBatchesEndsEmptyAndRefreshStartsOver() throws Exception {
        start();
        String first = rows(recommend).get(0).getPublishId();
        // The first load-more brings 20 more rows, 40 in total; the second brings only 8, for 48.
        scrollToEnd(recommend);
        waitFor(() -> rows(recommend).size() == 40);
        scrollToEnd(recommend);
        waitFor(() -> rows(recommend).size() == 48);
        HashSet<String> ids = new HashSet<>();
        for (MomentList m : rows(recommend)) ids.add(m.getPublishId());
        // 48 distinct ids means no post was served twice across the batches.
        assertEquals(48, ids.size());

        // A further scroll returns an empty batch: the empty view appears and the 48 rows stay.
        scrollToEnd(recommend);
        waitFor(() -> noContent(recommend).getVisibility() == View.VISIBLE);
        assertEquals("这里空空如也", ((TextView) noContent(recommend)).getText().toString());
        assertEquals(48, rows(recommend).size());

        // A pull starts a new round that replaces the rows, and loading more works again.
        pullToRefresh(recommend);
        waitFor(() -> rows(recommend).size() < 48);
        // The refreshed list starts with the same first post as at start.
        assertEquals(first, rows(recommend).get(0).getPublishId());
        assertEquals(View.GONE, noContent(recommend).getVisibility());
        scrollToEnd(recommend);
        // Loading more works again after the end had been reached.
        waitFor(() -> rows(recommend).size() >= 40);
    }

    @Test
    public void expiredLoginGoesToSignIn() {
        // The token is replaced before the main screen exists, so its first requests are refused.
        signIn("1");
        UserProfile.instance.setToken("expired");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(BriefLoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("", UserProfile.instance.getUserId());
    }

    @Test
    public void followingFeedPagesAndRefreshRestartsAtPageOne() throws Exception {
        start();
        String first = rows(following).get(0).getPublishId();
        scrollToEnd(following);
        // The following feed ends at 24 posts, 20 on page 1 and 4 on page 2, after which
        // noMoreData is set.
        waitFor(() -> rows(following).size() == 24);
        assertTrue(following.getNoMoreData());
        // Scrolling to the end again must not start a load: isLoading stays false and the item
        // count stays 24, so no loading row is added.
        scrollToEnd(following);
        layOut(following.getRecyclerView());
        assertFalse(adapter(following).isLoading());
        assertEquals(24, adapter(following).getItemCount());

        pullToRefresh(following);
        // The refresh reloads page 1, 20 rows, and clears noMoreData so paging can resume.
        waitFor(() -> rows(following).size() == 20);
        assertEquals(first, rows(following).get(0).getPublishId());
        assertFalse(following.getNoMoreData());
    }

    @Test
    public void cardAndCommentIconOpenDetail() {
        start();
        // A tapped card opens LazyFeedDetailActivity with its post as JSON, which is read back
        // with Gson to compare ids.
        row(recommend, 2).performClick();
        Intent detail = started();
        assertEquals(LazyFeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(rows(recommend).get(2).getPublishId(),
                new Gson().fromJson(detail.getStringExtra("feed_detail"), MomentList.class).getPublishId());

        // The comment icon opens the same screen with the post and also passes the for_comment
        // behavior.
        row(following, 1).findViewById(R.id.comment_btn).performClick();
        detail = started();
        assertEquals(rows(following).get(1).getPublishId(),
                new Gson().fromJson(detail.getStringExtra("feed_detail"), MomentList.class).getPublishId());
        assertEquals("for_comment", detail.getStringExtra("detail_behavior"));
    }

    @Test
    public void likeAndUnlikeReachServerAndTheOtherFeed() {
        start();
        // Recommended row 1 is the newest post of user 3, whom user 1 follows: following row 0.
        MomentList post = rows(recommend).get(1);
        assertEquals(post.getPublishId(), rows(following).get(0).getPublishId());
        // Row 1 starts unliked, so the tap likes it and the count reads 1.
        row(recommend, 1).findViewById(R.id.like_icon).performClick();
        waitFor(() -> "1".equals(text(row(recommend, 1), R.id.like_count)));
        assertEquals(R.drawable.ic_feed_liked, icon(row(recommend, 1), R.id.like_icon));
        // isUp of 1 means the server stored the like.
        assertEquals(1, onServer(post.getPublishId()).isUp());
        // The like is queued as one pending update in each fragment, to be applied when that feed
        // is shown.
        waitFor(() -> following.getPendingRunnable().size() == 1 && recommend.getPendingRunnable().size() == 1);

        ViewPager pager = main.findViewById(R.id.viewpager);
        // Showing the following page applies its queued update, so its row 0 now shows the like.
        pager.setCurrentItem(1);
        waitFor(() -> "1".equals(text(row(following, 0), R.id.moment_like_cnt)));
        // Keeps the recommended feed's item at index 1, so the wait below can see it replaced once
        // the unlike arrives from the following feed.
        Object queued = recommend.getPendingRunnable().get(1); // from its own like
        row(following, 0).findViewById(R.id.like_btn).performClick();
        waitFor(() -> "0".equals(text(row(following, 0), R.id.moment_like_cnt)));
        assertEquals(R.drawable.icon_like_loved, icon(row(following, 0), R.id.like_btn));
        assertEquals(2, onServer(post.getPublishId()).isUp());
        waitFor(() -> recommend.getPendingRunnable().get(1) != queued);

        pager.setCurrentItem(0);
        // Back on the recommended page, the queued update applies the unlike: the count is 0 and
        // isUp is 2.
        waitFor(() -> "0".equals(text(row(recommend, 1), R.id.like_count)));
        assertEquals(2, rows(recommend).get(1).isUp());
    }

    @Test
    public void avatarsOpenTheirUser() {
        start();
        // The first recommended post is by user 4, and the second following post is by user 2.
        row(recommend, 0).findViewById(R.id.avatar).performClick();
        Intent user = started();
        assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("4", user.getStringExtra("user_id"));

        row(following, 1).findViewById(R.id.moment_user_head).performClick();
        user = started();
        assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("2", user.getStringExtra("user_id"));
    }

    @Test
    public void shareSheetAndMoreMenu() {
        start();
        // Clearing the log leaves only the share attempt's messages to search.
        ShadowLog.clear();
        row(following, 0).findViewById(R.id.share_btn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The share fails in the test and logs a failure message, and the sheet still closes.
        sheet.findViewById(R.id.share_wx).performClick();
        assertFalse(sheet.isShowing());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("分享失败：WeChat is not installed")));

        String[] labels = {"分享", "举报", "取消"};
        for (int i = 0; i < 3; i++) { // each entry closes the menu
            row(following, 0).findViewById(R.id.moment_more).performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            RecyclerView items = menu.findViewById(R.id.menu_list);
            // The menu list is laid out by hand so that holders exist for all three entries.
            items.measure(0, 0);
            items.layout(0, 0, 320, 1000);
            View item = items.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(labels[i], text(item, R.id.text));
            item.performClick();
            assertFalse(menu.isShowing());
        }
        // 分享 opened the share sheet; 举报 the report screen for this post.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.share_circle) != null && d != sheet));
        Intent report = started();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // Report type 2 marks a post, with the post id as report_id.
        assertEquals(2, report.getIntExtra("report_type", 0));
        assertEquals(rows(following).get(0).getPublishId(), report.getStringExtra("report_id"));
    }

    @Test
    public void changesMadeElsewhereShowInTheFeeds() throws Exception {
        start();
        // A follow made elsewhere: the following feed reloads and now has user 4's newest post.
        api().followUser(new FindUserRequestBody("4", "")).blockingFirst();
        FollowUserEvent follow = new FollowUserEvent();
        follow.setUserId("4");
        EventBus.getDefault().post(follow);
        // After the reload, user 4's newest post is expected at the top of the following feed.
        waitFor(() -> "4".equals(rows(following).get(0).getPublishCustomerId()));

        // A new nickname: the recommended feed reloads and shows it on user 1's posts.
        MomentList mine = null;
        // Keeps the last of user 1's posts in the list; its avatar URL is sent back unchanged so
        // only the nickname differs.
        for (MomentList m : rows(recommend)) if ("1".equals(m.getPublishCustomerId())) mine = m;
        api().updateUserInfo(new UserRequestBody("新名字", mine.getPublishAvatarUrl(), 2, "", "")).blockingFirst();
        EventBus.getDefault().post(new ModifyUserInfoEvent(true, false));
        // Also waits for the following feed to stop refreshing, so its rows are stable before the
        // next section reads row 1.
        waitFor(() -> rows(recommend).stream().anyMatch(m -> "新名字".equals(m.getPublishNickName()))
                && !following.getSwipeRefresh().isRefreshing());

        // Comment counts from the detail screen reach the following rows.
        String id = rows(following).get(1).getPublishId();
        PostCommentEvent posted = new PostCommentEvent();
        posted.setFeedId(id);
        posted.setCommentCount(7);
        // The row must show the count carried by the event, 7, rather than a recount.
        EventBus.getDefault().post(posted);
        waitFor(() -> "7".equals(text(row(following, 1), R.id.comment_cnt)));
        DeleteCommentEvent deleted = new DeleteCommentEvent();
        deleted.setFeedId(id);
        deleted.setCommentCount(6);
        // A delete event likewise sets the count to the value it carries, 6.
        EventBus.getDefault().post(deleted);
        waitFor(() -> "6".equals(text(row(following, 1), R.id.comment_cnt)));
    }

    private static int avatarRes(ImageView avatar) {
        // A missing drawable counts as 0, so the wait in rebind can start before any image is set.
        return avatar.getDrawable() == null ? 0 : shadowOf(avatar.getDrawable()).getCreatedFromResId();
    }

    /** Shows first, waits for its avatar, rebinds the row to next: the row shows the placeholder while next's avatar loads. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void rebind(Activity host, BaseAdapter adapter, Object first, Object next, int avatarId, int placeholder) {
        // A single row, so the list has exactly one child, at index 0.
        adapter.initData(Collections.singletonList(first));
        RecyclerView list = show(host, adapter, new LinearLayoutManager(host));
        ImageView avatar = list.getChildAt(0).findViewById(avatarId);
        // Waits until the real avatar has replaced the placeholder.
        waitFor(() -> avatarRes(avatar) != 0 && avatarRes(avatar) != placeholder);
        // Swapping the data and calling onBindViewHolder directly rebinds the same view, the way a
        // recycled row is reused.
        adapter.getDataList().set(0, next);
        adapter.onBindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 0);
        // Right after the rebind, before next's avatar loads, the old user's image must be gone
        // and the placeholder shown.
        assertEquals(placeholder, avatarRes(avatar));
    }

    @Test
    public void reboundRowDropsTheLastUsersAvatar() throws Exception {
        signIn("1");
        freshGlide();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Two comments from post 10 (page 1, size 2), one for each bind.
        List<?> comments = api().getCommentsList("10", 1, 2).blockingFirst().getResult().getList();
        // Each adapter is checked with its own avatar view id and placeholder drawable.
        rebind(host, new CommentAdapter("10"), comments.get(0), comments.get(1), R.id.item_comment_civ_head, R.drawable.bg_user_default);
        rebind(host, new MomentAdapter(host), onServer("10"), onServer("57"), R.id.moment_user_head, R.drawable.icon_head_loading);
        rebind(host, new MomentCardAdapter(), onServer("10"), onServer("57"), R.id.avatar, R.drawable.feed_avatar_place_holder);
    }
}
