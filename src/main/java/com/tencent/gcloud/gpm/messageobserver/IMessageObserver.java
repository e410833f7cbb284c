package com.tencent.gcloud.gpm.messageobserver;

/**
 * Receives one message text for the engine.
 */
public interface IMessageObserver {
    void onMessage(String message);
}
