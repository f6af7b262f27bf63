/*
 * Callback for download progress, given as a whole percent only when it changes.
 */
package com.zallaria.fake.extension.glide;

public interface ProgressListener {

    public void onProgress(int progress);

}
