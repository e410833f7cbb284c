package com.syrotro.gcloud.msdk.popup.network.bean;

/**
 * Fills itself from the body of a 200 answer.
 */
public interface IJsonHandler {
    void parse(String body);
}
