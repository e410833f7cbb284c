/*
 * Callback that WsHelper invokes each time its WebSocket connection opens.
 */
package com.sdk.platform.network.ws;

public interface WsListener {
    void connected();
}
