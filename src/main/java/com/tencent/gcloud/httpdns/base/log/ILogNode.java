package com.tencent.gcloud.httpdns.base.log;

public interface ILogNode {
    void println(int priority, String tag, String msg, Throwable tr);
}
