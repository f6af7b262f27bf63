/*
 * Exercises the message list screen against the backend: paging, pull to refresh, the unread dot,
 * tapping a row, the long-press menu and the filter menu. Each test signs in, builds
 * MessageListActivity from a bare intent and then waits on the adapter's data list. The row
 * helpers scroll and idle the main looper before reading a view holder, because RecyclerView binds
 * rows only on layout. Server state is read back through an ApiService created from HttpClient's
 * Retrofit instance, so local rows and backend data can be compared. User 1 has 27 messages over
 * pages of 20, and user 2 has three.
 */
package com.zallaria.fake.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallaria.fake.AppTestCase;
import com.zallaria.fake.R;
import com.zallaria.fake.common.network.api.ApiService;
import com.zallaria.fake.common.network.http.HttpClient;
import com.zallaria.fake.data.request.PhoneLoginRequestBody;
import com.zallaria.fake.data.response.MessageResult;
import com.zallaria.fake.event.ReadMessageEvent;
import com.zallaria.fake.ui.feed.FeedDetailActivity;
import com.zallaria.fake.ui.user.UserInfoActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

public class MessageListTest extends AppTestCase {

    public static class Reads {
        int count;

        @Subscribe
        public void on(ReadMessageEvent event) {
            count++;
        }
    }

