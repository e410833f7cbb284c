/*
 * Runs a UDP probe as a local task. checkParam validates a string map and stores host, port,
 * count, timeout and content in this instance's fields. After a successful check, exceuteLocalTask
 * hands an AsyncTask to a cached thread pool. The task resolves the host on its own thread, sends
 * packets through NetUtil.sendUDPClient, and turns the per-packet results into RTT and loss
 * figures. It always finishes by sending a JSON reply to the callback and a report map. The task
 * reads the outer fields when it runs, so the check must set them first.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.model.NetworkData;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class UdpDetect implements ILocalTask {
    /**
     * Set only by checkParam. The fields below keep their defaults until a check overrides them,
     * and AsyncTask reads them at run time rather than copying them.
     */
    String host;
    int port = 80;
    int localPort = 0;
    int count = 3;
    /**
     * Stays at 200 when the map's timeout is missing, unparsable or outside 2..1499.
     */
    int timeout = 200;
    /**
     * checkParam never sets this, so sendUDPClient always receives 10.
     */
    int interval = 10;
    String content="123";
    String localIP;

    /**
     * udp 校验参数是否合法
     */
    @Override
    public int checkParam(HashMap<String, String> map) {
        // Starts as the invalid-task code and becomes SUCCESS only once content passes, the last
        // check. An invalid host or content falls through and returns this code.
        ErrorCode code = ErrorCode.ERROR_PARAM_TASK_INVALID;
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e("TGPATask", "please init first");
            code = ErrorCode.ERROR_DATA_INIT_INVALID;
        } else if (map.get("host") == null || map.get("host").length() < 4) {
            LogUtil.e("TGPATask", "invalid host");
        } else {
            host = map.get("host");
            try {

                // Port is required: a missing or non-numeric value throws and returns the invalid
                // code, and a valid value lies in 1..65535.
                int nPort = Integer.parseInt(map.get("port"));
                if (nPort > 65535 || nPort < 1) {
                    LogUtil.e("TGPATask", "invalid port");
                    return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                } else {
                    port = nPort;
                }
            } catch (Exception ex) {
                LogUtil.e("TGPATask", "invalid port");
                return code.getKey();
            }

            try {

                // A missing count is written back into the caller's map as "1", so after a
                // successful check the field's default of 3 is always replaced.
                if(!map.containsKey("count")){
                    map.put("count","1");
                }
                int nCount = Integer.parseInt(map.get("count"));
                if (nCount > 200 || nCount < 1) {
                    LogUtil.e("TGPATask", "invalid count");
                    return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                } else {
                    count = nCount;
                }
            } catch (Exception ex) {
                LogUtil.e("TGPATask", "invalid count");
                return code.getKey();
            }

            try {
                // Timeout is optional. Parse failures are only printed, and only values strictly
                // between 1 and 1500 are kept, so 1500 leaves the previous value.
                int nTimeout = Integer.parseInt(map.get("timeout"));
                if(nTimeout<1500&&nTimeout>1) {
                    timeout = nTimeout;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Content must be 2 to 60000 characters; otherwise the method returns the invalid-task
            // code.
            if (map.get("content") == null || map.get("content").length() < 2 || map.get("content").length()>60000) {
                LogUtil.e("TGPATask", "invalid content");
            } else {
                content = map.get("content");
                code = ErrorCode.SUCCESS;
            }
            }

        return code.getKey();
    }

    /**
     * udp 执行本地任务
     * @param param        请求参数
     * @param taskUuid     任务ID
     * @param vmpCallback  回调
     */
    @Override
    public int exceuteLocalTask(LocalTaskParam param, String taskUuid,VmpCallback vmpCallback) {
        int code;
        // A failed check returns its code at once and no thread is started.
        code = checkParam(param.param);
        if(code!=ErrorCode.SUCCESS.getKey()){
            return code;
        }
      AsyncTask task = new AsyncTask(param,taskUuid,vmpCallback);
      // Returns before the probe runs; the outcome arrives later through the callback and the
      // report.
      ThreadPoolManager.getInstance().executeTaskByCachedExecutor(task);
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * 异步请求类
     */
    private class AsyncTask implements  Runnable{
        private LocalTaskParam rawData;
        private VmpCallback customCallback;
        private String uuid;
        /**
         * Stays SUCCESS unless resolution fails or an exception is caught.
         */
        private int resCode = ErrorCode.SUCCESS.getKey();
        /**
         * Written by the resolver thread and read by run after the fixed wait.
         */
        private InetAddress targetIp;
        AsyncTask(LocalTaskParam rawData,String uuid,VmpCallback callback){
            this.rawData = rawData;
            this.uuid = uuid;
            this.customCallback = callback;
        }
        @Override
        public void run() {
            JSONObject main = new JSONObject();
            JSONObject localTaskApi = new JSONObject();
            JSONObject data = new JSONObject();
            long startTime = System.currentTimeMillis();
            String msg ="";
            try {
                TransceiverManager.getInstance().refreshNetworkInfo();
                // Resolving on a separate thread keeps a slow lookup from blocking past the wait
                // below.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            targetIp = InetAddress.getByName(host);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                t.start();
                // Always waits the full 2 seconds. If the lookup is still running or produced no
                // address, the probe is reported as a DNS failure.
                Thread.sleep(2000);
                String ip = "";

                if (!t.isAlive() && targetIp != null) {
                    ip = targetIp.getHostAddress();
                    List<NetworkData> rtts = NetUtil.sendUDPClient(ip, port,count,content,timeout,interval);
                    // Counts the replies whose mResult is true.
                    int badnessCount = 0;
                    int totalRtt = 0;
                    int maxRtt = 0;
                    int minRtt = 0;
                    String raw_res = "";
                    String raw_info_res = "";
                    // Builds two space-separated strings, one entry per packet. A failed packet
                    // adds "-1" to the RTT string, giving for example "12 -1 15 ". A null reply
                    // body appears as "x".
                    for (NetworkData rtt : rtts) {
                        String rawContent = rtt.mRawContent == null ? "x" : rtt.mRawContent;
                        raw_info_res = String.format(Locale.ENGLISH,"%s%s ", raw_info_res,rawContent);
                        if (!rtt.mResult) {
                            raw_res = String.format("%s%s ", raw_res,"-1");
                        } else {
                            raw_res = String.format(Locale.ENGLISH,"%s%d ", raw_res,rtt.mRTT);
                            totalRtt += rtt.mRTT;
                            badnessCount++;
                            // badnessCount is 1 only for the first successful reply, so the
                            // first RTT always replaces it.
                            if (minRtt > rtt.mRTT || badnessCount == 1) {
                                minRtt = rtt.mRTT;
                            }
                            if (maxRtt < rtt.mRTT) {
                                maxRtt = rtt.mRTT;
                            }
                        }
                    }

                    float avgRTT = 0;
                    // With RTTs 12 and 15, avgRTT is 27/2 = 13.5. With no replies, min, max and
                    // average all stay 0.
                    if(badnessCount!=0) avgRTT =(float) totalRtt/badnessCount;
                    // Uses integer division: 3 sent with 2 replies gives (3-2)*100/3 = 33.
                    int lossRate =  UdpDetect.this.count ==0?0:(UdpDetect.this.count -badnessCount)*100/ UdpDetect.this.count;

                    data.put("ip", targetIp.getHostAddress());
                    // The "raw_info" key holds the RTT string and "raw_response" holds the reply
                    // text.
                    data.put("raw_info", raw_res);
                    data.put("raw_response", raw_info_res);
                    data.put("min_rtt", String.valueOf(minRtt));
                    data.put("max_rtt", String.valueOf(maxRtt));
                    data.put("avg_rtt", String.valueOf(avgRTT));
                    data.put("pkg_loss_rate", String.valueOf(lossRate));
                    data.put("send_pkg", String.valueOf(UdpDetect.this.count));
                    data.put("rece_pkg", String.valueOf(badnessCount));
                    LogUtil.i("TGPATask", String.format("remote server response: %s", raw_info_res));
                } else {
                    LogUtil.e("TGPATask", "parse host timeout or failed");
                    resCode = ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
                    // data stays empty in this case, so the reply carries only the code and this
                    // message.
                    msg = "detect failed response:null";
                }
            } catch (Exception ex) {
                // Catches failures from the network refresh, the sleep, the send or the JSON puts,
                // and reports them as an unknown task failure.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                msg = ex.toString();
                LogUtil.e("TGPATask",String.format("Exception:%s",ex.toString()));
            }finally {
                // The finally block runs after success or failure, so the callback, when non-null,
                // always gets a reply and a report is always attempted. Its own try means errors
                // here are only logged.
                try {
                    localTaskApi.put("code", resCode);
                    localTaskApi.put("msg", msg);
                    localTaskApi.put("param", LocalTaskParam.generateJsonStr(rawData));
                    localTaskApi.put("data", data);
                    localTaskApi.put("cmd", this.rawData.cmd);
                    main.put("localTaskApi", localTaskApi);
                    if (customCallback != null) {
                        customCallback.notifySystemInfo(main.toString());
                    }
                    long stopTime = System.currentTimeMillis();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", rawData.type);
                    map.put("cmd", rawData.cmd);
                    map.put("name", rawData.name);
                    map.put("param", LocalTaskParam.generateJsonStr(rawData));
                    map.put("taskUuid", uuid);
                    map.put("invokeCode", "");
                    map.put("executeCode", String.valueOf(resCode));
                    // Measured from the start of run, so it includes the fixed 2-second resolution
                    // wait.
                    map.put("executeTime", String.valueOf(stopTime - startTime));
                    map.put("executeResult", data.toString());
                    ReportBase.report("localTaskApi", map);
                } catch (Exception ex) {
                    LogUtil.e("TGPATask", String.format("Exception:%s", ex.toString()));
                    ex.printStackTrace();
                }
            }
        }

    }
}
