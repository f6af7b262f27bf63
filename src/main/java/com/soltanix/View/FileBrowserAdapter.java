/*
 * Keeps the current folder's AdapterData beside ArrayAdapter's own list of titles. setAdapterData
 * replaces both together, and the getters read the parallel lists, so the row at position i can
 * find its subtext, type and path.
 */
package com.soltanix.View;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zallaria.libraries.R;

import java.util.ArrayList;
import java.util.List;

import app.browser.model.AdapterData;

/**
 * Base adapter of the browser's list; subclasses draw the rows from the current AdapterData.
 */
public class FileBrowserAdapter extends ArrayAdapter<String> {

    protected Context mContext;
    protected AdapterData adapterData;
    protected FileBrowserView browserView;

    public FileBrowserAdapter(Context context, FileBrowserView browserView, List<String> items) {
        // The starting items are copied into a new ArrayList, because ArrayAdapter's clear and
        // addAll need a list that can change size.
        super(context, R.layout.list_view_item, new ArrayList<>(items));
        this.mContext = context;
        this.browserView = browserView;
    }

    public void setAdapterData(AdapterData adapterData) {
        this.adapterData = adapterData;
        clear();
        addAll(adapterData.getItems());
    }

    /**
     * adapterData stays null until setAdapterData is first called, so these getters need that call
     * first.
     */
    public List<String> getTitles() {
        return adapterData.getItems();
    }

    public List<String> getSubTexts() {
        return adapterData.getSubTexts();
    }

    public List<Integer> getTypes() {
        return adapterData.getTypes();
    }

    public List<String> getPaths() {
        return adapterData.getPaths();
    }
}
