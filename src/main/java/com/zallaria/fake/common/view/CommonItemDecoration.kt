/*
 * Applies a drawable as the divider of a vertical RecyclerView list.
 */
package com.zallaria.fake.common.view

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * Draws the drawable as a divider below each row of a vertical list, as tall as the drawable's
 * intrinsic height.
 */
class CommonItemDecoration(context: Context, @DrawableRes drawableRes: Int) :
    DividerItemDecoration(context, VERTICAL) {

    init {
        // The drawable must resolve, because a missing resource fails here at construction.
        setDrawable(ContextCompat.getDrawable(context, drawableRes)!!)
    }
}
