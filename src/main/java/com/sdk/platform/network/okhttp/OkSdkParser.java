/*
 * Turns each OkHttp reply or failure into an OKR and hands it to the result listener on the main
 * thread. parse reads the body as JSON with code, msg and data fields, and lets the OkHandler turn
 * data into a result or error object on OkHttp's callback thread. result then reposts itself to
 * the main looper if needed, calls the listener, and only after that calls onAfter on the status
 * listener.
 */
package com.sdk.platform.network.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.sdk.platform.common.ResKit;
import com.sdk.platform.network.okhttp.listener.OkResultListener;
import com.sdk.platform.network.okhttp.listener.OkStatusListener;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class OkSdkParser<R, E> implements Callback {
    private final OkResultListener<R,E> resultListener;
    private final OkStatusListener statusListener;
    /**
     * Bound to the main looper so that results posted from OkHttp's worker threads run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final OkHandler<R,E> okHandler;

    public OkSdkParser(OkResultListener<R,E> resultListener, OkStatusListener statusListener, OkHandler<R,E> okHandler) {
        this.resultListener = resultListener;
        this.statusListener = statusListener;
        this.okHandler = okHandler;
    }

    private void result(OKR<R,E> okr) {
        // Off the main thread, the same call is reposted and this invocation returns, so the
        // listener and onAfter run once each, on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    result(okr);
                }
            });

            return;
        }

        // The listener runs before onAfter, so the dialog is still showing while the result is
        // handled.
        resultListener.onResult(okr);

        if (statusListener != null) {
            statusListener.onAfter();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (e instanceof SocketTimeoutException) {
            result(new OKR<>(-1, ResKit.getRString("platform_network_timeout"), false, null, null));
        } else if (e instanceof SSLHandshakeException) {
            result(new OKR<>(-1, ResKit.getRString("platform_network_timeout"), false, null, null));
        } else if (e instanceof UnknownHostException) {
            result(new OKR<>(-1, ResKit.getRString("platform_network_connection"), false, null, null));
        } else if (e instanceof ConnectException) {
            result(new OKR<>(-1, ResKit.getRString("platform_network_connection"), false, null, null));
        } else {
            result(new OKR<>(-1, ResKit.getRString("platform_network_connection"), false, null, null));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // OkHttp only logs an IOException thrown from onResponse, so a failed body read is
        // reported here as a failure.
        try {
            parse(response);
        } catch (IOException e) {
            onFailure(call, e);
        }
    }

    /**
     * 2xx replies and error statuses are parsed separately. Only a 2xx reply can yield code 0 with
     * data, and only there is api set true for a server error code.
     */
    private void parse(Response response) throws IOException {
        ResponseBody body = response.body();

        if (response.isSuccessful()) {
            if (body == null) {
                result(new OKR<>(-1, "Null Body Error", false, null, null));
                return;
            }

            // string() reads the whole body once; an I/O error here reaches onFailure through
            // onResponse.
            String string = body.string();

            try {
                JSONObject jsonObject = new JSONObject(string);
                // A missing code, msg or data field throws JSONException, as does malformed JSON
                // or a JSONException from the handler; all of these are reported below.
                int code = jsonObject.getInt("code");
                String msg = jsonObject.getString("msg");
                String data = jsonObject.getString("data");

                if (code == 0) {
                    R result = okHandler.onResult(data);
                    result(new OKR<>(0, msg, false, result, null));
                } else {
                    E error = null;

                    // Empty data, or the text null in any letter case, means there is no error
                    // payload to convert.
                    if (!TextUtils.isEmpty(data) && !"NULL".equalsIgnoreCase(data)) {
                        error = okHandler.onError(data);
                    }

                    result(new OKR<>(code, msg, true, null, error));
                }

            } catch (JSONException e) {
                // Bad or incomplete JSON on a 2xx reply reports the HTTP status with the exception
                // text, for example 200 with a parse message, so ok() stays false.
                result(new OKR<>(response.code(), e.getMessage(), false, null, null));
            }

            return;
        }

        if (body == null) {
            result(new OKR<>(-1, "Null Body Error", false, null, null));
            return;
        }

        String string = body.string();
        try {
            JSONObject jsonObject = new JSONObject(string);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            String data = jsonObject.getString("data");
            E error = null;

            if (!TextUtils.isEmpty(data) && !"NULL".equalsIgnoreCase(data)) {
                error = okHandler.onError(data);
            }

            // On a non-2xx status the server's own code is kept, but api stays false.
            result(new OKR<>(code, msg, false, null, error));
        } catch (JSONException e) {
            // A non-JSON error page keeps the HTTP status and the raw body text, for example 502
            // with an HTML page as msg.
            result(new OKR<>(response.code(), string, false, null, null));
        }
    }
}
