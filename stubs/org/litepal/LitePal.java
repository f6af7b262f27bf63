package org.litepal;

import android.content.Context;

/**
 * Stand-in for LitePal's org.litepal.LitePal (not used here): the app's one call,
 * initialize(Context), does nothing.
 */
public class LitePal {

    /**
     * LitePal keeps this context for its database, whereas here nothing is kept.
     */
    public static void initialize(Context context) {
    }
}
