/*
 * Transport contract used by PlatformHttp. Each method sends one asynchronous request with the
 * given headers, converts the reply through the OkHandler, delivers it to the result listener, and
 * brackets the call with the optional status listener.
 */
package com.sdk.platform.network.okhttp;

import com.sdk.platform.network.okhttp.listener.OkResultListener;
import com.sdk.platform.network.okhttp.listener.OkStatusListener;

import java.io.File;
import java.util.Map;

public interface OkHttp {
    <R,E> void get(String url, Map<String, String> headers, OkHandler<R, E> handler, OkResultListener<R,E> listener, OkStatusListener statusListener);

    <R,E> void post(String url, String body, Map<String, String> headers, OkHandler<R, E> handler, OkResultListener<R,E> listener, OkStatusListener statusListener);

    <R,E> void upload(String url, File file, Map<String, String> headers, OkHandler<R, E> handler, OkResultListener<R, E> listener, OkStatusListener statusListener);

}
