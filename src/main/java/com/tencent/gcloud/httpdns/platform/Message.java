package com.tencent.gcloud.httpdns.platform;

public final class Message {
    public final String methodName;
    public final String content;
    public final boolean runOnPlatformSpecificThread;

    public Message(String methodName, String content, boolean runOnPlatformSpecificThread) {
        this.methodName = methodName;
        this.content = content;
        this.runOnPlatformSpecificThread = runOnPlatformSpecificThread;
    }
}
