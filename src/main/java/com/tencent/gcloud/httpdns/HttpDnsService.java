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

/**
 * Each construction calls Platform.install again and registers three more log nodes through
 * addLogNode.
 */
public final class HttpDnsService implements IHttpDnsService {
    /**
     * One provider is shared by every instance and is applied after each init.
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

        HttpDnsResolver.getInstance().addLogNode(new AndroidLogNode());
        HttpDnsResolver.getInstance().addLogNode(new GCloudLogNode());
        HttpDnsResolver.getInstance().addLogNode(new TestLogPublisher());
    }

    @Override
    public String getAddrByName(String str) {
        return getAddrByName(str, "");
    }

    /**
     * The wrapped result keeps HttpDnsResolver's format, so failures come back as "0;0" and never
     * as null.
     */
    @Override
    public String getAddrByName(String str, String str2) {
        System.currentTimeMillis();
        String addrByName = HttpDnsResolver.getInstance().getAddrByName(str, str2);
        System.currentTimeMillis();
        return addrByName;
    }

    @Override
    public void init(Context context, String str, String str2, String str3, boolean z, int i2) {
        HttpDnsResolver.getInstance().init(context, str, str2, str3, z, i2);
        HttpDnsResolver.getInstance().setRemoteConfigProvider(sRemoteConfigProvider);
    }

    @Override
    public void init(Context context, String str, boolean z, int i2) {
        HttpDnsResolver.getInstance().init(context, str, z, i2);
        HttpDnsResolver.getInstance().setRemoteConfigProvider(sRemoteConfigProvider);
    }

    @Override
    public boolean setOpenId(String str) {
        return HttpDnsResolver.getInstance().WGSetDnsOpenId(str);
    }
}
