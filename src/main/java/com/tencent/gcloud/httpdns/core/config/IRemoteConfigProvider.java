package com.tencent.gcloud.httpdns.core.config;

public interface IRemoteConfigProvider {
    int getInt(String key, int defaultValue);
}
