/*
 * Drives the post detail screen through Robolectric, once for each parameter. The lazy run starts
 * LazyFeedDetailActivity with the post as JSON; the byId run starts FeedDetailActivity with only
 * the id, and res picks the resource each variant uses for the same state. Each test signs in as
 * user 1 and registers on the default EventBus, so every MessageEvent the screen posts lands in
 * events. open builds the screen and waits for the first comments answer. post and serverComments
 * query the API directly, so the screen can be compared with server state.
 */
package com.zallaria.fake.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.zallaria.fake.AppTestCase;
import com.zallaria.fake.R;
import com.zallaria.fake.activity.UserProfile;
import com.zallaria.fake.common.network.api.ApiService;
import com.zallaria.fake.common.network.http.HttpClient;
import com.zallaria.fake.data.response.CommentsResult;
import com.zallaria.fake.data.response.HotTopic;
import com.zallaria.fake.data.response.MomentResult;
import com.zallaria.fake.event.DeleteCommentEvent;
import com.zallaria.fake.event.FollowUserEvent;
import com.zallaria.fake.event.LikeFeedEvent;
import com.zallaria.fake.event.MessageEvent;
import com.zallaria.fake.event.PostCommentEvent;
import com.zallaria.fake.ui.report.ReportActivity;
import com.zallaria.fake.ui.topic.TopicMomentsActivity;
import com.zallaria.fake.ui.user.UserInfoActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Post detail, run on both screens: LazyFeedDetailActivity (post as JSON) and FeedDetailActivity (post id). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FeedDetailTest extends AppTestCase {

    /**
     * The runner builds one test instance per array and passes its element to the constructor; the
     * name pattern labels each run lazy or byId.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[]{"lazy"}, new Object[]{"byId"});
    }

    /**
     * Fixed per instance from the parameter; res, intent and open read it to choose the screen and
     * its resources.
     */
    private final boolean lazy;
    /**
     * Filled by onEvent while this instance is registered and never cleared, so event sees
     * everything posted during the test.
     */
    private final List<MessageEvent> events = new ArrayList<>();
    private Activity a;

    public FeedDetailTest(String screen) {
        lazy = screen.equals("lazy");
    }

    /**
     * EventBus delivers every MessageEvent here, including subclasses such as LikeFeedEvent,
     * because event inheritance is on by default.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    @Before
    public void signInAndListen() {
        signIn("1");
        // Unregistering in stopListening keeps instances from earlier tests from collecting events
        // in later ones.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the first id on the lazy screen and the second on the byId screen; for example,
     * res(R.id.bottomMenu, R.id.commonRecyclerView) picks the long-press menu list.
     */
    private int res(int lazyRes, int byIdRes) {
        return lazy ? lazyRes : byIdRes;
    }

    private static ApiService api() {
        return HttpClient.Companion.getINSTANCE().getMRetrofit().create(ApiService.class);
    }

    private static MomentResult.MomentList post(String id) {
        // Fetches the post from the server on every call, so after a like it shows isUp as the
        // server now stores it.
        return api().getPublishDetail(id).blockingFirst().getResult();
    }

    private static List<CommentsResult.CommentList> serverComments(String postId) {
        // Page 1 with a page size of 100 is taken as the whole list; that holds for the 25 to 27
        // comments used here.
        return api().getCommentsList(postId, 1, 100).blockingFirst().getResult().getList();
    }

    /** The intent the screen's callers start it with. */
    private Intent intent(String postId, String behavior) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), lazy ? LazyFeedDetailActivity.class : FeedDetailActivity.class);
        // The lazy screen gets the whole post, fetched beforehand, as JSON; the byId screen gets
        // only the id, so building its intent makes no server call.
        intent.putExtra("feed_detail", lazy ? new Gson().toJson(post(postId)) : postId);
        // Without a behavior the extra is left out entirely rather than stored as null.
        if (behavior != null) intent.putExtra("detail_behavior", behavior);
        return intent;
    }

    /** Starts the screen and waits for the first comments answer. */
    private void open(String postId, String behavior) {
        Class<? extends Activity> screen = lazy ? LazyFeedDetailActivity.class : FeedDetailActivity.class;
        // setup takes the activity through create, start, resume and visible, so its views exist
        // before the wait.
        a = Robolectric.buildActivity(screen, intent(postId, behavior)).setup().get();
        // Ready means the adapter is set and either rows have arrived or the empty view is
        // visible: the two outcomes of the first comments request.
        waitFor(() -> list().getAdapter() != null && (rows().size() > 0 || a.findViewById(R.id.noContentView).getVisibility() == View.VISIBLE));
    }

    private RecyclerView list() {
        return a.findViewById(R.id.detailCommentRecyclerView);
    }

    private List<CommentsResult.CommentList> rows() {
        // Reads the adapter's data list, not the laid-out children, so it counts every comment
        // received, bound or not.
        return ((CommentAdapter) list().getAdapter()).getDataList();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int image(View view) {
        // Robolectric records the resource each drawable was created from, so icons are compared
        // by resource id.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private View row(int position) {
        // A position has a view holder only after layout has placed it, so the wait lets the
        // pending layout run first.
        waitFor(() -> list().findViewHolderForAdapterPosition(position) != null);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Idles the main looper a while, for answers that must change nothing. */
    private static void settle() {
        // Each waitFor with an always-true condition gives the looper a pass; repeating this for
        // 500 ms lets late answers arrive, so later assertions would see any change they make.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) waitFor(() -> true);
    }

    /** The last event of this type posted so far. */
    private <T> T event(Class<T> type) {
        T last = null;
        // Scans in posting order and keeps the last match; returns null if none was posted, which
        // refusedLikesChangeNothing relies on.
        for (MessageEvent e : events) if (type.isInstance(e)) last = type.cast(e);
        return last;
    }

    private void sheetRow(int listId, int index) {
        // The sheet's list is not laid out in the test, so it is measured and laid out by hand at
        // 1000 by 1000 before a holder can be found at index.
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(listId);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 1000);
        menu.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    private Intent started(Class<?> type) {
        // getNextStartedActivity removes the intent from the queue, so each call consumes one
        // start, and a later call sees the next one.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void showsThePost() {
        open("57", null);
        assertEquals("木木", text(R.id.detailNickname));
        assertEquals("第48条动态，萌宠", text(R.id.detailContent));
        assertEquals(post("57").getPublishTime(), text(R.id.detailTimeText));
        // The two screens use different drawables for the same female gender icon.
        assertEquals(res(R.drawable.ic_gender_female, R.drawable.ic_female), image(a.findViewById(R.id.detailUserGender)));
        ChipGroup topics = a.findViewById(R.id.detailTopicGroup);
        assertEquals(View.VISIBLE, topics.getVisibility());
        assertEquals("#每日分享", ((Chip) topics.getChildAt(0)).getText().toString());
        assertEquals("#萌宠", ((Chip) topics.getChildAt(1)).getText().toString());
        assertEquals("1", text(R.id.detailLikeCount));
        assertEquals(res(R.drawable.ic_dynamic_liked, R.drawable.ic_like_on), image(a.findViewById(R.id.detailLikeButton)));
        assertEquals("1", text(R.id.detailCommentCount));
        ViewPager2 pager = a.findViewById(R.id.detailViewPager);
        // Three pictures. The counter reads position + 1 over the count: 1/3 at first, and 3/3
        // after jumping to index 2 without smooth scrolling.
        assertEquals(3, pager.getAdapter().getItemCount());
        waitFor(() -> "1/3".equals(text(R.id.detailPhotoNumber)));
        pager.setCurrentItem(2, false);
        assertEquals("3/3", text(R.id.detailPhotoNumber));
        // The indicator is checked on the lazy screen only, and must have one child per picture.
        if (lazy) assertEquals(3, ((ViewGroup) a.findViewById(R.id.detailPhotoPagerIndicator)).getChildCount());
        // The avatar counts as loaded once its drawable is a BitmapDrawable.
        waitFor(() -> ((ImageView) a.findViewById(R.id.detailAvatar)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void likeAndUnlike() {
        open("57", null);
        ImageView like = a.findViewById(R.id.detailLikeButton);
        // Post 57 opens liked with a count of 1, so the first click unlikes it and the count drops
        // to 0.
        like.performClick();
        waitFor(() -> "0".equals(text(R.id.detailLikeCount)));
        assertEquals(res(R.drawable.ic_dynamic_uncheck, R.drawable.ic_like_off_white), image(like));
        // The server stores liked as 1 and not liked as 2 in isUp.
        assertEquals(2, post("57").isUp());
        LikeFeedEvent unliked = event(LikeFeedEvent.class);
        assertEquals("57", unliked.getFeedId());
        assertEquals(LikeFeedEvent.Companion.getUNLIKE_FEED(), unliked.getType());
        // The event carries the new count, 0, along with the post id and the type.
        assertEquals(0, unliked.getLikesCount());
        like.performClick();
        waitFor(() -> "1".equals(text(R.id.detailLikeCount)));
        assertEquals(res(R.drawable.ic_dynamic_liked, R.drawable.ic_like_on), image(like));
        assertEquals(1, post("57").isUp());
        assertEquals(LikeFeedEvent.Companion.getLIKE_FEED(), event(LikeFeedEvent.class).getType());
    }

    @Test
    public void followAndUnfollowTheAuthor() {
        open("57", null);
        // The signed-in profile's follow count before any change: following must raise it by one,
        // and unfollowing must restore it.
        int count = UserProfile.instance.getFollowCount();
        ImageView follow = a.findViewById(R.id.detailFollowButton);
        follow.performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(res(R.drawable.ic_button_followed, R.drawable.ic_followed), image(follow));
        assertEquals(1, post("57").isFans());
        // The author of post 57 is user 4; type 0 marks a follow and type 1 an unfollow.
        assertEquals("4", event(FollowUserEvent.class).getUserId());
        assertEquals(0, event(FollowUserEvent.class).getType());
        assertEquals(count + 1, UserProfile.instance.getFollowCount());
        // Unfollowing first shows a confirmation dialog; the request is sent after its positive
        // button is clicked.
        follow.performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(ask, WhichButton.POSITIVE).performClick();
        waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(res(R.drawable.ic_dynamic_unfollow, R.drawable.ic_add_black), image(follow));
        assertEquals(2, post("57").isFans());
        assertEquals(1, event(FollowUserEvent.class).getType());
        assertEquals(count, UserProfile.instance.getFollowCount());
    }

    private List<String> ids(List<CommentsResult.CommentList> comments) {
        List<String> ids = new ArrayList<>();
        for (CommentsResult.CommentList c : comments) ids.add(c.getReviewId());
        return ids;
    }

    @Test
    public void commentsPageByPageEachOnce() {
        open("10", null);
        // Post 10's 26 comments arrive page by page; the wait ends once all of them are held.
        waitFor(() -> rows().size() >= 26);
        // Settling lets any extra page request finish, so a page added twice would show up as
        // extra ids below.
        settle();
        // The same ids in the same order as the server's full list means each page was added
        // exactly once, and in order.
        assertEquals(ids(serverComments("10")), ids(rows()));
        // All 26 rows are also laid out as children of the list, not just held in the adapter.
        assertEquals(26, list().getChildCount());
        // Reopening replaces a with a screen for post 11, which has no comments, so the empty view
        // shows its text instead of rows.
        open("11", null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.noContentView).getVisibility());
        assertEquals("暂无评论内容", text(R.id.noContentView));
    }

    @Test
    public void sendAComment() {
        // The lazy screen, opened with for_comment, must focus the input at once; the byId screen
        // gets no behavior and must not focus it.
        open("10", lazy ? "for_comment" : null);
        EditText input = a.findViewById(R.id.detailCommentInput);
        assertEquals(lazy, input.isFocused());
        waitFor(() -> rows().size() >= 26);
        // A blank comment is sent first; the later checks of one toast in total and 27 rows show
        // it was not posted.
        input.setText("  ");
        a.findViewById(R.id.detailCommentSend).performClick();
        input.setText("新评论");
        a.findViewById(R.id.detailCommentSend).performClick();
        // The new comment must appear at index 0, and the count must grow from 26 to 27.
        waitFor(() -> "新评论".equals(rows().get(0).getReviewContent()) && rows().size() >= 27);
        settle();
        assertEquals(ids(serverComments("10")), ids(rows()));
        assertEquals(27, list().getChildCount());
        // Exactly one toast, the success one, confirms the blank send showed none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
        assertEquals("27", text(R.id.detailCommentCount));
        assertEquals("10", event(PostCommentEvent.class).getFeedId());
        // The event carries the post id and the new total for the feeds to update their counts.
        assertEquals(27, event(PostCommentEvent.class).getCommentCount());
    }

    @Test
    public void likeAComment() {
        open("10", null);
        ImageView like = row(0).findViewById(R.id.item_comment_iv_like);
        // Comment 0 starts unliked, with no likes.
        assertEquals(R.drawable.ic_comment_like, image(like));
        like.performClick();
        waitFor(() -> rows().get(0).getLikeCount() == 1);
        assertEquals("1", ((TextView) row(0).findViewById(R.id.item_comment_tv_like_count)).getText().toString());
        assertEquals(R.drawable.ic_comment_like_active, image(row(0).findViewById(R.id.item_comment_iv_like)));
        // The like is checked on the server as well, so it was stored and not only shown.
        assertEquals(1, serverComments("10").get(0).getLikeCount());
    }

    @Test
    public void longPressDeletesOwnCommentOrReportsOne() {
        open("10", null);
        waitFor(() -> rows().size() >= 26);
        settle();
        // The long-press sheet's list has a different id on each screen.
        int menu = res(R.id.bottomMenu, R.id.commonRecyclerView);
        // Row 0 is a comment user 1 may delete: entry 0 deletes it, and the count falls from 26 to
        // 25 both on screen and on the server.
        row(0).performLongClick();
        sheetRow(menu, 0);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ids(serverComments("10")), ids(rows()));
        assertEquals(25, rows().size());
        assertEquals("25", text(R.id.detailCommentCount));
        assertEquals("10", event(DeleteCommentEvent.class).getFeedId());
        assertEquals(25, event(DeleteCommentEvent.class).getCommentCount());
        // The new row 0 belongs to another user, so the same entry is refused with a toast.
        row(0).performLongClick();
        sheetRow(menu, 0);
        assertEquals("您没有权限删除该条评论", ShadowToast.getTextOfLatestToast());
        // Entry 1 reports the comment instead of deleting it.
        row(0).performLongClick();
        sheetRow(menu, 1);
        Intent report = started(ReportActivity.class);
        assertEquals(rows().get(0).getReviewId(), report.getStringExtra("report_id"));
        // Report type 3 is used for a comment; menuReportsAndSharesThePost checks type 2 for a
        // post.
        assertEquals(3, report.getIntExtra("report_type", 0));
    }

    @Test
    public void menuReportsAndSharesThePost() {
        open("57", null);
        Toolbar bar = a.findViewById(R.id.toolbar);
        // performIdentifierAction runs the menu item's handler as a tap would; the item ids differ
        // between the two screens.
        bar.getMenu().performIdentifierAction(res(R.id.menu_feed_detail_more, R.id.detailMenuReport), 0);
        Intent report = started(ReportActivity.class);
        assertEquals("57", report.getStringExtra("report_id"));
        assertEquals(2, report.getIntExtra("report_type", 0));
        bar.getMenu().performIdentifierAction(res(R.id.menu_feed_detail_share, R.id.detailMenuShare), 0);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        // Clearing the log leaves only messages from the share tap to search.
        ShadowLog.clear();
        sheet.findViewById(res(R.id.shareFriend, R.id.shareWeChat)).performClick();
        // The sheet closes on the tap even though the share fails.
        assertFalse(sheet.isShowing());
        boolean shared = false;
        // The share fails in the test, and the logged failure message shows that it was attempted.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) shared |= item.msg.contains("分享失败：WeChat is not installed");
        assertTrue(shared);
    }

    @Test
    public void topicChipAndAuthorOpenTheirScreens() {
        open("57", null);
        ((ChipGroup) a.findViewById(R.id.detailTopicGroup)).getChildAt(1).performClick();
        // Chip 1 is the post's second topic; the screen passes the whole HotTopic as a Parcelable
        // extra.
        HotTopic topic = started(TopicMomentsActivity.class).getParcelableExtra("topic_moment");
        assertEquals("萌宠", topic.getHotWord());
        a.findViewById(R.id.detailAvatar).performClick();
        // Tapping the avatar opens the profile of the post's author, user 4.
        assertEquals("4", started(UserInfoActivity.class).getStringExtra("user_id"));
    }

    @Test
    public void picturePagesKeepAGapWhileSwiped() {
        open("57", null);
        ViewPager2 pager = a.findViewById(R.id.detailViewPager);
        // A fake drag of -100 pixels moves toward page 1, so page 1's view is already partly in
        // place.
        pager.beginFakeDrag();
        pager.fakeDragBy(-100);
        View next = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(1);
        // A positive translationX on the incoming page is what keeps a gap between the two pages
        // during the swipe.
        assertTrue(next.getTranslationX() > 0);
    }

    @Test
    public void refusedLikesChangeNothing() {
        open("10", null);
        // Replacing the token after the screen has loaded makes the server refuse both of the
        // likes below.
        UserProfile.instance.setToken("expired");
        a.findViewById(R.id.detailLikeButton).performClick();
        row(0).findViewById(R.id.item_comment_iv_like).performClick();
        // Settles instead of waiting for a change, because the point is that nothing changes.
        settle();
        assertEquals("1", text(R.id.detailLikeCount));
        assertEquals(0, rows().get(0).getLikeCount());
        // No LikeFeedEvent was posted at all, so event returns null.
        assertEquals(null, event(LikeFeedEvent.class));
    }

    @Test
    public void postWithoutPicturesOrNotLoadedKeepsTheScreen() {
        Toolbar bar;
        if (!lazy) { // a post that is gone: the detail never arrives
            // Built directly instead of through open, whose wait would expect comments for a post
            // that does not exist; intent makes no server call on this screen, so the missing post
            // 999 is fine.
            a = Robolectric.buildActivity(FeedDetailActivity.class, intent("999", null)).setup().get();
            waitFor(() -> "动态不存在".equals(ShadowToast.getTextOfLatestToast()));
            bar = a.findViewById(R.id.toolbar);
            bar.getMenu().performIdentifierAction(R.id.detailMenuReport, 0);
            bar.getMenu().performIdentifierAction(R.id.detailMenuShare, 0);
            // With no post loaded, the report and share items start no activity.
            assertEquals(null, shadowOf(a).getNextStartedActivity());
        }
        // Removes post 57's pictures before the screen opens.
        backend.dropImages("57");
        open("57", null);
        bar = a.findViewById(R.id.toolbar);
        bar.getMenu().performIdentifierAction(res(R.id.menu_feed_detail_share, R.id.detailMenuShare), 0);
        a.findViewById(R.id.detailShareButton).performClick();
        // Sharing a post without pictures opens no dialog, neither from the menu nor from the
        // share button, and the screen stays open.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
    }
}
