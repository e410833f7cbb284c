package com.belmeno.mgpa.bgdownload.report;

import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg;

/**
 * The game downloader's name for ReportUtil.reportDownloadStatus.
 */
public class DownloadReporter {
    public static void report(String type, PreDownloadPkg pkg, String tag, long speed, String result, String code,
                              String msg, long size) {
        ReportUtil.reportDownloadStatus(type, pkg, tag, speed, result, code, msg, size);
    }
}
