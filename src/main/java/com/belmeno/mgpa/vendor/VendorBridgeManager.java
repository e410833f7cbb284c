package com.belmeno.mgpa.vendor;

import android.content.Context;

import com.belmeno.mgpa.vendor.bridge.BaseVendorBridge;
import com.belmeno.mgpa.vendor.bridge.HuaweiVendorBridge;
import com.belmeno.mgpa.vendor.bridge.OppoBridge;
import com.belmeno.mgpa.vendor.bridge.OppoCosaVendorBridge;
import com.belmeno.mgpa.vendor.bridge.StandardBinderV1Bridge;
import com.belmeno.mgpa.vendor.bridge.StandardBinderV2Bridge;
import com.belmeno.mgpa.vendor.bridge.TgpaBinderBridge;
import com.belmeno.mgpa.vendor.bridge.TgpaBinderBridge2;
import com.belmeno.mgpa.vendor.bridge.VivoSocketBridge;
import com.belmeno.mgpa.vendor.bridge.XiaomiBridge;
import com.belmeno.mgpa.vendor.utils.AppUtil;
import com.belmeno.mgpa.vendor.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Builds the chain of vendor bridges from the vendor list and routes the game's calls to the first
 * bridge that connects. Until one has, the calls find no vendor.
 */
public class VendorBridgeManager {
    private static volatile IVendorBridge availableBridge;

    public static void setProxyUtils(IVendorBridge.LogTool logTool, IVendorBridge.OSTool osTool) {
        LogUtil.setLogTool(logTool);
        LogUtil.print("vendor bridge on brand %s, manufacturer %s", osTool.getBrand(), osTool.getManufacturer());
    }

    /**
     * Tries the bridges of the list in order, or every bridge when the list is null. The listener
     * hears of the bridge that connects and of what its vendor sends, then that the check is done.
     */
    public static void checkAvailableVendorBridge(Context context, ArrayList<VendorBridgeType> types,
                                                  final ServerConnectionListener listener) {
        AppUtil.init(context);
        availableBridge = null;
        IVendorBridge.BridgeCallback callback = new IVendorBridge.BridgeCallback() {
            @Override
            public void onConnectSuccess(IVendorBridge bridge) {
                availableBridge = bridge;
                listener.onConnectSuccess(bridge.getBridgeType());
            }

            @Override
            public void onUpdatePhoneInfo(VendorKey key, String value) {
                listener.onUpdatePhoneInfo(key, value);
            }

            @Override
            public void onUpdatePhoneInfo(String key, String value) {
                listener.onUpdatePhoneInfo(key, value);
            }

            @Override
            public void onConnectFinished() {
                if (availableBridge == null) {
                    listener.onConnectFail();
                }
                listener.onConnectFinished();
            }
        };
        BaseVendorBridge head = new BaseVendorBridge();
        head.setCallback(callback);
        BaseVendorBridge last = head;
        for (VendorBridgeType type : types == null ? Arrays.asList(VendorBridgeType.values()) : types) {
            BaseVendorBridge bridge = createBridge(type);
            if (bridge != null) {
                bridge.setCallback(callback);
                last.setSuccessor(bridge);
                last = bridge;
            }
        }
        head.checkVendorServer();
    }

    private static BaseVendorBridge createBridge(VendorBridgeType type) {
        switch (type) {
            case OPPO:
                return new OppoBridge();
            case OPPO_COSA:
                return new OppoCosaVendorBridge();
            case XIAOMI:
                return new XiaomiBridge();
            case HUAWEI:
            case KOGHUAWEI:
                return new HuaweiVendorBridge();
            case VIVO_SOCKET:
                return new VivoSocketBridge();
            case STANDARD_BINDER_V1:
                return new StandardBinderV1Bridge();
            case STANDARD_BINDER_V2:
                return new StandardBinderV2Bridge();
            case TGPABINDER_COMMON:
                return new TgpaBinderBridge();
            case TGPABINDER_INTERNATIONAL:
                return new TgpaBinderBridge2();
            default:
                return null;
        }
    }

    public static IVendorBridge getAvailableVendorBridgeAdapter() {
        return availableBridge;
    }

    public static VendorBridgeType getAvailableVendorBridgeType() {
        IVendorBridge bridge = availableBridge;
        return bridge == null ? VendorBridgeType.NONE : bridge.getBridgeType();
    }

    public static String getSystemData(VendorKey key, String fields) {
        IVendorBridge bridge = availableBridge;
        return bridge == null ? null : bridge.getSystemData(key, fields);
    }

    public static void updateGameInfo(int key, String value) {
        IVendorBridge bridge = availableBridge;
        if (bridge != null) {
            bridge.updateGameInfo(key, value);
        }
    }

    public static void updateGameInfo(HashMap<Integer, String> infoMap) {
        IVendorBridge bridge = availableBridge;
        if (bridge != null) {
            bridge.updateGameInfo(infoMap);
        }
    }

    public static void updateGameInfoToSSP(int key, String value) {
        IVendorBridge bridge = availableBridge;
        if (bridge != null) {
            bridge.updateGameInfoToSSP(key, value);
        }
    }

    public static void updateGameInfoToSSP(HashMap<Integer, String> infoMap) {
        IVendorBridge bridge = availableBridge;
        if (bridge != null) {
            bridge.updateGameInfoToSSP(infoMap);
        }
    }

    public static String getSSPHardwareData() {
        IVendorBridge bridge = availableBridge;
        return bridge == null ? "ERROR" : bridge.getSSPHardwareData();
    }

    public static boolean isSSPAvailable() {
        IVendorBridge bridge = availableBridge;
        return bridge != null && bridge.isSSPAvailable();
    }
}
