/*
 * Tracks network QoS sessions per IP address in a process-wide singleton and keeps a local JSON
 * file in step with them. startQosApp checks its input and config on the caller's thread. A worker
 * thread then checks the network type, gets a token where the qosType needs one, and tears down
 * any earlier session for the ip. It may run a native ping probe, asks the host's enq/startQos for
 * a session and records the granted ips through addQosInfo. Every change to ipQoSInfoMap is
 * written to the file by rsyncQosRecord. stopQosApp and cancelQosAll stop everything, and
 * clearHistoryQos stops unexpired sessions listed in the file. The two ip maps are guarded by the
 * instance lock; the event id map, tag and token fields are read and written without it.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.json.QosStrategyReq;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.DateUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QosService {

    /**
     * Starts empty and is replaced only by refreshSecurityToken when a token reply carries
     * "result".
     */
    private String securityToken = "";
    /**
     * Null until the first successful refreshSecurityToken, which sets it together with
     * securityToken and mdatetime.
     */
    private String nonce;
    private String mdatetime;
    /**
     * Maps an ip to the uuid from the last startQos reply for it. cancelQosAll and clearHistoryQos
     * replace it with a new empty map.
     */
    private HashMap<String,String> qosEventIdMap = new HashMap<>();
    /**
     * One tag for the whole service, not one per ip, so each start overwrites the tag of the one
     * before it.
     */
    private String qosEventTag = "";

    /**
     * Maps an ip to a JSONObject with correlationId, qosType and endTimeStamp in epoch seconds.
     * rsyncQosRecord writes this map to the local file, and the isQos checks read it.
     */
    private HashMap<String,JSONObject> ipQoSInfoMap = new HashMap<>();
    /**
     * Holds the PingMonitor started for each ip when the server asks for one. A new start for the
     * same ip stops the old monitor and replaces it. cancelQosAll stops and drops all of them.
     */
    private HashMap<String,PingMonitor> ipPingMonitorInfoMap = new HashMap<>();

    /**
     * Wraps one id in a list so that single and batch cancels share one request path.
     */
    private String cancelQosByCorrelationId(String correlationId,String qosType){
        ArrayList<String> correlationIdList = new ArrayList<>();
        correlationIdList.add(correlationId);
        return cancelQosByCorrelationId(correlationIdList,qosType);
    }

    private String cancelQosByCorrelationId(ArrayList<String> correlationIdList, String qosType) {
        String ret = "";
        // The host is read from the base config on each call, so a config change takes effect on
        // the next request.
        String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/stopQos");
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(10000);
        httpUtil.setmReadTimeout(10000);
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            for (String str : correlationIdList) {
                jsonArray.put(str);
            }
            jsonObject.put("instanceId", jsonArray);
            jsonObject.put("qosType", qosType);
            String resJsonStr = httpUtil.post(url, jsonObject.toString());
            if (resJsonStr == null) {
                return "-2";
            }
            JSONObject resJsonObj = new JSONObject(resJsonStr);
            // getInt throws when "code" is absent; the catch below turns that into "-2".
            int code = resJsonObj.getInt("code");
            return String.valueOf(code);
        } catch (Exception e) {
            LogUtil.e("TGPATask", String.format("correlationId=[%s]拆除异常, message=[%s]", correlationIdList.toString(), e.toString()));
            ret = "-2";
        }
        return ret;
    }

    /**
     * Holder-class idiom: the nested class is loaded, and INSTANCE built, on the first call only,
     * and JVM class initialization makes sure it is built once.
     */
    public static QosService getInstance() {
        return QosService.QosServiceInstance.INSTANCE;
    }

    /**
     * Sends the same request body as the cancel path, but to enq/queryQos. Returns true only when
     * code is 0 and data maps this correlationId to exactly "success". A null reply, another code,
     * a missing data object or key, or any exception all give false.
     */
    private  boolean queryQosByCorrelationId(String correlationId,String qosType){
        ArrayList<String> correlationIdList = new ArrayList<>();
        correlationIdList.add(correlationId);
        String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/queryQos");
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(10000);
        httpUtil.setmReadTimeout(10000);
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            for (String str : correlationIdList) {
                jsonArray.put(str);
            }
            jsonObject.put("instanceId", jsonArray);
            jsonObject.put("qosType", qosType);
            String resJsonStr = httpUtil.post(url, jsonObject.toString());
            if (resJsonStr == null) {
                return false;
            }
            JSONObject resJsonObj = new JSONObject(resJsonStr);
            int code = resJsonObj.getInt("code");
            // The comparison is case-sensitive, so "SUCCESS" counts as not in use.
            if (code == 0 && resJsonObj.getJSONObject("data").getString(correlationId).equals("success")) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", String.format("correlationId=[%s]拆除异常, message=[%s]", correlationIdList.toString(), e.toString()));
        }
        return false;
    }

    /**
     * Rewrites the whole file from a snapshot of ipQoSInfoMap as
     * {"qos":{"record":[{ip,correlationId,qosType,endTimeStamp},...]}}. An empty map writes an
     * empty record array. It is synchronized, and callers that already hold the lock re-enter it
     * because Java monitors are reentrant.
     */
    private synchronized void rsyncQosRecord(){
        String qosLogFileStr = String.format("%s/%s",
                FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()),
                ConfigConsts.QOSLOCALFILE);
        FileUtil.createFile(qosLogFileStr);
        // A second create is tried only if the file still is not found after the first attempt.
        if (!FileUtil.checkFileExsits(qosLogFileStr)) {
            FileUtil.createFile(qosLogFileStr);
        }
        try {
            LogUtil.i("TGPATask", "try to init qos record by file");
            JSONObject logObj = new JSONObject();
            JSONObject recordObj = new JSONObject();
            JSONArray recordArr = new JSONArray();
            // An exception on any entry leaves this loop before saveFile runs, so the file keeps
            // its earlier content.
            for(String ip:ipQoSInfoMap.keySet()){
                JSONObject tmpObj = new JSONObject();
                tmpObj.put("ip",ip);
                tmpObj.put("correlationId",ipQoSInfoMap.get(ip).getString("correlationId"));
                tmpObj.put("qosType",ipQoSInfoMap.get(ip).getString("qosType"));
                tmpObj.put("endTimeStamp",ipQoSInfoMap.get(ip).getString("endTimeStamp"));
                recordArr.put(tmpObj);
            }
            recordObj.put("record",recordArr);
            logObj.put("qos",recordObj);
            FileUtil.saveFile(qosLogFileStr,logObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("TGPATask",e.toString());
        }
    }

    /**
     * Returns null rather than an empty list when the map is null or empty, or when qosDuration is
     * outside 1..3600 seconds. Each ip replaces any earlier entry for it. Its end time is now +
     * qosDuration - 30, so with now=1000 and qosDuration=600 the stored endTimeStamp is 1570. The
     * returned list holds only the ips that were stored, and the file is written once after the
     * loop.
     */
    public synchronized ArrayList<String> addQosInfo(HashMap<String, String> ipCorrelationId,int qosDuration){
        if(ipCorrelationId == null || ipCorrelationId.size() < 1 || qosDuration < 1 || qosDuration > 60 * 60){
            LogUtil.e("TGPATask","check param failed");
            return null;
        }
        ArrayList<String> resArray = new ArrayList<>();
        for(String ip:ipCorrelationId.keySet()) {
            // Read for each ip, in epoch seconds, so all ips in one call share nearly the same
            // start.
            long curTime = System.currentTimeMillis() / 1000;
            long endTimeStamp = curTime + qosDuration;
            JSONObject qosInfoObejct = new JSONObject();
            try {
                qosInfoObejct.put("correlationId",ipCorrelationId.get(ip));
                // qosType comes from the current control config, not from the server reply.
                // Cancels later send this stored value.
                qosInfoObejct.put("qosType", TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType());
                // recorded end time is 30 seconds earlier than the granted duration
                qosInfoObejct.put("endTimeStamp", endTimeStamp - 30L);
                ipQoSInfoMap.put(ip,qosInfoObejct);
                resArray.add(ip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        rsyncQosRecord();
        return resArray;
    }

    /**
     * Empties the event ids and tag even when nothing is tracked; in that case it only rewrites
     * the file as an empty record list. Otherwise it sends one stopQos per tracked ip, and a
     * stored entry missing its fields is logged as "-3". It then stops every monitor, clears both
     * maps and saves. The HTTP calls run while the lock is held, so other synchronized members
     * wait for them.
     */
    public synchronized void cancelQosAll(){
        qosEventTag = "";
        qosEventIdMap = new HashMap<>();
        if(ipQoSInfoMap.size() <= 0 && ipPingMonitorInfoMap.size() <= 0){
            rsyncQosRecord();
            return;
        }
        JSONObject optStatistic = new JSONObject();

        for (Map.Entry<String,JSONObject> entry: ipQoSInfoMap.entrySet()) {
            JSONObject valObject = entry.getValue();
            try {
                String res = cancelQosByCorrelationId(valObject.getString("correlationId"),valObject.getString("qosType"));
                // Every entry is dropped at the end whatever code came back, so a failed stop is
                // not retried from memory.
                optStatistic.put(entry.getKey(), res);
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    optStatistic.put(entry.getKey(), "-3");
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    LogUtil.e("TGPATask",e.toString());
                }
            }
        }

        for(String ip:ipPingMonitorInfoMap.keySet()) {
            // Null monitor values are skipped rather than stopped.
            if (ipPingMonitorInfoMap.get(ip) != null) {
                ipPingMonitorInfoMap.get(ip).stopMonitor();
            }
        }

        LogUtil.i("TGPATask", "cancelQoSResult:" + optStatistic.toString());
        ipQoSInfoMap.clear();
        ipPingMonitorInfoMap.clear();
        rsyncQosRecord();
    }

    /**
     * Reads the records file, which may come from an earlier run, and sends stopQos for each
     * record whose endTimeStamp is still ahead of now and whose correlationId and qosType are
     * non-empty. With now=1500, a record ending at 1570 is cancelled and one ending at 1400 is
     * skipped. It takes no lock and leaves ipQoSInfoMap untouched, so in-memory entries reappear
     * in the file on the next rsyncQosRecord.
     */
    public void clearHistoryQos(){
        String qosLogFileStr = String.format(
                "%s/%s",
                FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()),
                ConfigConsts.QOSLOCALFILE
        );
        // Returning here comes before the try, so the finally does not run and the event ids and
        // tag keep their values.
        if (!FileUtil.checkFileExsits(qosLogFileStr)){
            return;
        }
        try {
            LogUtil.i("TGPATask", "try to init qos record by file");
            String fileStr = FileUtil.getStringFromFile(qosLogFileStr);
            JSONObject objRecord = new JSONObject(fileStr);
            JSONArray jsonArray = objRecord.getJSONObject("qos").getJSONArray("record");
            long curTime = System.currentTimeMillis() / 1000;
            for(int i = 0; i < jsonArray.length(); i ++) {
                // This read sits outside the inner try. A record without a readable endTimeStamp
                // goes to the outer catch and ends the loop, but the finally still resets the
                // file.
                long endTimeStamp = jsonArray.getJSONObject(i).getLong("endTimeStamp");
                try {
                    String correlationId = jsonArray.getJSONObject(i).getString("correlationId");
                    String qosType = jsonArray.getJSONObject(i).getString("qosType");
                    // Only records that have not expired are cancelled; expired ones are left for
                    // the file reset below.
                    if(endTimeStamp > curTime &&  correlationId.equals("") == false && qosType.equals("") == false) {
                        LogUtil.i("TGPATask", String.format("[qos delete]%s %s %s",
                                "ip:" + jsonArray.getJSONObject(i).getString("ip"),
                                correlationId,
                                cancelQosByCorrelationId(correlationId,qosType)));
                    }
                }catch (Exception ex){
                    LogUtil.e("TGPATask", "ip:"+jsonArray.getJSONObject(i).getString("ip")+",error:"+ex.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("TGPATask",e.toString());
        } finally {
            try {
                // Writes "{}", which has no "qos" key. A later call that finds this content throws
                // at getJSONObject("qos"), logs it and writes "{}" again.
                FileUtil.saveFile(qosLogFileStr,"{}");
                qosEventIdMap = new HashMap<>();
                qosEventTag = "";
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("TGPATask",e.toString());
            }
        }
    }

    /**
     * Does nothing, and writes nothing, for an ip that is not tracked. For a tracked ip it asks
     * the server first and sends a stop only when the query reports "success"; the stop result is
     * ignored. The entry is removed and the file saved even when the query, the stop or the field
     * reads fail. The ping monitor and event id for the ip are left as they are.
     */
    public synchronized void clearQosByIp(String ip){
        if(ipQoSInfoMap.containsKey(ip)) {
            try {
                boolean isInUse = queryQosByCorrelationId(
                        ipQoSInfoMap.get(ip).getString("correlationId"),
                        ipQoSInfoMap.get(ip).getString("qosType"));
                if (isInUse) {
                    cancelQosByCorrelationId(
                            ipQoSInfoMap.get(ip).getString("correlationId"),
                            ipQoSInfoMap.get(ip).getString("qosType"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("TGPATask", String.format("clear ip history error:%s", e.toString()));
            }
            ipQoSInfoMap.remove(ip);
            rsyncQosRecord();
        }
    }

    public String getMdatetime() {
        return mdatetime;
    }

    public String getNonce() {
        return nonce;
    }

    /**
     * Null for an ip that was never set. It can be "" after a start reply without data.
     */
    public String getQosEventId(String ip) {
        return qosEventIdMap.get(ip);
    }

    public String getQosEventTag() {
        return qosEventTag;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    /**
     * True if any entry's endTimeStamp, in seconds and multiplied by 1000 to compare with
     * milliseconds, is still ahead. For example, an end of 1570 against a clock of 1500000 ms
     * gives true. A malformed entry stops the scan and gives false even if a later entry is still
     * active. Because entries are stored 30 s short, this turns false 30 s before the granted time
     * runs out.
     */
    public synchronized boolean isQosByDevice(){
        for(String ip:ipQoSInfoMap.keySet()) {
            try {
                long endTimeStamp = ipQoSInfoMap.get(ip).getLong("endTimeStamp");
                if (System.currentTimeMillis() < endTimeStamp * 1000) {
                    return true;
                }
            }catch (Exception e) {
                LogUtil.e("TGPATask",e.toString());
                break;
            }
        }
        return false;
    }

    /**
     * Uses the same expiry test for one ip. An untracked ip or a malformed entry gives false.
     */
    public synchronized boolean isQosByIp(String ip){
        if(ipQoSInfoMap.containsKey(ip)) {
            try {
                long endTimeStamp = ipQoSInfoMap.get(ip).getLong("endTimeStamp");
                if (System.currentTimeMillis() < endTimeStamp * 1000) {
                    return true;
                }
            }catch (Exception e) {
                LogUtil.e("TGPATask",e.toString());
            }
        }
        return false;
    }

    /**
     * GETs the configured token URL with 3 s timeouts and reports the call to "qosApiMonitor"
     * whether or not a body came back. Any non-null body is reported as respCode "200", and a null
     * one with empty code and message. Returns true only for a JSON body holding "result";
     * otherwise the previous token, nonce and mdatetime are kept.
     */
    public boolean refreshSecurityToken(){
        HashMap<String,String> monitor = new HashMap<>();
        monitor.put("function","qos189gettoken");
        monitor.put("method","GET");
        long start = System.currentTimeMillis();
        String url = TransceiverManager.getInstance().getControlConfig().getQosConfig().getSecurityTokenUrl();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(3000);
        httpUtil.setmReadTimeout(3000);
        String response = httpUtil.get(url);
        long end = System.currentTimeMillis();
        // Time in milliseconds around the GET alone, before any parsing.
        monitor.put("costTime", String.valueOf(end -start));
        if (response == null) {
            LogUtil.e("TGPATask", "response is null");
            monitor.put("respMsg", "");
            monitor.put("respCode", "");
            ReportBase.report("qosApiMonitor",monitor);
            return false;
        }
        LogUtil.i("TGPATask", "security token response received");
        monitor.put("respCode", "200");
        monitor.put("respMsg", response);
        ReportBase.report("qosApiMonitor",monitor);
        try {
            JSONObject resJsonObj = new JSONObject(response);
            if (resJsonObj.has("result")) {
                securityToken = resJsonObj.getString("result");
                // A fresh nonce is made with each new token: a random UUID with the dashes
                // removed, in upper case, which gives 32 hex characters.
                nonce = UUID.randomUUID().toString().replace("-","").toUpperCase();
                // The Z in this pattern is quoted literal text, not a zone field.
                mdatetime = DateUtil.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss'Z'");
                return true;
            }
        }catch (Exception e){
            LogUtil.e("TGPATask",e.toString());
        }
        return false;
    }

    public void setQosEventId(String ip,String qosEventId) {
        this.qosEventIdMap.put(ip,qosEventId);
    }

    /**
     * No lock is taken, and the last start to finish sets the tag for all ips.
     */
    public void setQosEventTag(String qosEventTag) {
        this.qosEventTag = qosEventTag;
    }

    /**
     * The code it returns covers only the synchronous checks. SUCCESS means the worker thread was
     * started; the real outcome arrives later through signalPipeCallback and the "qosInfo" report.
     * When a check fails here, no thread runs and neither the callback nor the report is sent.
     */
    public int startQosApp(LocalTaskParam param) {
        ErrorCode resCode = ErrorCode.SUCCESS;
        final String qosIp;
        // Only length is checked: any string of at least 4 characters is accepted as the ip.
        if (param.param.get("ip") != null && param.param.get("ip").length() >= 4) {
            qosIp = param.param.get("ip");
        } else {
            LogUtil.e("TGPATask", "startQosApp invalid host");
            resCode = ErrorCode.ERROR_PARAM_TASK_INVALID;
            return resCode.getKey();
        }
        String durationTmp = "";
        // Duration stays a raw string, "" when absent. It is not parsed here and is sent to the
        // server as the single whitelist entry.
        if (param.param.containsKey("duration")) {
            durationTmp = param.param.get("duration");
        }
        final String finalDuration = durationTmp;
        // Checked in order: the cloud switch, then that a QoS config exists, then a non-empty
        // qosType. The first failure sets the code.
        if (!TransceiverManager.getInstance().getControlConfig().getQosAvailable()) {
            LogUtil.i("TGPATask", "startQosApp qosService功能无法开启，qos云控未开启");
            resCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE;
        } else if (TransceiverManager.getInstance().getControlConfig().getQosConfig() == null) {
            LogUtil.i("TGPATask", "startQosApp qosService功能无法开启，qos配置获取失败");
            resCode = ErrorCode.ERROR_CONFIG_PARAM_INVALID;
        } else if (TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType().equals("")) {
            LogUtil.i("TGPATask", "startQosApp qosService功能无法开启，qosType为空");
            resCode = ErrorCode.ERROR_CONFIG_PARAM_INVALID;
        } else {
            final LocalTaskParam taskParam = param;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Shadows the outer resCode; the outer value has already been returned by the
                    // time this thread runs.
                    ErrorCode resCode = ErrorCode.SUCCESS;
                    String resMsg = "";
                    HashMap<String, String> report = new HashMap<>();
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonObjectStat = new JSONObject();
                    try {
                        // Defaults for the callback payload, so early returns still send a full
                        // data object through the finally block.
                        jsonObject.put("qosState",QosService.getInstance().isQosByDevice());
                        jsonObject.put("qosStartUnixTimestamp",0);
                        jsonObject.put("qosDuration","");
                        jsonObject.put("qosTag","");
                        jsonObject.put("qosUuid","");
                        //网络环境检查 只有 4G 或者 5G 才允许网络质优
                        TransceiverManager.getInstance().refreshNetworkInfo();
                        if (!TransceiverManager.getInstance().netaccesstype.equals("4G")
                                && !TransceiverManager.getInstance().netaccesstype.equals("5G")) {
                            resCode = ErrorCode.ERROR_NETENV_UNSUPPORT;
                            resMsg = "startQosApp qosService功能无法开启，当前没有使用4G或者5G网络";
                            report.put("eventcode", resCode.getKeyStr());
                            LogUtil.i("TGPATask", resMsg);
                            // A return inside this try still runs the finally below, so every
                            // early exit sends the callback and the report carrying the eventcode
                            // set here.
                            return;
                        }
                        String qosType = TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType();
                        // qCloud refreshes the token but ignores the result. cmcc4G needs no
                        // token. ctcc4G must get one or it stops. Any other type is rejected.
                        if (qosType.equals("qCloud")) {
                            QosService.getInstance().refreshSecurityToken();
                        } else if (qosType.equals("cmcc4G")) {
                            LogUtil.i("TGPATask", "startQosApp qosService功能开启，qosType:[" + qosType + "]");
                        } else if (qosType.equals("ctcc4G")) {
                            boolean tokenRet = QosService.getInstance().refreshSecurityToken();
                            if (tokenRet) {
                                LogUtil.i("TGPATask", "qosService功能开启，qosType:[" + qosType + "], 当前正在使用电信4G网络");
                            } else {
                                resCode = ErrorCode.ERROR_NETENV_UNSUPPORT;
                                resMsg = "startQosApp qosService功能无法开启，当前没有使用电信4G网络，获取token失败";
                                report.put("eventcode", resCode.getKeyStr());
                                LogUtil.i("TGPATask", resMsg);
                                return;
                            }
                        } else {
                            resCode = ErrorCode.ERROR_NETENV_UNSUPPORT;
                            resMsg = "startQosApp qosService功能无法开启，qosType:[" + qosType + "] is incorrect";
                            report.put("eventcode", resCode.getKeyStr());
                            LogUtil.i("TGPATask", resMsg);
                            return;
                        }

                        // Under the lock, any session already recorded for this ip is queried and
                        // stopped before a new one is requested, then dropped and saved. The HTTP
                        // calls run while the lock is held.
                        synchronized (QosService.this) {
                        if(ipQoSInfoMap.containsKey(qosIp)){
                            try {
                                boolean isInUse = queryQosByCorrelationId(
                                        ipQoSInfoMap.get(qosIp).getString("correlationId"),
                                        ipQoSInfoMap.get(qosIp).getString("qosType"));
                                if (isInUse) {
                                    cancelQosByCorrelationId(
                                            ipQoSInfoMap.get(qosIp).getString("correlationId"),
                                            ipQoSInfoMap.get(qosIp).getString("qosType"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.e("TGPATask", String.format("startQosApp clear ip history error:%s", e.toString()));
                            }
                            ipQoSInfoMap.remove(qosIp);
                            rsyncQosRecord();
                        }
                        }

                        ArrayList<String> averagePingList = new ArrayList<>();
                        // The probe runs only when detection is on and both frequency and duration
                        // are positive. The count is integer division: 5000/1000 gives 5 pings,
                        // while 500/1000 gives 0 and no ping.
                        if (TransceiverManager.getInstance().getControlConfig().getQosConfig().isDetect()
                                && TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq() > 0
                                && TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() > 0) {
                            try {
                                int detectCount = 0;
                                detectCount = TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() / TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq();
                                if (detectCount > 0) {
                                    String ret = NativeManager.getInstance().ping(qosIp, "123456789012345678".getBytes(), detectCount,
                                            TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq(),
                                            TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectTimeout());
                                    // The native result is added as an unparsed string. If the
                                    // probe throws, the list stays empty and the request is still
                                    // sent.
                                    averagePingList.add(ret);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.e("TGPATask", String.format("startQosApp prepare netData error:%s", e.toString()));
                            }
                        }

                        ArrayList<String> ipList = new ArrayList<>();
                        ipList.add(qosIp);
                        report.put("netaccesstype", "");
                        if (TransceiverManager.getInstance().netaccesstype != null) {
                            report.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);
                        }
                        report.put("ip", ipList.toString());
                        report.put("netData", averagePingList.toString());
                        report.put("dbm", "");
                        report.put("cid", "");


                        ArrayList<String> qosWhite = new ArrayList<>();
                        qosWhite.add(finalDuration);
                        QosStrategyReq qosStrategyReq = new QosStrategyReq(ipList, averagePingList, qosWhite);
                        HttpUtil httpUtil = new HttpUtil();
                        httpUtil.setmConnectTimeout(10000);
                        httpUtil.setmReadTimeout(10000);
                        String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/startQos");
                        // The request carries the ip list, probe results and raw duration, built
                        // by QosStrategyReq.
                        String res = httpUtil.post(url, qosStrategyReq.generatePostParam());
                        String uuid = "";
                        String qosTag = "";
                        int qosDuration = 0;
                        int monitorDuration = 0;
                        int monitorFreq = 0;
                        HashMap<String, String> successIpMap = new HashMap<>();
                        ArrayList<String> referIpArray = new ArrayList<>();
                        boolean isOpenPingMonitor = false;
                        if (res != null) {
                            LogUtil.i("TGPATask", "startQosApp enq qos server response is " + res);
                            try {
                                JSONObject resEinfo = new JSONObject(res);
                                // A non-zero code ends the attempt with ERROR_HTTP_RESP_INVALID. A
                                // reply without "code" skips this check and the data block too.
                                if (resEinfo.has("code") && resEinfo.getInt("code") != 0) {
                                    resCode = ErrorCode.ERROR_HTTP_RESP_INVALID;
                                    resMsg = "startQosApp enq qos server return code " + resEinfo.getInt("code");
                                    report.put("eventcode", resCode.getKeyStr());
                                    LogUtil.e("TGPATask", resMsg);
                                    return;
                                }
                                // A reply with no "data" is not treated as an error. uuid and tag
                                // stay empty and successIpMap stays empty, so no ip is recorded.
                                // The thread still falls through to the SUCCESS result below.
                                if (resEinfo.has("code") && resEinfo.has("data")) {
                                    // Every data field is required; a missing one throws
                                    // JSONException, which the catch below reports as
                                    // ERROR_HTTP_RESP_INVALID.
                                    uuid = resEinfo.getJSONObject("data").getString("uuid");
                                    qosTag = resEinfo.getJSONObject("data").getString("tag");
                                    monitorDuration = resEinfo.getJSONObject("data").getInt("monitorDuration");
                                    qosDuration = resEinfo.getJSONObject("data").getInt("qosDuration");
                                    monitorFreq = resEinfo.getJSONObject("data").getInt("monitorFreq");
                                    isOpenPingMonitor = resEinfo.getJSONObject("data").getBoolean("isOpenPingMonitor");
                                    // Out-of-range values fall back instead of failing.
                                    // qosDuration or monitorDuration outside 1..3600 becomes 3600,
                                    // so 0 or 7200 become 3600 while 600 stays. monitorFreq
                                    // outside 5..2000 becomes 1000.
                                    if (qosDuration > 60 * 60 || qosDuration < 1) {
                                        qosDuration = 60 * 60;
                                    }
                                    if (monitorDuration > 60 * 60 || monitorDuration < 1) {
                                        monitorDuration = 60 * 60;
                                    }
                                    if (monitorFreq > 2000 || monitorFreq < 5) {
                                        monitorFreq = 1000;
                                    }
                                    // Entries that are not IPv4 are dropped. The refer ips are
                                    // only reported, not tracked.
                                    JSONArray array = resEinfo.getJSONObject("data").getJSONArray("referIp");
                                    for (int i = 0; i < array.length(); i++) {
                                        String tmpIp = array.getString(i);
                                        if (NetUtil.isIPv4(tmpIp)) {
                                            referIpArray.add(tmpIp);
                                        }
                                    }
                                    // Maps each granted ip to its instance id, which addQosInfo
                                    // stores as the correlationId. An entry whose value getString
                                    // rejects is logged and skipped.
                                    JSONObject obj = resEinfo.getJSONObject("data").getJSONObject("qosIpInstanceIdMap");
                                    Iterator<String> keys = obj.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        try {
                                            successIpMap.put(key, obj.getString(key));
                                        } catch (JSONException e) {
                                            LogUtil.e("TGPATask", String.format("startQosApp parse qosIpInstanceMap failed:%s", e.toString()));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                resCode = ErrorCode.ERROR_HTTP_RESP_INVALID;
                                resMsg = String.format("startQosApp parse qos server response failed:%s", e.toString());
                                report.put("eventcode", resCode.getKeyStr());
                                LogUtil.i("TGPATask", resMsg);
                                return;
                            }
                        } else {
                            // A null reply from the start request is reported as
                            // ERROR_HTTP_RESP_NULL.
                            resCode = ErrorCode.ERROR_HTTP_RESP_NULL;
                            resMsg = "startQosApp enq qos server response is null";
                            report.put("eventcode", resCode.getKeyStr());
                            LogUtil.e("TGPATask", resMsg);
                            return;
                        }

                        report.put("qosUuid", uuid);
                        // Stored even when empty, so getQosEventId may return "" for this ip after
                        // a reply without data.
                        QosService.getInstance().setQosEventId(qosIp, uuid);
                        QosService.getInstance().setQosEventTag(qosTag);
                        // Lists the ips the server granted, which need not match the ip that was
                        // requested.
                        report.put("qosIp", successIpMap.keySet().toString());
                        report.put("qosDuration", String.valueOf(qosDuration));
                        report.put("qosReferIp", referIpArray.toString());
                        report.put("qosTag", qosTag);

                        try {
                            jsonObject.put("qosTag", qosTag);
                            jsonObject.put("qosUuid", uuid);
                            if (successIpMap.size() > 0 && qosDuration > 0) {
                                // Records every granted ip, not only qosIp, with the clamped
                                // duration.
                                ArrayList<String> qosedIp = QosService.getInstance().addQosInfo(successIpMap, qosDuration);
                                if (qosedIp != null) {
                                    report.put("qosRes", qosedIp.toString());
                                }
                                if (qosedIp != null && qosedIp.size() >= 1 ) {
                                    // Recomputed after recording. With a qosDuration of 20 the
                                    // stored end is already 10 s in the past, so this can still be
                                    // false.
                                    jsonObject.put("qosState",QosService.getInstance().isQosByDevice());
                                    jsonObject.put("qosStartUnixTimestamp",System.currentTimeMillis()/1000);
                                    jsonObject.put("qosDuration",qosDuration);
                                    // This match only produces a log line and changes no state.
                                    if (qosedIp.size() == 1 && qosedIp.get(0).compareToIgnoreCase(qosIp) == 0) {
                                        LogUtil.i("TGPATask", "startQosApp qosed ip has been monitored");
                                    }
                                } else {
                                    LogUtil.i("TGPATask", "startQosApp none ip has been qos");
                                }
                            }
                            // The monitor starts on its own thread so this worker can finish and
                            // send its callback. The old monitor is stopped under the lock, the
                            // new one is started outside it, and it is then stored under the lock.
                            if(isOpenPingMonitor){
                                final int finalMonitorDuration = monitorDuration;
                                final int finalMonitorFreq = monitorFreq;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            synchronized (QosService.this) {
                                            if(ipPingMonitorInfoMap.containsKey(qosIp)) {
                                                if (ipPingMonitorInfoMap.get(qosIp) != null) {
                                                    ipPingMonitorInfoMap.get(qosIp).stopMonitor();
                                                    LogUtil.i("TGPATask", "startQosApp ip:" + qosIp + ",stop old pingMonitor");
                                                }
                                            }
                                            }
                                            PingMonitor pingMonitor = new PingMonitor();
                                            pingMonitor.startMonitor(qosIp, finalMonitorDuration, finalMonitorFreq, "", null);
                                            synchronized (QosService.this) { ipPingMonitorInfoMap.put(qosIp, pingMonitor); }
                                            LogUtil.i("TGPATask", "startQosApp ip:" + qosIp + ",create new pingMonitor");
                                        }catch (Exception e){
                                            LogUtil.e("TGPATask", "startQosApp ip:" + qosIp + ",start local pingMonitor error: "+e.toString());
                                        }
                                    }
                                }).start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.i("TGPATask", "startQosApp " + e.toString());
                        }

                        // Also reached when addQosInfo or the monitor setup threw inside the inner
                        // try, since that catch only logs; the outcome is still reported as
                        // SUCCESS.
                        resCode = ErrorCode.SUCCESS;
                        resMsg = "startQosApp ok";
                        report.put("eventcode", resCode.getKeyStr());
                        LogUtil.i("TGPATask", resMsg);
                    } catch (Exception e) {
                        resCode = ErrorCode.ERROR_PARAM_TASK_INVALID;
                        resMsg = String.format("startQosApp start qos error:%s", e.toString());
                        report.put("eventcode", resCode.getKeyStr());
                        LogUtil.i("TGPATask", resMsg);
                    } finally {
                        // Builds {"localTaskApi":{code,msg,param,data,cmd}} for the callback when
                        // one is set. The "qosInfo" report is sent either way, and after an early
                        // exit it lacks the fields set later in the flow.
                        try {
                            jsonObjectStat.put("code", resCode.getKeyStr());
                            jsonObjectStat.put("msg", resMsg);
                            jsonObjectStat.put("param",LocalTaskParam.generateJsonStr(taskParam));
                            jsonObjectStat.put("data",jsonObject);
                            jsonObjectStat.put("cmd",taskParam.cmd);
                            JSONObject localTaskApi = new JSONObject();
                            localTaskApi.put("localTaskApi",jsonObjectStat);
                            if(TransceiverManager.getInstance().signalPipeCallback != null){
                                LogUtil.i("TGPATask", "startQosApp enter TransceiverManager.getInstance().signalPipeCallback is not null");
                                TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(localTaskApi.toString());
                            }else {
                                LogUtil.i("TGPATask", "startQosApp check TransceiverManager.getInstance().signalPipeCallback is null");
                            }
                            ReportBase.report("qosInfo", report);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.i("TGPATask", String.format("startQosApp Exceptin:%s", e.toString()));
                        }
                    }
                }
            }).start();
        }
        return resCode.getKey();
    }

    /**
     * The ip gets the same length check as in startQosApp, but the cancel below stops every
     * tracked ip, not just this one. The return value reflects only the ip and switch checks.
     */
    public int stopQosApp(LocalTaskParam param) {
        ErrorCode resCode = ErrorCode.SUCCESS;
        if (param.param.get("ip") == null || param.param.get("ip").length() < 4) {
            LogUtil.e("TGPATask", "invalid host");
            resCode = ErrorCode.ERROR_PARAM_TASK_INVALID;
            return resCode.getKey();
        }
        if (!TransceiverManager.getInstance().getControlConfig().getQosAvailable()) {
            LogUtil.i("TGPATask", "qosService功能无法开启，qos云控未开启");
            resCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE;
        } else {
            final LocalTaskParam taskParam = param;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs whether or not a callback is set. The callback, when present, always
                    // sends code "0" and "ok", and no "qosInfo" report is made.
                    QosService.getInstance().cancelQosAll();
                    try {
                        if(TransceiverManager.getInstance().signalPipeCallback != null){
                            JSONObject obj = new JSONObject();
                            JSONObject nullData = new JSONObject();
                            // Read after the maps were cleared, so it is false unless another
                            // start recorded an ip in the meantime.
                            nullData.put("qosState",QosService.getInstance().isQosByDevice());
                            nullData.put("qosStartUnixTimestamp",0);
                            nullData.put("qosDuration",0);
                            nullData.put("qosTag","");
                            nullData.put("qosUuid","");
                            obj.put("code","0");
                            obj.put("msg","ok");
                            obj.put("param",LocalTaskParam.generateJsonStr(taskParam));
                            obj.put("data",nullData);
                            obj.put("cmd",taskParam.cmd);
                            JSONObject localTaskApi = new JSONObject();
                            localTaskApi.put("localTaskApi",obj);
                            TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(localTaskApi.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.i("TGPATask",e.toString());
                    }
                }
            }).start();
        }
        return resCode.getKey();
    }

    /**
     * Holds the single instance that getInstance returns.
     */
    private static class QosServiceInstance {
        private static final QosService INSTANCE = new QosService();
    }
}
