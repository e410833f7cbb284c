package com.belmeno.mgpa.bgdownload.report;

import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg;
import com.belmeno.mgpa.report.Reporter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The pre-download's events for the Reporter: a job fetch, a file deleted, and a file's download status
 * with its progress and status trail.
 */
public class ReportUtil {
    public static void reportFetch(String result, String code) {
        Map<String, String> data = new HashMap<>();
        data.put("result", result);
        data.put("code", code);
        Reporter.report("BgPreDownloadFetch", data);
    }

    public static void reportDelete(File file, boolean result, String msg) {
        Map<String, String> data = new HashMap<>();
        data.put("file", file.getName());
        data.put("result", String.valueOf(result));
        data.put("msg", msg);
        Reporter.report("BgPreDownloadDelete", data);
    }

    public static void reportDownloadStatus(String type, PreDownloadPkg pkg, String tag, long speed, String result,
                                            String code, String msg, long size) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("tag", tag);
        data.put("speed", String.valueOf(speed));
        data.put("result", result);
        data.put("code", code);
        data.put("msg", msg);
        data.put("size", String.valueOf(size));
        if (pkg != null) {
            data.put("file", pkg.getFileName());
            data.put("progress", pkg.logBuffer.toString());
            data.put("status", pkg.infoBuffer.toString());
        }
        Reporter.report("BgPreDownload", data);
    }
}
