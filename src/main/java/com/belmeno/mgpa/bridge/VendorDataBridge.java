/*
 * Connects game-side data with a vendor SDK that is reached through VendorBridgeManager, and
 * carries vendor updates back as events. init installs logging and device helpers and then starts
 * a connection check over the configured vendor list. The listener records the connected vendor
 * type. When the connection finishes, it marks the bridge connected, dispatches the initial game
 * info and replays cached data. Outgoing data from the send methods is filtered by isAllowedToSend
 * and has its scene rewritten by transformValue before it reaches VendorBridgeManager. Incoming
 * thermal values are throttled by shouldSendFrequency, whose static last-value state is shared by
 * all three thermal keys, and are then dispatched as JSON events.
 */
package com.belmeno.mgpa.bridge;

import android.os.SystemClock;
import android.text.TextUtils;

import com.belmeno.mgpa.common.constant.EventSource;
import com.belmeno.mgpa.common.constant.GameDataKey;
import com.belmeno.mgpa.common.constant.GameState;
import com.belmeno.mgpa.common.settings.GameSettings;
import com.belmeno.mgpa.config.SceneConfigHolder;
import com.belmeno.mgpa.event.EventDispatcher;
import com.belmeno.mgpa.event.EventMessage;
import com.belmeno.mgpa.report.ReportManager;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.ServerConnectionListener;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorDataBridge {
    /**
     * Set to true only in onConnectFinished; volatile so that a thread reading isConnected sees
     * the write made from the listener callback.
     */
    private static volatile boolean connected = false;
    /**
     * Stays NONE until onConnectSuccess stores the bound type; every send method returns at once
     * while it is NONE, so data sent earlier is dropped here.
     */
    private static VendorBridgeType vendorType = VendorBridgeType.NONE;
    /**
     * -1 marks that no numeric thermal value has been accepted yet; every branch of levelFor maps
     * -1 to level 0.
     */
    private static int lastLevel = -1;

    /**
     * SystemClock.elapsedRealtime milliseconds of the last accepted thermal update, used for the
     * 5-second same-level window.
     */
    private static long lastUpdateTime = 0;



    /**
     * Identity key mapping, so game data keys reach the vendor unchanged.
     */
    private static int passThrough(int value) {
        //直接返回原有的key值
        return value;
    }
    /**
     * Maps a raw thermal level to a frequency level of 0, 1 or 2 using per-vendor thresholds. The
     * name checks run before the enum switch, so a type named huawei, koghuawei or samsung2 never
     * reaches it. For example, huawei level 2 gives 1 and level 3 gives 2, while samsung2 level 2
     * already gives 2.
     */
    private static int levelFor(VendorBridgeType type, int level) {
        if (type != null) {
            if (type.getName().equalsIgnoreCase("huawei") || type.getName().equalsIgnoreCase("koghuawei")) {
                if (level >= 3) {
                    return 2;
                } else if (level == 2) {
                    return 1;
                }
                return 0;
            } else if (type.getName().equalsIgnoreCase("samsung2")) {
                if (level >= 2) {
                    return 2;
                } else if (level == 1) {
                    return 1;
                }
                return 0;
            }
        }
        switch (type) {
            // Raw levels 1 and 2 both give 1 here; only 3 and above give 2.
            case VIVO_SOCKET:
                if (level >= 3) {
                    return 2;
                } else if (level >= 1) {
                    return 1;
                }
                return 0;
            case OPPO:
            case XIAOMI:
            case SOCKET:
            case SAMSUNG_INTERNATIONAL:
            case KOGSOCKET:
                if (level >= 2) {
                    return 2;
                } else if (level == 1) {
                    return 1;
                }
                return 0;
            default:
                // Any other type uses toLevel, which has the same thresholds as VIVO_SOCKET.
                return toLevel(level);
        }
    }


    /**
     * Asks the vendor for its pre-download service switch value, passing the argument through as
     * the second parameter; any exception is printed and reported as "-1".
     */
    public static String getPreDownloadSwitch(String unused) {
        try {
            return VendorBridgeManager.getSystemData(VendorKey.CTRL_PRE_DOWNLOAD_SERVICE_SWITCH, unused);
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }
    }

    /**
     * When transforming is enabled and cloud transform rules exist, a non-null rule result
     * replaces the scene. In every other case, including a null rule result, the input scene is
     * returned unchanged.
     */
    public static String transformScene(String scene, VendorBridgeType type) {
        // 根据云端配置转换scene值
        if (GameSettings.isSceneTransformEnabled()) {
            if (SceneConfigHolder.getInstance().config.transformRules == null) {
                LogUtil.debug("can't get transform scene config from cloud, ple check it.");
            } else {
                String mappedScene = SceneConfigHolder.getInstance().config.transformRules.transform(scene);
                if (mappedScene != null) {
                    scene = mappedScene;
                }
            }
            return scene;
        }
        LogUtil.debug("do not need transform scene for vendor/game/channel.");
        return scene;
    }

    /**
     * Only the primary key is checked by isAllowedToSend; extras are sent without that check.
     * Extras are put after the primary pair, so an extra whose key parses to the same number
     * overwrites the primary value. Extras with non-numeric keys are logged and skipped while the
     * rest are still sent.
     */
    public static void sendGameInfoWithExtras(int dataKey, String dataValue, HashMap<String, String> extras) {
        if (vendorType == VendorBridgeType.NONE) return;
        if (!isAllowedToSend(dataKey, dataValue)) return;
        if (extras != null) {
            HashMap<Integer, String> map = new HashMap<>();
            map.put(dataKey, dataValue);
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                // Type here must be a number or String which can convert to numeric type
                try {
                    int key = Integer.parseInt(entry.getKey());
                    String value = entry.getValue();

                    int mappedKey = passThrough(key);
                    String mappedVal = transformValue(key, value);
                    map.put(mappedKey, mappedVal);
                } catch (Exception e) {
                    LogUtil.debug("ssp key data shouldn't be a string, ple check!");
                }
            }
            VendorBridgeManager.updateGameInfoToSSP(map);
        } else {
            // With no extras, the single pair goes to the SSP path as-is, without transformValue.
            VendorBridgeManager.updateGameInfoToSSP(dataKey, dataValue);
        }
    }

    /**
     * Each entry is parsed, filtered and transformed on its own; a bad key is logged and skipped
     * without stopping the loop. The resulting map is passed to updateGameInfo even when every
     * entry was rejected.
     */
    public static void sendGameInfo(HashMap<String, String> gameData) {
        if (vendorType == VendorBridgeType.NONE) return;
        HashMap<Integer, String> map = new HashMap<>();
        for (Map.Entry<String, String> entry: gameData.entrySet()) {
            String key = entry.getKey();
            // Type here must be a number or String which can convert to numeric type
            try {
                int intKey = Integer.parseInt(key);
                String value = entry.getValue();
                if (isAllowedToSend(intKey, value)) {
                    String dataForVendor = transformValue(intKey, value);
                    int mappedKey = passThrough(intKey);
                    map.put(mappedKey, dataForVendor);
                } else {
                    LogUtil.debug("game data in map key: %d & value: %s is forbidden to send to vendor.",
                            intKey, value);
                }
            } catch (Exception e) {
                LogUtil.debug("game data for vendor transform exception. key: %s", key);
            }
        }
        VendorBridgeManager.updateGameInfo(map);
    }

    /**
     * Game entries are filtered, but frame entries are not. Frame entries are added afterwards, so
     * for a shared key the frame value wins. The merged map goes to the SSP path rather than
     * updateGameInfo.
     */
    public static void sendMergedGameInfo(HashMap<String, String> gameData, HashMap<String, String> allFrameData) {
        if (vendorType == VendorBridgeType.NONE) return;
        HashMap<Integer, String> map = new HashMap<>();
        for (Map.Entry<String, String> entry: gameData.entrySet()) {
            String key = entry.getKey();
            // Type here must be a number or String which can convert to numeric type
            try {
                int intKey = Integer.parseInt(key);
                String value = entry.getValue();
                if (isAllowedToSend(intKey, value)) {
                    int mappedKey = passThrough(intKey);
                    String mappedVal = transformValue(intKey, value);
                    map.put(mappedKey, mappedVal);
                }
            } catch (Exception e) {
                LogUtil.debug("game key data shouldn't be a string, ple check! key: %s", entry.getKey());
            }
        }
        if (allFrameData != null) {
            for (Map.Entry<String, String> entry : allFrameData.entrySet()) {
                // Type here must be a number or String which can convert to numeric type
                try {
                    int key = Integer.parseInt(entry.getKey());
                    String value = entry.getValue();

                    int mappedKey = passThrough(key);
                    String mappedVal = transformValue(key, value);
                    map.put(mappedKey, mappedVal);
                } catch (Exception e) {
                    LogUtil.debug("ssp key data shouldn't be a string, ple check! key: %s", entry.getKey());
                }
            }
        }
        VendorBridgeManager.updateGameInfoToSSP(map);
    }

    /**
     * RESET_THREAD_TID and OPEN_ID are always blocked. Scene, thread ids, user count, latency and
     * CPU/GPU level are blocked only when their setting disallows them. Anything that passes is
     * then vetoed if the cloud forbid rules match the key, as a decimal string, together with the
     * value. Without forbid rules the key is allowed.
     */
    private static boolean isAllowedToSend(int dataKey, String dataValue) {
        if (dataKey == GameDataKey.SCENE.getKey() && !GameSettings.isSceneAllowed()) return false;
        if (dataKey == GameDataKey.THREAD_TID.getKey() && !GameSettings.isThreadTidAllowed()) return false;
        if (dataKey == GameDataKey.LIGHT_THREAD_TID.getKey() && !GameSettings.isLightThreadTidAllowed()) return false;
        if (dataKey == GameDataKey.RESET_THREAD_TID.getKey()) return false;
        if (dataKey == GameDataKey.USERS_COUNT.getKey() && !GameSettings.isUsersCountAllowed()) return false;
        if (dataKey == GameDataKey.NET_LATENCY.getKey() && !GameSettings.isNetLatencyAllowed()) return false;
        if (dataKey == GameDataKey.CPU_LEVEL.getKey() && !GameSettings.isCpuLevelAllowed()) return false;
        if (dataKey == GameDataKey.GPU_LEVEL.getKey() && !GameSettings.isGpuLevelAllowed()) return false;
        if (dataKey == GameDataKey.OPEN_ID.getKey()) return false;
        if (SceneConfigHolder.getInstance().config.forbidRules != null) {
            return !SceneConfigHolder.getInstance().config.forbidRules.match(String.valueOf(dataKey), dataValue);
        }
        return true;
    }

    /**
     * Default level mapping: 3 and above give 2, 1 or 2 give 1, and 0 or below gives 0, so a raw 2
     * becomes 1.
     */
    private static int toLevel(int vendorValue) {
        if (vendorValue >= 3)
            return 2;
        else if (vendorValue >= 1)
            return 1;
        return 0;
    }

    /**
     * Only the scene key is rewritten. Each rewrite is also stored as the last scene, even when
     * transformScene returned the value unchanged.
     */
    private static String transformValue(int key, String value) {
        if (key == GameDataKey.SCENE.getKey()) {
            String transformedData = transformScene(value, VendorBridgeManager.getAvailableVendorBridgeType());
            LogUtil.debug("Game data scene need transform, last: %s , new: %s", value, transformedData);
            GameSettings.setLastScene(transformedData);
            value = transformedData;
        }
        return value;
    }

    /**
     * Builds the JSON for a thermal update; a non-numeric value makes parseInt throw, which
     * returns null. A temperature update carries the raw temperature plus signal "2" and the
     * mapped frequency level. A frequency-level update carries only signal and mapped level.
     */
    private static String buildThermalJson(VendorBridgeType type, VendorKey vendorKey, String value) {
        try {
            int valueInt = Integer.parseInt(value);
            JSONObject jsonObject = new JSONObject();
            if (vendorKey == VendorKey.TEMPERATURE_LEVEL) {
                jsonObject.put(VendorKey.TEMPERATURE_LEVEL.getKeyStr(), String.valueOf(valueInt));

                jsonObject.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), "2");
                jsonObject.put(VendorKey.FREQUENCY_LEVEL.getKeyStr(), String.valueOf(levelFor(type, valueInt)));
            } else if (vendorKey == VendorKey.FREQUENCY_LEVEL) {
                jsonObject.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), "2");
                jsonObject.put(VendorKey.FREQUENCY_LEVEL.getKeyStr(), String.valueOf(levelFor(type, valueInt)));
            } else if (vendorKey == VendorKey.FREQUENCY_SIGNAL) {
                // A signal of 2 leaves the object empty, so toString gives "{}", which the caller
                // treats as nothing to send.
                if (valueInt != 2) {
                    jsonObject.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), value);
                }
            }
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static void init() {
        // The log and OS tools are installed before checkAvailableVendorBridge is called, so they
        // are already set when the check starts.
        VendorBridgeManager.setProxyUtils(new IVendorBridge.LogTool() {
            @Override
            public void debug(String msg) {
                LogUtil.debug(msg);
            }

            @Override
            public void print(String msg) {
                LogUtil.print(msg);
            }

            @Override
            public void error(String msg) {
                LogUtil.error(msg);
            }

            @Override
            public boolean isDebugMode() {
                return LogUtil.isDebugLogOpen();
            }
        }, new IVendorBridge.OSTool() {
            @Override
            public String getBrand() {
                return DeviceUtil.getProductBrand();
            }

            @Override
            public String getManufacturer() {
                return DeviceUtil.getProductManufacture();
            }
        });

        // getVendorList returns null when the config has no vendor name list.
        VendorBridgeManager.checkAvailableVendorBridge(AppUtil.getAppContext(), getVendorList(), new ServerConnectionListener() {
            @Override
            public void onConnectSuccess(VendorBridgeType type) {
                // 厂商SDK 绑定service成功
                vendorType = type;
            }

            @Override
            public void onConnectFail() {
            }

            @Override
            public void onUpdatePhoneInfo(final VendorKey vendorkey, final String value) {
                LogUtil.debug("phone info update key: %d , value: %s", vendorkey.getKey(), String.valueOf(value));
                // Routes vendor updates by key; keys not listed are ignored.
                switch (vendorkey) {
                    case UNIQUE_ID:
                        // An empty unique id is not handed to PhoneInfoHandler.
                        if (!TextUtils.isEmpty(value)) {
                            PhoneInfoHandler.handleDownloadSwitch(value);
                        }
                        break;
                    case TEMPERATURE_LEVEL:
                    case FREQUENCY_SIGNAL:
                    case FREQUENCY_LEVEL:
                        // Uses the stored vendorType rather than a parameter, so the mapping
                        // follows whichever type onConnectSuccess recorded.
                        if (shouldSendFrequency(vendorType, vendorkey, value)) {
                            String vendorData = buildThermalJson(vendorType, vendorkey, value);
                            if (vendorData == null) {
                                LogUtil.error("wrapper vendor thermal data exception.");
                            } else if (vendorData.length() > 2) {
                                EventMessage eventMessage = new EventMessage(EventSource.VENDOR, vendorData);
                                EventDispatcher.getInstance().dispatch(eventMessage);
                            } else {
                                LogUtil.error("wrapper vendor thermal data is empty, no need to send to app!");
                            }
                        } else {
                            LogUtil.debug("thermal state update frequency is limited!.");
                        }
                        break;
                    case CTRL_PRE_DOWNLOAD_SERVICE_SWITCH:
                        {
                            // If the put fails, the exception is printed and an empty object is
                            // still dispatched under the pre-download source.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("PreDownloadServiceSwitch", value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EventMessage eventMessage = new EventMessage(EventSource.PRE_DOWNLOAD_SERVICE, jsonObject.toString());
                            EventDispatcher.getInstance().dispatch(eventMessage);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onUpdatePhoneInfo(String key, final String value) {
                EventMessage eventMessage = new EventMessage(EventSource.VENDOR, value);
                EventDispatcher.getInstance().dispatch(eventMessage);
            }

            @Override
            public void onConnectFinished() {
                connected = true;
                sendInitialGameInfo();
                resendCachedData();
            }

            @Override
            public void onConnectionBroken() {
            }
        });
    }

    /**
     * Sends a single key through the same filter and scene transform as sendGameInfo, using the
     * single-pair updateGameInfo call.
     */
    public static void sendGameData(int dataKey, String dataValue) {
        if (vendorType == VendorBridgeType.NONE) return;
        if (isAllowedToSend(dataKey, dataValue)) {
            int key = passThrough(dataKey);
            dataValue = transformValue(dataKey, dataValue);
            VendorBridgeManager.updateGameInfo(key, dataValue);
        } else {
            LogUtil.debug("game data key: %d & value: %s is forbidden to send to vendor.",
                    dataKey, dataValue);
        }
    }

    public static boolean isConnected() {
        return connected;
    }


    private static boolean shouldSendFrequency(VendorBridgeType type, VendorKey vendorKey, String value) {
        // A value that is not numeric passes straight through, before anything else is checked,
        // and buildThermalJson then returns null for it.
        int valueInt;
        try {
            valueInt = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return true;
        }
        // Skip repeated values and same-level updates within 5 seconds
        if (valueInt == lastLevel) {
            return false;
        }

        long currentTime = SystemClock.elapsedRealtime();
        // A new raw value that maps to the same level is dropped only inside the 5000 ms window.
        // For OPPO, 2 accepted at t=0 and 3 at t=3000 both map to 2, so 3 is dropped; at t=6000 it
        // would pass.
        if (levelFor(vendorType, valueInt) == levelFor(vendorType, lastLevel) && (currentTime - lastUpdateTime) < 1000 * 5) {
            return false;
        }
        // Only accepted updates move the reference value and time, so dropped updates never extend
        // the window.
        lastLevel = valueInt;
        lastUpdateTime = currentTime;
        return true;
    }

    /**
     * Converts configured vendor names to types and drops names that resolve to NONE. The result
     * is empty rather than null when no name is recognised.
     */
    private static ArrayList<VendorBridgeType> getVendorList() {
        ArrayList<VendorBridgeType> list = new ArrayList<>();
        ArrayList<String> vendorName = SceneConfigHolder.getInstance().config.vendorList.getList();
        if (vendorName == null) {
            return null;
        }
        for (String name : vendorName) {
            VendorBridgeType type = VendorBridgeType.getTypeByStr(name);
            if (type != VendorBridgeType.NONE) {
                list.add(type);
            }
        }
        return list;
    }


    public static String getHardwareData() {
        return VendorBridgeManager.getSSPHardwareData();
    }

    public static String getUniqueId() {
        // An empty string is passed as the second argument when requesting the unique id.
        return VendorBridgeManager.getSystemData(VendorKey.UNIQUE_ID, "");
    }

    public static VendorBridgeType getVendorType() {
        return vendorType;
    }

    public static boolean isSSPAvailable() {
        return VendorBridgeManager.isSSPAvailable();
    }


    /**
     * Number keys are collected and dispatched as one map, while String keys are dispatched one by
     * one as key/value events. The map is dispatched even if it is empty because only String keys
     * were cached. Setting the cache to null afterwards makes a later call take the
     * nothing-to-resend branch. ReportManager.flush runs on both branches.
     */
    public static void resendCachedData() {
        ConcurrentHashMap<Object, String> cached = GameSettings.cacheData;
        if (cached != null && cached.size() > 0) {
            HashMap<Object, String> cacheData = new HashMap<>();
            for (Map.Entry<Object, String> entry : GameSettings.cacheData.entrySet()) {
                if (entry.getKey() instanceof Number) {
                    cacheData.put(entry.getKey(), String.valueOf(entry.getValue()));
                } else if (entry.getKey() instanceof String) {
                    EventDispatcher.getInstance().dispatch(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                } else {
                    LogUtil.error("cache data format is not matched.");
                }
            }
            EventDispatcher.getInstance().dispatch(cacheData);
            GameSettings.cacheData = null;
        } else {
            LogUtil.debug("no cache data need to resend.");
        }
        ReportManager.flush();
    }

    /**
     * Always includes the START scene, and adds the latency-optimisation scene and the enabled
     * Wi-Fi and network switches with value "1". The data goes through EventDispatcher rather than
     * straight to VendorBridgeManager.
     */
    private static void sendInitialGameInfo() {
        HashMap<Object, String> initialData = new HashMap<>();
        initialData.put(GameDataKey.SCENE.getKeyObject(), GameState.START.getValue());
        if (!TextUtils.isEmpty(SceneConfigHolder.getInstance().config.netLatencyOptScene)) {
            initialData.put(GameDataKey.NET_LATENCY_OPT_SCENE.getKeyObject(), SceneConfigHolder.getInstance().config.netLatencyOptScene);
        }
        if (GameSettings.optimizeSwitches.localWifiOptimize) {
            initialData.put(GameDataKey.LOCAL_WIFI_OPTIMIZE.getKeyObject(), "1");
        }
        if (GameSettings.optimizeSwitches.wifiUplinkOptimize) {
            initialData.put(GameDataKey.WIFI_UPLINK_OPTIMIZE.getKeyObject(), "1");
        }
        if (GameSettings.optimizeSwitches.netSmartSelection) {
            initialData.put(GameDataKey.NET_SMART_SELECTION.getKeyObject(), "1");
        }
        EventDispatcher.getInstance().dispatch(initialData);
    }

}
