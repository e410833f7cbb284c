/*
 * Wraps HttpUtils with retries and turns server responses into result beans. GET, POST and file
 * download each try up to three times, retrying on any status other than 200 or a false download
 * result. Once the attempts are used up they return status -1 or false. getInfo, queryCondition
 * and reportData build a request through MSDKPopupUriUtils and send it through request(), which
 * parses the body into the bean only on status 200; otherwise they return null.
 */
package com.syrotro.gcloud.msdk.popup.network;

import android.net.Uri;

import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.network.bean.IJsonHandler;
import com.syrotro.gcloud.msdk.popup.network.bean.PopupsInfoRet;
import com.syrotro.gcloud.msdk.popup.network.bean.QueryConditionRet;
import com.syrotro.gcloud.msdk.popup.network.bean.ReportDataRet;
import com.syrotro.gcloud.msdk.popup.utils.HttpUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.TimeUtils;

import java.io.File;

public class MSDKPopupHttpUtils {
    /**
     * Counts attempts, not retries: curTimes runs from 1 to 3.
     */
    private final static int maxTimes = 3;//最大尝试次数

    private static HttpUtils.Response doGet(int curTimes, Uri uri) {
        // Example: attempts 1, 2 and 3 all return 500, so the call with curTimes 4 lands here and
        // yields status -1 with this message as its content.
        if (curTimes > maxTimes) {
            String msg = "doGet, The number of failures exceeds the limit!";
            MSDKPopupLog.e(msg);
            return new HttpUtils.Response(-1, msg);
        } else {
            HttpUtils.Response response = HttpUtils.doGet(uri);
            // Any status other than 200 counts as a failure and is retried with the same uri.
            if (response.status != 200) {
                return doGet(curTimes + 1, uri);
            } else {
                return response;
            }
        }
    }

    public static HttpUtils.Response doGet(Uri uri) {
        return doGet(1, uri);
    }

    private static HttpUtils.Response doPost(int curTimes, Uri uri, String postData) {
        if (curTimes > maxTimes) {
            String msg = "doPost, The number of failures exceeds the limit!";
            MSDKPopupLog.e(msg);
            return new HttpUtils.Response(-1, msg);
        } else {
            HttpUtils.Response response = HttpUtils.doPost(uri, postData);
            // Same rule as doGet: the identical postData is sent again on each non-200 attempt.
            if (response.status != 200) {
                return doPost(curTimes + 1, uri, postData);
            } else {
                return response;
            }
        }
    }

    public static HttpUtils.Response doPost(Uri uri, String postData) {
        return doPost(1, uri, postData);
    }

    private static boolean downloadFile(int curTimes, Uri uri, File saveFile) {
        if (curTimes > maxTimes) {
            String msg = "doGet, The number of failures exceeds the limit!";
            MSDKPopupLog.e(msg);
            return false;
        } else {
            boolean ret = HttpUtils.downloadFile(uri, saveFile);
            // A false result retries the whole download into the same file.
            if (!ret) {
                return downloadFile(curTimes + 1, uri, saveFile);
            } else {
                return ret;
            }
        }
    }

    public static boolean downloadFile(Uri uri, File saveFile) {
        return downloadFile(1, uri, saveFile);
    }

    public static boolean downloadFile(Uri uri, String outputPath) {
        File file = new File(outputPath);
        return downloadFile(uri, file);
    }

    public static PopupsInfoRet getInfo() {
        PopupsInfoRet popupsInfoRet = new PopupsInfoRet();
        // initStart and initEnd bracket the network request, presumably so TimeUtils can relate
        // local time to the server's.
        TimeUtils.initStart();
        MSDKPopupUriUtils.MSDKRequest request = MSDKPopupUriUtils.getInfo();
        int code = request(request, popupsInfoRet);
        // Called whether or not the request succeeded; on failure the bean was never parsed, so
        // serverTime keeps its initial value. The 1000L keeps the product in long arithmetic.
        TimeUtils.initEnd(popupsInfoRet.serverTime * 1000L);
        if (code != 200) {
            return null;
        } else {
            return popupsInfoRet;
        }
    }

    public static QueryConditionRet queryCondition(MSDKPopupConfig config) {
        QueryConditionRet queryConditionRet = new QueryConditionRet();
        MSDKPopupUriUtils.MSDKRequest request = MSDKPopupUriUtils.queryCondition(config);
        int code = request(request, queryConditionRet);
        if (code != 200) {
            return null;
        } else {
            return queryConditionRet;
        }
    }

    public static ReportDataRet reportData(MSDKPopupConfig config, String formData) {
        ReportDataRet reportDataRet = new ReportDataRet();
        MSDKPopupUriUtils.MSDKRequest request = MSDKPopupUriUtils.reportData(config, formData);
        int code = request(request, reportDataRet);
        if (code != 200) {
            return null;
        } else {
            return reportDataRet;
        }
    }


    /**
     * Sends the request through the retrying helpers and fills result from the body only on status
     * 200, then returns the final status. A request type other than GET or POST returns -1 without
     * any network call.
     */
    private static <T extends IJsonHandler> int request(MSDKPopupUriUtils.MSDKRequest request, T result) {
        HttpUtils.Response response;
        switch (request.requestType) {
            case GET:
                response = MSDKPopupHttpUtils.doGet(request.uri);
                break;
            case POST:
                response = MSDKPopupHttpUtils.doPost(request.uri, request.postData);
                break;
            default:
                return -1;
        }
        if (response.status == 200) {
            result.parse(response.content);
        }
        return response.status;
    }
}
