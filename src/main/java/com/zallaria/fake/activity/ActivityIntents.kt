/*
 * Builds explicit Intents from key-value pairs, choosing the putExtra overload by each value's
 * runtime type.
 */
package com.zallaria.fake.activity

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object ActivityIntents {

    /**
     * An Intent for clazz with each pair put as an extra: Int, String, Parcelable, or any other
     * Serializable (null included).
     */
    @JvmStatic
    fun createIntent(context: Context, clazz: Class<*>, vararg params: Pair<String, Any?>): Intent {
        val intent = Intent(context, clazz)
        for ((key, value) in params) {
            // Order matters: a value that is both Parcelable and Serializable is put as
            // Parcelable, and any other value goes through the Serializable cast, which throws
            // ClassCastException if it isn't one.
            when (value) {
                is Int -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value as Serializable?)
            }
        }
        return intent
    }
}
