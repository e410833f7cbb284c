// Stand-in for the GCloud core's remote configuration (served by the native core): it holds no remote values.
package com.tencent.gcloud.httpdns.config;

import com.tencent.gcloud.httpdns.core.config.IRemoteConfigProvider;

public class GCloudCoreRemoteConfigProvider implements IRemoteConfigProvider {

    @Override
    public int getInt(String key, int defaultValue) {
        return defaultValue;
    }
}
