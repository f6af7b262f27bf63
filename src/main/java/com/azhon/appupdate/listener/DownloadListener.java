package com.azhon.appupdate.listener;

import java.io.File;

/**
 * 作用 : Apk 下载的监听
 */
public interface DownloadListener {

    /**
     * 开始下载
     */
    void start();

    /**
     * 下载进度
     *
     * @param currentLength 已下载长度
     * @param totalLength   总长
     */
    void onProgress(int currentLength, int totalLength);

    /**
     * 下载完成
     *
     * @param file 下载的 Apk 文件
     */
    void onComplete(File file);

    /**
     * 下载失败
     *
     * @param e 异常
     */
    void onFail(Exception e);

    /**
     * 用户取消下载
     */
    void cancel();
}
