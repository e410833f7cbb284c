package com.belmeno.mgpa.bgdownload;

import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg;
import com.belmeno.mgpa.bgdownload.report.ReportUtil;

/**
 * The hotfix downloader's names for ReportUtil.
 */
public class ReportDispatcher {
    public static class Reporter {
        public static void reportDownload(String type, PreDownloadPkg pkg, String tag, long speed, String result,
                                          String code, String msg) {
            ReportUtil.reportDownloadStatus(type, pkg, tag, speed, result, code, msg, pkg.downloadedSize);
        }

        public static void reportFetchError(String result, String code) {
            ReportUtil.reportFetch(result, code);
        }
    }
}
