package com.belmeno.tgpatask.transceivertool.command.detectnet;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.SensitiveInfoMaganer;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/*
"type":"httpboce",
"url":"https://host/path",
"count":3,
"timeout":1500,
"interval":10

GETs url count times, interval ms apart, each with timeout ms to connect and to read; a request
counts as answered when a 200 reply came. Like BoceTask, the host must be white-listed.
*/
public class HttpBoceTask extends TNetCommandTask {
    private String urlParam = "";
    private String hostParam = "";
    private String sensitiveInfoParam = "";
    private int countParam = 3;
    private int timeoutParam = 1500;
    private int intervalParam = 10;

    public HttpBoceTask(String name, long taskID, String type, HashMap<String, String> data, String taskScene) {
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
        this.result.put("client_type", "");
        this.result.put("client_addr", "");
        this.result.put("server_addr", "");
        this.result.put("domain", "");
        this.result.put("url", "");
        this.result.put("network_type", "");
        this.result.put("send_pkg", "");
        this.result.put("rece_pkg", "");
        this.result.put("min_rtt", "");
        this.result.put("max_rtt", "");
        this.result.put("avg_rtt", "");
        this.result.put("dns_resolve_time", "");
        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }

    /**
     * url is required and must be http or https; count (1..100), timeout (10..30000) and interval
     * (10..30000) fall back to 3, 1500 and 10.
     */
    @Override
    public boolean checkParamValid() {
        if (data == null || !data.containsKey("type")) {
            return false;
        }
        try {
            URL url = new URL(data.get("url"));
            if (!url.getProtocol().equals("http") && !url.getProtocol().equals("https")) {
                return false;
            }
            urlParam = url.toString();
            hostParam = url.getHost();
        } catch (Exception e) {
            return false;
        }
        countParam = parseInRange("count", 1, 100, 3);
        timeoutParam = parseInRange("timeout", 10, 30000, 1500);
        intervalParam = parseInRange("interval", 10, 30000, 10);
        sensitiveInfoParam = data.get("sensitiveInfo") == null ? "" : data.get("sensitiveInfo");
        return true;
    }

    private int parseInRange(String key, int min, int max, int fallback) {
        try {
            int value = Integer.parseInt(data.get(key));
            if (value >= min && value <= max) {
                return value;
            }
        } catch (Exception e) {
            // falls back below
        }
        data.put(key, String.valueOf(fallback));
        return fallback;
    }

    @Override
    public void executeTask() {
        long startTimeStamp = System.currentTimeMillis();
        LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d", taskID, data.toString(), startTimeStamp));
        try {
            result.put("domain", hostParam);
            result.put("url", urlParam);
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_type", TransceiverManager.getInstance().netprottype);
            result.put("client_addr", TransceiverManager.getInstance().localIp4);
            result.putAll(SensitiveInfoMaganer.getGdprInfo(sensitiveInfoParam.split(",")));
            if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)) {
                LogUtil.e(tag, String.format("forbidden task type %s", name));
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }
            if (!TransceiverManager.getInstance().getBaseConfig().checkDetectValidByWhiteList(hostParam)) {
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKey();
                LogUtil.e(tag, String.format(Locale.ENGLISH, "Taskid=%d Failed: checkDetectValidByWhiteList false", taskID));
                return;
            }
            long dnsStart = System.currentTimeMillis();
            ArrayList<String> ips = NetUtil.getIPByLocalDns(hostParam);
            result.put("dns_resolve_time", String.valueOf(System.currentTimeMillis() - dnsStart));
            result.put("server_addr", ips.isEmpty() ? "" : ips.get(0));

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.setmConnectTimeout(timeoutParam);
            httpUtil.setmReadTimeout(timeoutParam);
            int recePkg = 0;
            long min = 0;
            long max = 0;
            long total = 0;
            for (int i = 0; i < countParam; i++) {
                if (i > 0) {
                    Thread.sleep(intervalParam);
                }
                long begin = System.currentTimeMillis();
                if (httpUtil.get(urlParam) != null) {
                    long rtt = System.currentTimeMillis() - begin;
                    min = recePkg == 0 ? rtt : Math.min(min, rtt);
                    max = Math.max(max, rtt);
                    total += rtt;
                    recePkg++;
                }
            }
            result.put("send_pkg", String.valueOf(countParam));
            result.put("rece_pkg", String.valueOf(recePkg));
            result.put("min_rtt", String.valueOf(min));
            result.put("max_rtt", String.valueOf(max));
            if (recePkg > 0) {
                result.put("avg_rtt", String.valueOf((float) total / recePkg));
            } else {
                errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
            }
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
