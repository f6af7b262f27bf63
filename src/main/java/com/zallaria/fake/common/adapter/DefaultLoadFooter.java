package com.zallaria.fake.common.adapter;

import android.content.Context;
import android.view.View;

import com.zallaria.fake.R;
import com.zallaria.fake.widget.LargeTextButton;

/**
 * The loading state inflates a layout, while the failure and no-more-data states show a
 * LargeTextButton with fixed text.
 */
public final class DefaultLoadFooter extends ILoadFooter {
    private final Context context;

    public DefaultLoadFooter(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Each getter builds a new view on every call, so a caller needing one instance must keep the
     * returned view.
     */
    public View getLoadingStateView() {
        View inflate = View.inflate(this.context, R.layout.view_default_loading_footer, null);
        return inflate;
    }

    public View getFailureStateView() {
        return new LargeTextButton(this.context, "正是人生中偶尔的断电，才让我们不期而遇", null, 0);
    }

    public View getNoMoreDataStateView() {
        return new LargeTextButton(this.context, "岁月漫长，您竟然抵达了传说中的天涯海角", null, 0);
    }
}
