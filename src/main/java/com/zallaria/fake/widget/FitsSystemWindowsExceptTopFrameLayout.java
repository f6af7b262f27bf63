/*
 * A FrameLayout that takes the left, right and bottom system window insets as its own padding. It
 * hands only the top inset down to its children, so they can handle the top edge themselves.
 */
package com.zallaria.fake.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;

public final class FitsSystemWindowsExceptTopFrameLayout extends FrameLayout {
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Below API 21 the default FrameLayout handling applies unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pad left, right and bottom; pass only the top inset on to children
            this.setPadding(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            // For example, insets (left 0, top 24, right 0, bottom 48) give padding (0, 0, 0, 48),
            // and the children receive (0, 24, 0, 0).
            return insets.replaceSystemWindowInsets(0, insets.getSystemWindowInsetTop(), 0, 0);
        } else {
            return super.onApplyWindowInsets(insets);
        }
    }

    public FitsSystemWindowsExceptTopFrameLayout(Context context) {
        super(context);
    }

    public FitsSystemWindowsExceptTopFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitsSystemWindowsExceptTopFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Four-argument view constructors exist only from API 21.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public FitsSystemWindowsExceptTopFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
