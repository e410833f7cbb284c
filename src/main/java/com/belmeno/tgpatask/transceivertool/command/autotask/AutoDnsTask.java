/*
 * Probes the device's local DNS resolver and stores the server's answer in the shared
 * TransceiverManager.localDns4. It may first refresh the shared IPv6 address, then sends the
 * random domain in randomUrl to the host's enq/probe_redis endpoint. AutoInitTask.prepareAutoDns
 * sets randomUrl and looks that name up before it queues this task, and checkParamValid only
 * accepts the task while randomUrl is set.
 */
package com.belmeno.tgpatask.transceivertool.command.autotask;

import android.util.Base64;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;

public class AutoDnsTask extends TNetCommandTask {

    public AutoDnsTask(String _name, long _taskID, String _type, HashMap<String, String> _map, String scene) {
        this.name = _name;
        this.taskScene = scene;
        this.taskID = _taskID;
        this.type = _type;
        this.data = new HashMap<>();
        // _map must not be null, because putAll reads it, and its entries are copied so later
        // changes to the caller's map do not reach this task.
        this.data.putAll(_map);
        this.result = new HashMap<>();
        this.result.put("taskScene", scene);
    }

    @Override
    public boolean checkParamValid() {
        return TransceiverManager.getInstance().randomUrl != null;
    }

    @Override
    public void executeTask() {

        LogUtil.i(tag, "[AutoDnsTask.executeTask] Begin! ");

        try {
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.setmConnectTimeout(3000);
            httpUtil.setmReadTimeout(3000);

            // The IPv6 refresh runs only when netprottype contains "6" and a stored IPv6 address
            // longer than three characters already exists. A reply is kept only if it contains a
            // colon.
            if (TransceiverManager.getInstance().netprottype.contains("6")) {
                if (TransceiverManager.getInstance().localIp6 != null && TransceiverManager.getInstance().localIp6.length() > 3) {
                    LogUtil.i(tag, "begin get v6ip http request:");
                    String dataJson = httpUtil.get(String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getV6Host(), "enq/getip"));
                    LogUtil.i(tag, "getip response:" + dataJson);
                    if (dataJson != null && dataJson.contains(":")) TransceiverManager.getInstance().localIp6 = dataJson;
                }
            }

            // NO_WRAP keeps the encoded domain free of newline characters inside the query string.
            String url = String.format("https://%s/%s?domain=%s", TransceiverManager.getInstance().getBaseConfig().getHost(),
                    "enq/probe_redis", Base64.encodeToString(TransceiverManager.getInstance().randomUrl.getBytes(), Base64.NO_WRAP));
            LogUtil.i(tag, "autodns url :" + url);
            Thread.sleep(2000);

            String dataJson = httpUtil.get(url);
            // A null or empty reply leaves the task as REDO so it can run again, while any
            // exception thrown in this block ends it as FAILED.
            if ((dataJson == null) || (dataJson.length() <= 0)) {
                LogUtil.e(tag, "Fail: autodns result is null");
                this.status = TaskStatus.REDO.getKey();
                this.errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                return;
            }

            LogUtil.i(tag, "dns response:" + dataJson);
            TransceiverManager.getInstance().localDns4 = dataJson;
            this.status = TaskStatus.DONE.getKey();
            this.errorCode = ErrorCode.SUCCESS.getKey();
        } catch (Exception e) {
            LogUtil.e(tag, "Fail:" + e.toString());
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
        } finally {
            LogUtil.i(tag, "Success:" + TransceiverManager.getInstance().localDns4);
        }
    }
}
