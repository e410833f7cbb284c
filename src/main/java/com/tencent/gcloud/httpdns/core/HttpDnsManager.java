/*
 * Static entry point for host resolution. init stores the key, secret, server address and timeout
 * in HttpDnsConfig and registers a connectivity receiver, and that registration also captures the
 * application context. getAddrByName needs that context: it runs an HttpDnsTask synchronously on
 * the calling thread and, unless the result came from cache, reports the task's data plus network
 * info and then a monitor record through DataReporter. Connectivity listeners can only be attached
 * once the receiver exists. Every failure inside getAddrByName ends in the placeholder pair
 * {"0","0"} rather than an exception.
 */
package com.tencent.gcloud.httpdns.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.NetworkInfoCollector;
import com.tencent.gcloud.httpdns.core.config.IRemoteConfigProvider;
import com.tencent.gcloud.httpdns.HttpDnsConfig;
import com.tencent.gcloud.httpdns.HttpDnsTask;
import com.tencent.gcloud.httpdns.DataReporter;

import java.util.HashMap;
import java.util.Map;

public final class HttpDnsManager {
    public final static String CELLULAR = "cellular";
    public final static String WIFI = "wifi";

    /**
     * Set only after init completes without an exception; getAddrByName itself checks the context,
     * not this flag.
     */
    public static volatile boolean sInited = false;

    /**
     * Application context captured by the first initConnectivityChangeReceiver call with a
     * non-null context. It stays null until then, which makes getAddrByName and reportDns return
     * early.
     */
    private static Context sAppContext;
    private static ConnectivityChangeReceiver sReceiver;

    public static void init(Context context, String appKey, boolean logOn, int timeout) {init(context, appKey, null, null, logOn, timeout);}
    /**
     * Receiver setup runs first, so sAppContext exists before the flag is set. appSecret and
     * authUrl may be null, and the short overload passes both as null. An exception leaves sInited
     * false, but any settings already stored in HttpDnsConfig remain.
     */
    public static void init(Context context, String appKey, String appSecret, String authUrl, boolean logOn, int timeout) {
        synchronized (HttpDnsManager.class) {
            try {
                initConnectivityChangeReceiver(context);
                if (logOn) {
                    DnsLog.setLogLevel(Log.DEBUG);
                }
                HttpDnsConfig.setAppKey(appKey);
                HttpDnsConfig.setSecret(appSecret);
                HttpDnsConfig.setServerAddress(authUrl);
                HttpDnsConfig.setTimeout(timeout);
                DnsLog.i("GCloudDns init(%s, %s) called, timeout:%d, ver:%s, revision:%s", context, appKey, timeout, "1.3.02.192", "2ee9856");
                sInited = true;
            } catch (Exception e) {
                // Unexpected Exceptions
            }
        }
    }

    /**
     * Resolves host synchronously on the caller's thread and passes netType through to the task.
     * An empty host, a missing context or any throwable yields {"0","0"}; the monitor report
     * recognises that pair because joining it with ';' gives "0;0".
     */
    public static String[] getAddrByName(String host, String netType){
        if (sAppContext == null || TextUtils.isEmpty(host)) {
            return new String[]{"0", "0"};
        }

        try {
            // Trimming happens after the emptiness check, so a host made only of spaces still
            // reaches the task, as an empty string.
            host = host.trim();

            HttpDnsTask task = new HttpDnsTask(sAppContext, HttpDnsConfig.getUseHttpDns(), host, netType);
            task.run();

            // The report and the returned array both read the task's state after run has finished.
            reportDns(host, TextUtils.join(";", task.getResolvedIps()), task.getTotalDnsTime(), task.buildReportMap());
            return task.getResolvedIps();
        } catch (Throwable e) {
            DnsLog.w(e, "GetAddrByName failed");
            return new String[]{"0", "0"};
        }
    }

