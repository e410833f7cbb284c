/*
 * Runs a local DNS probe in the background and reports its outcome. exceuteLocalTask only checks
 * that TransceiverManager has an app context, then hands a new AsyncTask to the cached thread pool
 * and returns at once. The task resolves a name built from its uuid, waits, then asks an HTTPS
 * endpoint on the configured host about that name. Its finally block always builds the result
 * JSON, sends it to the callback and reports it through ReportBase, whether the probe worked or
 * threw.
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.util.Base64;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class LocalDns implements ILocalTask {
    @Override
    public int checkParam(HashMap<String, String> params) {
        // The params map is not inspected; the only requirement is that the app context was set
        // during initialisation.
        int ret = ErrorCode.SUCCESS.getKey();
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e("TGPATask", "please init first");
            ret = ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        return ret;
    }

    @Override
    public int exceuteLocalTask(final LocalTaskParam taskParam, final String uuid, final VmpCallback pipeCallback) {
        int ret = checkParam(taskParam.param);

        if (ret != ErrorCode.SUCCESS.getKey()) {
            return ret;
        }

        // Each call gets its own AsyncTask, so resCode and the other fields are never shared
        // between concurrent probes.
        AsyncTask asyncTask = new AsyncTask(taskParam, uuid, pipeCallback);

        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);
        // SUCCESS here only means the task was queued; a later failure shows up only in the
        // callback JSON and the report.
        return ErrorCode.SUCCESS.getKey();
    }

    private static class AsyncTask implements Runnable {
        private LocalTaskParam rawData;
        private String uuid;
        private VmpCallback customPipeCallback;
        /**
         * Stays SUCCESS unless the HTTP reply is null or an exception is thrown; finally reads
         * whichever value was set last.
         */
        private int resCode = ErrorCode.SUCCESS.getKey();

        AsyncTask(LocalTaskParam rawData, String uuid, VmpCallback customPipeCallback) {
            this.rawData = rawData;
            this.uuid = uuid;
            this.customPipeCallback = customPipeCallback;
        }

        @Override
        public void run() {
            String resMsg = "";
            long now = System.currentTimeMillis();

            // If an exception comes before any put, result stays an empty object, so the
            // callback's data and the reported executeResult are both "{}".
            JSONObject result = new JSONObject();
            JSONObject localTaskApi = new JSONObject();
            JSONObject tmp = new JSONObject();
            try {
                TransceiverManager.getInstance().refreshNetworkInfo();
                // The task uuid is the first label under the probe domain. For example, uuid "abc"
                // gives "abc.<LDNS_DOMAIN>".
                String url = String.format("%s.%s", uuid, ConfigConsts.LDNS_DOMAIN);
                // Resolve the probe domain so the server side can record the local DNS
                InetAddress.getByName(url);
                // Waits two seconds between resolving and querying; an InterruptedException falls
                // into the catch below and marks the task failed.
                Thread.sleep(2000);

                HttpUtil hu = new HttpUtil();
                // Connect and read timeouts of 3000 ms each cap the HTTP wait, so a stalled server
                // adds at most about six seconds on top of the sleep.
                hu.setmConnectTimeout(3000);
                hu.setmReadTimeout(3000);
                // NO_WRAP keeps the encoded name on one line with no trailing newline, so it can
                // sit as the domain query value.
                String base64 = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
                String timeOutUrl = String.format(Locale.ENGLISH, "https://%s/%s?domain=%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/probe_redis", base64);
                String resp = hu.get(timeOutUrl);

                // A null reply is treated as a failure with its own code, while any non-null
                // reply, even an empty one, counts as success.
                if (resp != null) {
                    resMsg = "";
                    result.put("result", resp);
                    LogUtil.i("TGPATask", String.format("remote server response:%s", resp));
                } else {
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    resMsg = "no response from remote svr";
                    result.put("result", "");
                    LogUtil.e("TGPATask", "remote server response:null");
                }
            } catch (Exception e) {
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                resMsg = e.toString();
                LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
            } finally {
                // A second try keeps a failure while building or sending the result from escaping
                // run; it is only logged.
                try {
                    localTaskApi.put("code", resCode);
                    localTaskApi.put("msg", resMsg);
                    localTaskApi.put("param", LocalTaskParam.generateJsonStr(rawData));
                    localTaskApi.put("data", result);
                    localTaskApi.put("cmd", rawData.cmd);
                    tmp.put("localTaskApi", localTaskApi);

                    // With no callback the result is still reported below.
                    if (customPipeCallback != null) {
                        customPipeCallback.notifySystemInfo(tmp.toString());
                    }

                    long end = System.currentTimeMillis();
                    HashMap<String, String> reportData = new HashMap<>();
                    reportData.put("type", rawData.type);
                    reportData.put("cmd", rawData.cmd);
                    reportData.put("name", rawData.name);
                    reportData.put("param", LocalTaskParam.generateJsonStr(rawData));
                    reportData.put("taskUuid", uuid);
                    // Left empty because the invocation code was already returned synchronously by
                    // exceuteLocalTask.
                    reportData.put("invokeCode", "");
                    reportData.put("executeCode", String.valueOf(resCode));
                    // Covers the whole run, including the fixed two-second sleep; a probe whose
                    // HTTP call times out on both connect and read would show at least about 8000
                    // ms.
                    reportData.put("executeTime", String.valueOf(end - now));
                    reportData.put("executeResult", result.toString());
                    ReportBase.report("localTaskApi", reportData);
                } catch (Exception e1) {
                    LogUtil.e("TGPATask", String.format("Exception:%s", e1.toString()));
                    e1.printStackTrace();
                }
            }
        }
    }
}
