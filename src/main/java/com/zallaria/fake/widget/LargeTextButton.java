/*
 * A centered TextView whose text is fixed when it is built, styled by the
 * TextAppearance_LargeTextButton resource.
 */
package com.zallaria.fake.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.zallaria.fake.R;

/**
 * Every constructor needs a content string, so layout inflation cannot create this view. The lint
 * warning for that is suppressed.
 */
@SuppressLint({"ViewConstructor"})
@TargetApi(Build.VERSION_CODES.M)
public final class LargeTextButton extends TextView {
    public LargeTextButton(Context context, String content, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The single-argument setTextAppearance requires API 23, which matches the TargetApi
        // level.
        this.setTextAppearance(R.style.TextAppearance_LargeTextButton);
        this.setText(content);
        this.setGravity(Gravity.CENTER);
    }

    // Defaults: no attributes, no default style
    public LargeTextButton(Context context, String content) {
        this(context, content, null, 0);
    }

    public LargeTextButton(Context context, String content, AttributeSet attrs) {
        this(context, content, attrs, 0);
    }
}
