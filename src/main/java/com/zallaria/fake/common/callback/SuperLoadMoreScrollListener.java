/*
 * Watches a RecyclerView's scrolling and asks the subclass to load more once the list is near its
 * last item. On each scroll event it first skips upward scrolls and any time the subclass reports
 * that it is loading or has no more data. It then compares the remaining items with the first
 * visible position, and posts onLoadMore to the view's queue instead of calling it during the
 * scroll pass.
 */
package com.zallaria.fake.common.callback;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import kotlin.collections.ArraysKt;

public abstract class SuperLoadMoreScrollListener extends RecyclerView.OnScrollListener {

    public static final Companion Companion = new Companion();
    private static final int VISIBLE_THRESHOLD = 2;
    private static final int TOTAL_MAX_THRESHOLD = 10;
    private final Runnable loadMoreRunnable = new Runnable() {
        @Override
        public final void run() {
            onLoadMore();
        }
    };

    public abstract boolean isLoadingNow();

    public boolean isNoMoreData() {
        return false;
    }

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutMgr = recyclerView.getLayoutManager();
        if (layoutMgr != null) {
            // A negative dy means scrolling toward the start, which never triggers loading.
            if (dy < 0 || this.isLoadingNow() || this.isNoMoreData()) {
                return;
            }

            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = layoutMgr.getItemCount();
            int firstVisibleItemIndex = this.getFirstVisibleItemPosition(layoutMgr);


            // This is the same test as first + visible >= total - 2. With 20 items and 5 children,
            // first position 13 gives 15 <= 15 and triggers, while 12 does not.
            if (totalItemCount - visibleItemCount <= VISIBLE_THRESHOLD + firstVisibleItemIndex) {
                recyclerView.post(this.loadMoreRunnable);
            }
        }
    }

    private final int getFirstVisibleItemPosition(RecyclerView.LayoutManager lm) {
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            // Staggered grids report one first-visible position per span; the smallest is used, or
            // 0 if none comes back.
            int[] firstVisibleItems = new int[((StaggeredGridLayoutManager) lm).getSpanCount()];
            ((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions(firstVisibleItems);
            Integer firstVisibleItem = ArraysKt.minOrNull(firstVisibleItems);
            return firstVisibleItem != null ? firstVisibleItem : 0;
        } else {
            if (lm instanceof GridLayoutManager) {
                return ((GridLayoutManager) lm).findFirstVisibleItemPosition();
            }

            // With other managers the first index is 0, so the test only checks total minus child
            // count against 2.
            return 0;
        }
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
