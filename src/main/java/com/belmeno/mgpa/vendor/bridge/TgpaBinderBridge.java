/*
 * Connects to a binder service through TGPAManager and relays data in both directions.
 * checkVendorServer binds asynchronously and arms a 1000 ms fallback timer, and both of them call
 * checkSuccessor. When the bind replies, isAvailable reads the support state, and state 0 sets the
 * supported flag that every query and update checks. Vendor events arrive through an ICallBack
 * stub and are translated to VendorKey updates in handleCallback.
 */
package com.belmeno.mgpa.vendor.bridge;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.utils.AppUtil;
import com.belmeno.mgpa.vendor.utils.LogUtil;
import com.belmeno.mgpa.vendorsdk.v1_0.ServerBindCallback;
import com.belmeno.mgpa.vendorsdk.v1_0.TGPAManager;
import com.tencent.tgpa.v1_0.ICallBack;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class TgpaBinderBridge extends BaseVendorBridge {

    private final TGPAManager tgpaManager;
    /**
     * Set to true only by isAvailable on state 0, and never reset in this class.
     */
    private boolean supported = false;

    public TgpaBinderBridge() {
        tgpaManager = new TGPAManager();
    }

    private void registerCallback() {
        // The listener is an ICallBack.Stub, so the manager receives it as a binder object rather
        // than a plain Java callback.
        tgpaManager.registerGameCallback(new ICallBack.Stub() {
            @Override
            public void systemCallBack(String type, String value) {
                handleCallback(type, value);
            }
        });
    }

    /**
     * Unlike the standard binder bridges, there are no sta_status or bss_list cases, so those
     * types reach callback under their raw type string; a null type throws in the switch and only
     * logs.
     */
    public void handleCallback(String type, String value) {
        try {
            LogUtil.debug("binder protocol v1: callback type: %s, value: %s ", type, String.valueOf(value));
            switch (type) {
                case "thermal":
                    callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                    break;
                case "low_battery":
                    // Ignores the pushed value and always reports FREQUENCY_SIGNAL as "1".
                    callback.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
                    break;
                case "input":
                    LogUtil.debug("input: %s", value);
                    break;
                case "display":
                    LogUtil.debug("display: %s", value);
                    break;
                default:
                    callback.onUpdatePhoneInfo(type, value);
            }
        } catch (Exception e) {
            LogUtil.debug("binder protocol v1 callback exception.");
        }
    }

    @Override
    public void checkVendorServer() {
        tgpaManager.bind(AppUtil.getAppContext(), new ServerBindCallback() {
            @Override
            public void bindCallBack() {
                // The connection is reported first, the listener is registered next, and the
                // current strategy support is pushed last.
                if (isAvailable() == VendorErrCode.SUCCESS) {
                    LogUtil.debug("binder protocol v1, bind service success.");
                    callback.onConnectSuccess(TgpaBinderBridge.this);
                    registerCallback();
                    callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, tgpaManager.getSupportStrategy());
                } else {
                    LogUtil.debug("binder protocol v1, bind service failed.");
                }
                checkSuccessor();
            }
        });
        // Fallback after 1000 ms. If bindCallBack already ran, checkSuccessor does nothing more.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task completes after cancel, and the timer's non-daemon thread then exits.
                timer.cancel();
                LogUtil.debug("binder protocol v1 bind timeout, is not available.");
                checkSuccessor();
            }
        }, 1000L);
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.TGPABINDER_COMMON;
    }

    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public String getSystemData(VendorKey key, String value) {
        if (supported) {
            // STRATEGY_SUPPORT goes to the dedicated getter and every other key to its numeric
            // code; null is returned while unsupported.
            if (key == VendorKey.STRATEGY_SUPPORT) {
                return tgpaManager.getSupportStrategy();
            }
            return tgpaManager.getSystemData(key.getKey(), value);
        }
        return null;
    }

    @Override
    public VendorErrCode isAvailable() {
        // 0 is supported, 1 is an auth failure and -1 is not supported; any other code, for
        // example 5, maps to FAILED, and only 0 sets supported.
        int result = tgpaManager.getSupportState();
        if (result == 0)  {
            LogUtil.debug("binder protocol v1 is support.");
            supported = true;
            return VendorErrCode.SUCCESS;
        } else if (result == 1) {
            LogUtil.debug("binder protocol v1 auth failed.");
            return VendorErrCode.TGPA_BINDER_AUTH_FAILED;
        } else if (result == -1)  {
            LogUtil.debug("binder protocol v1 is not support.");
            return VendorErrCode.TGPA_BINDER_NOT_SUPPORT;
        } else {
            LogUtil.debug("binder protocol v1 sdk check failed.");
            return VendorErrCode.FAILED;
        }
    }

    @Override
    public boolean isSSPAvailable() {
        return true;
    }

    @Override
    public void updateGameInfo(int statusKey, String value) {
        if (supported) {
            String strJson = buildJson(statusKey, value, getBridgeType());
            updateGameInfo(strJson);
        }
    }

    @Override
    public void updateGameInfo(String json) {
        // Empty input and "{}" (2 characters) are filtered out before the manager call.
        if (supported && json != null && json.length() > 2) {
            LogUtil.debug("binder v1 update game json: %s", json);
            tgpaManager.updateGameInfo(json);
        }
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> gameInfoMap) {
        if (supported) {
            String strJson = buildGameInfoJson(gameInfoMap, getBridgeType());
            updateGameInfo(strJson);
        }
    }

    @Override
    public void updateGameInfoToSSP(int statusKey, String value) {
        updateGameInfo(statusKey, value);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> gameInfoMap) {
        updateGameInfo(gameInfoMap);
    }
}
