/*
 * Parses JSON messages from the socket named by getSocketName and passes them to the shared
 * callback. handleMessage forwards the whole message as strategy support when it carries any
 * support marker. Otherwise each top-level key goes through dispatchKeyValue, which translates
 * numeric key strings via SocketKey.
 */
package com.belmeno.mgpa.vendor.bridge;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.utils.LogUtil;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * vivo socket host bridge.
 */
public class VivoSocketBridge extends SocketBridgeBase {

    @Override
    public String getSocketName() {
        return "perfsdkmon";
    }

    @Override
    public void handleMessage(String socketContent) {
        try {
            LogUtil.debug("vivo socket type: %s, receive content: %s", this.getBridgeType().getName(), socketContent);
            JSONObject receiveObj = new JSONObject(socketContent);
            // When any of the three markers is present, the raw message text is forwarded rather
            // than a parsed field, and the other keys in it are not dispatched.
            if (receiveObj.has("IsSupport") ||
                    receiveObj.has("SupportFunc") ||
                    receiveObj.has(VendorKey.STRATEGY_SUPPORT.getKeyStr())) {
                callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, socketContent);
            } else {
                Iterator<String> iter = receiveObj.keys();
                // An exception on any key ends the loop, and keys already dispatched stay
                // delivered.
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = receiveObj.getString(key);
                    dispatchKeyValue(key, value);
                }
            }
        } catch (Exception e) {
            LogUtil.debug("vivo socket content parse json exception.");
        }
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.VIVO_SOCKET;
    }

    private void dispatchKeyValue(String key, String value) {
        SocketKey socketKey = SocketKey.fromKeyStr(key);

        // Only three keys are translated, e.g. "2" becomes TEMPERATURE_LEVEL. "5", "6" and
        // unmatched strings fall to default and are forwarded under their original key text.
        switch (socketKey) {
            case TEMPERATURE:
                callback.onUpdatePhoneInfo(VendorKey.DEVICE_TEMP, value);
                break;
            case THERMAL_LEVEL:
                callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                break;
            case UNIQUE_ID:
                callback.onUpdatePhoneInfo(VendorKey.UNIQUE_ID, value);
                break;
            default:
                callback.onUpdatePhoneInfo(key, value);
                break;
        }
    }

    enum SocketKey {
        UNKNOWN("-1"),
        TEMPERATURE("1"),
        THERMAL_LEVEL("2"),
        STRATEGY_SUPPORT("5"),
        SCENE_SUPPORT("6"),
        UNIQUE_ID("11");

        private final String keyStr;

        SocketKey(String keyStr) {
            this.keyStr = keyStr;
        }

        /**
         * Linear scan over values(). A null or unmatched string returns UNKNOWN, and so does "-1".
         */
        public static SocketKey fromKeyStr(String str) {
            for (SocketKey key : values()) {
                if (key.getKeyStr().equals(str)) {
                    return key;
                }
            }
            return UNKNOWN;
        }

        public String getKeyStr() {
            return keyStr;
        }
    }
}
