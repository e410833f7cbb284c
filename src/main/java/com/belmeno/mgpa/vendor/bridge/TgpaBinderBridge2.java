/*
 * Connects to a vendor service over a binder through TGPAManager and passes its device events to
 * the shared callback. checkVendorServer starts the bind and a one-second timer. When bindCallBack
 * arrives, isAvailable reads the support state, and only on success is the connection reported,
 * the event listener registered and the strategy pushed. The supported flag set there gates
 * getSystemData and the updateGameInfo overloads. Device events arrive through handleCallback.
 */
package com.belmeno.mgpa.vendor.bridge;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.utils.AppUtil;
import com.belmeno.mgpa.vendor.utils.LogUtil;
import com.belmeno.mgpa.vendorsdk.v2_0.ICallBack;
import com.belmeno.mgpa.vendorsdk.v2_0.ServerBindCallback;
import com.belmeno.mgpa.vendorsdk.v2_0.TGPAManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * tgpa sdk bridge v2.0.
 */
public class TgpaBinderBridge2 extends BaseVendorBridge {

    /**
     * tgpa sdk 管理类。
     */
    private final TGPAManager tgpaManager = new TGPAManager();

    /**
     * SDK 是否可用状态。
     */
    private boolean supported = false;

    /**
     * 注册游戏侧回调。
     */
    private void registerCallback() {
        // Captured so the stub reaches this bridge, because inside the anonymous class this would
        // mean the stub itself.
        final TgpaBinderBridge2 bridge = this;
        tgpaManager.registerGameCallback(new ICallBack.Stub() {
            @Override
            public void systemCallBack(String type, String value) {
                bridge.handleCallback(type, value);
            }
        });
    }

    /**
     * 将 TGPA 回调传递过来的手机实时信息转发给回调接口。<br>
     * "thermal" 作为温度等级回调，"low_battery" 作为频率信号回调，
     * "input" 与 "display" 仅打印日志，其他信息直接透传。
     *
     * @param type 手机信息类型
     * @param value 手机信息取值
     */
    public void handleCallback(final String type, String value) {
        // Any exception is caught and only logged, so one bad event never propagates back into the
        // binder callback. This includes the NullPointerException that a switch on a null type
        // throws.
        try {
            LogUtil.debug("binder protocol v2: callback type: %s, value: %s ", type, String.valueOf(value));
            switch (type) {
                case "thermal":
                    callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                    break;
                case "low_battery":
                    // The value is ignored, and a low_battery event always forwards the fixed
                    // string "1".
                    callback.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
                    break;
                case "input":
                    LogUtil.debug("input=" + value);
                    break;
                case "display":
                    LogUtil.debug("display=" + value);
                    break;
                default:
                    // Unmapped types are forwarded under their raw type string, e.g. type "x" with
                    // value "7" reaches onUpdatePhoneInfo("x", "7").
                    callback.onUpdatePhoneInfo(type, value);
                    break;
            }
        } catch (final Exception e) {
            LogUtil.debug("binder protocol v2 callback exception.");
        }
    }

    @Override
    public void checkVendorServer() {
        final TgpaBinderBridge2 bridge = this;
        tgpaManager.bind(AppUtil.getAppContext(), new ServerBindCallback() {
            @Override
            public void bindCallBack() {
                LogUtil.debug("binder protocol v2, register callback success.");
                // Connection, listener registration and the strategy push happen only when the
                // support state is 0. checkSuccessor runs either way, so the next bridge in the
                // chain is still checked.
                if (bridge.isAvailable() == VendorErrCode.SUCCESS) {
                    callback.onConnectSuccess(TgpaBinderBridge2.this);
                    registerCallback();
                    callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, tgpaManager.getSupportStrategy());
                }
                checkSuccessor();
            }
        });

        // android process bind timeout handle
        final Timer timer = new Timer();
        // Fires once after 1000 ms, and cancelling the timer inside run ends its background
        // thread. It calls checkSuccessor whether or not bindCallBack has run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                LogUtil.debug("binder protocol v2 bind timeout, is not available.");
                bridge.checkSuccessor();
            }
        }, 1000L);
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.TGPABINDER_INTERNATIONAL;
    }

    @Override
    public String getSSPHardwareData() { return "ERROR"; }

    @Override
    public String getSystemData(VendorKey key, String data) {
        if (!supported) {
            return null;
        }
        // STRATEGY_SUPPORT has its own manager call. Every other key is passed by its key.getKey()
        // value, with data unchanged.
        if (key != VendorKey.STRATEGY_SUPPORT) {
            return tgpaManager.getSystemData(key.getKey(), data);
        }
        return tgpaManager.getSupportStrategy();
    }

    @Override
    public VendorErrCode isAvailable() {
        // Maps the manager's state: 0 means supported, 1 auth failed, -1 not supported, and any
        // other value a generic failure. Only 0 sets supported, and no branch clears it.
        final int supportLevel = tgpaManager.getSupportState();
        if (supportLevel == 0) {
            LogUtil.debug("binder protocol v2 is support.");
            supported = true;
            return VendorErrCode.SUCCESS;
        } else if (supportLevel == 1) {
            LogUtil.debug("binder protocol v2 auth failed.");
            return VendorErrCode.TGPA_BINDER_AUTH_FAILED;
        } else if (supportLevel == -1) {
            LogUtil.debug("binder protocol v2 is not support.");
            return VendorErrCode.TGPA_BINDER_NOT_SUPPORT;
        }

        LogUtil.debug("binder protocol v2 sdk check failed.");
        return VendorErrCode.FAILED;
    }

    @Override
    public boolean isSSPAvailable() { return true; }

    @Override
    public void updateGameInfo(int key, String value) {
        if (!supported) {
            return;
        }
        updateGameInfo(buildJson(key, value, getBridgeType()));
    }

    @Override
    public void updateGameInfo(String json) {
        // Lengths up to 2 are skipped, so null, "" and an empty object "{}" never reach the
        // manager.
        if (!supported || json == null || json.length() <= 2) {
            return;
        }
        LogUtil.debug("binder v2 update game json: %s", json);
        tgpaManager.updateGameInfo(json);
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> data) {
        if (!supported) {
            return;
        }
        updateGameInfo(buildGameInfoJson(data, getBridgeType()));
    }

    @Override
    public void updateGameInfoToSSP(int key, String value) {
        updateGameInfo(key, value);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> data) {
        updateGameInfo(data);
    }
}
