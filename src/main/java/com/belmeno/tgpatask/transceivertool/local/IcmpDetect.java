/*
 * Runs a ping task: checkParam validates the task's string map and copies host, count, size,
 * timeout and interval into instance fields, and exceuteLocalTask, after a successful check, hands
 * an AsyncTask to the cached thread pool. The AsyncTask resolves the host and calls the native
 * ping with those fields. It turns the semicolon-separated RTT string into min, max, average and
 * loss figures. Whatever the outcome, it sends a localTaskApi JSON to the callback and files a
 * report. Because the worker reads the outer fields, checkParam must set them before the task is
 * queued.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.HashMap;

import org.json.JSONObject;

public class IcmpDetect implements ILocalTask {

    String host = "";
    int count = 3;
    int size = 32;
    /**
     * timeout and interval keep these values when the map lacks them or holds out-of-range
     * numbers, while count and size are always overwritten by a successful checkParam.
     */
    int timeout = 1000;
    int interval = 10;

    @Override
    public int checkParam(HashMap<String, String> extraData) {

        // Returns an ErrorCode key and stops at the first bad field, so fields set by earlier
        // checks stay changed.
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e("TGPATask", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        if(extraData == null){
            LogUtil.e("TGPATask", "extraData is null");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // Hosts shorter than four characters are rejected before any lookup.
        if(extraData.get("host") == null || extraData.get("host").length() < 4){
            LogUtil.e("TGPATask", "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        host = extraData.get("host");

        try {
            // A missing count becomes "1" and is written back into the caller's map, so the field
            // default of 3 does not apply here.
            if(!extraData.containsKey("count")){
                extraData.put("count", "1");
            }

            // Non-numeric text throws NumberFormatException, which is caught below as an invalid
            // count; the accepted range is 1 to 200.
            int ddwCount = Integer.parseInt(extraData.get("count"));
            if(ddwCount > 200 || ddwCount < 1){
                LogUtil.e("TGPATask", "invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            count = ddwCount;
        }
        catch (Exception e){
            LogUtil.e("TGPATask", "invalid count");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            // A missing size defaults to 16, and the accepted range is 16 to 1472; this value
            // becomes the buffer length passed to the native ping.
            if(!extraData.containsKey("size")){
                extraData.put("size", String.valueOf(16));
            }

            int ddwSize = Integer.parseInt(extraData.get("size"));
            if(ddwSize > 1472 || ddwSize < 16){
                LogUtil.e("TGPATask", "invalid size");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            size = ddwSize;
        }
        catch (Exception e){
            LogUtil.e("TGPATask", "invalid size");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            // Timeout is optional: a missing key makes parseInt(null) throw, which is only logged,
            // and only values 2 to 999 replace the 1000 default, so 1000 or 5000 leave it at 1000.
            int ddwTimeout = Integer.parseInt(extraData.get("timeout"));
            if(ddwTimeout < 1000 && ddwTimeout > 1){
                timeout = ddwTimeout;
            }
        }
        catch (Exception exception){
            exception.printStackTrace();
        }

        try {
            // Interval follows the same rule: 2 to 1499 replace the default 10, and anything else,
            // including absence, keeps it.
            int ddwInterval = Integer.parseInt(extraData.get("interval"));
            if(ddwInterval < 1500 && ddwInterval > 1){
                interval = ddwInterval;
            }
        }
        catch (Exception exception){
            exception.printStackTrace();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int exceuteLocalTask(LocalTaskParam task, String taskUuid, VmpCallback customCallback) {

        // Validation runs on the caller's thread, so bad parameters return an error code
        // synchronously and produce no callback or report.
        int errorCode = checkParam(task.param);
        if(errorCode != ErrorCode.SUCCESS.getKey()){
            return errorCode;
        }

        AsyncTask asyncTask = new AsyncTask(task, taskUuid, customCallback);
        // Success here means only that the task was queued; the ping result arrives later through
        // customCallback.
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Worker that performs the lookup and ping off the caller's thread; resCode starts as success
     * and each failure path overwrites it before the finally block reports.
     */
    private class AsyncTask implements Runnable {

        LocalTaskParam rawData;
        String uuid;
        int resCode = ErrorCode.SUCCESS.getKey();
        VmpCallback customCallback;
        /**
         * Written by the resolver thread inside run and read afterwards to decide whether
         * resolution worked.
         */
        InetAddress targetIp;

        AsyncTask(LocalTaskParam rawData, String uuid, VmpCallback customCallback) {
            this.rawData = rawData;
            this.uuid = uuid;
            this.customCallback = customCallback;
        }

        @Override
        public void run() {

            JSONObject callbackRootJson = new JSONObject();
            JSONObject localTaskApiRootJson = new JSONObject();
            JSONObject responseDataJson = new JSONObject();
            long startTime = System.currentTimeMillis();
            String msg = "";

            try {

                TransceiverManager.getInstance().refreshNetworkInfo();

                // Resolve the host on a separate thread and give it two seconds to finish
                Thread aa = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            targetIp = InetAddress.getByName(host);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                aa.start();
                // The sleep always lasts the full two seconds even if resolution finishes sooner,
                // and a thread still alive after it counts as a failure.
                Thread.sleep(2000);

                if(aa.isAlive() || targetIp == null){
                    LogUtil.e("TGPATask", "parse host timeout or failed");
                    resCode = ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
                    msg = "detect failed response:null";
                    // Returning inside try still runs the finally block, so the callback and
                    // report go out with an empty data object.
                    return;
                }

                // Only the buffer's length, the validated size, is set by this code before it goes
                // to the native ping.
                byte[] buff = new byte[size];

                NativeManager tool = NativeManager.getInstance();
                String icmpRes = tool.ping(targetIp.getHostAddress(), buff, count, interval, timeout);

                if(icmpRes == null)
                {
                    LogUtil.e("TGPATask", "detect failed response:null");
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    msg = "detect failed response:null";
                    return;
                }

                // The native result is read as semicolon-separated RTT values; String.split drops
                // trailing empty entries.
                String[] array = icmpRes.split(";");;
                int receivePackets = 0;
                float totalRtt = 0;
                float minRtt = 0;
                float maxRtt = 0;
                float avgRtt = 0;
                int pkgLossRate = 0;
                for(int i=0; i<array.length; i++){

                    // Empty entries and the -1.000 marker are skipped and so count as lost; for
                    // example "12.5;-1.000;8.0" gives 2 received, min 8.0, max 12.5 and avg 10.25.
                    if(array[i].length() < 1 || array[i].compareToIgnoreCase("-1.000") == 0 ){
                        continue;
                    }

                    // A non-numeric entry throws here, and the whole task ends as
                    // ERROR_TASK_FAIL_UNKNOWN.
                    float rtt = Float.parseFloat(array[i]);
                    receivePackets++;

                    // The first reply always sets the minimum, even at 0 ms.
                    if(minRtt > rtt || receivePackets == 1){
                        minRtt = rtt;
                    }

                    if(maxRtt < rtt){
                        maxRtt = rtt;
                    }

                    totalRtt += rtt;
                }

                // The average stays 0 when nothing was received, which avoids dividing by zero.
                if(receivePackets != 0){
                    avgRtt = totalRtt / receivePackets;
                }

                // Integer arithmetic truncates: count 3 with 1 reply gives 200/3 = 66, reported as
                // "66.0".
                pkgLossRate = (count != 0) ? ((count - receivePackets) * 100 / count) : 0;

                responseDataJson.put("ip", targetIp.getHostAddress());
                // raw_info keeps the native string with its semicolons turned into spaces.
                responseDataJson.put("raw_info", icmpRes.replaceAll(";", " ").trim());
                responseDataJson.put("min_rtt", String.valueOf(minRtt));
                responseDataJson.put("max_rtt", String.valueOf(maxRtt));
                responseDataJson.put("avg_rtt", String.valueOf(avgRtt));
                responseDataJson.put("pkg_loss_rate", String.valueOf((float) pkgLossRate));
                responseDataJson.put("send_pkg", String.valueOf(count));
                responseDataJson.put("rece_pkg", String.valueOf(receivePackets));

                LogUtil.i("TGPATask", String.format("remote server response:%s", icmpRes));
            }
            catch (Exception e){
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                msg = e.toString();
                LogUtil.e("TGPATask", String.format("Exceptin:%s\n", e.toString()));
            }
            finally {

                try {
                    // This runs on every path, so the callback and report carry whatever resCode
                    // and msg were last set.
                    localTaskApiRootJson.put("code", resCode);
                    localTaskApiRootJson.put("msg", msg);
                    localTaskApiRootJson.put("param", LocalTaskParam.generateJsonStr(rawData));
                    localTaskApiRootJson.put("data", responseDataJson);
                    localTaskApiRootJson.put("cmd", rawData.cmd);
                    callbackRootJson.put("localTaskApi", localTaskApiRootJson);
                    if (customCallback != null) {
                        customCallback.notifySystemInfo(callbackRootJson.toString());
                    }

                    // The elapsed time counts from the start of run and so includes the two-second
                    // resolution wait.
                    long executeTime = System.currentTimeMillis();

                    HashMap<String,String> extraData = new HashMap<>();
                    extraData.put("type", rawData.type);
                    extraData.put("cmd", rawData.cmd);
                    extraData.put("name", rawData.name);
                    extraData.put("param", LocalTaskParam.generateJsonStr(rawData));
                    extraData.put("taskUuid", uuid);
                    extraData.put("invokeCode", "");
                    extraData.put("executeCode", String.valueOf(resCode));
                    extraData.put("executeTime", String.valueOf(executeTime - startTime));
                    extraData.put("executeResult", responseDataJson.toString());
                    // Errors while building the JSON or reporting are only logged, so a failure
                    // here can leave the callback sent but no report filed.
                    ReportBase.report("localTaskApi", extraData);
                }
                catch (Exception exception){
                    LogUtil.e("TGPATask", String.format("Exceptin:%s", exception.toString()));
                    exception.printStackTrace();
                }
            }
        }
    }


}
