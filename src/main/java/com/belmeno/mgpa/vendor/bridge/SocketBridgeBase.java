package com.belmeno.mgpa.vendor.bridge;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * A vendor service on a local socket in the abstract namespace: game info goes out as one JSON text
 * a line, and each line the vendor sends is handed to handleMessage.
 */
public abstract class SocketBridgeBase extends BaseVendorBridge {
    private volatile Writer writer;

    public abstract String getSocketName();

    public abstract void handleMessage(String content);

    @Override
    public void checkVendorServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader;
                LocalSocket socket = null;
                try {
                    socket = new LocalSocket();
                    socket.connect(new LocalSocketAddress(getSocketName(), LocalSocketAddress.Namespace.ABSTRACT));
                    reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                } catch (Throwable e) {
                    LogUtil.debug("socket %s connect failed, is not available.", getSocketName());
                    closeSocket(socket);
                    checkSuccessor();
                    return;
                }
                callback.onConnectSuccess(SocketBridgeBase.this);
                checkSuccessor();
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        handleMessage(line);
                    }
                } catch (IOException e) {
                    LogUtil.debug("socket %s read failed.", getSocketName());
                }
                writer = null;
                closeSocket(socket);
            }
        }, "vendor-socket").start();
    }

    private static void closeSocket(LocalSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public VendorErrCode isAvailable() {
        return writer == null ? VendorErrCode.FAILED : VendorErrCode.SUCCESS;
    }

    @Override
    public void updateGameInfo(String json) {
        Writer out = writer;
        if (out != null && json != null && json.length() > 2) {
            LogUtil.debug("socket update game json: %s", json);
            try {
                synchronized (this) {
                    out.write(json + "\n");
                    out.flush();
                }
            } catch (IOException e) {
                LogUtil.error("socket write game json failed.");
            }
        }
    }

    @Override
    public void updateGameInfo(int key, String val) {
        updateGameInfo(buildJson(key, val, getBridgeType()));
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> infoMap) {
        updateGameInfo(buildGameInfoJson(infoMap, getBridgeType()));
    }

    @Override
    public void updateGameInfoToSSP(int key, String val) {
        updateGameInfo(key, val);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> infoMap) {
        updateGameInfo(infoMap);
    }
}
