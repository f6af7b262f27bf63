/*
 * Shifts each page sideways by pageMargin times its position, so a page at position -1 with
 * pageMargin 30 moves -30 pixels.
 */
package com.zallaria.fake.ui.feed

import android.view.View

import androidx.viewpager2.widget.ViewPager2

class LazyFeedDetailPageTransformer(private val pageMargin: Int) : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        page.translationX = pageMargin * position
    }
}
