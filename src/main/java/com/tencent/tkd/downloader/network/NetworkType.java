package com.tencent.tkd.downloader.network;

public enum NetworkType {
    NO_NETWORK, MOBILE, WIFI, QUEEN
}
