/*
 * Coordinates a network diagnostics SDK inside the host app through one lazily created instance.
 * That instance holds identity fields, a host-set BaseConfig and a ControlConfig loaded from a
 * local file or an HTTP request, and most public entry points check one of that config's switches
 * before doing work. Initialization (init or initByXid into initBase) stores the context and host,
 * loads the control config once, seeds the task list and starts the task thread at once, after a
 * timer delay, or leaves it for a later start call. The task thread runs queued TNetCommandTask
 * objects one by one until none is pending or stop clears the running flag. Separate background
 * threads run QoS requests, ping-based delay and loss probes and a bandwidth probe, each ending in
 * a callback and a ReportBase report, and most of them need initBase to have set mContext first.
 */
package com.belmeno.tgpatask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.command.autotask.AutoInitTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.SceneID;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.BaseConfig;
import com.belmeno.tgpatask.transceivertool.json.ControlConfig;
import com.belmeno.tgpatask.transceivertool.json.NetworkInfoParam;
import com.belmeno.tgpatask.transceivertool.json.QosStrategyReq;
import com.belmeno.tgpatask.transceivertool.local.IpInfoQuery;
import com.belmeno.tgpatask.transceivertool.local.LocalTaskFactory;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfo;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfoCallback;
import com.belmeno.tgpatask.transceivertool.local.PingMonitor;
import com.belmeno.tgpatask.transceivertool.local.QosService;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.AESUtil;
import com.belmeno.tgpatask.transceivertool.util.AppUtil;
import com.belmeno.tgpatask.transceivertool.util.BaseStationManager;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LocationUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.NetworkChangeMonitor;
import com.belmeno.tgpatask.transceivertool.util.StringUtil;
import com.belmeno.tgpatask.transceivertool.util.TaskCacheManager;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built only by the private constructor through the holder class at the end, so every getInstance
 * call sees the same object; its public fields are written both by caller threads and by worker
 * threads this class starts, such as rttEventId and the network type fields.
 */
public class TransceiverManager {
    /**
     * Set by initBase only when a non-empty value is passed; sent as open_id in the cloud control
     * form, and start refuses to run while it is null.
     */
    public String openid;
    /**
     * initBase keeps a passed xid only when it has at least 32 characters, so shorter values leave
     * this field unchanged.
     */
    public String xid;
    public String version;
    public String appid;
    /**
     * Both network fields are filled by refreshNetworkInfo; startQos compares netaccesstype with
     * "4G" and "5G" right after refreshing it.
     */
    public String netprottype;
    public String netaccesstype;
    public String localDns4;
    public String localDns6;
    public String localIp4;
    public String localIp6;
    public String randomUrl;
    /**
     * Compared against System.currentTimeMillis in rebuildTaskList, so it must hold milliseconds;
     * at 0 the ten second throttle there never blocks.
     */
    public long lastQueryTaskCloudTime;
    /**
     * Set through registerCallback; startQos and stopQos send qosInfo JSON to it, and the
     * one-argument localTask methods use it as their caller, so while it is null those
     * notifications and local tasks are skipped.
     */
    public VmpCallback signalPipeCallback;
    private final String tag = "TGPATask";
    public String scene;
    private Thread mThread;
    /**
     * Volatile because start and stop write it on caller threads while the task thread reads it at
     * the top of every pass of its loop.
     */
    private volatile boolean runningFlag;
    private ArrayList<TNetCommandTask> taskList;
    private Context mContext;
    private BaseConfig baseConfig;
    private ControlConfig controlConfig;
    /**
     * Volatile and set inside a synchronized block so initInnerModule does its one-time setup at
     * most once per instance even when initBase runs again.
     */
    private volatile boolean hasInitInnerModule;
    /**
     * Created lazily by startLocalMonitor and set back to null by stopLocalMonitor, so the next
     * start builds a fresh monitor.
     */
    private PingMonitor pingMonitorInstance;
    /**
     * Host that detectNetDelayInfo resolves when the caller supplies no IPs; values shorter than
     * five characters make that call fail with ERROR_DATA_INIT_INVALID.
     */
    public String rttDomain;
    /**
     * Overwritten with the local session id at the start of each delay probe thread, so it holds
     * the id of the most recently started probe.
     */
    public String rttEventId;
    /**
     * Cleared at the start of detectNetDelayInfo and polled on every 20 ms step of its wait loop;
     * when true the probes are stopped and neither the callback nor the report runs.
     */
    private boolean isDetectDelayCancelFlag;

