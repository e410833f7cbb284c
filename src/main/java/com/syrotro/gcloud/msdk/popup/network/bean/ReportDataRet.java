package com.syrotro.gcloud.msdk.popup.network.bean;

/**
 * The service's answer to a report, kept as it came.
 */
public class ReportDataRet implements IJsonHandler {
    private String body = "";

    @Override
    public void parse(String body) {
        this.body = body;
    }

    public String stringify() {
        return body;
    }
}
