/*
 * Abstract base for a download job that reports through a DownloadListener.
 */
package com.azhon.appupdate.task;

import com.azhon.appupdate.listener.DownloadListener;

public abstract class DownloadTask{

    public abstract void execute(final String url, final String target,final DownloadListener listener);

}