    /**
     * Only the first call with a non-null context registers a receiver. Later calls do nothing, so
     * the context from that first call is the one used everywhere.
     */
    public static void initConnectivityChangeReceiver(Context context){
        synchronized (HttpDnsManager.class) {
            if (context != null && sReceiver == null) {
                DnsLog.i("initConnectivityChangeReceiver");
                sAppContext = context.getApplicationContext();
                stopConnectivityChangeListener();
                sReceiver = new ConnectivityChangeReceiver();
                sAppContext.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    /**
     * 添加网络发生变化时回调接口
     * @param cb 注册回调通知，仅通知触发时间
     */
    public static void addConnectivityChangeCallback(NetworkChangeListener cb) {
        // Listeners added before a receiver has been registered are silently dropped, so callers
        // must call initConnectivityChangeReceiver first.
        synchronized (HttpDnsManager.class) {
            if (sReceiver != null) {
                sReceiver.addListener(cb);
            }
        }
    }

    /**
     * sReceiver is cleared only when unregisterReceiver succeeds; if that call throws, the old
     * receiver stays referenced.
     */
    private static void stopConnectivityChangeListener() {
        if (sReceiver != null && sAppContext != null) {
            try {
                sAppContext.unregisterReceiver(sReceiver);
                sReceiver = null;
            }catch (Exception e) {

            }

        }
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * 上报数据
     * @param domain 待解析的域名
     * @param dnsResult dns解析的结果
     * @param timeConsumed 耗时
     * @param data 上报返回的map
     */
    private static void reportDns(String domain, String dnsResult, long timeConsumed, Map<String, String> data){
        if (sAppContext == null) {
            return;
        }
        // The task may supply no map; an empty one lets network info still be collected and
        // logged.
        if (data == null) {
            data = new HashMap<String, String>();
        }
        DnsLog.d("GCloudDns version: %s(%s), Try to report %s", "1.3.02.192", "2ee9856", "HDNSGetHostByName");
        Map<String, String> networkInfo = new NetworkInfoCollector(sAppContext).collect();
        // putAll lets network-info entries replace task entries that have the same key.
        data.putAll(networkInfo);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            DnsLog.d("%s: %s", entry.getKey(), entry.getValue());
        }
        // A cache hit, flagged as "1" or "true", skips both the DataReporter event and the monitor
        // record, so only real lookups are reported.
        if (data.containsKey("isCache")) {
            String isCache = data.get("isCache");
            if ("1".equals(isCache) || "true".equals(isCache)) {
                DnsLog.d("Report::: not report for is cache");
                return;
            }
        }
        DnsLog.d("Report::: do report");
        DataReporter.report(2, 3, "HDNSGetHostByName", data);
        reportMonitor(domain, dnsResult, timeConsumed);
    }

    /**
     * 上报到监控，本类内调用，外部请勿延用调用
     * @param domain 域名
     * @param result 解析结果
     * @param timeConsumed 耗时
     */
    private static void reportMonitor(String domain, String result, long timeConsumed) {
        Map<String, String> monitorParams = new HashMap<>();
        monitorParams.put("componentName", "HTTPDNS");
        monitorParams.put("componentVersion", "1.3.02.192");
        monitorParams.put("methodName", "getAddrByName");
        monitorParams.put("methodParams", domain);
        // Example: a failed lookup returns {"0","0"}, which is joined as "0;0" and gives
        // resultCode 0. Any other result, including a single "0", gives 1.
        if ("0;0".equals(result)) {
            monitorParams.put("resultCode", "0");
        } else {
            monitorParams.put("resultCode", "1");
        }
        monitorParams.put("resultData", result);
        monitorParams.put("methodType", "1");
        monitorParams.put("duration", String.valueOf(timeConsumed));
        DataReporter.report(2, 3, "monitor", monitorParams);
    }

    public static void setOpenId(final String openId) {
        HttpDnsConfig.setOpenId(openId);
    }

    public static void setRemoteConfigProvider(IRemoteConfigProvider provider) {
        HttpDnsConfig.setRemoteConfigProvider(provider);
    }
}
