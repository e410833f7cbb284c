/*
 * Implements OkClient by creating a fresh request object for each call and running it on one
 * OkHttpClient. That client is either supplied by the caller or built from timeouts in seconds,
 * with a LoggingInterceptor controlled by isLog. Each method only maps its arguments into the
 * matching request class. Decoding and delivery to the listener happen inside those classes.
 */
package com.sdk.platform.okhttp;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import com.sdk.platform.okhttp.decode.HttpDecode;
import com.sdk.platform.okhttp.listener.OnHttpListener;
import com.sdk.platform.okhttp.listener.OnProgressListener;
import com.sdk.platform.okhttp.other.LoggingInterceptor;
import com.sdk.platform.okhttp.request.ReqBody;
import com.sdk.platform.okhttp.request.ReqDownload;
import com.sdk.platform.okhttp.request.ReqForm;
import com.sdk.platform.okhttp.request.ReqGet;
import com.sdk.platform.okhttp.request.ReqUploadFile;
import com.sdk.platform.okhttp.request.ReqUploadStream;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class OkClientImpl implements OkClient {
    /**
     * Shared by every request from this instance, so its connection pool and dispatcher are
     * reused.
     */
    private final OkHttpClient client;

    /**
     * Uses the given client as is; no logging interceptor or timeouts are added.
     */
    OkClientImpl(OkHttpClient client) {
        this.client = client;
    }

    OkClientImpl(int connectTimeout, int readTimeout, int writeTimeout, boolean isLog) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS);
        // Always added; isLog only configures the interceptor, so it stays in the chain even when
        // false.
        builder.addInterceptor(new LoggingInterceptor(isLog));
        this.client = builder.build();
    }

    @Override
    public <T> void get(String url, Map<String, Object> params, HttpDecode<T> decode, OnHttpListener<T> listener) {
        // ReqGet takes headers before params, the reverse of this method's order; this overload
        // passes null headers.
        new ReqGet<T>(url, null, params).request(client, decode, listener);
    }

    @Override
    public <T> void get(String url, Map<String, Object> params, Map<String, Object> headers, HttpDecode<T> decode, OnHttpListener<T> listener) {
        new ReqGet<T>(url, headers, params).request(client, decode, listener);
    }

    @Override
    public <T> void postForm(String url, Map<String, Object> params, Map<String, Object> headers, HttpDecode<T> decode, OnHttpListener<T> listener) {
        new ReqForm<T>(url, headers, params).request(client, decode, listener);
    }

    @Override
    public <T> void postBody(String url, Map<String, Object> params, String body, HttpDecode<T> decode, OnHttpListener<T> listener) {
        // No media type here, so the choice is left to ReqBody's three-argument constructor.
        new ReqBody<T>(url, params, body).request(client, decode, listener);
    }

    @Override
    public <T> void postBody(String url, Map<String, Object> params, MediaType mediaType, String body, HttpDecode<T> decode, OnHttpListener<T> listener) {
        new ReqBody<T>(url, params, mediaType, body).request(client, decode, listener);
    }

    @Override
    public <T> void upload(String url, Map<String, Object> params, Map<String, Object> headers, File file, HttpDecode<T> decode, OnProgressListener<T> listener) {
        // The listener is passed twice: to the request constructor and to request().
        new ReqUploadFile<T>(url, headers, params, file, listener).request(client, decode, listener);
    }

    @Override
    public <T> void upload(String url, Map<String, Object> params, Map<String, Object> headers, File file, String mediaType, HttpDecode<T> decode, OnProgressListener<T> listener) {
        // Passes the literal "file" just before the caller's media type; the shorter overload
        // omits both.
        new ReqUploadFile<T>(url, headers, params, file, "file", mediaType, listener).request(client, decode, listener);
    }

    @Override
    public <T> void upload(String url, Map<String, Object> params, Map<String, Object> headers, InputStream stream, String fileName, long size, HttpDecode<T> decode, OnProgressListener<T> listener) {
        new ReqUploadStream<T>(url, headers, params, stream, fileName, size, listener).request(client, decode, listener);
    }

    @Override
    public <T> void upload(String url, Map<String, Object> params, Map<String, Object> headers, InputStream stream, String fileName, long size, String mediaType, HttpDecode<T> decode, OnProgressListener<T> listener) {
        // Same pattern as the file upload: the literal "file" comes before mediaType.
        new ReqUploadStream<T>(url, headers, params, stream, fileName, size, "file", mediaType, listener).request(client, decode, listener);
    }

    @Override
    public void download(String url, Map<String, Object> params, int chunks, OnProgressListener<File> listener) {
        // The decode is built here rather than by the caller: FileHttpDecode gets the same client,
        // url and params plus chunks and the listener, and that listener is also given to
        // request().
        new ReqDownload(url, params).request(client, new ReqDownload.FileHttpDecode(client, url, params, chunks, listener), listener);
    }

}
