package com.tencent.tkd.downloader;

/**
 * 失败详情：HTTP 状态码，或 -1 表示网络/文件错误
 */
public final class DownloadErrorDetail {
    public final int errCode;
    public final String errMsg;

    public DownloadErrorDetail(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        return "[" + errCode + "] " + errMsg;
    }
}
