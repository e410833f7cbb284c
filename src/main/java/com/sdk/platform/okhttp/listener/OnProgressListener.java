package com.sdk.platform.okhttp.listener;

/**
 * Adds progress reports during a transfer to the response and failure callbacks.
 */
public interface OnProgressListener<T> extends OnHttpListener<T> {

    /**
     * @param progress 进度
     * @param speed    速度(B/S)
     * @param size     总大小(B)
     */
    void onProgress(int progress, long speed, long size);
}
