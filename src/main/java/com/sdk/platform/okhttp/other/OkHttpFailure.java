/*
 * Maps an I/O failure to a response with code -1 and a localized message from string resources.
 * Timeouts and SSL handshake failures get the timeout text; unknown hosts, refused connections and
 * other IOExceptions get the connection text.
 */
package com.sdk.platform.okhttp.other;

import com.sdk.platform.common.ResKit;
import com.sdk.platform.okhttp.OkHttpRsp;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

public class OkHttpFailure {

    /**
     * Data is always null and T is inferred from the caller, so one mapper serves every decoder
     * type.
     */
    public static <T> OkHttpRsp<T> onFailure(IOException e) {
        if (e instanceof SocketTimeoutException) {
            return new OkHttpRsp<>(-1, ResKit.getRString("platform_network_timeout"), null);
        }
        if (e instanceof SSLHandshakeException) {
            return new OkHttpRsp<>(-1, ResKit.getRString("platform_network_timeout"), null);
        }
        if (e instanceof UnknownHostException) {
            return new OkHttpRsp<>(-1, ResKit.getRString("platform_network_connection"), null);
        }
        if (e instanceof ConnectException) {
            return new OkHttpRsp<>(-1, ResKit.getRString("platform_network_connection"), null);
        }
        return new OkHttpRsp<>(-1, ResKit.getRString("platform_network_connection"), null);
    }
}
