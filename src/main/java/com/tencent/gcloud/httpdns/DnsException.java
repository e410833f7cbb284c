package com.tencent.gcloud.httpdns;

public class DnsException extends Exception {
    public DnsException(String message) {
        super(message);
    }
}
