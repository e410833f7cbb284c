package com.tencent.turingsmi.sdk;

public interface ITuringSMI {
    void clearCache();

    boolean start(StartConfig.Builder builder, IDataCallBack callBack);

    boolean stop(StopConfig.Builder builder);

    boolean upload(UploadConfig.Builder builder);
}
