package com.sdk.platform.core.function;

/**
 * Marks the session offline and reports named events with a string payload.
 */
public interface EventFun {

    /**
     * mark offline
     */
    void offline();

    /**
     * report event
     *
     * @param event event
     * @param data  data
     */
    void event(String event, String data);

}
