/*
 * Adapts a game booster SDK reached through GameBoosterManager's static methods. checkVendorServer
 * checks support synchronously. On success it reports the connection, registers thermal and system
 * listeners and pushes strategy data, then always hands off to the successor. isAvailable sets the
 * supported flag, which gates the updateGameInfo overloads. getSystemData queries the manager
 * without that check, sending a few VendorKey values to dedicated data types and the rest by
 * key.getKey().
 */
package com.belmeno.mgpa.vendor.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.utils.AppUtil;
import com.belmeno.mgpa.vendor.utils.LogUtil;
import com.xiaomi.boostersdk.GameBoosterEngineCallback;
import com.xiaomi.boostersdk.GameBoosterManager;
import com.xiaomi.boostersdk.SystemCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * xiaomi sdk bridge.
 */
public class XiaomiBridge extends BaseVendorBridge {
    /**
     * Set only by a successful isAvailable and never cleared. While false, every updateGameInfo
     * overload does nothing.
     */
    private boolean supported = false;

    /**
     * 获取策略信息。
     *
     * @return json for support strategy.
     */
    public String getStrategyData() {
        // Public and called directly by getSystemData and checkVendorServer, with no supported
        // check.
        final int dataType = 1003;
        return GameBoosterManager.getPlatformShareGameData(dataType, null);
    }

    /**
     * 获取特定的平台数据。
     *
     * @param packageName 查询参数
     */
    private String getPlatformData(String packageName) {
        final int dataType = 1006;
        return GameBoosterManager.getPlatformShareGameData(dataType, packageName);
    }

    /**
     * 获取唯一code。
     *
     * @return 生成的唯一code。
     * If failed, return error string, see {@link VendorErrCode}.
     */
    private String getUniqueId() {
        final int dataType = 1002;
        String uuid;
        // Null data or a missing uuid field gives the no-support code, and an empty uuid gives the
        // permission-error code. Unparsable JSON gives the exception code, and anything else
        // returns the uuid itself. Callers therefore receive either an id or one of these code
        // strings.
        String data = GameBoosterManager.getPlatformShareGameData(dataType, null);
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("uuid")) {
                    String code = jsonObject.getString("uuid");
                    if (TextUtils.isEmpty(code)) {
                        uuid = VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_PERMISSION_ERROR.getStringCode();
                    } else {
                        uuid = code;
                    }
                } else {
                    uuid = VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_NO_SUPPORT.getStringCode();
                }
            } catch (Exception e) {
                LogUtil.debug("xiaomi device get unique id exception!");
                uuid = VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_EXCEPTION.getStringCode();
            }
        } else {
            uuid = VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_NO_SUPPORT.getStringCode();
        }
        return uuid;
    }

    /**
     * 注册小米回调（温控回调与系统回调）。
     *
     * @param context 注册回调使用的context.
     * @return true, 成功，false, 失败。
     */
    private boolean registerCallbacks(Context context) {
        final XiaomiBridge bridge = this;
        GameBoosterEngineCallback engineCallback = new GameBoosterEngineCallback() {
            @Override
            public void onThermalControlChanged(int level) {
                // The integer level is forwarded as its decimal string, e.g. 3 becomes "3".
                bridge.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, String.valueOf(level));
            }
        };

        SystemCallback systemCallback = new SystemCallback() {
            @Override
            public void systemCallback(String key, String value) {
                try {
                    LogUtil.debug("xiaomi system callback key %s  value: %s ", String.valueOf(key), value);
                    // Keys known to VendorKey are forwarded as that key, and others keep the raw
                    // string. Exceptions are only logged.
                    VendorKey vendorKey = VendorKey.getVendorKey(key);

                    if (vendorKey != VendorKey.UNKNOWN) {
                        bridge.callback.onUpdatePhoneInfo(vendorKey, value);
                    } else {
                        bridge.callback.onUpdatePhoneInfo(key, value);
                    }
                } catch (Exception e) {
                    LogUtil.debug("xiaomi system callback exception.");
                }
            }
        };

        // If the thermal registration throws, the system callback is never registered. If the
        // second call throws, the first stays registered. Either way the result is false.
        try {
            GameBoosterManager.registerThermalControlListener(context, engineCallback);
            GameBoosterManager.registerSystemCallback(context, systemCallback);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void checkVendorServer() {
        // The connection is reported before listeners are registered. A failed registration is
        // only logged, so the strategy push and checkSuccessor still run.
        if (isAvailable() == VendorErrCode.SUCCESS) {
            LogUtil.debug("xiaomi sdk is available.");
            callback.onConnectSuccess(XiaomiBridge.this);
            if (!registerCallbacks(AppUtil.getAppContext())) {
                LogUtil.debug("xiaomi register game callback failed.");
            }
            callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, getStrategyData());
        } else {
            LogUtil.debug("xiaomi sdk is not available.");
        }

        checkSuccessor();
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.XIAOMI;
    }

    @Override
    public String getSSPHardwareData() { return "ERROR"; }

    @Override
    public String getSystemData(VendorKey key, String data) {
        // For CTRL_PRE_DOWNLOAD_SERVICE_SWITCH, data is treated as the package name for
        // getPlatformData. The default branch passes key.getKey() as the data type, with data
        // unchanged.
        switch (key) {
            case UNIQUE_ID:
                return getUniqueId();
            case STRATEGY_SUPPORT:
                return getStrategyData();
            case CTRL_PRE_DOWNLOAD_SERVICE_SWITCH:
                return getPlatformData(data);
            default:
                return GameBoosterManager.getPlatformShareGameData(key.getKey(), data);
        }
    }

    @Override
    public VendorErrCode isAvailable() {
        if (GameBoosterManager.checkIfSupportGameBooster()) {
            this.supported = true;
            return VendorErrCode.SUCCESS;
        } else {
            return VendorErrCode.XIAOMI_MOBILE_NOT_SUPPORT_SDK;
        }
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
        // Lengths up to 2 are skipped, so null, "" and an empty object "{}" are never sent.
        if (!supported || json == null || json.length() <= 2) {
            return;
        }

        LogUtil.debug("xiaomi update game json: %s", json);
        GameBoosterManager.updateGameInfo(json);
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
        // SSP updates take the same path and the same supported check as updateGameInfo.
        updateGameInfo(key, value);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> data) {
        updateGameInfo(data);
    }
}
