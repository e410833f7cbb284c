/*
 * Holds one process-wide set of SDK network settings and sends signed requests with it.
 * initNetwork must run first. It stores the host and app key from PlatformInfo, and on its first
 * call only it builds the SdkHeader and an OkHttpImpl with 60-second timeouts. get, post and
 * upload then prefix the path with the host. They ask SdkHeader for headers signed over the query
 * string, the JSON body or an empty string, and hand everything to OkHttp, passing SdkLoading as
 * the status listener when a loading dialog is wanted.
 */
package com.sdk.platform.network;

import android.app.Activity;
import android.text.TextUtils;

import com.sdk.platform.common.DES;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.network.okhttp.OkHandler;
import com.sdk.platform.network.okhttp.OkHttp;
import com.sdk.platform.network.okhttp.OkHttpImpl;
import com.sdk.platform.network.okhttp.listener.OkResultListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformHttp {
    /**
     * Volatile so that the double-checked locking in me() never hands out a partly built instance.
     */
    private volatile static PlatformHttp instance = null;

    private String appKey;

    private String host;

    private OkHttp okHttp;
    private SdkLoading sdkLoading;
    private SdkHeader sdkHeader;
    private PlatformInfo platformInfo;
    private GameInfo gameInfo;

    private PlatformHttp(){

    }

    public static PlatformHttp me() {
        if (instance == null) {
            synchronized (PlatformHttp.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new PlatformHttp();
                }
            }
        }

        return instance;
    }

    public void initNetwork(Activity context, PlatformInfo platformInfo, GameInfo gameInfo) {
        this.platformInfo = platformInfo;
        this.gameInfo = gameInfo;

        sdkLoading = new SdkLoading(context);
        appKey = platformInfo.getAppKey();
        host = platformInfo.getSdkHost();

        // Only the first call builds the client and header. Later calls replace the host, key,
        // info objects and loading dialog, but SdkHeader keeps the PlatformInfo and GameInfo it
        // was first built with.
        if (okHttp == null) {
            sdkHeader = new SdkHeader(gameInfo, platformInfo);
            okHttp = new OkHttpImpl(60);
        }
    }

    /**
     * Encrypts the text with a DES object keyed by the app key and wraps the result as {"data":
     * ...}. appKey is null until initNetwork has run.
     */
    public JSONObject encryptData(String data) {
        String entryData = new DES(appKey).encrypt(data);
        JSONObject dataObj = new JSONObject();

        try {
            dataObj.put("data", entryData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataObj;
    }

    public OkHttp getOkHttp() {
        return okHttp;
    }

    /**
     * Passes an empty message, which still attaches the loading dialog; only a null message leaves
     * it out.
     */
    public <R, E> void get(String path, OkHandler<R, E> handler, OkResultListener<R, E> listener) {
        get(path, handler, listener, "");
    }

    public <R, E> void get(String path, OkHandler<R, E> handler, OkResultListener<R, E> listener, String msg) {
        String url = host + path;
        // Signs only the query text: for "/user?id=5" the params are "id=5", and a path without
        // '?' signs the empty string. Only the text between the first and second '?' is taken.
        String params = url.contains("?") ? url.split("\\?", -1)[1] : "";

        // The message is set even when msg is null, as an empty string, although the dialog is
        // then not attached below.
        sdkLoading.setMsg(!TextUtils.isEmpty(msg) ? msg : "");

        // A null msg makes a silent request: there is no status listener, so no dialog is shown or
        // dismissed.
        if (msg == null) {
            okHttp.get(url, sdkHeader.header(params), handler, listener, null);
            return;
        }

        sdkLoading.setMsg(msg);
        okHttp.get(url, sdkHeader.header(params), handler, listener, sdkLoading);
    }

    public <R, E> void post(String path, JSONObject params, OkHandler<R, E> handler, OkResultListener<R, E> listener) {
        post(path, params, handler, listener, "");
    }

    public <R, E> void post(String path, JSONObject params, OkHandler<R, E> handler, OkResultListener<R, E> listener, String msg) {
        String url = host + path;
        String body = params.toString();

        // Same rule as get: a null msg sends without a dialog. The signature covers the exact body
        // string that is sent.
        if (msg == null) {
            okHttp.post(url, body, sdkHeader.header(body), handler, listener, null);
            return;
        }

        sdkLoading.setMsg(msg);
        okHttp.post(url, body, sdkHeader.header(body), handler, listener, sdkLoading);
    }

    /**
     * Uploads never attach the dialog, and their signature covers an empty string rather than the
     * file contents.
     */
    public <R, E> void upload(String path, File file, OkHandler<R, E> handler, OkResultListener<R, E> listener) {
        String url = host + path;
        okHttp.upload(url, file, sdkHeader.header(""), handler, listener, null);
    }

    /**
     * These three getters throw before initNetwork has run, whereas getOkHttp and getSdkHeader
     * return null then.
     */
    public PlatformInfo getPlatformInfo() {
        if (platformInfo == null) {
            throw new IllegalStateException("Please call PlatformHttp.initNetwork first");
        }

        return platformInfo;
    }

    public GameInfo getGameInfo() {
        if (gameInfo == null) {
            throw new IllegalStateException("Please call PlatformHttp.initNetwork first");
        }

        return gameInfo;
    }

    public String getHost() {
        if (host == null) {
            throw new IllegalStateException("Please call PlatformHttp.initNetwork first");
        }

        return host;
    }

    public SdkHeader getSdkHeader() {
        return sdkHeader;
    }
}
