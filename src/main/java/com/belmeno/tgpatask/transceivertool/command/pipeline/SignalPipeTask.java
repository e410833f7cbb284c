package com.belmeno.tgpatask.transceivertool.command.pipeline;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Passes the server's message on to the game: the callback registered by registerCallback gets
 * {"signal":{..msg..}}.
 */
public class SignalPipeTask extends TNetCommandTask {

    public SignalPipeTask(String name, long taskID, String type, HashMap<String, String> data, String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;
        this.data = new HashMap<>(data);
        this.result = new HashMap<>();
        this.result.put("taskScene", taskScene);
        this.result.put("taskid", String.valueOf(taskID));
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", name);
        this.result.put("notify_result", "");
        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }

    @Override
    public boolean checkParamValid() {
        return data != null && data.containsKey("type");
    }

    @Override
    public void executeTask() {
        long startTimeStamp = System.currentTimeMillis();
        try {
            if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)) {
                LogUtil.e(tag, String.format("forbidden task type %s", name));
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }
            VmpCallback callback = TransceiverManager.getInstance().signalPipeCallback;
            if (callback == null) {
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.NO_CALLBACK.getKey();
                return;
            }
            JSONObject signal = new JSONObject();
            signal.put("signal", new JSONObject(data));
            result.put("notify_result", String.valueOf(callback.notifySystemInfo(signal.toString())));
            status = TaskStatus.DONE.getKey();
        } catch (Exception e) {
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Fail:%s", taskID, e));
        } finally {
            result.put("event_code", String.valueOf(errorCode));
            result.put("event_total_time", String.valueOf(System.currentTimeMillis() - startTimeStamp));
        }
    }
}
