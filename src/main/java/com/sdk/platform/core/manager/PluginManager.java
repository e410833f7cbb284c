/*
 * Adds to the base callbacks a single entry point for third-party events.
 */
package com.sdk.platform.core.manager;

public interface PluginManager extends BaseManager {

    void eventTripartite(String eventName, String eventData);
}
