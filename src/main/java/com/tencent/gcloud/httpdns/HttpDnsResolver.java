/*
 * Lazily created singleton that forwards initialization, open id, remote config provider and
 * lookups to HttpDnsManager, and log-node registration to DnsLog. Both init overloads first add an
 * AndroidLogNode when no log node is registered, so init's own log lines have a sink.
 * getAddrByName flattens the manager's two-element array into one "first;second" string.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

import com.tencent.gcloud.httpdns.base.log.AndroidLogNode;
import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.base.log.ILogNode;
import com.tencent.gcloud.httpdns.core.HttpDnsManager;
import com.tencent.gcloud.httpdns.core.config.IRemoteConfigProvider;

public class HttpDnsResolver {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile HttpDnsResolver sInstance;
    public static final String TEST_LOG_PREFIX = "[Test]";

    public static HttpDnsResolver getInstance() {
        if (sInstance == null) {
            synchronized (HttpDnsResolver.class) {
                if (sInstance == null) {
                    sInstance = new HttpDnsResolver();
                }
            }
        }
        return sInstance;
    }

    public boolean WGSetDnsOpenId(String openId) {
        DnsLog.d("MSDKDnsResolver.WGSetDnsOpenId() called.");
        HttpDnsManager.setOpenId(openId);
        // Always reports true; the manager's outcome is not checked.
        return true;
    }

    public void addLogNode(ILogNode iLogNode) {
        DnsLog.addLogNode(iLogNode);
    }

    public String getAddrByName(String host) {
        return getAddrByName(host, "");
    }

    public String getAddrByName(String host, String netType) {
        DnsLog.d("MSDKDnsResolver.getAddrByName() called. networkTpe = " + netType);
        String[] addrByName = HttpDnsManager.getAddrByName(host, netType);
        if (addrByName == null || 2 != addrByName.length) {
            return "0;0";
        }
        return addrByName[0] + ";" + addrByName[1];
    }

    public int getLogNodeListSize() {
        return DnsLog.getLogNodeListSize();
    }

    public void init(Context context, String appKey, String appSecret, String authUrl, boolean logOn, int timeout) {
        // Checked before logging, so callers that registered their own nodes earlier get no extra
        // AndroidLogNode.
        if (getLogNodeListSize() <= 0) {
            addLogNode(new AndroidLogNode());
            DnsLog.d("MSDKDnsResolver.init(6) add AndroidLogNode.");
        }

        DnsLog.d("MSDKDnsResolver.init(6) called.");
        HttpDnsManager.init(context, appKey, appSecret, authUrl, logOn, timeout);
    }

    public void init(Context context, String appKey, boolean logOn, int timeout) {
        if (getLogNodeListSize() <= 0) {
            addLogNode(new AndroidLogNode());
            DnsLog.d("MSDKDnsResolver.init(4) add AndroidLogNode.");
        }

        DnsLog.d("MSDKDnsResolver.init(4) called.");
        HttpDnsManager.init(context, appKey, logOn, timeout);
    }

    public void setRemoteConfigProvider(IRemoteConfigProvider iRemoteConfigProvider) {
        HttpDnsManager.setRemoteConfigProvider(iRemoteConfigProvider);
    }
}
