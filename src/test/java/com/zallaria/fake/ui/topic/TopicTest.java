/*
 * Robolectric tests that drive the topic list, a topic's post page and its fragment the way a user
 * does, and check what they show, start or return. The private helpers build on one another: open
 * signs in as user 1, starts TopicListActivity with a topic_usage extra and returns only once five
 * rows are loaded; row scrolls a RecyclerView to a position and lays it out so its holder exists;
 * text and cards read a row's TextView or a MomentCardAdapter's data list. Only emptyAnswerSaysSo
 * serves its own answer, from a local HttpServer.
 */
package com.zallaria.fake.ui.topic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.zallaria.fake.AppTestCase;
import com.zallaria.fake.R;
import com.zallaria.fake.common.network.api.ApiService;
import com.zallaria.fake.common.network.http.HttpClient;
import com.zallaria.fake.data.response.HotTopic;
import com.zallaria.fake.data.response.MomentResult;
import com.zallaria.fake.event.LikeFeedEvent;
import com.zallaria.fake.ui.feed.LazyFeedDetailActivity;
import com.zallaria.fake.ui.feed.MomentCardAdapter;
import com.zallaria.fake.ui.message.MessageListTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

public class TopicTest extends AppTestCase {

    /** Opens the list the way its callers do: the drawer (for_topic_moment) or a post screen (for_post). */
    private TopicListActivity open(String usage) {
        // The sign-in must come before setup(), which takes the activity through create, start and
        // resume in one call.
        signIn("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class).putExtra("topic_usage", usage);
        TopicListActivity a = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
        // Every test that calls open starts from a fully loaded list of five topics.
        waitFor(() -> list(a).getAdapter().getItemCount() == 5);
        return a;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.topicRecyclerView);
    }

    private static View row(RecyclerView list, int pos) {
        // scrollToPosition only asks for a layout; idling the main looper runs it, so
        // findViewHolderForAdapterPosition returns a bound holder rather than null.
        list.scrollToPosition(pos);
        shadowMainLooper().idle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<MomentResult.MomentList> cards(RecyclerView grid) {
        // The cast fails with ClassCastException if the grid holds any adapter but a
        // MomentCardAdapter.
        return ((MomentCardAdapter) grid.getAdapter()).getDataList();
    }

    @Test
    public void listsTodaysTopicsRankedTopThreeApart() {
        TopicListActivity a = open("for_topic_moment");
        View first = row(list(a), 0), fourth = row(list(a), 3);
        assertEquals("1", text(first, R.id.hotRank));
        assertEquals("每日分享", text(first, R.id.topicTitle));
        assertEquals("48", text(first, R.id.momentCount));
        assertEquals("4", text(fourth, R.id.hotRank));
        TextView top = first.findViewById(R.id.hotRank), other = fourth.findViewById(R.id.hotRank);
        assertEquals(ContextCompat.getColor(a, R.color.primary_color), top.getCurrentTextColor());
        assertEquals(Typeface.BOLD_ITALIC, top.getTypeface().getStyle());
        assertEquals(ContextCompat.getColor(a, R.color.text_color_gray), other.getCurrentTextColor());
        assertEquals(Typeface.NORMAL, other.getTypeface().getStyle());
    }

    @Test
    public void emptyAnswerSaysSo() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the base URL below.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            // A reply with code 1 and an empty result array, for which the screen must show the
            // toast "这里空空如也".
            byte[] out = "{\"code\":1,\"result\":[]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        empty.start();
        // Set before the activity is built so that its first load goes to this server.
        System.setProperty("fake.baseUrl", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class).putExtra("topic_usage", "for_topic_moment");
        Robolectric.buildActivity(TopicListActivity.class, intent).setup();
        waitFor(() -> "这里空空如也".equals(ShadowToast.getTextOfLatestToast()));
        empty.stop(0);
    }

