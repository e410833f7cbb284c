/*
 * Static entry point for HTTP calls. The static request methods all forward to one default
 * OkClient created at class load, with 30-second connect, read and write timeouts and logging off.
 * The client(...) factories instead build a new OkClientImpl, and so a new OkHttpClient, on every
 * call, for callers needing other timeouts or logging.
 */
package com.sdk.platform.okhttp;

import okhttp3.MediaType;
import com.sdk.platform.okhttp.decode.HttpDecode;
import com.sdk.platform.okhttp.listener.OnHttpListener;
import com.sdk.platform.okhttp.listener.OnProgressListener;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public class OkHttp {
    /**
     * Initialized once when the class loads and shared by every static call; its settings cannot
     * be changed afterwards.
     */
    private static final OkClient client = new OkClientImpl(30, 30, 30, false);

    public static OkClient client(int connectTimeout, boolean isLog) {
        // Uses one value for all three timeouts: client(15, true) gives 15-second connect, read
        // and write timeouts with logging on.
        return client(connectTimeout, connectTimeout, connectTimeout, isLog);
    }

    public static OkClient client(int connectTimeout, int readTimeout, int writeTimeout) {
        // Logging is off in this overload.
        return client(connectTimeout, readTimeout, writeTimeout, false);
    }

    public static OkClient client(int connectTimeout, int readTimeout, int writeTimeout, boolean isLog) {
        // Not cached: two calls with the same arguments yield two separate clients, each with its
        // own connection pool.
        return new OkClientImpl(connectTimeout, readTimeout, writeTimeout, isLog);
    }

    public static <T> void get(String url, Map<String, Object> params, HttpDecode<T> decode, OnHttpListener<T> listener) {
        // Uses the shared default client, so these static methods ignore any client made by
        // client(...).
        client.get(url, params, decode, listener);
    }

    public static <T> void get(String url, Map<String, Object> params, Map<String, Object> headers, HttpDecode<T> decode, OnHttpListener<T> listener) {
        client.get(url, params, headers, decode, listener);
    }

    public static <T> void postForm(String url, Map<String, Object> params, Map<String, Object> headers, HttpDecode<T> decode, OnHttpListener<T> listener) {
        client.postForm(url, params, headers, decode, listener);
    }

    public static <T> void postBody(String url, Map<String, Object> params, String body, HttpDecode<T> decode, OnHttpListener<T> listener) {
        client.postBody(url, params, body, decode, listener);
    }

    public static <T> void postBody(String url, Map<String, Object> params, MediaType mediaType, String body, HttpDecode<T> decode, OnHttpListener<T> listener) {
        client.postBody(url, params, mediaType, body, decode, listener);
    }

    public static <T> void upload(String url, Map<String, Object> params, Map<String, Object> headers, File file, HttpDecode<T> decode, OnProgressListener<T> listener) {
        client.upload(url, params, headers, file, decode, listener);
    }

    public static <T> void upload(String url, Map<String, Object> params, Map<String, Object> headers, File file, String mediaType, HttpDecode<T> decode, OnProgressListener<T> listener) {
        client.upload(url, params, headers, file, mediaType, decode, listener);
    }

    public static <T> void upload(String url, Map<String, Object> params, Map<String, Object> headers, InputStream stream, String fileName, long size, HttpDecode<T> decode, OnProgressListener<T> listener) {
        client.upload(url, params, headers, stream, fileName, size, decode, listener);
    }

    public static <T> void upload(String url, Map<String, Object> params, Map<String, Object> headers, InputStream stream, String fileName, long size, String mediaType, HttpDecode<T> decode, OnProgressListener<T> listener) {
        client.upload(url, params, headers, stream, fileName, size, mediaType, decode, listener);
    }

    public static void download(String url, Map<String, Object> params, int chunks, OnProgressListener<File> listener) {
        // Goes through the default client, so its 30-second timeouts apply here too.
        client.download(url, params, chunks, listener);
    }

}
