/*
 * Holds the default behaviour that every vendor bridge inherits, plus static helpers that turn
 * game key ids and values into JSON strings for a given VendorBridgeType. getKeyName picks the key
 * name and formatValue decides whether a value is quoted. buildJson and buildGameInfoJson join
 * those results into one object, and buildSupportJson builds the strategy-support query. On its
 * own the class reports no service: availability checks fail and updates do nothing. Subclasses
 * probe a real service and then call checkSuccessor, which hands the check to the next bridge or
 * reports the end through the callback.
 */
package com.belmeno.mgpa.vendor.bridge;

import com.belmeno.mgpa.vendor.GameKey;
import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.keys.GameDataKey;
import com.belmeno.mgpa.vendor.keys.HuaweiGameKey;
import com.belmeno.mgpa.vendor.keys.VivoGameKey;
import com.belmeno.mgpa.vendor.utils.LogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 厂商桥基类，按责任链依次检查后继的厂商桥是否可用
 */
public class BaseVendorBridge implements IVendorBridge {
    protected BridgeCallback callback = null;
    private IVendorBridge successor;
    /**
     * Flips to true on the first checkSuccessor call, and later calls on the same instance return
     * at once. Nothing in this class sets it back to false, so one instance takes part in one
     * check round only.
     */
    private final AtomicBoolean checked = new AtomicBoolean(false);

    /**
     * OPPO, OPPO_COSA, both Samsung types and XIAOMI share the GameDataKey names, while HUAWEI and
     * VIVO_SOCKET each use their own table. Any other type gets the decimal id, so id 7 becomes
     * "7".
     */
    public static String getKeyName(int id, VendorBridgeType type) {
        String ret;
        switch (type) {
            case OPPO:
            case OPPO_COSA:
            case SAMSUNG_COMMON:
            case SAMSUNG_INTERNATIONAL:
            case XIAOMI:
                ret = GameDataKey.keyStrFromGameKey(id);
                break;
            case HUAWEI:
                ret = HuaweiGameKey.keyStrFromGameKey(id);
                break;
            case VIVO_SOCKET:
                ret = VivoGameKey.keyStrFromGameKey(id);
                break;
            default:
                ret = String.valueOf(id);
                break;
        }
        return ret;
    }

