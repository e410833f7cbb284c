/*
 * Sends requests with one shared OkHttpClient whose connect, read and write timeouts all equal the
 * constructor argument in seconds, and logs full bodies through PlatformLog. Each method builds
 * its request and calls the status listener's onBefore on the caller's thread. It then enqueues
 * the call with an OkSdkParser, which parses the reply and later calls onAfter. No method waits
 * for the reply.
 */
package com.sdk.platform.network.okhttp;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.BufferedSink;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.network.okhttp.listener.OkResultListener;
import com.sdk.platform.network.okhttp.listener.OkStatusListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OkHttpImpl implements OkHttp {
    /**
     * JSON bodies are sent with an explicit UTF-8 charset.
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=UTF-8");

    private final OkHttpClient okHttpClient;

    public OkHttpImpl(int timeout) {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        PlatformLog.d(message);
                    }
                }).setLevel(HttpLoggingInterceptor.Level.BODY))
                .build();
    }

    /**
     * Copies headers into a new request builder, skipping null values. A null map gives a builder
     * with no headers.
     */
    private Request.Builder builder(Map<String, String> headers) {
        Request.Builder builder = new Request.Builder();

        if (headers == null) {
            return builder;
        }

        for (String key : headers.keySet()) {
            String value = headers.get(key);

            if (value == null) {
                continue;
            }

            builder.addHeader(key, value);
        }

        return builder;
    }

    @Override
    public <R,E> void get(String url,Map<String, String> headers, OkHandler<R, E> handler, OkResultListener<R, E> listener,OkStatusListener statusListener) {
        Request request = builder(headers).url(url).get().build();
        Call call = okHttpClient.newCall(request);

        // onBefore runs before enqueue so that the dialog is up before any callback can dismiss
        // it.
        if (statusListener != null) {
            statusListener.onBefore();
        }
        
        call.enqueue(new OkSdkParser<>(listener, statusListener, handler));
    }

    @Override
    public <R,E> void post(String url,String json,Map<String, String> headers, OkHandler<R, E> handler, OkResultListener<R, E> listener, OkStatusListener statusListener) {
        // Because the media type names a charset, the JSON string is encoded in UTF-8.
        final RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, json);
        final Request request = builder(headers).url(url).post(requestBody).build();
        final Call call = okHttpClient.newCall(request);
        if (statusListener != null) {
            statusListener.onBefore();
        }

        call.enqueue(new OkSdkParser<>(listener, statusListener, handler));
    }

    @Override
    public <R,E> void upload(String url, File file, Map<String, String> headers, OkHandler<R, E> handler, OkResultListener<R, E> listener, OkStatusListener statusListener) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Streams the file in 8 KB chunks instead of loading it into memory. contentLength gives
        // OkHttp the exact size to send.
        RequestBody requestFile = new RequestBody() {
            private final byte[] buffer = new byte[8192];

            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The file is opened anew each time writeTo runs, so a repeated write reads it
                // again from the start.
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        sink.write(buffer, 0, bytesRead);
                    }
                }
            }
        };

        // The part is named "file" and uses the file's own name as its filename.
        multipartBuilder.addFormDataPart("file", file.getName(), requestFile);
        MultipartBody multipartBody = multipartBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);

                // Unlike builder(), this skips empty header values as well as nulls.
                if (TextUtils.isEmpty(value)) {
                    continue;
                }

                requestBuilder.addHeader(key, value);
            }
        }

        requestBuilder.url(url);

        Request request = requestBuilder.post(multipartBody).build();
        Call call = okHttpClient.newCall(request);

        if (statusListener != null) {
            statusListener.onBefore();
        }

        call.enqueue(new OkSdkParser<>(listener, statusListener, handler));
    }
}
