/*
 * Talks to a binder service through BinderManager created with version 2 and relays data in both
 * directions. checkVendorServer starts an asynchronous bind and a 1000 ms fallback timer, and each
 * of them calls checkSuccessor. The bind reply runs isAvailable, whose state code 0 sets the
 * supported flag used as the gate for queries and updates. Vendor events come in as type/value
 * pairs, which handleCallback translates to VendorKey updates.
 */
package com.belmeno.mgpa.vendor.bridge;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.utils.AppUtil;
import com.belmeno.mgpa.vendor.utils.LogUtil;
import com.belmeno.mgpa.vendor.binder.BinderBindCallback;
import com.belmeno.mgpa.vendor.binder.BinderManager;
import com.belmeno.mgpa.vendor.binder.callback.BinderSystemCallback;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class StandardBinderV2Bridge extends BaseVendorBridge {

    private final BinderManager binderManager;
    /**
     * Becomes true only in isAvailable on state 0, and stays true afterwards.
     */
    private boolean supported = false;

    public StandardBinderV2Bridge() {
        // Version 2 here, against 1 in StandardBinderV1Bridge.
        binderManager = new BinderManager(2);
    }

    private void registerCallback() {
        binderManager.registerCallback(new BinderSystemCallback() {
            @Override
            public void systemCallBack(String type, String value) {
                handleCallback(type, value);
            }
        });
    }

    /**
     * A null type throws inside the switch and is caught, so only the exception log line appears.
     */
    public void handleCallback(String type, String value) {
        try {
            LogUtil.debug("standard binder v2: callback type: %s, value: %s ", type, String.valueOf(value));
            switch (type) {
                case "thermal":
                    callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                    break;
                case "low_battery":
                    // The value is dropped, and a constant "1" is reported as FREQUENCY_SIGNAL.
                    callback.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
                    break;
                case "input":
                    LogUtil.debug("input=" + value);
                    break;
                case "display":
                    LogUtil.debug("display=" + value);
                    break;
                case "sta_status":
                    callback.onUpdatePhoneInfo(VendorKey.STA_STATUS, value);
                    break;
                case "bss_list":
                    callback.onUpdatePhoneInfo(VendorKey.AVAILABLE_BSS_LIST, value);
                    break;
                // Types without a case are passed on by their raw string name.
                default:
                    callback.onUpdatePhoneInfo(type, value);
            }
        } catch (Exception e) {
            LogUtil.debug("standard binder v2 callback exception.");
        }
    }

    @Override
    public void checkVendorServer() {
        binderManager.bind(AppUtil.getAppContext(), new BinderBindCallback() {
            @Override
            public void bindCallBack() {
                // Logged before availability is checked, so it also appears when the state check
                // then fails; the failure branch has no log of its own.
                LogUtil.debug("standard binder v2, register callback success.");
                if (isAvailable() == VendorErrCode.SUCCESS) {
                    callback.onConnectSuccess(StandardBinderV2Bridge.this);
                    registerCallback();
                    callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, binderManager.getSupportStrategy());
                }
                checkSuccessor();
            }
        });
        // Fallback after 1000 ms. If bindCallBack already ran, checkSuccessor does nothing more.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling first does not stop the running task; checkSuccessor still runs, and
                // the non-daemon timer thread then ends.
                timer.cancel();
                LogUtil.debug("standard binder v2 bind timeout, is not available.");
                checkSuccessor();
            }
        }, 1000L);
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.STANDARD_BINDER_V2;
    }

    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public String getSystemData(VendorKey key, String value) {
        if (supported) {
            // STRATEGY_SUPPORT uses the dedicated getter, and other keys go by their numeric code;
            // the result is null while unsupported.
            if (key == VendorKey.STRATEGY_SUPPORT) {
                return binderManager.getSupportStrategy();
            }
            return binderManager.getSystemData(key.getKey(), value);
        }
        return null;
    }

    @Override
    public VendorErrCode isAvailable() {
        // 0 is supported, 1 is an auth failure and -1 is not supported; any other code, for
        // example 3, gives FAILED, and only 0 sets supported.
        int result = binderManager.getSupportState();
        if (result == 0)  {
            LogUtil.debug("standard binder v2 is support.");
            supported = true;
            return VendorErrCode.SUCCESS;
        } else if (result == 1) {
            LogUtil.debug("standard binder v2 auth failed.");
            return VendorErrCode.TGPA_BINDER_AUTH_FAILED;
        } else if (result == -1)  {
            LogUtil.debug("standard binder v2 is not support.");
            return VendorErrCode.TGPA_BINDER_NOT_SUPPORT;
        } else {
            LogUtil.debug("standard binder v2 sdk check failed.");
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
        // Strings of length 2 or less, including "{}", are not sent.
        if (supported && json != null && json.length() > 2) {
            LogUtil.debug("binder v2 update game json: %s", json);
            binderManager.updateGameInfo(json);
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