    private MessageListActivity open(String user) {
        signIn(user);
        // The main screen's drawer starts it with no extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class);
        return Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.messageRecyclerView);
    }

    private static List<MessageResult.MessageList> rows(Activity a) {
        return ((MessageAdapter) list(a).getAdapter()).getDataList();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row is
     * scrolled to and the looper idled first, or this would throw.
     */
    private static View row(Activity a, int pos) {
        list(a).scrollToPosition(pos);
        shadowMainLooper().idle();
        return list(a).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static int dot(Activity a, int pos) {
        return row(a, pos).findViewById(R.id.unreadPoint).getVisibility();
    }

    private static List<String> ids(Activity a) {
        List<String> ids = new ArrayList<>();
        for (MessageResult.MessageList m : rows(a)) ids.add(m.getMsgId());
        return ids;
    }

    /** Picks an option of the bottom sheet menu that is showing. */
    private static void option(int pos) {
        // The looper is idled before the click so the sheet's list is laid out, and after it so
        // the click's handlers have run.
        shadowMainLooper().idle();
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.bottomMenuList);
        menu.findViewHolderForAdapterPosition(pos).itemView.performClick();
        shadowMainLooper().idle();
    }

    /** A finished pull to refresh: the list at its top, then the layout's refresh listener. */
    public static void pull(RecyclerView list, SwipeRefreshLayout layout) throws Exception {
        list.scrollToPosition(0);
        shadowMainLooper().idle();
        pullToRefresh(layout);
    }

    private static ApiService api() {
        return HttpClient.Companion.getINSTANCE().getMRetrofit().create(ApiService.class);
    }

    /** How many messages of the signed-in user the backend holds: all (0) or unread (2). */
    private static int onServer(int msgStatus) {
        // Page 1 with a page size of 100 holds every message of these users in one answer, and
        // blockingFirst waits for it on the test thread.
        return api().getMessageList(1, msgStatus, 100).blockingFirst().getResult().getList().size();
    }

    @Test
    public void listsPagesWithUnreadDotsAndRefreshes() throws Exception {
        MessageListActivity a = open("1");
        // The first page holds 20 rows, and its first row is unread.
        waitFor(() -> rows(a).size() == 20);
        assertEquals(View.VISIBLE, dot(a, 0));
        // Scrolling far past the end loads the second page, which brings the total to 27.
        list(a).scrollBy(0, 100000);
        waitFor(() -> rows(a).size() == 27);
        // The last row is a read message, so it shows no dot.
        assertEquals(View.GONE, dot(a, 26));
        List<String> all = ids(a);

        // The refresh drops back to the first page. Loading both pages again must give the same
        // ids in the same order, so a refresh neither duplicates nor loses rows.
        pull(list(a), a.findViewById(R.id.messageRefreshLayout));
        waitFor(() -> rows(a).size() == 20);
        list(a).scrollBy(0, 100000);
        waitFor(() -> rows(a).size() == 27);
        assertEquals(all, ids(a));
    }

    @Test
    public void emptyListSaysSo() {
        String phone = "13900000009";
        // A new phone sign-in made through the API gives an account that has no messages.
        String id = api().loginByPhone(new PhoneLoginRequestBody(phone, backend.codeFor(phone))).blockingFirst().getResult().getCustomerId();
        MessageListActivity a = open(id);
        TextView empty = a.findViewById(R.id.noContentView);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("这里空空如也", empty.getText().toString());
    }

    @Test
    public void tapMarksReadAndFollowsRoute() {
        Reads reads = new Reads();
        EventBus.getDefault().register(reads);
        // User 2: two unread comments on its posts, then a read follow by user 1.
        MessageListActivity a = open("2");
        // User 2's rows: 0 and 1 are the unread comments, and 2 is the read follow.
        waitFor(() -> rows(a).size() == 3);
        row(a, 0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(FeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A comment row opens the feed detail of its post, id 51.
        assertEquals("51", detail.getStringExtra("feed_detail"));
        // The tap also marks the row read: one ReadMessageEvent is posted, the dot hides, and the
        // server's unread count drops from 2 to 1.
        waitFor(() -> reads.count == 1);
        assertEquals(View.GONE, dot(a, 0));
        assertEquals(1, onServer(2));

        row(a, 2).performClick();
        Intent user = shadowOf(a).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
        // A follow row opens the profile of the follower, user 1.
        assertEquals("1", user.getStringExtra("user_id"));
        EventBus.getDefault().unregister(reads);
    }

    @Test
    public void longPressMarksReadDeletesOrCancels() {
        MessageListActivity a = open("2");
        waitFor(() -> rows(a).size() == 3);
        row(a, 0).performLongClick();
        // In the long-press sheet, option 0 marks the row read, 1 deletes it and 2 cancels.
        option(0);
        waitFor(() -> rows(a).get(0).getMsgStatus() == 1);
        assertEquals(1, onServer(2));

        row(a, 1).performLongClick();
        // Cancel closes the sheet and leaves the row unread, with status 2.
        option(2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, rows(a).get(1).getMsgStatus());

        String deleted = rows(a).get(1).getMsgId();
        row(a, 1).performLongClick();
        option(1);
        // Delete removes the row both here and on the server, which leaves user 2 with two
        // messages.
        waitFor(() -> rows(a).size() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ids(a).contains(deleted));
        assertEquals(2, onServer(0));
    }

    @Test
    public void emptyUnreadFilterEmptiesTheListUntilAllIsPickedAgain() {
        MessageListActivity a = open("2");
        waitFor(() -> rows(a).size() == 3);
        // Filter option 1 marks everything read, so the unread filter picked next finds nothing,
        // empties the list and shows the empty view.
        shadowOf(a).clickMenuItem(R.id.menuFilter);
        option(1);
        waitFor(() -> rows(a).get(0).getMsgStatus() == 1);
        TextView empty = a.findViewById(R.id.noContentView);
        shadowOf(a).clickMenuItem(R.id.menuFilter);
        option(0);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(a).size());
        // Picking option 0 a second time brings back all three rows and hides the empty view.
        shadowOf(a).clickMenuItem(R.id.menuFilter);
        option(0);
        waitFor(() -> rows(a).size() == 3);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void filtersUnreadAcrossPagesAndMarksAllRead() {
        MessageListActivity a = open("1");
        waitFor(() -> rows(a).size() == 20);
        // Both pages first, so that the filtered first page is told apart by its size.
        list(a).scrollBy(0, 100000);
        waitFor(() -> rows(a).size() == 27);

        // The list goes back to the top before filtering, so the filtered pages load again by
        // scrolling.
        list(a).scrollToPosition(0);
        shadowOf(a).clickMenuItem(R.id.menuFilter);
        option(0);
        waitFor(() -> rows(a).size() == 20);
        list(a).scrollBy(0, 100000);
        // User 1's 24 unread messages fill a first page of 20 and a second page of 4, and every
        // row has status 2.
        waitFor(() -> rows(a).size() == 24);
        for (MessageResult.MessageList m : rows(a)) assertEquals(2, m.getMsgStatus());

        shadowOf(a).clickMenuItem(R.id.menuFilter);
        option(1);
        waitFor(() -> rows(a).get(0).getMsgStatus() == 1);
        // Marking all read leaves no unread message on the server, and the first row's dot hides.
        assertEquals(0, onServer(2));
        assertEquals(View.GONE, dot(a, 0));
    }
}