    /**
     * Gives every field a defined start value: identity strings are empty rather than null, scene
     * starts at START and both configs exist, so calls made before init read defaults instead of
     * hitting null fields.
     */
    private TransceiverManager() {
        openid = "";
        version = "1.3.5.3";
        appid = "";
        xid = "";
        netprottype = "";
        netaccesstype = "";
        localDns4 = null;
        localDns6 = null;
        localIp4 = null;
        localIp6 = null;
        randomUrl = null;
        mContext = null;
        taskList = new ArrayList();
        lastQueryTaskCloudTime = 0;
        signalPipeCallback = null;
        mThread = null;
        runningFlag = false;
        scene = SceneID.START.getSceneID();
        baseConfig = new BaseConfig();
        controlConfig = new ControlConfig();
        hasInitInnerModule = false;
        pingMonitorInstance = null;
        rttDomain = "speed-test.example";
        rttEventId = "";
        isDetectDelayCancelFlag = false;
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE when TaskManagerInstance is first
     * loaded, which is thread-safe without any locking in this method.
     */
    public static TransceiverManager getInstance() {
        return TaskManagerInstance.INSTANCE;
    }

    /**
     * Returns the ERROR_CONFIG_FUNC_CLOSE key when the local monitor switch is off; otherwise it
     * also asks startQos for the same host, which returns at once and finishes on its own thread,
     * and then returns whatever PingMonitor.startMonitor returns, reusing a monitor that is
     * already running.
     */
    public int startLocalMonitor(final String host, String param, VmpCallback callback) {
        if (!controlConfig.getLocalMonitorAvailable()) {
            LogUtil.i("TGPATask", "localMonitor功能未打开");
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
        }
        startQos(host);
        if (pingMonitorInstance == null) {
            pingMonitorInstance = new PingMonitor();
        }
        return pingMonitorInstance.startMonitor(host, param, callback);
    }

    /**
     * Schedules stopQos first (its host argument is ignored there), then stops and drops the
     * monitor; with no monitor running it returns the same ERROR_CONFIG_FUNC_CLOSE key as the
     * disabled case in startLocalMonitor.
     */
    public int stopLocalMonitor() {
        stopQos("");
        if (pingMonitorInstance != null) {
            int ret = pingMonitorInstance.stopMonitor();
            pingMonitorInstance = null;
            return ret;
        }
        return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
    }

    /**
     * Runs its gate checks on the caller thread and returns nothing; only when the ip, the QoS
     * switch, the QoS config, its type and a 4G or 5G link all pass does a new thread map the
     * type, optionally ping, post to enq/startQos, apply the returned QoS entries and notify and
     * report.
     */
    public void startQos(final String ip) {
        if ((ip == null) || (ip.length() < 4)) {
            LogUtil.e(tag, "invalid host");
            return;
        }
        if (!getInstance().getControlConfig().getQosAvailable()) {
            LogUtil.i(tag, "qosService功能无法开启，qos云控未开启");
            return;
        }
        if (getInstance().getControlConfig().getQosConfig() == null) {
            LogUtil.i(tag, "qosService功能无法开启，qos配置获取失败");
            return;
        }
        if (getInstance().getControlConfig().getQosConfig().getQosType().equals("")) {
            LogUtil.i(tag, "qosService功能无法开启，qosType为空");
            return;
        }
        // Refreshing first makes the 4G/5G decision below use the current network state instead of
        // whatever the last refresh stored.
        getInstance().refreshNetworkInfo();
        if (getInstance().netaccesstype.equals("4G") || getInstance().netaccesstype.equals("5G")) {
            final TransceiverManager manager = this;
            // Each call starts its own unnamed thread, so two quick calls post two independent
            // requests to the server.
            new Thread(new Runnable() {
                public void run()
                {
                    String qosType = TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType();
                    int qosTypeIndex=-1;
                    // Maps the configured type string to an index; any other string keeps -1 and
                    // reaches the default branch, which logs and ends the thread before any
                    // request or report. Example: "ctcc4G" gives 1.
                    switch (qosType) {
                        case "qCloud":qosTypeIndex=2;
                        break;
                        case "cmcc4G":qosTypeIndex=0;
                        break;
                        case "ctcc4G":qosTypeIndex=1;
                        break;
                    }
                    switch (qosTypeIndex) {
                       // For index 2 the refresh result is ignored; for index 1 a false result
                       // ends the thread before the existing QoS entry for this ip is cleared;
                       // index 0 only logs.
                       case 2:
                            QosService.getInstance().refreshSecurityToken();
                            break;
                        case 1:
                            boolean is4GIP = QosService.getInstance().refreshSecurityToken();
                            if (is4GIP == false) {
                                LogUtil.i(tag, "qosService功能无法开启，当前没有使用电信4G网络");
                                return;
                            }
                            LogUtil.i(tag, "qosService功能开启，qosType:[" + qosType + "], 当前正在使用电信4G网络");
                            break;
                        case 0:
                            LogUtil.i(tag, "qosService功能开启，qosType:[" + qosType + "]");
                            break;
                        default:
                            LogUtil.i(tag, "qosService功能无法开启，qosType:[" + qosType + "] is incorrect");
                            return;
                    }
                    // Removes any earlier QoS entry for this ip so the request below starts from a
                    // clean state for it.
                    QosService.getInstance().clearQosByIp(ip);

                    ArrayList<String> netData = new ArrayList<String>();
                    HashMap<String, String> reportMap = new HashMap<String, String>();
                    //prepare netData
                    if (TransceiverManager.getInstance().getControlConfig().getQosConfig().isDetect() && (TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq() > 0) && (TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() > 0)) {
                        try {
                            // Integer division: duration 3000 with frequency 500 gives 6; duration
                            // 300 with frequency 500 gives 0, so no ping runs and netData stays
                            // empty while the request is still sent.
                            int parm = TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() / TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq();
                            if (parm > 0) {
                                // The quotient goes in as the third ping argument, with frequency
                                // and timeout after it; any exception is caught below, leaving
                                // netData empty without aborting the QoS request.
                                String result = NativeManager.getInstance().ping(ip, "123456789012345678".getBytes(), parm,
                                        TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq(),
                                        TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectTimeout());
                                netData.add(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e(tag, String.format("prepare netData error:%s", e.toString()));
                        }
                    }
                    //start enq qosServer
                    ArrayList<String> ips = new ArrayList<String>();
                    ips.add(ip);
                    reportMap.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);
                    reportMap.put("ip", ips.toString());
                    reportMap.put("netData", netData.toString());
                    reportMap.put("dbm",  "");
                    reportMap.put("cid",  "");
                    QosStrategyReq qosStrategyReq = new QosStrategyReq(ips, netData, null);
                    String serverAddr = String.format("https://%s/%s", manager.getBaseConfig().getHost(), "enq/startQos");
                    HttpUtil httpUtil = new HttpUtil();
                    // Both timeouts are ten seconds, so a dead server can hold this thread for up
                    // to about twenty seconds before the null response path runs.
                    httpUtil.setmConnectTimeout(10 * 1000);
                    httpUtil.setmReadTimeout(10 * 1000);
                    String response = httpUtil.post(serverAddr, qosStrategyReq.generatePostParam());
                    // A null response is reported with ERROR_HTTP_RESP_NULL and ends the thread;
                    // nothing is sent to the callback in this case.
                    if (response == null) {
                        reportMap.put("eventcode",  ErrorCode.ERROR_HTTP_RESP_NULL.getKeyStr() );
                        ReportBase.report("qosInfo", reportMap);
                        LogUtil.e(tag, "enq qos server response is null");
                        return;
                    }
                    LogUtil.i(tag, "enq qos server response is " + response);
                    // These defaults stand when the response has no "code" or no "data" key: the
                    // empty map then skips addQosInfo below, yet the callback and a SUCCESS report
                    // still follow.
                    int qosServerResCode = 0;
                    String qosServerResUuid = "";
                    String qosServerResTag = "";
                    int qosServerResDuration = 0;
                    ArrayList<String> qosServerResReferIp = new ArrayList<String>();
                    HashMap<String, String> qosServerResQosIpInstanceIdMap = new HashMap<String, String>();
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        if (responseJson.has("code")) {
                            qosServerResCode = responseJson.getInt("code");
                            // Any non-zero server code is reported as ERROR_HTTP_RESP_INVALID and
                            // ends the thread without touching QosService.
                            if (qosServerResCode != 0) {
                                LogUtil.e(tag, "enq qos server return code " + qosServerResCode);
                                reportMap.put("eventcode", ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr());
                                ReportBase.report("qosInfo", reportMap);
                                return;
                            }
                            if (responseJson.has("data")) {
                                qosServerResUuid = responseJson.getJSONObject("data").getString("uuid");
                                qosServerResTag = responseJson.getJSONObject("data").getString("tag");
                                qosServerResDuration = responseJson.getJSONObject("data").getInt("qosDuration");
                                // Clamps the duration into 1..3600 by replacing any out-of-range
                                // value with 3600: 0 becomes 3600, 7200 becomes 3600, 600 stays
                                // 600.
                                if ((qosServerResDuration > 3600) || (qosServerResDuration < 1)) {
                                    qosServerResDuration = 3600;
                                }

                                JSONArray qosServerResReferIpJson = responseJson.getJSONObject("data").getJSONArray("referIp");
                                for (int index = 0; index < qosServerResReferIpJson.length(); index++) {
                                    String item = qosServerResReferIpJson.getString(index);
                                    // Only entries that NetUtil.isIPv4 accepts are kept, so IPv6
                                    // referral addresses are dropped from the report.
                                    if (NetUtil.isIPv4(item)) {
                                        qosServerResReferIp.add(item);
                                    }
                                }

                                JSONObject qosServerResIpInstanceIdJson = responseJson.getJSONObject("data").getJSONObject("qosIpInstanceIdMap");
                                Iterator keys = qosServerResIpInstanceIdJson.keys();
                                while (keys.hasNext()) {
                                    String ipName = (String) keys.next();
                                    // A per-key try lets one unreadable entry be logged and
                                    // skipped while the other ip to instance id pairs are still
                                    // collected.
                                    try {
                                        qosServerResQosIpInstanceIdMap.put(ipName, qosServerResIpInstanceIdJson.getString(ipName));
                                    } catch (JSONException e) {
                                        LogUtil.e(tag, String.format("parse qosIpInstanceMap failed:%s", e.toString()));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.i(tag, String.format("parse qos server response failed:%s", e.toString()));
                        reportMap.put("eventcode", ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr());
                        ReportBase.report("qosInfo", reportMap);
                        return;
                    }
                    reportMap.put("qosUuid", qosServerResUuid);
                    // The uuid is stored per ip and the tag globally before QoS is applied, so
                    // QosService holds them even when addQosInfo later applies nothing.
                    QosService.getInstance().setQosEventId(ip, qosServerResUuid);
                    QosService.getInstance().setQosEventTag(qosServerResTag);
                    reportMap.put("qosIp", qosServerResQosIpInstanceIdMap.keySet().toString());
                    reportMap.put("qosDuration", String.valueOf(qosServerResDuration));
                    reportMap.put("qosReferIp", qosServerResReferIp.toString());
                    reportMap.put("qosTag", qosServerResTag);

                    //real start Qos
                    JSONObject notifyObject = new JSONObject();
                    JSONObject qosInfoObject = new JSONObject();
                    try {
                        qosInfoObject.put("qosState", QosService.getInstance().isQosByDevice());
                        qosInfoObject.put("qosStartUnixTimestamp", 0);
                        qosInfoObject.put("qosDuration", "");
                        qosInfoObject.put("qosTag", qosServerResTag);
                        qosInfoObject.put("qosUuid", qosServerResUuid);
                        notifyObject.put("qosInfo", qosInfoObject);

                        // addQosInfo runs only when the server named at least one ip; the duration
                        // is always positive here after the clamp above.
                        if ((qosServerResQosIpInstanceIdMap.size() > 0) && (qosServerResDuration > 0)) {
                            ArrayList<String> successQosIp = QosService.getInstance().addQosInfo(qosServerResQosIpInstanceIdMap, qosServerResDuration);
                            if (successQosIp != null) {
                                reportMap.put("qosRes", successQosIp.toString());
                            }
                            // On success the start time is written in Unix seconds and the
                            // duration in seconds, and qosState is read again after addQosInfo has
                            // changed it.
                            if ((successQosIp != null) && (successQosIp.size() >= 1)) {
                                qosInfoObject.put("qosState", QosService.getInstance().isQosByDevice());
                                qosInfoObject.put("qosStartUnixTimestamp", System.currentTimeMillis() / 1000);
                                qosInfoObject.put("qosDuration", qosServerResDuration);
                                notifyObject.put("qosInfo", qosInfoObject);
                                if ((successQosIp.size() == 1) && (successQosIp.get(0).compareToIgnoreCase(ip) == 0)) {
                                    LogUtil.i(tag, "qosed ip has been monitored");
                                }
                            } else {
                                LogUtil.i(tag, "none ip has been qos");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.i(tag, "Exception:" + e.toString());
                    }

                    // The callback field is read at notification time, so a callback registered
                    // while the request was in flight still receives the result.
                    if (TransceiverManager.getInstance().signalPipeCallback != null) {
                        TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(notifyObject.toString());
                    }

                    // SUCCESS is reported even when no ip was applied; the qosRes entry, when
                    // present, tells which ips actually succeeded.
                    reportMap.put("eventcode", ErrorCode.SUCCESS.getKeyStr());
                    ReportBase.report("qosInfo", reportMap);
                }
            }).start();
        } else {
            LogUtil.i(tag, "qosService功能无法开启，当前没有使用4G或者5G网络");
        }
        return;
    }

    /**
     * Ignores host; when the QoS switch is on it cancels every QoS entry on a new thread and sends
     * a qosInfo with zero timestamp and duration and empty tag and uuid, and when the switch is
     * off it does nothing.
     */
    public void stopQos(String host) {
        if (getInstance().getControlConfig().getQosAvailable()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                        QosService.getInstance().cancelQosAll();
                        if (TransceiverManager.getInstance().signalPipeCallback != null) {
                            JSONObject notifyObject = new JSONObject();
                            JSONObject qosInfoObject = new JSONObject();
                            try {
                                qosInfoObject.put("qosState", QosService.getInstance().isQosByDevice());
                                qosInfoObject.put("qosStartUnixTimestamp", 0);
                                qosInfoObject.put("qosDuration", 0);
                                qosInfoObject.put("qosTag", "");
                                qosInfoObject.put("qosUuid", "");
                                notifyObject.put("qosInfo", qosInfoObject);
                                TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(notifyObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.i(tag, "Exception:" + e.toString());
                            }
                        }
                }
            }).start();
        }
    }

    /**
     * Needs the context from initBase; the write happens on a thread named transceiverBuglyShared
     * into the BuglySdkInfos preferences in mode 0, and apply commits it to disk asynchronously.
     */
    private void initBuglyShareInfo() {
        if (getAppContext() == null) {
            LogUtil.i("TGPATask", "please init first");
            return;
        } else {
            final TransceiverManager manager = this;
            new Thread(new Runnable() {
                public void run()
                {
                    try {
                        Context context = manager.getAppContext();
                        SharedPreferences .Editor editor = context.getSharedPreferences("BuglySdkInfos", 0).edit();
                        editor.putString("BUGLY_APP_ID", "1.3.5.3");
                        editor.apply();
                        LogUtil.i("TGPATask", "write bugly shared info ok");
                    } catch (Exception es)
                    {
                        es.printStackTrace();
                        LogUtil.e("TGPATask", "write bugly shared info err");
                    }
                }
            }, "transceiverBuglyShared").start();
        }
    }

    /**
     * Synchronized on this so concurrent initBase calls cannot both do the setup; the flag is set
     * even when the HTTP fetch is still running or fails, because getCloudControl only starts a
     * thread.
     */
    private void initInnerModule() {
        synchronized (this) {
            if (!hasInitInnerModule) {
                ReportBase.getInstance().init();
                ThreadPoolManager.getInstance().init();
                //try to get control info from local file
                String cloudFilePath = String.format("%s/%s", FileUtil.getExFileDir(this.mContext), "TGPA/.tgpacloud");
                // A config file under the external files dir is preferred; if reading or parsing
                // it throws, the code falls back to the HTTP request.
                if (FileUtil.checkFileExsits(cloudFilePath)) {
                    try {
                        LogUtil.i(tag, "get tgpacloud config by local file success.");
                        String localInfo = FileUtil.getStringFromFile(cloudFilePath);
                        parseCloudConfig(localInfo);
                    } catch (Exception e) {
                        LogUtil.e(tag, String.format("read local tgpacloud config failed:%s", e.toString()));
                        getCloudControl();
                    }
                } else {
                    //检查控制
                    getCloudControl();
                }
                this.hasInitInnerModule = true;
            } else {
                LogUtil.d(tag, "inner module has been inited, don't repeat!");
            }
        }

    }

    /**
     * Callers pass either the local file text or the HTTP body; a null decryption result skips all
     * of the follow-up work below.
     */
    private void parseCloudConfig(String controlRes) {
        // plain JSON is used as is, otherwise the content is decrypted first
        if (!StringUtil.isJSONValid(controlRes)) {
            controlRes = AESUtil.decryptFromBase64(controlRes, NativeManager.getInstance().getKey());
        }
        if (controlRes != null) {
            LogUtil.i(tag, String.format("controlRes=%s", controlRes));
            try {
                JSONObject resJson = new JSONObject(controlRes);
                // A parse exception is only printed, so controlConfig keeps whatever it held
                // before while the cache init and QoS history clean-up below still run.
                boolean result = controlConfig.parseJson(resJson);
                LogUtil.i(tag, result ? "parse control config ok" : "parse control config fail");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after parsing whether or not it succeeded, so the switches read next come from
            // the freshly parsed config or the previous one.
            TaskCacheManager.getInstance().init();
            if (controlConfig.getTaskAvailable()) {
                LogUtil.i(tag, "start enq task");
            }
            if (controlConfig.getQosAvailable()) {
                LogUtil.i(tag, "clear qos record");
                QosService.getInstance().clearHistoryQos();
            }
        } else {
            LogUtil.i(tag, "controlRes is null");
        }
    }


    public Context getAppContext() {
        return mContext;
    }

    public BaseConfig getBaseConfig() {
        return this.baseConfig;
    }

    public ControlConfig getControlConfig() {
        return this.controlConfig;
    }

    /**
     * Requires a non-empty openid and host and a non-null context; a failed check is only logged,
     * since the method returns nothing, and a valid call passes the MAIN_UI scene to initBase.
     */
    public void init(String openid, String host, Context context) {
        synchronized (this) {
            if (TextUtils.isEmpty(openid)) {
                Log.e(this.tag, "userid is null!");
            } else if (TextUtils.isEmpty(host)) {
                Log.e(this.tag, "domain is null!");
            } else if (context == null) {
                Log.e(this.tag, "context is null!");
            } else {
                this.initBase(openid, "", host, context, SceneID.MAIN_UI.getSceneID());
            }
        }
    }

    /**
     * Checks xid and context only; initBase rejects an empty or too short host, and an xid under
     * 32 characters passes here but is not stored there.
     */
    public void initByXid(String xid, String host, Context context) {
        synchronized (this) {
            if (TextUtils.isEmpty(xid)) {
                Log.e(this.tag, "xid is null!");
            } else if (context == null) {
                Log.e(this.tag, "context is null!");
            } else {
                scene = SceneID.START.getSceneID();
                this.initBase("", xid, host, context, SceneID.START.getSceneID());
            }
        }
    }

    /**
     * Runs at the start of every task thread and resets the list only when no task is pending, the
     * list holds at most 100 entries and ten seconds have passed since lastQueryTaskCloudTime; the
     * list is then one fresh AutoInitTask, so each restart after all tasks finish repeats the init
     * task. Example: with the time still 0 the throttle always passes.
     */
    private void rebuildTaskList() {
        final int unexecuteTaskNum = this.getUnExecuteTaskNum();
        if (unexecuteTaskNum > 0) {
            LogUtil.d("TGPATask", String.format(Locale.ENGLISH, "failed, unexecuteTaskNum(%d) is not 0", unexecuteTaskNum));
        } else if (this.taskList.size() > 100) {
            LogUtil.d("TGPATask", String.format(Locale.ENGLISH, "failed, tasklist size(%d) is too long", this.taskList.size()));
        } else {
            long currentTime = System.currentTimeMillis();
            if (this.lastQueryTaskCloudTime + (long) 10000 > currentTime) {
                LogUtil.d("TGPATask", String.format(Locale.ENGLISH, "failed, query too frequently; last is %d, current is %d, min is %d", this.lastQueryTaskCloudTime, currentTime, 10000));
            } else {
                HashMap<String, String> paramMap = new HashMap();
                this.taskList.clear();
                this.taskList.add(new AutoInitTask("sdk", 0L, "sdk", paramMap, this.scene));
                LogUtil.i("TGPATask", "success");
            }
        }
    }

    /**
     * Does nothing before initBase sets the context, and only sends the request while
     * getSDKAvailable returns false; the request, its 3 s timeouts and the parsing all run on the
     * tranceiverControl thread, and any exception there, such as a missing package info, is only
     * printed.
     */
    private void getCloudControl() {
        if (this.mContext != null) {
            if (!controlConfig.getSDKAvailable()) {
                final TransceiverManager manager = this;
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            LogUtil.i(tag, "get tgpacloud by http");
                            HttpUtil httpUtil = new HttpUtil();
                            httpUtil.setmConnectTimeout(3000);
                            httpUtil.setmReadTimeout(3000);
                            String pkgName = manager.mContext.getPackageName();
                            String plat = Build.MANUFACTURER;
                            String model = ReportBase.getInstance().getModel();
                            String osVer = Build.VERSION.RELEASE;
                            int osSdk = Build.VERSION.SDK_INT;
                            String brand = Build.BRAND;
                            String version = manager.mContext.getPackageManager().getPackageInfo(manager.mContext.getPackageName(), 0).versionName;
                            String device = Build.DEVICE;
                            String openId = manager.openid;
                            //start request
                            StringBuilder paramBuilder = new StringBuilder();
                            // Each value goes through encodeFormValue so spaces or symbols in
                            // model or brand names cannot break the form body; os_sdk is an int
                            // and is appended unencoded.
                            paramBuilder.append("sdk_type=").append("task").append("&")
                                    .append("plat_type=").append("Android").append("&")
                                    .append("pkg_name=").append(encodeFormValue(pkgName)).append("&")
                                    .append("manufacturer=").append(encodeFormValue(plat)).append("&")
                                    .append("model=").append(encodeFormValue(model)).append("&")
                                    .append("os_version=").append(encodeFormValue(osVer)).append("&")
                                    .append("os_sdk=").append(osSdk).append("&")
                                    .append("brand=").append(encodeFormValue(brand)).append("&")
                                    .append("pkg_version=").append(encodeFormValue(version)).append("&")
                                    .append("device=").append(encodeFormValue(device)).append("&")
                                    .append("open_id=").append(encodeFormValue(openId));
                            // The same BaseConfig host serves both the cloud control and QoS
                            // endpoints, so setTaskConfig changes where both go.
                            String serverAddr = String.format("https://%s/%s", manager.getBaseConfig().getHost(), "cloudctrl/cloud_ctrl");
                            String resMsg = httpUtil.postForm(serverAddr, paramBuilder.toString());
                            //parse result
                            manager.parseCloudConfig(resMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, "tranceiverControl").start();
            }
        }
    }

    /**
     * String.valueOf turns null into the text "null" before encoding, so a missing value is sent
     * as that word; encoding is form style UTF-8, where a space becomes "+".
     */
    private static String encodeFormValue(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Counts the same three statuses the task thread treats as runnable; start's loop uses it as
     * its exit condition and rebuildTaskList as its gate.
     */
    private int getUnExecuteTaskNum() {
        int unexecuteTaskNum = 0;

        TNetCommandTask task;
        for (Iterator iterator = this.taskList.iterator(); iterator.hasNext(); ) {
            task = (TNetCommandTask) iterator.next();
            if (task.status == TaskStatus.TODO.getKey() || task.status == TaskStatus.DOING.getKey() || task.status == TaskStatus.REDO.getKey()) {
                ++unexecuteTaskNum;
            }
        }

        return unexecuteTaskNum;
    }

    /**
     * pos -1 appends and any pos above 0 inserts at that index; 0 and other negatives add nothing,
     * and a pos beyond the list size throws IndexOutOfBoundsException.
     */
    public void addTaskList(int pos, TNetCommandTask task_) {
        synchronized (this) {
            if (pos == -1) {
                this.taskList.add(task_);
            } else if (pos > 0) {
                this.taskList.add(pos, task_);
            }
        }
    }

    /**
     * Requires openid or xid, a context and a host of at least three characters; the order matters
     * because initInnerModule needs mContext, and the start decision below reads controlConfig
     * only after initInnerModule has loaded what it can.
     */
    public void initBase(final String openid, String xid, String host, final Context context, String scene) {
        if (!TextUtils.isEmpty(openid) || !TextUtils.isEmpty(xid)) {
            if (context == null) {
                Log.e(this.tag, "context is null!");
            } else if (!TextUtils.isEmpty(host) && host.length() >= 3) {
                if ((!TextUtils.isEmpty(xid)) && (xid.length() >= 32)) {
                    this.xid = xid;
                }
                if (!TextUtils.isEmpty(openid)) {
                    this.openid = openid;
                }
                if (!TextUtils.isEmpty(host)) {
                    this.baseConfig.setHost(host);
                }
                this.mContext = context;
                AppUtil.init(context);
                this.scene = scene;
                this.appid = this.mContext.getPackageName();
                // If a vmpdebug.log file exists under TGPA/Log in the external files dir, logging
                // switches to level 2, the same level enableDebugMode sets.
                String debugFilePath = String.format("%s/TGPA/Log/%s", FileUtil.getExFileDir(this.mContext), "vmpdebug.log");
                boolean checkLogFile = LogUtil.checkDebugLogFile(debugFilePath);
                if (checkLogFile) {
                    Log.d(this.tag, "found log file. logfile path: " + debugFilePath);
                    LogUtil.setLevel(2);
                }
                this.initInnerModule();
                // Seeding only an empty list keeps repeated init calls from stacking duplicate
                // AutoInitTask entries.
                if (this.taskList.size() == 0) {
                    this.addTaskList(-1, new AutoInitTask("sdk", 0L, "sdk", new HashMap(), this.scene));
                }
                // When the config comes from HTTP it is parsed asynchronously, so on a first run
                // this switch may still hold its default value at this point.
                if ((controlConfig != null) && (controlConfig.getTaskAvailable())) {
                    // Seconds: 5 schedules start after 5000 ms on a one-shot Timer, 0 starts now,
                    // and a negative value leaves starting to a later explicit start call.
                    int delayStartTime = controlConfig.getDelayStartTime();
                    if (delayStartTime > 0) {
                        Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            public void run() {
                                try
                                {
                                    LogUtil.debug("init task will exe after %d seconds", delayStartTime);
                                    start();
                                }catch(Throwable ex)
                                {
                                    LogUtil.e(tag, String.format("delayed start failed:%s", ex.toString()));
                                }
                                // Cancelling after the run ends the Timer's background thread,
                                // which would otherwise stay alive with no more work.
                                timer.cancel();
                            }
                        };
                        // Both operands are long, so large second values cannot overflow int
                        // during the conversion to milliseconds.
                        timer.schedule(task, (long) delayStartTime * (long) 1000);
                    }
                    else if (delayStartTime == 0) {
                        this.start();
                    }
                    else {
                        LogUtil.debug("init task will exe after from login to lobby.");
                    }
                }
                // The log shows the xid and openid arguments of this call, which may differ from
                // the stored fields when a short xid was rejected.
                LogUtil.i(this.tag, String.format("init over. version=%s, url=%s, xid=%s, openid=%s, appid=%s, scene=%s", this.getVersion(), this.getBaseConfig().getHost(), xid, openid, this.appid,this.scene));
                HashMap<String, String> reportMap = new HashMap<String, String>();
                reportMap.put("initMethod", this.scene);
                ReportBase.report("init", reportMap);
            } else {
                Log.e(this.tag, "domain is invalid!");
            }

        } else {
            Log.e(this.tag, "userid is null!");
        }
    }

    public void enableDebugMode() {
        LogUtil.setLevel(2);
    }

    public String getVersion() {
        return "1.3.5.3";
    }

    public int getVersionCode() {
        return 135;
    }

    /**
     * Synchronized with stop; it registers location, base station and network monitors on every
     * successful call and starts a task thread only if none is alive, returning 0 in both cases
     * and -1 when a switch or precondition fails or thread creation throws.
     */
    public int start() {
        synchronized (this) {
            if (controlConfig.getTaskAvailable()) {
                LogUtil.e(this.tag, this.mThread != null ? "mThread is not null; mThread.isAlive:" + this.mThread.isAlive() : "mThread is null");
                if ((this.taskList.size() != 0) && (this.mContext != null) && (this.openid != null) && (this.appid != null)) {
                    LocationUtil.refreshLocation(mContext);
                    BaseStationManager.getInstance().register();
                    NetworkChangeMonitor.getInstance().register();
                    try {
                        if ((this.mThread == null) || (!this.mThread.isAlive())) {
                            this.runningFlag = true;
                            final TransceiverManager manager = this;
                            this.mThread = new Thread(new Runnable() {
                                public void run() {
                                    manager.rebuildTaskList();
                                    Iterator iterator = null;

                                    // Each outer pass re-reads runningFlag and the pending count,
                                    // so stop takes effect between tasks and never inside a
                                    // running task.
                                    while (manager.runningFlag && manager.getUnExecuteTaskNum() > 0) {
                                        // A new iterator every pass starts from the head, so
                                        // pending tasks added earlier in the list are picked up
                                        // before later ones.
                                        iterator = manager.taskList.iterator();
                                        // run the first pending task, then re-check the running state
                                        while (true) {
                                            if (iterator.hasNext() != true) {
                                                break;
                                            }
                                            TNetCommandTask task = (TNetCommandTask) iterator.next();
                                            if (task.status == TaskStatus.TODO.getKey() || task.status == TaskStatus.DOING.getKey() || task.status == TaskStatus.REDO.getKey()) {
                                                // A task that fails any check is not executed but is
                                                // still reported and removed from the task cache
                                                // below.
                                                if (task.checkState() && task.checkExecuteNum() && task.checkPramaResult()) {
                                                    task.executeTask();
                                                }
                                                task.reportResult();
                                                TaskCacheManager.getInstance().delTask(String.valueOf(task.taskID));
                                                // Refreshing after every task keeps netaccesstype
                                                // and netprottype current for the next task and for
                                                // startQos.
                                                manager.refreshNetworkInfo();
                                                break;
                                            }
                                        }
                                    }

                                }
                            }, "tranceiverTask");
                            // The handler only logs, so an exception from a task ends this thread
                            // quietly and the next start call creates a new one.
                            this.mThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                                public void uncaughtException(Thread t, Throwable e) {
                                    LogUtil.e(tag, String.format("任务线程运行出现异常:%s", e.toString()));
                                }
                            });
                            this.mThread.start();
                            LogUtil.e(this.tag, "任务线程已经被开启" + this.mThread.getState().toString());
                        }
                        return 0;
                    } catch (Exception e) {
                        this.runningFlag = false;
                        LogUtil.e(this.tag, String.format("任务线程开启出现异常%s", e.toString()));
                        return -1;
                    }
                } else {
                    LogUtil.e(this.tag, "please init first!");
                    return -1;
                }
            } else {
                LogUtil.e(this.tag, "releaseTask关闭");
                return -1;
            }
        }
    }

    /**
     * Returns -1 when the task switch is off, 1 when interrupting throws (the monitors then stay
     * registered) and 0 otherwise; interrupt only ends a running task early if that task reacts to
     * it, while the cleared flag stops the loop after the current task.
     */
    public int stop() {
        synchronized (this) {
            if (controlConfig.getTaskAvailable() == false) {
                LogUtil.e(this.tag, "sdkValidable is false");
                return -1;
            } else {
                this.runningFlag = false;
                if (this.mThread == null) {
                    LogUtil.e(this.tag, "任务线程并没有被开启");
                } else {
                    try {
                        String msg = "任务线程已经自动退出";
                        if (this.mThread.isAlive()) {
                            this.mThread.interrupt();
                            // The state is read right after interrupt, so it usually shows the
                            // thread still alive.
                            msg = String.format("任务线程被强制终止,alive:%s,interrupt:%s", this.mThread.isAlive(), this.mThread.isInterrupted());
                        }

                        LogUtil.e(this.tag, msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(this.tag, String.format("任务线程终止异常:%s", e.toString()));
                        return 1;
                    }
                }
                BaseStationManager.getInstance().unregister();
                NetworkChangeMonitor.getInstance().unregister();
                return 0;
            }
        }
    }

    /**
     * Tasks built afterwards, such as the AutoInitTask from rebuildTaskList, receive the new
     * scene; tasks already queued keep the scene they were given.
     */
    public void updateScene(final String newScene) {
        this.scene=newScene;
    }

    /**
     * Uses the registered callback; if none is registered the call only logs an error and the task
     * data is dropped.
     */
    public void localTaskTapd(String taskData) {
        localTaskTapd(taskData, signalPipeCallback);
    }

    public void localTaskTapd(String taskData, VmpCallback localCaller) {
        if (localCaller == null) {
            LogUtil.e(tag, "the callback is null, maybe you should register first or ple check the code!");
        } else {
            LocalTaskFactory.start2Execute(taskData, localCaller);
        }
    }

    public void localTaskApi(String taskData) {
        localTaskApi(taskData, signalPipeCallback);
    }

    /**
     * Takes the same path as localTaskTapd: both hand the data and caller to
     * LocalTaskFactory.start2Execute.
     */
    public void localTaskApi(String taskData, VmpCallback localCaller) {
        if (localCaller == null) {
            LogUtil.e(tag, "the callback is null, maybe you should register first or ple check the code!");
        } else {
            LocalTaskFactory.start2Execute(taskData, localCaller);
        }
    }

    /**
     * A new IpInfoQuery per call; results reach localCaller through the query object rather than
     * through a return value.
     */
    public void queryIpInfo(String ip, VmpCallback localCaller) {
        IpInfoQuery query = new IpInfoQuery();
        query.queryIpOperatorAndAttribution(ip, localCaller);
    }

    /**
     * The write is locked, but the worker threads read the field without locking, so they may see
     * the old callback for a short time.
     */
    public void registerCallback(VmpCallback signalPipeCallback_) {
        synchronized (this) {
            this.signalPipeCallback = signalPipeCallback_;
        }
    }

    /**
     * Parsing into baseConfig can change the host used by later cloud control and QoS requests.
     */
    public void setTaskConfig(String data) {
        synchronized (this) {
            this.baseConfig.parseJson(data);
        }
    }

    public void refreshNetworkInfo() {
        this.netaccesstype = NetUtil.getNetworkState(this.mContext);
        this.netprottype = NetUtil.getNetworkProtocol();
    }

    /**
     * Validates on the caller thread and returns an ErrorCode key; the probe itself runs on a new
     * thread and delivers NetworkInfo results through callback.notifyDelayInfo and a "detect"
     * report.
     */
    public int detectNetDelayInfo(NetworkInfoParam networkInfoParam, NetworkInfoCallback callback) {
        if (this.mContext == null) {
            LogUtil.e(this.tag, "[TransceiverManager.detectNetDelayInfo]please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        LogUtil.i(tag, String.format("[TransceiverManager.detectNetDelayInfo]localSessionID is %s", networkInfoParam.getLocalSessionId()));
        ArrayList<String> serverIps = new ArrayList<String>();
        if ((networkInfoParam.getIps() == null) || (networkInfoParam.getIps().size() == 0)) {
            //use inner rtt domain
            LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo]use inner url to start detect");
            if ((rttDomain == null) || (rttDomain.length() < 5)) {
                LogUtil.e(this.tag, "[TransceiverManager.detectNetDelayInfo]please set rttDomain first");
                return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
            }
            //resolve the rtt domain
            try {
                LogUtil.i(tag, String.format("[TransceiverManager.detectNetDelayInfo]use inner url to start detect:%s", this.rttDomain));
                InetAddress[] inetAddress;
                // Resolution may return several addresses, IPv6 included, and all of them are
                // probed; a failure is only printed and leaves serverIps empty, which the size
                // check below then rejects.
                inetAddress = InetAddress.getAllByName(this.rttDomain);
                if (inetAddress != null) {
                    LogUtil.i(tag, String.format("[TransceiverManager.detectNetDelayInfo]getAllByName size is %d", inetAddress.length));
                    for (InetAddress add : inetAddress
                    ) {
                        serverIps.add(add.getHostAddress());
                    }
                } else {
                    LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo]getAllByName size is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            serverIps = networkInfoParam.getIps();
        }

        // Copies the caller's values into a new object so the worker thread uses the resolved ip
        // list instead of the caller's possibly empty one.
        NetworkInfoParam realNetworkInfoParam = new NetworkInfoParam.Builder()
                .count(networkInfoParam.getCount()) //ping包的个数
                .size(networkInfoParam.getSize()) //ping包的大小
                .sotimeout(networkInfoParam.getSotimeout()) //ping包的超时时间 单位 毫秒
                .waittime(networkInfoParam.getWaittime()) //ping包的总耗时 单位 毫秒
                .localSessionId(networkInfoParam.getLocalSessionId()) //本地会话ID
                .duration(networkInfoParam.getDuration())
                .ips(serverIps) //需要ping的IP列表
                .build();

        //param check
        if ((realNetworkInfoParam.getIps().size() > 50) || (realNetworkInfoParam.getIps().size() == 0)) {
            LogUtil.e(this.tag, "[TransceiverManager.detectNetDelayInfo]ip list must between 1-50");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if ((realNetworkInfoParam.getSize() > 1000) || (realNetworkInfoParam.getSize() < 32)) {
            LogUtil.e(this.tag, "[TransceiverManager.detectNetDelayInfo]pkg size must between 32-1000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if ((realNetworkInfoParam.getCount() > 20000) || (realNetworkInfoParam.getCount() < 0)) {
            LogUtil.e(this.tag, "[TransceiverManager.detectNetDelayInfo]pkg count must between 0-20000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if ((realNetworkInfoParam.getWaittime() > 100000) || (realNetworkInfoParam.getWaittime() < 2000)) {
            LogUtil.e(this.tag, "[TransceiverManager.detectNetDelayInfo]waittime must between 2000-100000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if ((realNetworkInfoParam.getSotimeout() > 1500) || (realNetworkInfoParam.getSotimeout() < 1)) {
            LogUtil.e(this.tag, "[TransceiverManager.detectNetDelayInfo]sotime must between 1-1500");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        //start ping
        isDetectDelayCancelFlag = false;
        final TransceiverManager manager = this;
        final NetworkInfoParam networkInfoParam2 = realNetworkInfoParam;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<NetworkInfo> infoList = new ArrayList<NetworkInfo>();
                ArrayList<String> jsonInfos = new ArrayList<String>();
                StringBuilder detail = new StringBuilder();
                HashMap<String, String> reportMap = new HashMap<String, String>();
                // The session id becomes both the report's event id and rttEventId, so a later
                // probe overwrites the earlier one's value.
                String eventID = networkInfoParam2.getLocalSessionId();
                TransceiverManager.getInstance().rttEventId = eventID;
                reportMap.put("event_id", eventID);
                reportMap.put("event_type", "detect");
                reportMap.put("client_type", "INET4");
                reportMap.put("client_iptype", "4");
                reportMap.put("client_addr", "");
                reportMap.put("network_type", NetUtil.getNetworkState(manager.getAppContext()));
                reportMap.put("size", String.valueOf(networkInfoParam2.getSize()));
                reportMap.put("count", String.valueOf(networkInfoParam2.getCount()));
                reportMap.put("duration", String.valueOf(networkInfoParam2.getDuration()));
                reportMap.put("sotimeout", String.valueOf(networkInfoParam2.getSotimeout()));
                reportMap.put("method", "udp");
                // Reads the static flag at this moment; detectDelayAndPkgLossInfo sets it to true,
                // so after such a call this method reports "icmp".
                if (NetworkInfo.icmpAvailable == true) {
                    reportMap.put("method", "icmp");
                }

                Iterator iterator = null;
                int i = 0;
                long startCollectTimestamp = System.currentTimeMillis();
                int errorCode = ErrorCode.SUCCESS.getKey();
                try {
                    // Every probe is started before any polling, so all ips are measured at the
                    // same time and not one after another.
                    for (String ip : networkInfoParam2.getIps()) {
                        NetworkInfo info = new NetworkInfo(ip, networkInfoParam2.getSize(), networkInfoParam2.getCount(), networkInfoParam2.getDuration(), networkInfoParam2.getSotimeout());
                        info.startDelayDetect();
                        LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo]startDetect " + ip);
                        infoList.add(info);
                    }
                    //最大终止时间
                    for (i = 0; i < ((networkInfoParam2.getCount()) * 100); i++) {
                        int isDoneCnt = 0;
                        if (manager.isDetectDelayCancelFlag) {
                            LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo] detect task has been canceled, must stop and quit this task");
                            for (NetworkInfo info : infoList
                            ) {
                                LogUtil.i(tag, String.format("[TransceiverManager.detectNetDelayInfo] someone is to cancel this task, to stop delay detect %s", info.getIp()));
                                info.stopDelayDetect();
                            }
                            return;
                        }
                        // Stops 200 ms early: with waittime 2000 the probes are stopped once about
                        // 1800 ms have elapsed.
                        if ((System.currentTimeMillis() - startCollectTimestamp + 200) >= networkInfoParam2.getWaittime()) {
                            for (NetworkInfo info : infoList
                            ) {
                                LogUtil.i(tag, String.format("[TransceiverManager.detectNetDelayInfo] beyond waittime, to stop delay detect %s", info.getIp()));
                                info.stopDelayDetect();
                            }
                            if ((callback != null) && (manager.isDetectDelayCancelFlag == false)) {
                                LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo] beyond waittime,but task is not be cancel, do callback anyway");
                                callback.notifyDelayInfo(infoList);
                            }
                            LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo] beyond waittime,must stop and quit this task");
                            break;
                        }
                        // Counts finished probes from the start of the list and stops at the first
                        // unfinished one, so the count equals the list size only when every probe
                        // is done.
                        for (iterator = infoList.iterator(); iterator.hasNext(); ) {
                            NetworkInfo info = (NetworkInfo) iterator.next();
                            if (info.isFinishDetect() == true) {
                                isDoneCnt += 1;
                            } else {
                                break;
                            }
                        }
                        if (isDoneCnt == infoList.size()) {
                            break;
                        }
                        SystemClock.sleep(20);
                    }
                    // A cancel seen after the loop also suppresses the callback and the report.
                    if (manager.isDetectDelayCancelFlag) {
                        LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo] detect task has been canceled, must stop and quit this task");
                        return;
                    }
                    if (callback != null) {
                        LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo] task is done, do callback nomal");
                        callback.notifyDelayInfo(infoList);
                    } else {
                        LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo] no callback");
                    }
                    for (NetworkInfo info : infoList) {
                        jsonInfos.add(info.generateResult());
                        // Only addresses longer than seven characters are used, and when several
                        // probes qualify, the last one in the list sets client_addr.
                        if (info.getClientIp().length() > 7) {
                            reportMap.put("client_addr", info.getClientIp());
                        }
                        LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo] client_addr:" + info.getClientIp());
                        detail.append(info.generateDetail());
                    }
                } catch (Exception e) {
                    errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
                    LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo] enq control listener func:false");
                    if ((callback != null) && (manager.isDetectDelayCancelFlag == false)) {
                        callback.notifyDelayInfo(infoList);
                    }
                }
                long endCollectTimestamp = System.currentTimeMillis();
                //预报基站信息
                try {
                    // This method always sends cid, dbm, wifi and lbs empty, unlike
                    // detectDelayAndPkgLossInfo, which fills cid and dbm.
                    reportMap.put("cid", "");
                    reportMap.put("dbm", "");
                    reportMap.put("wifi", "");
                    reportMap.put("lbs", "");
                } catch (Exception es) {
                    es.printStackTrace();
                }
                reportMap.put("detail", detail.toString());
                reportMap.put("result", jsonInfos.toString());
                reportMap.put("event_code", String.valueOf(errorCode));
                long interval = endCollectTimestamp - startCollectTimestamp;
                reportMap.put("event_total_time", String.valueOf(interval));
                LogUtil.i("ENQSDK", String.format("[detectNetDelayInfo]detectResult:%s", reportMap.toString()));
                ReportBase.report("detect", reportMap);
            }
        }).start();

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Like detectNetDelayInfo but with no domain fallback, no waittime check and no cancel or
     * timeout path; it waits up to count times 1000 polls, reports cid and dbm and leaves detail
     * and result empty.
     */
    public int detectDelayAndPkgLossInfo(NetworkInfoParam networkInfoParam, NetworkInfoCallback callback) {
        if (this.mContext == null) {
            LogUtil.e(this.tag, "[TransceiverManager.detectDelayAndPkgLossInfo]please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        LogUtil.i(tag, String.format("[TransceiverManager.detectDelayAndPkgLossInfo]localSessionID is %s", networkInfoParam.getLocalSessionId()));

        NetworkInfoParam realNetworkInfoParam = new NetworkInfoParam.Builder()
                .count(networkInfoParam.getCount()) //ping包的个数
                .size(networkInfoParam.getSize()) //ping包的大小
                .sotimeout(networkInfoParam.getSotimeout()) //ping包的超时时间 单位 毫秒
                .waittime(networkInfoParam.getWaittime()) //ping包的总耗时 单位 毫秒
                .localSessionId(networkInfoParam.getLocalSessionId()) //本地会话ID
                .duration(networkInfoParam.getDuration())
                .ips(networkInfoParam.getIps()) //需要ping的IP列表
                .build();

        //param check
        if ((realNetworkInfoParam.getIps().size() > 50) || (realNetworkInfoParam.getIps().size() == 0)) {
            LogUtil.e(this.tag, "[TransceiverManager.detectDelayAndPkgLossInfo]ip list must between 1-50");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if ((realNetworkInfoParam.getSize() > 1000) || (realNetworkInfoParam.getSize() < 32)) {
            LogUtil.e(this.tag, "[TransceiverManager.detectDelayAndPkgLossInfo]pkg size must between 32-1000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if ((realNetworkInfoParam.getCount() > 20000) || (realNetworkInfoParam.getCount() < 0)) {
            LogUtil.e(this.tag, "[TransceiverManager.detectDelayAndPkgLossInfo]pkg count must between 0-20000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if ((realNetworkInfoParam.getSotimeout() > 1500) || (realNetworkInfoParam.getSotimeout() < 1)) {
            LogUtil.e(this.tag, "[TransceiverManager.detectDelayAndPkgLossInfo]sotime must between 1-1500");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        //start ping
        NetworkInfo.icmpAvailable = true;
        NetworkInfo.lossDetectAvailable = true;

        final TransceiverManager manager = this;
        final NetworkInfoParam networkInfoParam2 = realNetworkInfoParam;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<NetworkInfo> infoList = new ArrayList<NetworkInfo>();
                HashMap<String, String> reportMap = new HashMap<String, String>();
                String eventID = networkInfoParam2.getLocalSessionId();
                TransceiverManager.getInstance().rttEventId = eventID;
                reportMap.put("event_id", eventID);
                reportMap.put("event_type", "detect");
                reportMap.put("client_type", "INET4");
                reportMap.put("client_iptype", "4");
                reportMap.put("client_addr", "");
                reportMap.put("network_type", NetUtil.getNetworkState(manager.getAppContext()));
                reportMap.put("size", String.valueOf(networkInfoParam2.getSize()));
                reportMap.put("count", String.valueOf(networkInfoParam2.getCount()));
                reportMap.put("duration", String.valueOf(networkInfoParam2.getDuration()));
                reportMap.put("sotimeout", String.valueOf(networkInfoParam2.getSotimeout()));
                reportMap.put("method", "udp");
                if (NetworkInfo.icmpAvailable == true) {
                    reportMap.put("method", "icmp");
                }

                int i = 0;
                long startCollectTimestamp = System.currentTimeMillis();
                int errorCode = ErrorCode.SUCCESS.getKey();
                try {
                    for (String ip : networkInfoParam2.getIps()) {
                        NetworkInfo info = new NetworkInfo(ip, networkInfoParam2.getSize(), networkInfoParam2.getCount(), networkInfoParam2.getDuration(), networkInfoParam2.getSotimeout());
                        info.startDelayDetect();
                        LogUtil.i(tag, "[TransceiverManager.detectDelayAndPkgLossInfo]startDetect " + ip);
                        infoList.add(info);
                    }
                    //最大终止时间
                    for (i = 0; i < ((networkInfoParam2.getCount()) * 1000); i++) {
                        int isDoneCnt = 0;
                        for (Iterator iterator = infoList.iterator(); iterator.hasNext(); ) {
                            NetworkInfo info = (NetworkInfo) iterator.next();
                            if (info.isFinishDetect() == true) {
                                isDoneCnt += 1;
                            } else {
                                break;
                            }
                        }
                        if (isDoneCnt == infoList.size()) {
                            break;
                        }
                        SystemClock.sleep(20);
                    }
                    if (callback != null) {
                        LogUtil.i(tag, "[TransceiverManager.detectDelayAndPkgLossInfo] task is done, do callback nomal");
                        callback.notifyDelayInfo(infoList);
                    } else {
                        LogUtil.i(tag, "[TransceiverManager.detectDelayAndPkgLossInfo] no callback");
                    }
                } catch (Exception e) {
                    errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
                    LogUtil.i(tag, "[TransceiverManager.detectDelayAndPkgLossInfo] enq control listener func:false");
                    if (callback != null) {
                        callback.notifyDelayInfo(infoList);
                    }
                }
                long endCollectTimestamp = System.currentTimeMillis();
                //预报基站信息
                try {
                    // Reads the base station map twice; if either read throws, the catch leaves
                    // cid, dbm, wifi and lbs out of the report.
                    String cid = (String) BaseStationManager.getInstance().getBaseStation().get("cid");
                    String dbm = (String) BaseStationManager.getInstance().getBaseStation().get("dbm");
                    reportMap.put("cid", cid);
                    reportMap.put("dbm", dbm);
                    reportMap.put("wifi", "");
                    reportMap.put("lbs", "");
                } catch (Exception es) {
                    es.printStackTrace();
                }
                reportMap.put("detail", "");
                reportMap.put("result", "");
                reportMap.put("event_code", String.valueOf(errorCode));
                long interval = endCollectTimestamp - startCollectTimestamp;
                reportMap.put("event_total_time", String.valueOf(interval));
                LogUtil.i("ENQSDK", String.format("[TransceiverManager.detectDelayAndPkgLossInfo]detectResult:%s", reportMap.toString()));
                ReportBase.report("detect", reportMap);
            }
        }).start();
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Needs exactly one ip and a duration of 1 to 30000 ms; size, count and sotimeout are passed
     * through unchecked, and the worker reports under a fresh UUID instead of the session id.
     */
    public int detectBandwidthInfo(NetworkInfoParam networkInfoParam, NetworkInfoCallback callback) {
        if (this.mContext == null) {
            LogUtil.e(this.tag, "[TransceiverManager.detectNetBandwidthInfo]please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        if (networkInfoParam.getIps().size() != 1) {
            LogUtil.e(this.tag, "[TransceiverManager.detectNetBandwidthInfo]ip list must be 1");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if ((networkInfoParam.getDuration() > 30000) || (networkInfoParam.getDuration() < 1)) {
            LogUtil.e(this.tag, "[TransceiverManager.detectBandwidthInfo]duration must between 1-30000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        final TransceiverManager manager = this;
        final NetworkInfoParam networkInfoParam2 = networkInfoParam;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> reportMap = new HashMap<String, String>();
                String eventID = CosSigUtil.getUUID();
                reportMap.put("event_id", eventID);
                reportMap.put("event_type", "detect");
                reportMap.put("client_type", "INET4");
                reportMap.put("client_iptype", "4");
                reportMap.put("client_addr", "");
                reportMap.put("network_type", NetUtil.getNetworkState(manager.getAppContext()));
                reportMap.put("size", String.valueOf(networkInfoParam2.getSize()));
                reportMap.put("count", String.valueOf(networkInfoParam2.getCount()));
                reportMap.put("duration", String.valueOf(networkInfoParam2.getDuration()));
                reportMap.put("method", "http");
                long startCollectTimestamp = System.currentTimeMillis();
                int errorCode = ErrorCode.SUCCESS.getKey();
                JSONObject callbackResult = new JSONObject();
                JSONObject bandwidthJson = new JSONObject();
                try {
                    // Prefilled with success and bandwidth 0.0, so on failure the callback still
                    // gets a data object with 0.0, while result becomes false and message carries
                    // the error.
                    callbackResult.put("result", true);
                    callbackResult.put("message", "OK");
                    bandwidthJson.put("bandwidth", 0.0);
                    callbackResult.put("data", bandwidthJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(tag, "[TransceiverManager.detectBandwidthInfo]generate callbackResult error:" + e.toString());
                }
                try {
                    //init
                    NetworkInfo info = new NetworkInfo(networkInfoParam2.getIps().get(0), networkInfoParam2.getSize(), networkInfoParam2.getCount(), networkInfoParam2.getDuration(), networkInfoParam2.getSotimeout());
                    LogUtil.i(tag, String.format("[TransceiverManager.detectBandwidthInfo]start bandwidth detect %s", info.getIp()));
                    info.startBandwidthDetect();
                    // Blocks the worker for duration plus 50 ms, then 50 ms more after stopping
                    // before reading the average: duration 5000 waits about 5100 ms.
                    SystemClock.sleep(networkInfoParam2.getDuration() + 50);
                    info.stopBandwidthDetect();
                    SystemClock.sleep(50);
                    LogUtil.i(tag, String.format("[TransceiverManager.detectBandwidthInfo]start get result of bandwidth detect %s", info.getIp()));
                    bandwidthJson.put("bandwidth", info.getAvgBandwidth());
                    reportMap.put("detail", String.valueOf(info.getAvgBandwidth()));
                    reportMap.put("result", String.valueOf(info.getAvgBandwidth()));
                } catch (Exception e) {
                    errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
                    LogUtil.i(tag, "[TransceiverManager.detectBandwidthInfo]detect bandwidth error:" + e.toString());
                    try {
                        callbackResult.put("result", false);
                        callbackResult.put("message", "detect error:" + e.toString());
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
                //do callback
                if (callback != null) {
                    // Called on both success and failure whenever a callback is given, always with
                    // the JSON text built above.
                    callback.notifyBandwidth(callbackResult.toString());
                } else {
                    LogUtil.i(tag, "[TransceiverManager.detectBandwidthInfo]networkInfoCallback is null,ip:" + networkInfoParam2.getIps().toString());
                }
                long endCollectTimestamp = System.currentTimeMillis();
                reportMap.put("event_code", String.valueOf(errorCode));
                long interval = endCollectTimestamp - startCollectTimestamp;
                reportMap.put("event_total_time", String.valueOf(interval));
                ReportBase.report("detect", reportMap);
            }
        }).start();
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Holder class whose loading, triggered by the first getInstance call, creates the single
     * instance.
     */
    private static class TaskManagerInstance {
        private static final TransceiverManager INSTANCE = new TransceiverManager();
    }

}
