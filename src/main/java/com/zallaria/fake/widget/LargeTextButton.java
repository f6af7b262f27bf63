package com.zallaria.fake.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * There is no (Context, AttributeSet) constructor, so this view cannot be inflated from XML and
 * must be built in code.
 */
@SuppressLint({"ViewConstructor"})
@TargetApi(23)
public final class LargeTextButton extends TextView {
    public LargeTextButton(Context context, String content, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTextAppearance(2131886719);
        this.setText(content);
        this.setGravity(17);
    }

    // Defaults: no attributes, no default style
    public LargeTextButton(Context context, String content) {
        this(context, content, null, 0);
    }

    public LargeTextButton(Context context, String content, AttributeSet attrs) {
        this(context, content, attrs, 0);
    }
}
