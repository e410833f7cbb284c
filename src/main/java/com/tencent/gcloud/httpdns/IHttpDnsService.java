package com.tencent.gcloud.httpdns;

import android.content.Context;

public interface IHttpDnsService {
    String getAddrByName(String host);

    String getAddrByName(String host, String netType);

    void init(Context context, String appKey, String appSecret, String authUrl, boolean logOn, int timeout);

    void init(Context context, String appKey, boolean logOn, int timeout);

    boolean setOpenId(String openId);
}
