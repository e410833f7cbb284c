/*
 * Entry point for local tasks given as JSON. start2Execute parses the JSON into a LocalTaskParam,
 * and executeTypeTask picks the TASK or MONITOR executor by taskType and runs it under a fresh
 * uuid. Failures of any kind become a LocalTaskResult, and only a non-SUCCESS result is pushed to
 * the callback here; a successful task leaves all notification to the executors and the tasks they
 * start.
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.util.Log;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.Locale;

import org.json.JSONObject;

public class LocalTaskFactory {

    private static LocalTaskResult executeTypeTask(LocalTaskParam taskParam, VmpCallback callback) {
        LocalTaskResult res;
        try {
            // A new uuid per call identifies this run; LocalDns, for one, uses it as the probe
            // label.
            String uuid = CosSigUtil.getUUID();
            if (taskParam.taskType == LocalTaskType.TASK) {
                LocalTaskGeneralExecutor executor = new LocalTaskGeneralExecutor(taskParam, uuid, callback);
                res = executor.executeTask();
            } else if (taskParam.taskType == LocalTaskType.MONITOR) {
                LocalTaskMonitorExecutor executor = new LocalTaskMonitorExecutor(taskParam, uuid, callback);
                res = executor.executeTask();
            } else {
                // Any other type is rejected with its type string in the message.
                res = new LocalTaskResult(ErrorCode.ERROR_PARAM_TASK_INVALID, String.format("check local task data type error! type: %s", taskParam.taskType.getType()));
            }
        } catch (Throwable throwable) {
            LogUtil.i("TGPATask", "call localTask exception");
            res = new LocalTaskResult(ErrorCode.FAILED, "call localTask exception");
            throwable.printStackTrace();
        }
        return res;
    }

    private static void reportTaskExecuteResult2Game(LocalTaskResult res, LocalTaskParam taskParam, String localParamJson, VmpCallback callback) {
        try {
            LogUtil.i("TGPATask", String.format(Locale.ENGLISH, "call localTask done, errorCode=%d, %s", res.errorCode.getKey(), res.errorDesc));
            JSONObject data = new JSONObject();
            data.put("code", res.errorCode.getKey());
            data.put("msg", res.errorDesc);

            // The raw input string is echoed back unchanged, even when it failed to parse.
            data.put("param", localParamJson);
            data.put("cmd", taskParam.taskCMD);
            data.put("type", taskParam.taskType);
            data.put("data", new JSONObject());

            JSONObject dataTmp = new JSONObject();
            // The inner object is nested as a JSON string rather than as an object.
            dataTmp.put("localTaskApi", data.toString());
            // A null callback throws here; the catch below only logs it, so nothing reaches the
            // game.
            callback.notifySystemInfo(dataTmp.toString());

        } catch (Throwable throwable) {
            Log.e("TGPATask", "make report data for game exception!");
            throwable.printStackTrace();
        }

    }

    public static void start2Execute(String localParamJson, VmpCallback callback) {
        LocalTaskParam taskParam = new LocalTaskParam();
        if (taskParam.parseJson(localParamJson)) {
            LocalTaskResult res = executeTypeTask(taskParam, callback);
            // On success the executors have already taken over reporting, so nothing more is sent.
            if (res.errorCode == ErrorCode.SUCCESS) {
                return;
            }
            reportTaskExecuteResult2Game(res, taskParam, localParamJson, callback);
        } else {
            LocalTaskResult res = new LocalTaskResult(ErrorCode.ERROR_PARAM_TASK_INVALID, "parse local task data to json error!");
            reportTaskExecuteResult2Game(res, taskParam, localParamJson, callback);
        }
    }
}
