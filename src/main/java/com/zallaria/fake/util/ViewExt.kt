/*
 * View and Context extensions: inflating a child layout, starting an activity by type with extras,
 * toggling visibility, and a throttled click listener.
 */
package com.zallaria.fake.util

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.zallaria.fake.activity.ActivityIntents

/**
 * attachToRoot is false, so the parent only supplies layout params and the caller adds the view
 * itself.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View =
    LayoutInflater.from(context).inflate(layoutRes, this, false)

inline fun <reified T : Activity> Context.navigateTo(vararg params: Pair<String, Any?>) =
    startActivity(ActivityIntents.createIntent(this, T::class.java, *params))

/** true makes the view GONE, false VISIBLE. */
fun View.setGone(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

/** The view is hidden while loading and shown once loading is done. */
fun View.setLoading(loading: Boolean) = setGone(loading)

/** A click listener that drops clicks coming within interval ms of the last one it let through. */
fun View.throttleClick(interval: Long = 500, action: (View) -> Unit) {
    // Each throttleClick call captures its own last, so separate views throttle independently.
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // With interval 500, clicks at 1000, 1300 and 1500 run, drop and run, because a dropped
        // click leaves last unchanged.
        if (last == 0L || now - last >= interval) {
            last = now
            action(it)
        }
    }
}
