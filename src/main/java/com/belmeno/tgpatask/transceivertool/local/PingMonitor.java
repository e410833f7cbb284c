/*
 * Runs one background worker that repeatedly pings an address through the native layer, turns each
 * reply into an RTT string, hands it to the game callback and reports it with QoS and network
 * context. Both startMonitor overloads copy ICMP settings from the control config into fields and
 * pass them to startMonitorMix, which validates input, creates the thread and registers the
 * network-change monitor. stopMonitor clears runningFlag, interrupts the worker, nulls the thread
 * reference and unregisters. The worker loop keeps running only while runningFlag is set and
 * pingWorkerThread still refers to itself, so clearing the reference ends it.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.IcmpConfig;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetworkChangeMonitor;

import java.util.HashMap;

public class PingMonitor {
    private static final String TAG = "TGPATask";
    /**
     * Identity of the current worker: the loop compares it with Thread.currentThread(), and
     * stopMonitor sets it to null to end that loop.
     */
    private volatile Thread pingWorkerThread = null;
    /**
     * Set to true just before a worker is created; set to false by stopMonitor or when starting
     * fails. It is read by the worker thread on every pass.
     */
    private boolean runningFlag = false;

    /**
     * Defaults for the ping settings. startMonitor overwrites them from IcmpConfig when one is
     * present, and the overwritten values stay for later calls that get no config.
     */
    private int soTimeout = 500;
    private int sendCount = 1;
    private int sendInterval = 50;
    /**
     * Used as the probe period only by the three-argument startMonitor; the five-argument overload
     * passes its own freq instead.
     */
    private int freq = 1000;
    /**
     * Copied from TransceiverManager on each start and added to every report.
     */
    private String rttEventId = "";

    /**
     * Reused on every loop pass: it is cleared and refilled before each report.
     */
    HashMap<String,String> msg = new HashMap<String,String>();
    /**
     * A new UUID is set on each start call that passes validation, so all reports from one run
     * share the same monitorUuid.
     */
    private String monitorEventId = "";
    /**
     * 向指定ip端地址周期发送指定条数的ping包，并上报结果
     */

    private int startMonitorMix(final String ip, final String extendData, final int sendCount,
                                final int sendInterval, final int soTimeout,
                                final int duration, final int freq,
                                final String eventName, final VmpCallback vmpCallback) {

        ErrorCode errorCode;
        //参数校验
        if (TransceiverManager.getInstance().getAppContext() == null) {
            //SDK未初始化
            errorCode = ErrorCode.ERROR_DATA_INIT_INVALID;
            LogUtil.e(TAG, "[PingMonitor.startMonitorMix]please init");
            return errorCode.getKey();
        }
        // Rejects an empty ip. A null ip is not checked here, so it must be non-null.
        if (ip.length() < 1) {
            //参数非法～
            errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID;
            LogUtil.e(TAG, "[PingMonitor.startMonitorMix]param is invalid");
            return errorCode.getKey();
        }
        // Only logs the previous worker's state; the start decision is made further down.
        if (pingWorkerThread != null) {
            LogUtil.e(TAG, "[PingMonitor.startMonitorMix] pingWorkerThread is not null; pingWorkerThread.isAlive:" + pingWorkerThread.isAlive());
        } else {
            LogUtil.e(TAG, "[PingMonitor.startMonitorMix] pingWorkerThread is null");
        }
        this.rttEventId = TransceiverManager.getInstance().rttEventId;
        this.monitorEventId = CosSigUtil.getUUID();

        //启动线程监控任务
        try {
            String logMsg = "";
            // A live worker is left alone and no second thread is made. This path still ends with
            // SUCCESS.
            if (pingWorkerThread != null && pingWorkerThread.isAlive()) {
                //监控任务运行中
                logMsg = "[PingMonitor.startMonitorMix] tranceiverPingMonitor\u4efb\u52a1\u7ebf\u7a0b\u6b63\u5728\u8fd0\u884c\uff0c\u8bf7\u5148\u7ed3\u675f\u5f53\u524d\u63a2\u6d4b\u4efb\u52a1\u518d\u53d1\u8d77\u3002";
            } else {
                // A non-null thread that is no longer alive ended by itself and was never
                // unregistered. Undo its registration before register() is called again below.
                if (pingWorkerThread != null) {
                    NetworkChangeMonitor.getInstance().unregister();
                }
                // Must be true before start(), or the loop condition fails on its first check.
                runningFlag = true;
                pingWorkerThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long startSecond = System.currentTimeMillis() / 1000;
                        while (runningFlag && pingWorkerThread == Thread.currentThread()) {
                            long begin = System.currentTimeMillis();
                            // A negative duration never expires. With duration 10 and startSecond
                            // 100, the loop breaks at the first pass whose current second is 111
                            // or later.
                            if (duration >= 0 && startSecond + duration < System.currentTimeMillis() / 1000) {
                                //时间超了
                                break;
                            }

                            // A reply counts as valid only if it contains both ';' and '.'. Any
                            // other reply, including null, is replaced below by one placeholder
                            // per packet.
                            String result = NativeManager.getInstance().ping(ip, "123456".getBytes(), sendCount, sendInterval, soTimeout);
                            if (result == null || !(result.contains(";") && result.contains("."))) {
                                StringBuilder builder = new StringBuilder();
                                // With sendCount 3, a reply containing "-10" becomes
                                // "-10;-10;-10;". Null or any other bad reply becomes "-1;-1;-1;".
                                // When sendCount is 0 the result is an empty string.
                                if (result != null && result.contains("-10")) {
                                    //超时
                                    for (int i = 0; i < sendCount; i++) {
                                        builder.append("-10;");
                                    }
                                } else {
                                    //无效值
                                    for (int i = 0; i < sendCount; i++) {
                                        builder.append("-1;");
                                    }
                                }
                                result = builder.toString();
                            }
                            // Taken before reporting, so the netChange window below covers only
                            // the time up to the end of the ping.
                            long end = System.currentTimeMillis();
                            //回调到游戏
                            if (vmpCallback != null) {
                                // The game receives only the RTT string, and receives it before
                                // the report is sent.
                                vmpCallback.notifySystemInfo(result);
                            }

                            // Every key is first set to "", so each report carries the same key
                            // set even when a source below returns null.
                            msg.clear();
                            msg.put("ip","");
                            msg.put("rtt","");
                            msg.put("cid","");
                            msg.put("dbm","");
                            msg.put("wifi","");
                            msg.put("lbs","");
                            msg.put("monitorUuid","");
                            msg.put("qosEventId","");
                            msg.put("qosTag","");
                            msg.put("rttEventId","");
                            msg.put("hasIpQos","");
                            msg.put("hasDeviceQos","");
                            msg.put("netprottype","");
                            msg.put("netaccesstype","");
                            msg.put("netChange","");
                            msg.put("extendData","");
                            if(ip != null){
                                msg.put("ip",ip);
                            }
                            if(result != null){
                                msg.put("rtt",result);
                            }
                            //cid网络对应的rtt数据
                            msg.put("cid","");
                            //dbm对应时间点的dbm
                            msg.put("dbm","");
                            //wifi 业务可为空
                            msg.put("wifi","");
                            //lbs 业务可为空
                            msg.put("lbs","");

                            if(monitorEventId != null){
                                msg.put("monitorUuid",monitorEventId);
                            }
                            if (QosService.getInstance().getQosEventId(ip) != null){
                                msg.put("qosEventId",QosService.getInstance().getQosEventId(ip));
                            }
                            if(QosService.getInstance().getQosEventTag() !=null){
                                msg.put("qosTag",QosService.getInstance().getQosEventTag());
                            }
                            if(rttEventId != null){
                                msg.put("rttEventId",rttEventId);
                            }
                            if(String.valueOf(QosService.getInstance().isQosByIp(ip)) != null){
                                msg.put("hasIpQos",String.valueOf(QosService.getInstance().isQosByIp(ip)));
                            }
                            if(String.valueOf(QosService.getInstance().isQosByDevice()) != null){
                                msg.put("hasDeviceQos",String.valueOf(QosService.getInstance().isQosByDevice()));
                            }
                            if(TransceiverManager.getInstance().netprottype != null){
                                msg.put("netprottype",TransceiverManager.getInstance().netprottype);
                            }
                            if(TransceiverManager.getInstance().netaccesstype != null){
                                msg.put("netaccesstype",TransceiverManager.getInstance().netaccesstype);
                            }
                            // Looks for network changes from one second before this pass began
                            // until the ping ended. For example, begin 5000 and end 5600 give the
                            // window 4000 to 5600.
                            if(NetworkChangeMonitor.getInstance().getNetworkChangeInfo(begin - 1000L, end) != null){
                                msg.put("netChange",NetworkChangeMonitor.getInstance().getNetworkChangeInfo(begin - 1000L, end));
                            }
                            if(extendData != null){
                                msg.put("extendData",extendData);
                            }
                            // eventName is "qosEffectMonitor" or "pingMonitor", depending on which
                            // startMonitor overload was called.
                            ReportBase.report(eventName,msg);

                            //如果时间间隔太短，休眠
                            long time = freq - (System.currentTimeMillis() - begin);
                            // Keeps passes about freq ms apart. With freq 1000, a pass that took
                            // 300 ms sleeps 700 ms; a pass that took 1200 ms starts the next one
                            // at once.
                            if (time > 0) {
                                try {
                                    Thread.sleep(time);
                                } catch (InterruptedException e) {
                                    // stopMonitor interrupts this sleep. The exception is
                                    // swallowed, and the loop condition then fails because
                                    // runningFlag is false or the reference has changed.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, "tranceiverPingMonitor");
                // Registration happens before start(), so changes during the first pass can be
                // recorded.
                NetworkChangeMonitor.getInstance().register();
                pingWorkerThread.start();
                logMsg = "[PingMonitor.startMonitorMix] tranceiverPingMonitor\u4efb\u52a1\u7ebf\u7a0b\u5f00\u542f\u6210\u529f";
            }
            // Both outcomes are logged at error level.
            LogUtil.e(TAG, logMsg);
        } catch (Exception e) {
            //监控任务启动失败
            runningFlag = false;
            // Thread creation or start failed: runningFlag is reset and ERROR_TASK_FAIL_UNKNOWN is
            // returned.
            LogUtil.e(TAG, String.format("[PingMonitor.startMonitorMix] tranceiverPingMonitor\u4efb\u52a1\u7ebf\u7a0b\u5f00\u542f\u51fa\u73b0\u5f02\u5e38\uff0cerror: %s", e.toString()));
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN;

            return errorCode.getKey();
        }
        //监控任务启动成功
        errorCode = ErrorCode.SUCCESS;
        return errorCode.getKey();
    }


    /**
     * 开启周期ping监控，排障结束自行调用 stopMonitor 关闭
     * @param extendData 上报时附带的扩展数据
     * @param duration 持续时间,如果为负数表示一直持续
     * @param freq 探测间隔
     */
    public int startMonitor(final String ip, final int duration, final int freq,final String extendData, final VmpCallback vmpCallback) {
        //三个参数需要从配置中获取，服务端发
        IcmpConfig icmpConfig = TransceiverManager.getInstance().getControlConfig().getIcmpConfig();
        // Config values replace the fields. If there is no config, values from earlier calls or
        // the defaults are used.
        if (icmpConfig != null) {
            soTimeout = icmpConfig.getSoTimeout();
            sendCount = icmpConfig.getSendCount();
            sendInterval = icmpConfig.getSendInterval();
        }
        // The caller's duration and freq are used, and reports go out as "qosEffectMonitor".
        return startMonitorMix(ip, extendData, sendCount, sendInterval, soTimeout, duration, freq, "qosEffectMonitor", vmpCallback);
    }

    /**
     * 开始后无限探测,需主动调用{@link PingMonitor#stopMonitor()}
     *
     * @param ip             ip
     * @param extendData     上报时附带的扩展数据
     * @param vmpCallback 给游戏回调结果
     */
    public int startMonitor(final String ip,final String extendData, final VmpCallback vmpCallback) {
        //四个参数需要从配置中获取，服务端发
        IcmpConfig icmpConfig = TransceiverManager.getInstance().getControlConfig().getIcmpConfig();
        // Also takes freq from the config, because this overload has no freq argument.
        if (icmpConfig != null) {
            soTimeout = icmpConfig.getSoTimeout();
            sendCount = icmpConfig.getSendCount();
            sendInterval = icmpConfig.getSendInterval();
            freq = icmpConfig.getFreq();
        }
        // A duration of -1 keeps the worker running until stopMonitor is called.
        return startMonitorMix(ip, extendData, sendCount, sendInterval, soTimeout, -1, freq, "pingMonitor", vmpCallback);
    }


    /**
     * 关闭ping 监控
     */
    public int stopMonitor() {
        String logMsg;
        ErrorCode errorCode;
        // Only a live worker needs to be signalled. A finished or missing one is handled in the
        // else branch.
        if (pingWorkerThread != null && pingWorkerThread.isAlive()) {
            //监控任务运行中
            runningFlag = false;
            try {
                // The interrupt cuts a pending sleep short, so the worker can exit without waiting
                // out freq.
                pingWorkerThread.interrupt();
                // Nulling makes the worker's identity check fail, which ends its loop even if it
                // is not sleeping.
                pingWorkerThread = null;
                NetworkChangeMonitor.getInstance().unregister();
                logMsg = "PingMonitor\u5173\u95ed\u6210\u529f";
            } catch (Exception e) {
                e.printStackTrace();
                //监控任务关闭异常
                logMsg = "PingMonitor\u5173\u95ed\u51fa\u73b0\u5f02\u5e38";
                LogUtil.i(TAG, logMsg);
                errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN;
                return errorCode.getKey();
            }
        } else {
            // The worker ended by itself (its duration ran out), so only the reference and the
            // network registration are cleared. When no worker was ever started, nothing is done
            // and SUCCESS is still returned.
            if (pingWorkerThread != null) {
                pingWorkerThread = null;
                NetworkChangeMonitor.getInstance().unregister();
            }
            logMsg = "PingMonitor\u7ebf\u7a0b\u5e76\u6ca1\u6709\u88ab\u5f00\u542f\u6216\u8005\u5df2\u7ecf\u9000\u51fa";
        }
        //关闭成功
        LogUtil.i(TAG, logMsg);
        errorCode = ErrorCode.SUCCESS;
        return errorCode.getKey();
    }

}
