/*
 * Connects the game to the vendor service through CosaClient and relays data in both directions.
 * checkVendorServer starts an asynchronous bind, and the bind callback checks the service,
 * registers a data listener, reports the connection and strategy support to callback, and ends
 * with checkSuccessor in both outcomes. Outgoing game info is built as JSON by the base class and
 * sent only after isAvailable has set the available flag. Incoming vendor JSON is mapped to
 * VendorKey values in handleCallback.
 */
package com.belmeno.mgpa.vendor.bridge;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.utils.AppUtil;
import com.belmeno.mgpa.vendor.utils.LogUtil;
import com.belmeno.mgpa.vendor.cosa.CosaBinder;
import com.belmeno.mgpa.vendor.cosa.CosaClient;
import com.belmeno.mgpa.vendor.cosa.CosaDataCallback;
import com.belmeno.mgpa.vendor.cosa.CosaServiceCallback;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class OppoBridge extends BaseVendorBridge {

    /**
     * Gates every query and update below; only isAvailable sets it to true, and nothing in this
     * class sets it back.
     */
    private boolean available = false;

    private final CosaClient oppoManager = new CosaClient();

    /**
     * Both outcomes end in checkSuccessor, so the bridge chain moves on whether or not this vendor
     * answers.
     */
    private final CosaServiceCallback bindCallback = new CosaServiceCallback() {
        @Override
        public void onBindFailed() {
            LogUtil.debug("oppo bind service failed, sdk is not available.");
            checkSuccessor();
        }

        @Override
        public void onBindSuccess(CosaBinder binder) {
            // The binder argument is not used; availability is judged by whether oppoManager now
            // holds a service.
            if (VendorErrCode.SUCCESS == isAvailable()) {
                LogUtil.debug("oppo bind oiface service success, sdk is available.");
                // The data listener is registered before onConnectSuccess is reported and before
                // the current strategy support is pushed.
                registerCallback();
                callback.onConnectSuccess(OppoBridge.this);
                callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, oppoManager.getStrategySupport());
            } else {
                LogUtil.debug("oppo sdk is not available.");
            }
            checkSuccessor();
        }
    };

    @Override
    public void checkVendorServer() {
        oppoManager.bindService(AppUtil.getAppContext(), bindCallback);
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.OPPO;
    }

    @Override
    public String getSSPHardwareData() {
        // Fixed marker string, since this bridge has no hardware data to return.
        return "ERROR";
    }

    @Override
    public String getSystemData(VendorKey key, String value) {
        if (available) {
            // Keys whose numeric code is at or above that of SUPPORT_DUAL_WIFI get null without
            // any call to the service; for example, if that code were 10, a key with code 12
            // returns null.
            if (key.getKey() >= VendorKey.SUPPORT_DUAL_WIFI.getKey()) {
                LogUtil.debug("oppo oiface maybe don't support this func, key: " + key.getKey());
                return null;
            }

            try {
                // The request is a one-entry JSON object keyed by the key's string name, such as
                // {"name":"value"}; any throwable while building it or calling the service is
                // swallowed and yields null.
                JSONObject json = new JSONObject();
                json.put(key.getKeyStr(), value);
                return oppoManager.getSystemData(json.toString());
            } catch (Throwable e) {
                LogUtil.debug("oppo get system data exception!");
            }
        }
        return null;
    }

    @Override
    public VendorErrCode isAvailable() {
        // Returns OPPO_MOBILE_NOT_SUPPORT_SDK while no service is held; once a service is seen,
        // available stays true.
        if (null == oppoManager.getService()) {
            return VendorErrCode.OPPO_MOBILE_NOT_SUPPORT_SDK;
        } else {
            available = true;
        }
        return VendorErrCode.SUCCESS;
    }

    @Override
    public boolean isSSPAvailable() {
        return true;
    }

    @Override
    public void updateGameInfo(int statusKey, String value) {
        if (available) {
            // Does nothing until available is set; the base class builds the JSON, which then
            // passes the length check in the String overload.
            String strJson = buildJson(statusKey, value, getBridgeType());
            updateGameInfo(strJson);
        }
    }

    @Override
    public void updateGameInfo(String json) {
        // The length must exceed 2, so null, "" and an empty object "{}" (2 characters) are never
        // sent.
        if (available && json != null && json.length() > 2) {
            LogUtil.debug("oppo update game json: %s", json);
            oppoManager.updateGameInfo(json);
        }
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> gameInfoMap) {
        if (available) {
            String strJson = buildGameInfoJson(gameInfoMap, getBridgeType());
            updateGameInfo(strJson);
        }
    }

    @Override
    public void updateGameInfoToSSP(int statusKey, String value) {
        // SSP updates go through the same service path as ordinary game updates.
        updateGameInfo(statusKey, value);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> gameInfoMap) {
        updateGameInfo(gameInfoMap);
    }

    private void registerCallback() {
        LogUtil.debug("oppo sdk should register callback timely after bind success, the app's certify will be done.");
        oppoManager.registerCallback(new CosaDataCallback() {
            @Override
            public void onCallback(String content) {
                handleCallback(content);
            }
        });
    }

    /**
     * Dispatch order matters: a payload containing IsSupport is forwarded whole as strategy
     * support, and one containing cpuLevel forwards only that field; both return before the
     * generic key loop, so other keys in those payloads are not reported.
     */
    public void handleCallback(String content) {
        try {
            LogUtil.debug("oppo callback content: %s", content);
            JSONObject json = new JSONObject(content);
            if (json.has("IsSupport")) {
                callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
                return;
            }
            if (json.has("cpuLevel")) {
                String temperatureLevel = json.getString("cpuLevel");
                callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, temperatureLevel);
                return;
            }

            // 将cosa中的key直接转全局key处理，无法识别的key原样上报
            Iterator<String> iterator = json.keys();
            // A failure inside the loop jumps to the catch below, so keys already forwarded stay
            // reported and the remaining keys are dropped.
            while (iterator.hasNext()) {
                String vendorKeyStr = iterator.next();
                VendorKey vendorKey = VendorKey.getVendorKey(vendorKeyStr);
                if (vendorKey != VendorKey.UNKNOWN) {
                    callback.onUpdatePhoneInfo(vendorKey, json.getString(vendorKeyStr));
                } else {
                    callback.onUpdatePhoneInfo(vendorKeyStr, json.getString(vendorKeyStr));
                }
            }
        } catch (Exception e) {
            LogUtil.debug("oppo callback content parse json exception.");
        }
    }
}
