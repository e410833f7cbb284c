package com.tencent.turingsmi.sdk;

public class TuringSMIException extends Exception {
    public TuringSMIException(String message) {
        super(message);
    }
}
