/*
 * Paints solid dividers over a RecyclerView's children after they are drawn: a vertical strip on
 * each child's decorated right edge and, except for header, footer and load-more rows, a
 * horizontal strip on its bottom edge. Both constructors store one pixel size and one fill Paint,
 * which onDrawOver reuses for every rectangle.
 */
package com.zallaria.fake.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.Dimension;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zallaria.fake.common.adapter.BaseAdapter;

import kotlin.ranges.RangesKt;

/**
 * Draws a right divider and a bottom divider over each visible child.
 */
public final class ColorDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Thickness in pixels of both strips, drawn inside each child's decorated bounds because this
     * class adds no item offsets.
     */
    private final int dividerSize;
    private final Paint dividerPaint;

    public ColorDividerDecoration(@Dimension int dividerSize, @ColorInt int dividerColor) {
        this.dividerSize = dividerSize;
        this.dividerPaint = new Paint();
        this.dividerPaint.setColor(dividerColor);
        this.dividerPaint.setStyle(Paint.Style.FILL);
    }

    public ColorDividerDecoration(Context context, @DimenRes int dividerSizeResId, @ColorRes int dividerColorResId) {
        // Resolves the dimension resource to whole pixels and the color resource to a color value,
        // then delegates.
        this(context.getResources().getDimensionPixelSize(dividerSizeResId),
                ContextCompat.getColor(context, dividerColorResId));
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // No dividers are drawn in frames where items are animating.
        if (parent.isAnimating()) return;

        final RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm == null) return;

        int childCount = parent.getChildCount();
        for (int i : RangesKt.until(0, parent.getChildCount())) {
            final View child = parent.getChildAt(i);
            RecyclerView.ViewHolder vh = parent.getChildViewHolder(child);
            int left = lm.getDecoratedLeft(child);
            int top = lm.getDecoratedTop(child);
            int right = lm.getDecoratedRight(child);
            int bottom = lm.getDecoratedBottom(child);
            // The right strip stops dividerSize above the bottom so it does not overlap the bottom
            // strip; with size 2, right 100 and bottom 50 it spans x 98 to 100 and y top to 48,
            // and the bottom strip spans y 48 to 50.
            canvas.drawRect(right - dividerSize, lm.getDecoratedTop(child), right, bottom - dividerSize, dividerPaint);
            // these special view types (header, footer, load-more) get no bottom divider
            if (vh.getItemViewType() == BaseAdapter.HEADER_VIEW_TYPE || vh.getItemViewType() == BaseAdapter.FOOTER_VIEW_TYPE ||
                    vh.getItemViewType() == BaseAdapter.LOADING_MORE_VIEW_TYPE) {
                continue;
            }
            if (childCount == parent.getChildCount() - 1) {
                break;
            }
            canvas.drawRect(left, bottom - dividerSize, right, bottom, dividerPaint);
        }
    }
}
