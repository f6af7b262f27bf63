package com.azhon.appupdate.listener;

/**
 * Reports a single int, unlike DownloadListener, which passes current and total lengths.
 */
public interface ProgressListener {

    /**
     * 下载进度
     *
     * @param progress 进度
     */
    void onProgress(int progress);
}
