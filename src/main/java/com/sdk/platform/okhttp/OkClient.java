/*
 * Asynchronous HTTP operations: GET, form POST, raw-body POST, file or stream upload, and chunked
 * download to a File. Every method returns void, so results reach the caller only through the
 * listener, after an HttpDecode turns the response into T. Overloads differ only in whether
 * headers or a media type are supplied.
 */
package com.sdk.platform.okhttp;

import okhttp3.MediaType;
import com.sdk.platform.okhttp.decode.HttpDecode;
import com.sdk.platform.okhttp.listener.OnHttpListener;
import com.sdk.platform.okhttp.listener.OnProgressListener;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public interface OkClient {
    <T> void get(String url, Map<String, Object> params, HttpDecode<T> decode, OnHttpListener<T> listener);

    <T> void get(String url, Map<String, Object> params, Map<String, Object> headers, HttpDecode<T> decode, OnHttpListener<T> listener);

    <T> void postForm(String url, Map<String, Object> params, Map<String, Object> headers, HttpDecode<T> decode, OnHttpListener<T> listener);

    <T> void postBody(String url, Map<String, Object> params, String body, HttpDecode<T> decode, OnHttpListener<T> listener);

    <T> void postBody(String url, Map<String, Object> params, MediaType mediaType, String body, HttpDecode<T> decode, OnHttpListener<T> listener);

    <T> void upload(String url, Map<String, Object> params, Map<String, Object> headers, File file, HttpDecode<T> decode, OnProgressListener<T> listener);

    <T> void upload(String url, Map<String, Object> params, Map<String, Object> headers, File file, String mediaType, HttpDecode<T> decode, OnProgressListener<T> listener);

    <T> void upload(String url, Map<String, Object> params, Map<String, Object> headers, InputStream stream, String fileName, long size, HttpDecode<T> decode, OnProgressListener<T> listener);

    <T> void upload(String url, Map<String, Object> params, Map<String, Object> headers, InputStream stream, String fileName, long size, String mediaType, HttpDecode<T> decode, OnProgressListener<T> listener);

    /**
     * Takes no HttpDecode because the result type is fixed to File; chunks is passed through to
     * the implementation.
     */
    void download(String url, Map<String, Object> params, int chunks, OnProgressListener<File> listener);
}
