/*
 * Robolectric tests on BottomMenuListAdapter as a concrete BaseAdapter. They cover header and
 * footer rows, click positions, and the load-more footer as it moves through loading, failed and
 * no-more-data states. They also cover DefaultLoadFooter's view switching,
 * SuperLoadMoreScrollListener's gating on isLoadingNow, and LoadingMoreViewHolder's inflated
 * views. Rows are read only after show or settle, so RecyclerView has laid them out.
 */
package com.zallaria.fake.common;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zallaria.fake.AppTestCase;
import com.zallaria.fake.common.adapter.BottomMenuListAdapter;
import com.zallaria.fake.common.adapter.DefaultLoadFooter;
import com.zallaria.fake.common.adapter.ILoadFooter;
import com.zallaria.fake.common.callback.SuperLoadMoreScrollListener;
import com.zallaria.fake.common.holder.LoadingMoreViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import static com.zallaria.fake.widget.WidgetsTest.settle;
import static com.zallaria.fake.widget.WidgetsTest.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** common/: BaseAdapter with its holders and footers, and the load-more scroll listener. */
public class AdaptersTest extends AppTestCase {

    @Test
    public void baseAdapterShowsHeaderItemsFooterAndReportsItemPositions() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BottomMenuListAdapter adapter = new BottomMenuListAdapter();
        adapter.initData(Arrays.asList("a", "b"));
        // The header sits at adapter position 0, the items at 1 and 2, and the footer at 3.
        adapter.addHeader(text(host, "header"));
        adapter.addFooter(text(host, "footer"));
        List<String> calls = new ArrayList<>();
        adapter.setOnItemClickCallback((view, position) -> {
            calls.add("click " + position);
            return Unit.INSTANCE;
        });
        // The lambda's value is add's result, true.
        adapter.setOnItemLongClickCallback((view, position) -> calls.add("long " + position));
        RecyclerView list = show(host, adapter, new LinearLayoutManager(host));
        assertEquals(Arrays.asList("header", "a", "b", "footer"), texts(list));
        row(list, 1).performClick();
        row(list, 2).performLongClick();
        // Callbacks report item positions: row 1 is item 0 and row 2 is item 1, because the header
        // is subtracted.
        assertEquals(Arrays.asList("click 0", "long 1"), calls);
        adapter.removeHeader();
        adapter.removeFooter();
        settle();
        // Without the header, item 0 sits at row 0, so the next click again reports 0.
        assertEquals(Arrays.asList("a", "b"), texts(list));
        row(list, 0).performClick();
        assertEquals("click 0", calls.get(2));
    }

    @Test
    public void loadMoreFooterShowsLoadingFailedAgainLoadingThenNoMoreData() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BottomMenuListAdapter adapter = new BottomMenuListAdapter();
        adapter.initData(Collections.singletonList("a"));
        RecyclerView list = show(host, adapter, new LinearLayoutManager(host));
        // The loading footer takes row 1, directly after the single item, as a FrameLayout holding
        // a ProgressBar.
        adapter.displayLoadingMore(host);
        settle();
        assertTrue(adapter.isLoading());
        assertTrue(((FrameLayout) row(list, 1)).getChildAt(0) instanceof ProgressBar);
        // On failure the footer row becomes a TextView showing the failure text, and loading ends.
        adapter.errorLoading();
        settle();
        assertFalse(adapter.isLoading());
        assertEquals("正是人生中偶尔的断电，才让我们不期而遇", ((TextView) row(list, 1)).getText().toString());
        adapter.displayLoadingMore(host);
        settle();
        assertTrue(((FrameLayout) row(list, 1)).getChildAt(0) instanceof ProgressBar);
        // An empty page ends loading and leaves the footer showing the no-more-data text: one item
        // plus the footer makes a count of 2.
        adapter.loadData(Collections.emptyList());
        settle();
        assertFalse(adapter.isLoading());
        assertEquals(2, adapter.getItemCount());
        assertEquals("岁月漫长，您竟然抵达了传说中的天涯海角", ((TextView) row(list, 1)).getText().toString());
    }

    @Test
    public void loadStateReachesTheShownFooterViewAndAnUnshownSlotIsNotRemoved() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultLoadFooter footer = new DefaultLoadFooter(host);
        // The failed state hides the loading view and shows the failure view.
        footer.applyLoadState(ILoadFooter.LoadState.LOAD_FAILED_STATE);
        assertEquals(View.GONE, footer.getLoadingStateView().getVisibility());
        assertEquals(View.VISIBLE, footer.getFailureStateView().getVisibility());

        BottomMenuListAdapter adapter = new BottomMenuListAdapter();
        int[] removed = {0};
        // The observer counts removed rows, so it shows whether loadData tried to drop a footer
        // row.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeRemoved(int start, int count) {
                removed[0] += count;
            }
        });
        // The footer is set but never displayed, so there is no slot to remove.
        adapter.setLoadMoreView(footer);
        adapter.loadData(Collections.singletonList("a"));
        assertEquals(0, removed[0]);
        // Only the loaded item is counted; an undisplayed footer adds no row.
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void loadMoreListenerAsksOnceNearTheEndUnlessAlreadyLoading() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BottomMenuListAdapter adapter = new BottomMenuListAdapter();
        List<String> items = new ArrayList<>();
        // A hundred items in two spans are far taller than the screen, so the list can scroll
        // toward its end.
        for (int i = 0; i < 100; i++) {
            items.add("item " + i);
        }
        adapter.initData(items);
        RecyclerView list = show(host, adapter, new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        boolean[] loading = {false};
        int[] asked = {0};
        list.addOnScrollListener(new SuperLoadMoreScrollListener() {
            public boolean isLoadingNow() {
                return loading[0];
            }

            public void onLoadMore() {
                asked[0]++;
            }
        });
        list.scrollBy(0, 10);
        loading[0] = true;
        // The huge scroll is clamped at the end of the list, but no request is made while
        // isLoadingNow is true.
        list.scrollBy(0, 100000);
        settle();
        assertEquals(0, asked[0]);
        loading[0] = false;
        // The upward and downward scrolls near the end together must yield exactly one request
        // once loading is false.
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        settle();
        assertEquals(1, asked[0]);
    }

    @Test
    public void loadingMoreHolderInflatesItsPinnedLayout() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The parent is only used for inflation, and each of the three state views must be found
        // in the inflated layout.
        LoadingMoreViewHolder holder = LoadingMoreViewHolder.Companion.createLoadingMoreViewHolder(host, new FrameLayout(host));
        assertNotNull(holder.getProgress());
        assertNotNull(holder.getEnd());
        assertNotNull(holder.getFailed());
    }

    private static TextView text(Activity host, String text) {
        TextView view = new TextView(host);
        view.setText(text);
        return view;
    }

    private static View row(RecyclerView list, int position) {
        // Positions that are not laid out give a null holder, so this throws for rows off screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Every adapter position is read, so all rows must be laid out and each must be a
        // TextView.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i)).getText().toString());
        }
        return texts;
    }
}
