/*
 * Service entry point that wires the resolver into the host integration. Construction installs a
 * Platform message-channel config naming JniWrapper and a Unity callback object, then registers
 * Android, GCloud and test log nodes on the resolver singleton. Every call delegates to
 * HttpDnsResolver.getInstance(), and each init overload then attaches the shared
 * GCloudCoreRemoteConfigProvider.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

import com.tencent.gcloud.httpdns.base.log.AndroidLogNode;
import com.tencent.gcloud.httpdns.config.GCloudCoreRemoteConfigProvider;
import com.tencent.gcloud.httpdns.core.config.IRemoteConfigProvider;
import com.tencent.gcloud.httpdns.log.GCloudLogNode;
import com.tencent.gcloud.httpdns.platform.IMessageChannelConfig;
import com.tencent.gcloud.httpdns.platform.Platform;
import com.tencent.gcloud.httpdns.test.JniWrapper;
import com.tencent.gcloud.httpdns.test.TestLogPublisher;

public final class HttpDnsService implements IHttpDnsService {
    /**
     * One provider instance shared by all HttpDnsService objects and handed to the resolver after
     * each init.
     */
    private static IRemoteConfigProvider sRemoteConfigProvider = new GCloudCoreRemoteConfigProvider();

    public HttpDnsService() {
        Platform.install(new IMessageChannelConfig() {
            @Override
            public Class<?> getJniClass() {
                return JniWrapper.class;
            }

            @Override
            public String getUnityGameObjectName() {
                return "HTTPDNSCallbackGameObj";
            }
        });

        // With three nodes registered here, the resolver's init later sees a non-empty list and
        // adds no default AndroidLogNode; each new HttpDnsService registers another three.
        HttpDnsResolver.getInstance().addLogNode(new AndroidLogNode());
        HttpDnsResolver.getInstance().addLogNode(new GCloudLogNode());
        HttpDnsResolver.getInstance().addLogNode(new TestLogPublisher());
    }

    @Override
    public String getAddrByName(String host) {
        return getAddrByName(host, "");
    }

    @Override
    public String getAddrByName(String host, String netType) {
        return HttpDnsResolver.getInstance().getAddrByName(host, netType);
    }

    @Override
    public void init(Context context, String appKey, String appSecret, String authUrl, boolean logOn, int timeout) {
        HttpDnsResolver.getInstance().init(context, appKey, appSecret, authUrl, logOn, timeout);
        // The provider is attached only after init returns, in the same order in both overloads.
        HttpDnsResolver.getInstance().setRemoteConfigProvider(sRemoteConfigProvider);
    }

    @Override
    public void init(Context context, String appKey, boolean logOn, int timeout) {
        HttpDnsResolver.getInstance().init(context, appKey, logOn, timeout);
        HttpDnsResolver.getInstance().setRemoteConfigProvider(sRemoteConfigProvider);
    }

    @Override
    public boolean setOpenId(String openId) {
        return HttpDnsResolver.getInstance().WGSetDnsOpenId(openId);
    }
}
