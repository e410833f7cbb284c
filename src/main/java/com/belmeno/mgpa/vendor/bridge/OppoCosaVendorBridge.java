/*
 * Connects the vendor bridge chain to a COSA service through CosaClient. checkVendorServer starts
 * a bind, and bindCallback handles the answer. When the service is present, it registers a data
 * listener, reports this bridge and its strategy support to the callback, and then always calls
 * checkSuccessor so the chain moves on or finishes. The available flag is only set by isAvailable
 * after a bind, and it gates every outgoing update and query. Data pushed by the service arrives
 * in handleCallback, which parses the JSON and forwards values to the callback.
 */
package com.belmeno.mgpa.vendor.bridge;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.cosa.CosaBinder;
import com.belmeno.mgpa.vendor.cosa.CosaClient;
import com.belmeno.mgpa.vendor.cosa.CosaDataCallback;
import com.belmeno.mgpa.vendor.cosa.CosaServiceCallback;
import com.belmeno.mgpa.vendor.utils.AppUtil;
import com.belmeno.mgpa.vendor.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class OppoCosaVendorBridge extends BaseVendorBridge {
    private final CosaClient cosaClient;
    /**
     * Becomes true only in isAvailable once the service exists and never goes back to false here.
     * Until then, updates and system-data queries are dropped without any error.
     */
    private boolean available;
    private final CosaServiceCallback bindCallback;

    public OppoCosaVendorBridge() {
        this.available = false;
        this.cosaClient = new CosaClient();
        final OppoCosaVendorBridge oppoBridge;
        oppoBridge = this;
        // Created once and reused on every bind. oppoBridge lets the anonymous class reach this
        // instance's callback and client.
        this.bindCallback = new CosaServiceCallback() {
            @Override
            public void onBindFailed() {
                LogUtil.debug("bind cosa service failed, service is not available.");
                oppoBridge.checkSuccessor();
            }

            @Override
            public void onBindSuccess(CosaBinder binder) {
                // This isAvailable call also sets available, so the updates sent by the callback
                // below are no longer dropped. The data listener is registered before success is
                // reported.
                if (VendorErrCode.SUCCESS == oppoBridge.isAvailable()) {
                    LogUtil.debug("bind cosa service success, service is available.");
                    // 注册回调
                    oppoBridge.registerCallback();
                    oppoBridge.callback.onConnectSuccess(oppoBridge);
                    oppoBridge.callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, oppoBridge.cosaClient.getStrategySupport());
                } else {
                    // The bind succeeded but no service object exists, so no listener is
                    // registered and nothing is reported before the chain continues.
                    LogUtil.debug("cosa service is not available.");
                }
                oppoBridge.checkSuccessor();
            }
        };
    }

    private void registerCallback() {
        LogUtil.debug("oppo sdk should register callback timely after bind success, the app's certify will be done.");
        final OppoCosaVendorBridge oppoBridge;
        oppoBridge = this;
        // 注册数据回调
        this.cosaClient.registerCallback(new CosaDataCallback() {
            @Override
            public void onCallback(String content) {
                oppoBridge.handleCallback(content);
            }
        });
    }

    /**
     * 解析cosa回调的JSON内容并分发
     */
    public void handleCallback(String content) {
        // Only the first matching marker key is acted on, in this order: IsSupport, which forwards
        // the whole raw content, then cpuLevel as TEMPERATURE_LEVEL, then STA_STATUS, then
        // AVAILABLE_BSS_LIST. For {"cpuLevel":"2","x":"1"}, only TEMPERATURE_LEVEL "2" is sent and
        // "x" is ignored. Any exception is only logged, and values the loop below already
        // forwarded stay forwarded.
        try {
            LogUtil.debug("oppo callback content: %s", content);
            JSONObject jsonObject = new JSONObject(content);
            String temperatureLevel;
            String strategy;
            if (jsonObject.has("IsSupport")) {
                this.callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
                return;
            }

            if (jsonObject.has("cpuLevel")) {
                temperatureLevel = jsonObject.getString("cpuLevel");
                this.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, temperatureLevel);
                return;
            }

            if (jsonObject.has(VendorKey.STA_STATUS.getKeyStr())) {
                strategy = jsonObject.getString(VendorKey.STA_STATUS.getKeyStr());
                this.callback.onUpdatePhoneInfo(VendorKey.STA_STATUS, strategy);
                return;
            }

            if(jsonObject.has(VendorKey.AVAILABLE_BSS_LIST.getKeyStr())) {
                strategy = jsonObject.getString(VendorKey.AVAILABLE_BSS_LIST.getKeyStr());
                this.callback.onUpdatePhoneInfo(VendorKey.AVAILABLE_BSS_LIST, strategy);
                return;
            }

            // With no marker key present, every entry is forwarded. Known keys go out as their
            // VendorKey and unknown keys by their raw name.
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // 分发通知
                VendorKey vendorKey = VendorKey.getVendorKey(key);
                if (vendorKey != VendorKey.UNKNOWN) {
                    callback.onUpdatePhoneInfo(vendorKey, jsonObject.getString(key));
                } else {
                    callback.onUpdatePhoneInfo(key, jsonObject.getString(key));
                }
            }
        } catch (Exception e) {
            LogUtil.debug("oppo callback content parse json exception.");
        }
    }

    @Override
    public void checkVendorServer() {
        // This method does not call checkSuccessor itself. The chain only moves on when
        // bindCallback receives onBindFailed or onBindSuccess.
        this.cosaClient.bindService(AppUtil.getAppContext(), this.bindCallback);
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.OPPO_COSA;
    }

    @Override
    public VendorErrCode isAvailable() {
        // With no service, available keeps its old value and the result is the unsupported-SDK
        // code.
        if (this.cosaClient.getService() == null) {
            // cosa没调通，返回OPPO_MOBILE_NOT_SUPPORT_SDK
            return VendorErrCode.OPPO_MOBILE_NOT_SUPPORT_SDK;
        }
        this.available = true;
        return VendorErrCode.SUCCESS;
    }

    @Override
    public boolean isSSPAvailable() {
        // This reports true even before binding, but the SSP update methods below pass through the
        // available check all the same.
        return true;
    }

    @Override
    public void updateGameInfo(int key, String val) {
        if (this.available) {
            String json = buildJson(key, val, this.getBridgeType());
            this.updateGameInfo(json);
        }
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> infoMap) {
        if (this.available) {
            String json = buildGameInfoJson(infoMap, this.getBridgeType());
            this.updateGameInfo(json);
        }
    }

    @Override
    public void updateGameInfo(String json) {
        // Requiring more than 2 characters rejects null, "" and the "{}" that
        // buildGameInfoJson returns for an empty map.
        if (this.available && json != null && json.length() > 2) {
            LogUtil.debug("oppo update game json: %s", json);
            this.cosaClient.updateGameInfo(json);
        }
    }

    @Override
    public void updateGameInfoToSSP(int key, String val) {
        updateGameInfo(key, val);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> infoMap) {
        updateGameInfo(infoMap);
    }

    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }

    /**
     * Sends {"<key name>":fields} to the service. The result is null when the bridge is not
     * available or when any Throwable is raised.
     */
    @Override
    public String getSystemData(VendorKey key, String fields) {
        String ret = null;
        if (this.available) {
            try {
                JSONObject requestJson = new JSONObject();
                requestJson.put(key.getKeyStr(), fields);
                LogUtil.debug("oppo get system data: " + requestJson.toString());
                ret = this.cosaClient.getSystemData(requestJson.toString());
            } catch (Throwable e) {
                LogUtil.error("oppo get system data exception!");
            }
        }
        return ret;
    }
}
