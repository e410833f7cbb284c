/*
 * Runs the "custom pipe" local task. checkParam requires an initialized app context and a cmdId of
 * at least two characters. exceuteLocalTask then hands an AsyncTask to the cached thread pool and
 * returns success at once. The task posts the generated request to the configured host and
 * delivers the outcome, wrapped in a "localTaskApi" JSON object, to the callback. It then reports
 * the same run, with its elapsed time, through ReportBase.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomPipe implements ILocalTask {
    public CustomPipe() {
    }

    @Override
    public int checkParam(HashMap<String, String> hashMap) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e("TGPATask", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        } else if (hashMap.get("cmdId") != null && hashMap.containsKey("cmdId") && hashMap.get("cmdId").length() >= 2) {
            return ErrorCode.SUCCESS.getKey();
        } else {
            LogUtil.e("TGPATask", "no cmdId");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

    }

    @Override
    public int exceuteLocalTask(LocalTaskParam param, String uuId, VmpCallback callback) {
        int checkParamCode = this.checkParam(param.param);
        int result;
        if (checkParamCode != ErrorCode.SUCCESS.getKey()) {
            result = checkParamCode;
            return result;
        } else {
            String urlPath = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/custompipe");
            AsyncTask task = new AsyncTask(urlPath, param, uuId, callback);
            ThreadPoolManager.getInstance().executeTaskByCachedExecutor(task);
            result = ErrorCode.SUCCESS.getKey();
            return result;
        }
    }

    /**
     * Static, so it keeps no reference to the outer instance; it carries everything the worker
     * thread needs.
     */
    private static class AsyncTask implements Runnable {
        String urlPath;
        LocalTaskParam rawData;
        String uuid;
        VmpCallback customPipeCallback;

        AsyncTask(String urlPath, LocalTaskParam rawData, String uuid, VmpCallback callback) {
            this.urlPath = urlPath;
            this.rawData = rawData;
            this.uuid = uuid;
            this.customPipeCallback = callback;
        }

        @Override
        public void run() {
            int code = ErrorCode.SUCCESS.getKey();
            JSONObject localTaskApi = new JSONObject();
            JSONObject data = new JSONObject();
            JSONObject result = new JSONObject();
            long startTime = System.currentTimeMillis();
            String msg = "";

            try {
                // Network info is refreshed on the worker thread before the request body is built.
                TransceiverManager.getInstance().refreshNetworkInfo();
                String requestData = (new CustomPipeReq(this.rawData.param)).generatePostParam();
                if (requestData == null) {
                    LogUtil.e("TGPATask", "generate requestData failed");
                    code = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                    msg = "generate requestData failed";
                } else {

                    HttpUtil httpUtil = new HttpUtil();
                    httpUtil.setmConnectTimeout(1000);
                    httpUtil.setmReadTimeout(3000);

                    String customPipeResp = httpUtil.post(this.urlPath, requestData);
                    // A null response is reported as ERROR_HTTP_RESP_NULL with an empty "result",
                    // distinct from the exception path below.
                    if (customPipeResp != null) {
                        data.put("result", customPipeResp);
                        LogUtil.i("TGPATask", String.format("response:%s", customPipeResp));
                    } else {
                        code = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                        msg = "no response from remote svr";
                        LogUtil.i("TGPATask", "response:null");
                        data.put("result", "");
                    }
                }
            } catch (Exception e) {
                code = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                msg = e.toString();
                LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
            } finally {
                try {
                    localTaskApi.put("code", code);
                    localTaskApi.put("msg", msg);
                    localTaskApi.put("param", LocalTaskParam.generateJsonStr(this.rawData));
                    localTaskApi.put("data", data);
                    localTaskApi.put("cmd", this.rawData.cmd);
                    result.put("localTaskApi", localTaskApi);
                    if (this.customPipeCallback != null) {
                        this.customPipeCallback.notifySystemInfo(result.toString());
                    }

                    // Elapsed time runs from the start of run() and so includes request
                    // generation, the HTTP call and callback delivery.
                    long endTime = System.currentTimeMillis();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", this.rawData.type);
                    params.put("cmd", this.rawData.cmd);
                    params.put("name", this.rawData.name);
                    params.put("param", LocalTaskParam.generateJsonStr(this.rawData));
                    params.put("taskUuid", this.uuid);
                    params.put("invokeCode", "");
                    params.put("executeCode",String.valueOf(code));
                    params.put("executeTime",String.valueOf(endTime - startTime));
                    params.put("executeResult",data.toString());
                    ReportBase.report("localTaskApi", params);
                } catch (Exception reportException) {
                    LogUtil.e("TGPATask", String.format("Exception:%s", reportException.toString()));
                    reportException.printStackTrace();
                }

            }

        }
    }
}
