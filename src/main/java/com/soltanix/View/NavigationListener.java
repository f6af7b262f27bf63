/*
 * One method per outcome, so an implementer must handle all three.
 */
package com.soltanix.View;

import java.io.File;

/**
 * Told by a layout view when a folder is loaded or fails to open, and given the path of a picked
 * GIF file.
 */
public interface NavigationListener {

    void onNewDirLoaded(File dir);

    void onFileFolderOpenFailed(File file);

    void getImagePath(String path);
}
