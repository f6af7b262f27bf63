/*
 * Pads items in a two-column staggered grid: each item gets the full gap on top and on its outer
 * side, and half the gap on its inner side. The two half gaps meet in the middle, so the space
 * between columns matches the outer margins.
 */
package com.zallaria.fake.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.annotation.Dimension
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class GridSpacingItemDecoration constructor(
    @Dimension private val dividerSpace: Int,
    columnCount: Int
) : RecyclerView.ItemDecoration() {

    /**
     * Reads the gap from a dimension resource as whole pixels and passes it to the main
     * constructor.
     */
    constructor(context: Context, @DimenRes dividerSpaceResId: Int, columnCount: Int)
            : this(context.resources.getDimensionPixelSize(dividerSpaceResId), columnCount)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.top = dividerSpace
        // left和right
        val slp = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
        val spanIndex = slp.spanIndex
        // With a gap of 16, an even span gets 16 on the left and 8 on the right, an odd span gets
        // 8 and 16, and the columns end up 16 apart.
        if (spanIndex % 2 == 0) {// 第一列
            outRect.left = dividerSpace
            outRect.right = dividerSpace / 2
        } else {
            // 第二列
            outRect.left = dividerSpace / 2
            outRect.right = dividerSpace
        }
    }
}