    @Test
    public void createsTopicFromDialog() {
        TopicListActivity a = open("for_topic_moment");
        a.findViewById(R.id.topicAddButton).performClick();
        shadowMainLooper().idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText input = DialogInputExtKt.getInputField(dialog);
        View ok = DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE);
        // The positive button starts disabled on an empty field, stays disabled for the
        // 21-character title, and turns on for the 4-character "周末徒步".
        assertFalse(ok.isEnabled());
        input.setText("一二三四五六七八九十一二三四五六七八九十一");
        assertFalse(ok.isEnabled());
        input.setText("周末徒步");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // The outcome is checked on the server side by fetching hot topics through the shared
        // Retrofit instance, not by reading the list on screen.
        ApiService api = HttpClient.Companion.getINSTANCE().getMRetrofit().create(ApiService.class);
        waitFor(() -> {
            // blockingFirst runs the request on the test thread; the condition holds once any
            // topic carries the new hot word.
            for (HotTopic t : api.getHotTopics().blockingFirst().getResult()) if (t.getHotWord().equals("周末徒步")) return true;
            return false;
        });
    }

    @Test
    public void tapOpensTopicPostsOrReturnsTopicToCaller() {
        TopicListActivity a = open("for_topic_moment");
        row(list(a), 0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TopicMomentsActivity.class.getName(), next.getComponent().getClassName());
        TopicMomentsActivity moments = Robolectric.buildActivity(TopicMomentsActivity.class, next).setup().get();
        assertEquals("每日分享", moments.getSupportActionBar().getTitle().toString());

        // A second open signs in again and builds a separate list activity.
        TopicListActivity post = open("for_post");
        row(list(post), 1).performClick();
        assertTrue(post.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        HotTopic selected = shadowOf(post).getResultIntent().getParcelableExtra("selected_topic");
        assertEquals("今日穿搭", selected.getHotWord());
    }

    @Test
    public void topicPostsPageRefreshOpenTappedPostAndShowOutsideLikes() throws Exception {
        signIn("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicMomentsActivity.class)
                .putExtra("topic_moment", new HotTopic(1, "每日分享", "5", "48"));
        ActivityController<TopicMomentsActivity> c = Robolectric.buildActivity(TopicMomentsActivity.class, intent).setup();
        // The post page holds one fragment, so it is taken at index 0.
        TopicMomentFragment f = (TopicMomentFragment) c.get().getSupportFragmentManager().getFragments().get(0);
        RecyclerView grid = f.getRecyclerView();
        waitFor(() -> cards(grid).size() == 20);
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        grid.scrollBy(0, 100000);
        waitFor(() -> cards(grid).size() == 40);
        grid.scrollBy(0, 100000);
        waitFor(() -> cards(grid).size() == 48);

        // Position 45 lies on the third page, so the click also covers rows loaded last.
        View card = row(grid, 45);
        card.performClick();
        Intent detail = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(LazyFeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        // feed_detail carries the card as JSON; decoding it with Gson and comparing its content
        // with the card's description shows the tapped card was the one sent.
        MomentResult.MomentList opened = new Gson().fromJson(detail.getStringExtra("feed_detail"), MomentResult.MomentList.class);
        assertEquals(text(card, R.id.description), opened.getContent());

        // A like made on the detail screen (from and type default to FROM_WORLD and LIKE_FEED), with the new count.
        MomentResult.MomentList liked = cards(grid).get(1);
        LikeFeedEvent like = new LikeFeedEvent();
        like.setFeedId(liked.getPublishId());
        like.setLikesCount(liked.getUpNum() + 5);
        EventBus.getDefault().post(like);
        // The fragment is expected to queue the update instead of applying it at once; pausing and
        // resuming the activity is what applies it.
        waitFor(() -> !f.getPendingRunnable().isEmpty());
        c.pause().resume();
        assertEquals(String.valueOf(like.getLikesCount()), text(row(grid, 1), R.id.like_count));
        // liked was taken from the adapter's list before the event, so this passes only if that
        // item was changed in place.
        assertEquals(1, liked.isUp());

        // A pull-to-refresh reloads from the first page, so the grid drops back from 48 to 20.
        MessageListTest.pull(grid, f.getSwipeRefresh());
        waitFor(() -> cards(grid).size() == 20);
    }
}
