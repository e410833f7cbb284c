package com.tencent.tkd.downloader.core;

/**
 * 任务允许的网络，按 ordinal 存库
 */
public enum NetworkPolicy {
    ALL_NETWORK, WIFI, ONLY_WIFI;

    public static NetworkPolicy intToNetworkPolicy(int value) {
        NetworkPolicy[] all = values();
        return value >= 0 && value < all.length ? all[value] : ALL_NETWORK;
    }
}
