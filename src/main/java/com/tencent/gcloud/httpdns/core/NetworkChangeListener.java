package com.tencent.gcloud.httpdns.core;

public interface NetworkChangeListener {
    void onChange();
}
