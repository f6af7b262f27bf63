/*
 * Supplies the three footer views that ILoadFooter toggles: an inflated loading layout, plus two
 * LargeTextButton views with fixed messages for a failed load and for the end of the data. Each
 * view is built from the stored context on its first request, so nothing is created until a state
 * is applied or looked up.
 */
package com.zallaria.fake.common.adapter;

import android.content.Context;
import android.view.View;

import com.zallaria.fake.R;
import com.zallaria.fake.widget.LargeTextButton;

public final class DefaultLoadFooter extends ILoadFooter {
    private final Context context;

    public DefaultLoadFooter(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return this.context;
    }

    private View loadingStateView;
    private View failureStateView;
    private View noMoreDataStateView;

    /**
     * Each getter builds its view on the first call and returns that same view afterwards, so the
     * visibility that applyLoadState sets reaches the view on display.
     */
    public View getLoadingStateView() {
        if (this.loadingStateView == null) {
            // Inflated with a null parent, so no container supplies layout params and the caller
            // must attach the view itself.
            this.loadingStateView = View.inflate(this.context, R.layout.view_default_loading_footer, null);
        }
        return this.loadingStateView;
    }

    public View getFailureStateView() {
        if (this.failureStateView == null) {
            this.failureStateView = new LargeTextButton(this.context, "正是人生中偶尔的断电，才让我们不期而遇", null, 0);
        }
        return this.failureStateView;
    }

    public View getNoMoreDataStateView() {
        if (this.noMoreDataStateView == null) {
            this.noMoreDataStateView = new LargeTextButton(this.context, "岁月漫长，您竟然抵达了传说中的天涯海角", null, 0);
        }
        return this.noMoreDataStateView;
    }
}
