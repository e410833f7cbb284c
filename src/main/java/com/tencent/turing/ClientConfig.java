package com.tencent.turing;

/**
 * The RPC client's settings.
 */
public class ClientConfig {
    /** The risk server's address; null keeps HttpTransport's built-in one. */
    public final String serverUrl;

    public ClientConfig(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
