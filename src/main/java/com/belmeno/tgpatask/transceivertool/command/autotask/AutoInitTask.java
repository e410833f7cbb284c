/*
 * Gets the list of diagnostic sub-tasks for this scene and queues each one in TransceiverManager,
 * after first setting up the local-DNS probe. executeTask calls prepareAutoDns, then takes one of
 * two paths. It replays tasks from TaskCacheManager if lastQueryTaskCloudTime is still 0, or it
 * posts a TaskReq to enq/probe_server and parses the TaskConfig reply. addTaskList turns each
 * sub-task name into a concrete task object, and queryTaskFromCloud also caches what it received.
 * Timings, the HTTP code and the processed task IDs go into result for reporting.
 */
package com.belmeno.tgpatask.transceivertool.command.autotask;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.BoceTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.HttpBoceTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.PingTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.TracertTask;
import com.belmeno.tgpatask.transceivertool.command.pipeline.SignalPipeTask;
import com.belmeno.tgpatask.transceivertool.command.syslog.SysLogTask;
import com.belmeno.tgpatask.transceivertool.command.transferfile.TransferFileTask;
import com.belmeno.tgpatask.transceivertool.command.transferfile.TransferFileV2Task;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.json.TaskConfig;
import com.belmeno.tgpatask.transceivertool.json.TaskConfigSub;
import com.belmeno.tgpatask.transceivertool.json.TaskReq;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.TaskCacheManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AutoInitTask extends TNetCommandTask {

    public AutoInitTask(String _name, long _taskID, String _type, HashMap<String, String> _map, String scene) {
        this.name = _name;
        this.taskScene = scene;
        this.taskID = _taskID;
        this.type = _type;
        this.data = new HashMap<>();
        this.data.putAll(_map);
        this.result = new HashMap<>();
        // response_code starts empty, so the key exists even when the cached path runs or the
        // query fails before parsing.
        this.result.put("response_code", "");
        this.result.put("taskScene", scene);
    }

    @Override
    public boolean checkParamValid() {
        return true;
    }

    /**
     * Returns the milliseconds spent on the blocking lookup of the random domain, or 0 when it was
     * skipped. do/while(false) lets the switch check leave with break. The domain is created only
     * while randomUrl is null, so later calls skip the lookup while it stays set. The lookup
     * itself runs only when localDns4 is null or at most one character long.
     */
    private long prepareAutoDns() {
        long ldnsCostTime = 0;
        do {
            if (!TransceiverManager.getInstance().getBaseConfig().getLdnsSwitch()) {
                LogUtil.i(tag, "ldns has been close by baseConfig");
                break;
            }
            if (TransceiverManager.getInstance().randomUrl == null) {
                TransceiverManager.getInstance().randomUrl = String.format("%s.%s", CosSigUtil.getUUID(), TransceiverManager.getInstance().getBaseConfig().getLdnsDomain());
                if (TransceiverManager.getInstance().localDns4 == null || TransceiverManager.getInstance().localDns4.length() <= 1) {
                    LogUtil.i(tag, String.format("randomUrl = %s", TransceiverManager.getInstance().randomUrl));
                    long runTimeStart = System.currentTimeMillis();
                    try {
                        InetAddress addr = InetAddress.getByName(TransceiverManager.getInstance().randomUrl);
                        LogUtil.i(tag, addr.toString());
                        // An AutoDnsTask is queued only if the lookup returned without an
                        // exception; a failed lookup queues nothing and still leaves randomUrl
                        // set. The resolved address itself is only logged.
                        TransceiverManager.getInstance().addTaskList(-1, new AutoDnsTask("dns", 1, "dns", new HashMap<>(), taskScene));
                    } catch (Exception e) {
                        LogUtil.i(tag, "InetAddress.getByName timeout");
                    }
                    // The measured time covers the lookup attempt whether it succeeded or threw.
                    ldnsCostTime = System.currentTimeMillis() - runTimeStart;
                    LogUtil.i(tag, String.format(Locale.ENGLISH, "getByName cost time is %d", ldnsCostTime));
                }
            }
        } while (false);
        return ldnsCostTime;
    }

    private void addTaskList(List<TaskConfigSub> taskSubs) {
        // Only the first ten entries are queued. For example, with 14 sub-tasks, subList(0, 10)
        // takes the first ten and drops the other four here, although queryTaskFromCloud still
        // caches all 14.
        for (TaskConfigSub taskSub : taskSubs.subList(0, Math.min(taskSubs.size(), 10))) {
            // Every processed ID is added before the name is checked, unsupported names included,
            // which gives a string like ",12,15" with a leading comma.
            this.taskIdList = String.format(Locale.ENGLISH, "%s,%d", this.taskIdList, taskSub.taskID);
            // Names match without regard to case. "log" and "log_v2" both get type "log" but
            // create different task classes.
            if (taskSub.name.compareToIgnoreCase("ping") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new PingTask(taskSub.name, taskSub.taskID, "ping", taskSub.msg, taskScene));
            } else if (taskSub.name.compareToIgnoreCase("boce") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new BoceTask(taskSub.name, taskSub.taskID, "boce", taskSub.msg, taskScene));
            } else if (taskSub.name.compareToIgnoreCase("httpboce") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new HttpBoceTask(taskSub.name, taskSub.taskID, "httpboce", taskSub.msg, taskScene));
            } else if (taskSub.name.compareToIgnoreCase("tracert") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new TracertTask(taskSub.name, taskSub.taskID, "tracert", taskSub.msg, taskScene));
            } else if (taskSub.name.compareToIgnoreCase("syslog") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new SysLogTask(taskSub.name, taskSub.taskID, "syslog", taskSub.msg, taskScene));
            } else if (taskSub.name.compareToIgnoreCase("log") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new TransferFileTask(taskSub.name, taskSub.taskID, "log", taskSub.msg, taskScene));
            } else if (taskSub.name.compareToIgnoreCase("log_v2") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new TransferFileV2Task(taskSub.name, taskSub.taskID, "log", taskSub.msg, taskScene));
            } else if (taskSub.name.compareToIgnoreCase("signal") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new SignalPipeTask(taskSub.name, taskSub.taskID, "signal", taskSub.msg, taskScene));
            } else {
                LogUtil.i(tag, String.format("unsupport task type %s", taskSub.name));
            }
        }
    }

    /**
     * Returns the size of the full sub-task list in the reply, not the ten that get queued. It
     * returns -1 with ERROR_HTTP_RESP_NULL when the body is null, and -1 with
     * ERROR_DATA_INIT_PARSE on any exception, JSON errors included.
     */
    private int queryTaskFromCloud(String url, String request_info) {
        String dataJson;
        TaskConfig dataConfig = new TaskConfig();

        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(3000);
        httpUtil.setmReadTimeout(3000);

        try {
            HashMap<String, String> hm = httpUtil.postWithCode(url, request_info);
            dataJson = hm.get("respData");
            // httpCode is stored before the null check, so the real HTTP status is still reported
            // when the body is missing.
            this.httpCode = hm.get("httpCode");
            LogUtil.i(tag, String.format("cloudconfig response:%s", dataJson));
            if (dataJson == null) {
                this.errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                return -1;
            }
            JSONObject jsonObject = new JSONObject(dataJson);
            dataConfig.parseJson(jsonObject);
            this.result.put("response_code", String.valueOf(dataConfig.code));
            // The shared localIp4 is overwritten with the address the server reports.
            TransceiverManager.getInstance().localIp4 = dataConfig.ip;

            addTaskList(dataConfig.task);

            // This cache is what executeTask replays when lastQueryTaskCloudTime is 0.
            for (TaskConfigSub taskconfig : dataConfig.task) {
                TaskCacheManager.getInstance().addTaskCache(String.valueOf(taskconfig.taskID), taskconfig);
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Parse Remote response Fail!");
            e.printStackTrace();
            this.errorCode = ErrorCode.ERROR_DATA_INIT_PARSE.getKey();
            return -1;
        }

        return dataConfig.task.size();
    }

    /**
     * Both fields are reset at the start of executeTask, so running the same object again, for
     * example after REDO, does not carry over the old code or IDs.
     */
    private String httpCode = "-1";
    private String taskIdList = "";

    @Override
    public void executeTask() {
        this.httpCode = "-1";
        this.taskIdList = "";
        int task_num = 0;
        long startTimeStamp = System.currentTimeMillis();
        LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d",
                taskID, this.data.toString(), startTimeStamp));

        long ldnsCostTime = prepareAutoDns();
        LogUtil.v(tag, String.valueOf(ldnsCostTime));

        ArrayList<TaskConfigSub> taskSubs = TaskCacheManager.getInstance().getAllTask();
        // Cached tasks are replayed only while lastQueryTaskCloudTime is 0. Once this method sets
        // it at the end, later runs query the server. On this path httpCode stays "-1".
        if ((taskSubs != null) && (taskSubs.size() > 0) && (TransceiverManager.getInstance().lastQueryTaskCloudTime == 0)) {
            task_num = taskSubs.size();
            addTaskList(taskSubs);

            this.status = TaskStatus.DONE.getKey();
            this.errorCode = ErrorCode.SUCCESS.getKey();
        } else {
            //query task
            TaskReq req = new TaskReq(taskScene);
            String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(),
                    "enq/probe_server");
            String request_info = req.generatePostParam();
            // A null request body fails the task without any network call, and task_num stays 0.
            if (request_info == null) {
                LogUtil.e(tag,
                        String.format(Locale.ENGLISH, "Taskid=%d Failed,generate request info failed ", this.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
            } else {
                LogUtil.i(tag,
                        String.format(Locale.ENGLISH, "Taskid=%d  request_info:%s ", this.taskID, request_info));
                task_num = queryTaskFromCloud(url, request_info);
                // Tells a missing body, which is retried as REDO, apart from parse and other
                // failures, which are final as FAILED, by using the errorCode that
                // queryTaskFromCloud set.
                if (task_num == -1) {
                    if (this.errorCode == ErrorCode.ERROR_HTTP_RESP_NULL.getKey()) {
                        this.status = TaskStatus.REDO.getKey();
                        LogUtil.e(tag, String.format(Locale.ENGLISH, "Taskid=%d Failed,response info is null ", this.taskID));
                    } else {
                        this.status = TaskStatus.FAILED.getKey();
                        LogUtil.e(tag, String.format(Locale.ENGLISH, "Taskid=%d Failed,parse response info failed ", this.taskID));
                    }
                } else {
                    this.status = TaskStatus.DONE.getKey();
                    this.errorCode = ErrorCode.SUCCESS.getKey();
                }
            }
        }

        // startTimeStamp now holds the elapsed milliseconds. http_time is that total minus the DNS
        // lookup, so 3400 ms in all with a 1200 ms lookup reports http_time 2200.
        startTimeStamp = System.currentTimeMillis() - startTimeStamp;
        LogUtil.i(tag, String.format(Locale.ENGLISH, "process done,cost %dms,errorCode=%d", startTimeStamp, this.errorCode));

        this.result.put("task_num", String.valueOf(task_num));
        this.result.put("ldns_time", String.valueOf(ldnsCostTime));
        this.result.put("http_time", String.valueOf(startTimeStamp - ldnsCostTime));
        this.result.put("event_code", String.valueOf(this.errorCode));
        this.result.put("event_total_time", String.valueOf(startTimeStamp));
        this.result.put("http_code", this.httpCode);
        this.result.put("task_list", this.taskIdList);

        // The time is set even when the query failed, so no later run uses the cached branch while
        // it stays non-zero.
        TransceiverManager.getInstance().lastQueryTaskCloudTime = System.currentTimeMillis();
    }
}
