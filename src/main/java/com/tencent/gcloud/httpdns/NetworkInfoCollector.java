package com.tencent.gcloud.httpdns;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Network fields added to each report.
 */
public final class NetworkInfoCollector {
    private final Context context;

    public NetworkInfoCollector(Context context) {
        this.context = context;
    }

    public Map<String, String> collect() {
        Map<String, String> info = new HashMap<>();
        info.put("net_type", String.valueOf(NetworkInfoProvider.getNetworkType(context)));
        return info;
    }
}
