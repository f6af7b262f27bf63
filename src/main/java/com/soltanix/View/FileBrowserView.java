/*
 * Container that makes one FileBrowserEngine along with the view and holds whichever
 * FileBrowserAdapter was last set; both visibility getters answer true.
 */
package com.soltanix.View;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;

/**
 * Holds the browser's settings, its engine and the adapter of the folder shown.
 */
public class FileBrowserView extends FrameLayout {

    private FileBrowserEngine fileBrowserEngine;
    /**
     * Null until setFileBrowserAdapter is called; the view only stores it.
     */
    private FileBrowserAdapter fileBrowserAdapter;

    public FileBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fileBrowserEngine = new FileBrowserEngine(context);
    }

    public File getDefaultDirectory() {
        // The root of shared external storage.
        return Environment.getExternalStorageDirectory();
    }

    public boolean isSubTextVisible() {
        return true;
    }

    public boolean isIconVisible() {
        return true;
    }

    public FileBrowserEngine getFileBrowserEngine() {
        return fileBrowserEngine;
    }

    public FileBrowserAdapter getFileBrowserAdapter() {
        return fileBrowserAdapter;
    }

    public void setFileBrowserAdapter(FileBrowserAdapter adapter) {
        fileBrowserAdapter = adapter;
    }
}
