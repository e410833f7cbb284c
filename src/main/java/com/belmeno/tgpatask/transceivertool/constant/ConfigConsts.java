package com.belmeno.tgpatask.transceivertool.constant;

public final class ConfigConsts {
    // domain under which the local DNS probes make their random names
    public static final String LDNS_DOMAIN = "ldns.enq.example";
    // record of the QoS grants, relative to the external files dir
    public static final String QOSLOCALFILE = "TGPA/.tgpaqos";
    // token service of the carrier QoS, used when the cloud config names none
    public static final String SECURITY_TOKEN_URL = "https://qos-token.enq.example/token";

    private ConfigConsts() {
    }
}
