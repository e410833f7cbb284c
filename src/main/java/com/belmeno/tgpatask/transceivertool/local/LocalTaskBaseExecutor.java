package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;

import java.util.HashMap;

/**
 * Runs one local task of a type. executeTask gives whether it started.
 */
public abstract class LocalTaskBaseExecutor {
    protected LocalTaskParam mLocalParam;
    protected String mUuid;
    protected VmpCallback mVmpCallback;

    public LocalTaskBaseExecutor(LocalTaskParam localParam, String uuid, VmpCallback callback) {
        mLocalParam = localParam;
        mUuid = uuid;
        mVmpCallback = callback;
    }

    public abstract LocalTaskResult executeTask();

    /**
     * Reports the start of the task as ENQ_localTaskApi; the task reports its execution itself.
     */
    public void reportTaskExecuteResult2Cloud(LocalTaskResult res) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", mLocalParam.type);
        params.put("cmd", mLocalParam.cmd);
        params.put("name", mLocalParam.name);
        params.put("param", LocalTaskParam.generateJsonStr(mLocalParam));
        params.put("taskUuid", mUuid);
        params.put("invokeCode", res.errorCode.getKeyStr());
        params.put("executeCode", "");
        params.put("executeTime", "");
        params.put("executeResult", res.errorDesc);
        ReportBase.report("localTaskApi", params);
    }
}
