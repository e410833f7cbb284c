/*
 * Keeps one OkHttp WebSocket to a fixed URL open and reopens it after it drops. Listener callbacks
 * run on OkHttp threads and set the volatile connected flag. A single-thread scheduled task reads
 * that flag to decide whether to reconnect. That task, connect(), disconnect() and shutdown() all
 * hold the instance monitor while they touch the socket and retry state. Incoming text is shown as
 * a toast on the main thread.
 */
package com.sdk.platform.network.ws;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import com.sdk.platform.SdkPlatform;
import com.sdk.platform.common.PlatformLog;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WsHelper {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Request request;
    private final WsListener listener;
    private final OkHttpClient client;
    private final ScheduledExecutorService executorService;
    private WebSocket webSocket;
    private volatile boolean connected = false;
    /**
     * Cleared by disconnect() and shutdown() and set again by connect(); the scheduled task only
     * reconnects while it is true.
     */
    private boolean retryConnect = true;
    /**
     * Remaining reconnect attempts: the task retries while this is 0 or more, so starting at 10 it
     * runs at 10 down to 0, which is 11 attempts, then stops at -1; nothing in this class resets
     * it.
     */
    private int retryConnectTimes = 10;

    public boolean isConnected() {
        return connected;
    }

    public WsHelper(String url, Map<String, String> headers, WsListener listener) {
        // Pings every 10 seconds so a silent peer ends in onFailure and then on the reconnect
        // path.
        this.client = new OkHttpClient.Builder().pingInterval(10, TimeUnit.SECONDS).retryOnConnectionFailure(true).build();
        this.listener = listener;
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                // Entries with a null value are skipped; a null map adds no headers at all.
                if (value == null) continue;
                builder.addHeader(key, value);
            }
        }
        this.request = builder.url(url).build();
        this.executorService = Executors.newScheduledThreadPool(1);
        // 断线后定时重连，次数有限
        executorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                synchronized (WsHelper.this) {
                    // Null before the first connect() and after shutdown(), so the task never
                    // reconnects in either state.
                    if (webSocket == null) return;
                    if (connected) return;
                    if (retryConnect) {
                        if (retryConnectTimes < 0) return;
                        PlatformLog.d("WebSocket reconnect...");
                        webSocket.close(1000, "reconnect");
                        // connect() re-enters the monitor already held here and replaces webSocket
                        // with a new socket.
                        connect();
                        retryConnectTimes--;
                    }
                }
            }
        }, 2, 10, TimeUnit.SECONDS);
    }

    /**
     * Cancels any earlier socket before opening a new one; when already connected it only
     * re-enables retries.
     */
    public synchronized void connect() {
        if (!connected) {
            if (webSocket != null) webSocket.cancel();
            webSocket = client.newWebSocket(request, socketListener);
        }
        retryConnect = true;
    }

    public synchronized void disconnect() {
        if (webSocket != null) webSocket.cancel();
        retryConnect = false;
    }

    public void send(String msg) {
        webSocket.send(msg);
    }

    /**
     * Stops OkHttp's dispatcher threads and the reconnect scheduler; nulling webSocket makes any
     * run of the task that is still pending return early.
     */
    public synchronized void shutdown() {
        retryConnect = false;
        if (webSocket != null) webSocket.close(1000, "Bye");
        client.dispatcher().executorService().shutdown();
        executorService.shutdown();
        webSocket = null;
    }

    private final WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            connected = true;

            if (listener != null)
                listener.connected();
            PlatformLog.d("WebSocket connected");
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            PlatformLog.d("WebSocket onMessage: " + text);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    SdkPlatform.api().showToast(text);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            PlatformLog.d("WebSocket onMessage byteString: " + bytes);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            PlatformLog.d("WebSocket onClosing: " + code + "/" + reason);

            webSocket.close(1000, null);
            connected = false;
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            PlatformLog.d("WebSocket onClosed: " + code + "/" + reason);

            connected = false;
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            PlatformLog.d("WebSocket onFailure: throwable=" + t + " response=" + response);

            // Marks the link down so the next scheduled run, if attempts remain, opens a fresh
            // socket.
            webSocket.close(1000, null);
            connected = false;
        }
    };
}
