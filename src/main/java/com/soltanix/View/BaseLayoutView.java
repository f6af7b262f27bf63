/*
 * Abstract base for the list layouts: a subclass builds its list widget inside a given parent and
 * reports folder moves through the listener set on it.
 */
package com.soltanix.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Base of the layouts a FileBrowserView shows its files in. createView() puts the layout into a
 * parent view; the list widget is kept in listView.
 */
public abstract class BaseLayoutView extends View {

    protected AbsListView listView;
    /**
     * Null until setNavigationListener is called, so subclasses must check it before calling back.
     */
    protected NavigationListener listener;

    public BaseLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract BaseLayoutView createView(ViewGroup parentView);

    public void setNavigationListener(NavigationListener listener) {
        this.listener = listener;
    }
}