    /**
     * For OPPO_COSA the raw value goes through JSONObject and is always stored as a JSON string,
     * and settingValue is not used. If put fails, the result is the object's text without that
     * entry. Other types are joined by concatenation, so XIAOMI with FPS and "60" gives
     * {"fps":60}.
     */
    public static String buildJson(int key, String value, VendorBridgeType type) {
        String ret = "";
        String keyName = getKeyName(key, type);
        String settingValue = formatValue(key, value, type);
        if (type == VendorBridgeType.OPPO_COSA) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(keyName, value);
            } catch (JSONException e) {
                LogUtil.error("transform game data to json exception! ");
            }
            ret = jsonObject.toString();
        } else {
            ret = "{\"" + keyName + "\":" + settingValue + "}";
        }
        return ret;
    }

    /**
     * Locale.ENGLISH keeps %d as ASCII digits whatever the device locale is. Huawei types get
     * {"MessageType":n}, and every other type gets the STRATEGY_CHECK key as the name with "0" as
     * the value.
     */
    public static String buildSupportJson(VendorBridgeType type) {
        String result = "";
        if (type == VendorBridgeType.HUAWEI || type == VendorBridgeType.KOGHUAWEI) {
            String key = "MessageType";
            int value = HuaweiVendorBridge.MessageType.STRATEGY_SUPPORT.getValue();
            result = String.format(Locale.ENGLISH, "{\"%s\":%d}", key, value);
        } else {
            result = String.format(Locale.ENGLISH, "{\"%d\":\"0\"}", GameKey.STRATEGY_CHECK.getKey());
        }
        return result;
    }

    /**
     * Entries come out in HashMap iteration order, which is neither insertion nor key order. Each
     * entry is written with a trailing comma, so {FPS→"60"} for XIAOMI first builds {"fps":60, and
     * the step below turns that into {"fps":60}.
     */
    public static String buildGameInfoJson(HashMap<Integer, String> map, VendorBridgeType type) {
        String value;
        int key;
        String jsonValue;
        StringBuilder jsonBuilder = new StringBuilder();
        Set<Map.Entry<Integer, String>> entrySet = map.entrySet();
        jsonBuilder.append("{");
        for (Map.Entry<Integer, String> entry : entrySet) {
            key = entry.getKey();
            value = entry.getValue();
            String keyName = getKeyName(key, type);
            jsonValue = formatValue(key, value, type);
            String valueJson = "\"" + keyName + "\"" + ":" + jsonValue + "," ;
            jsonBuilder.append(valueJson);
        }
        // This overwrites the last character. With an empty map that character is the opening "{",
        // so it is written back as "{}".
        int index = jsonBuilder.length();
        jsonBuilder.replace(index - 1, index, jsonBuilder.charAt(index - 1) == ',' ? "}" : "{}");
        LogUtil.debug("updateGameInfo jsonBuilder: " + jsonBuilder.toString());
        return jsonBuilder.toString();
    }

    /**
     * The default label is written first, but a switch still jumps to a matching case, so default
     * only covers types not listed, such as HUAWEI. For the listed types, FPS, SCENE and
     * THREAD_TID values are left bare, so OPPO with SCENE and "3" gives 3, while HUAWEI with FPS
     * and "60" gives "60" in quotes.
     */
    public static String formatValue(int key, String value, VendorBridgeType type) {
        String result;
        boolean noQuotes;
        switch (type) {
            // 参数都有引号的
            default: {
                noQuotes = false;
                break;
            }
            // 帧率、场景和线程id不加引号
            case OPPO_COSA:
            case OPPO:
            case SAMSUNG_COMMON:
            case SAMSUNG_INTERNATIONAL: {
                noQuotes = key == GameKey.FPS.getKey() || key == GameKey.SCENE.getKey() || key == GameKey.THREAD_TID.getKey();
                break;
            }
            case XIAOMI: {
                noQuotes = key == GameKey.FPS.getKey() || key == GameKey.SCENE.getKey() || key == GameKey.THREAD_TID.getKey();
                break;
            }
        }

        return noQuotes ? value : "\"" + value + "\"";
    }

    @Override
    public IVendorBridge getSuccessor() {
        return this.successor;
    }

    @Override
    public void setSuccessor(IVendorBridge successor) {
        this.successor = successor;
    }

    /**
     * The NONE type is what the checkSuccessor log prints when a base instance is in the chain.
     */
    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.NONE;
    }

    public void setCallback(BridgeCallback callback) {
        this.callback = callback;
    }

    /**
     * A base instance probes nothing and passes straight on, so it can head a chain without taking
     * part in the check.
     */
    @Override
    public void checkVendorServer() {
        LogUtil.debug("The base vendor bridge ignore, start to check!.");
        checkSuccessor();
    }

    @Override
    public VendorErrCode isAvailable() {
        return VendorErrCode.FAILED;
    }

    @Override
    public boolean isSSPAvailable() {
        return false;
    }

    /**
     * The base updates send nothing. That includes the strategy-support query from checkSuccessor,
     * which only reaches a service when a subclass overrides this method.
     */
    @Override
    public void updateGameInfo(String json) {
    }

    @Override
    public void updateGameInfoToSSP(int key, String val) {
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> infoMap) {
    }

    @Override
    public void updateGameInfo(int key, String val) {
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> infoMap) {
    }

    /**
     * "ERROR" is returned in place of hardware data, the same value the COSA bridge returns.
     */
    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public String getSystemData(VendorKey key, String fields) {
        return null;
    }

    /**
     * Chain-of-responsibility step. If the manager already holds an available bridge, checking
     * stops here. Otherwise the next successor is tried, and at the end of the chain the check is
     * reported finished with no bridge. callback must be set before this runs, because it starts
     * out null. A bridge hands the check on once, whichever of its bind answer and its timeout
     * comes first.
     */
    @Override
    public void checkSuccessor() {
        if (!checked.compareAndSet(false, true)) {
            return;
        }
        // 检查是否已有可用桥
        if (VendorBridgeManager.getAvailableVendorBridgeAdapter() == null) {
            if (this.successor == null) {
                LogUtil.print("check vendor bridge finished. no vendor bridge is available!");
                this.callback.onConnectFinished();
            } else {
                LogUtil.debug("start to check next successor, vendor bridge type: %s", successor.getBridgeType().getName());
                this.successor.checkVendorServer();
            }
        } else {
            LogUtil.print("vendor bridge %s check success, no need to check others!", getBridgeType().getName());
            // The listener hears that the check is finished before the support query is sent.
            this.callback.onConnectFinished();
            // 发送策略支持查询
            updateGameInfo(buildSupportJson(getBridgeType()));
        }
    }
}
