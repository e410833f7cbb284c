/*
 * Queries sensitive-information settings by sending synchronous messages to the script side on the
 * msdk-sensitive channel. Each message names its operation in the methodName parameter, and each
 * method returns or interprets the reply text.
 */
package com.syrotro.gcloud.msdk.api.sensitive;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.util.HashMap;

public class MSDKSensitiveHelper {

    /**
     * 获取指定类型的敏感信息
     */
    public static String getCollectSensitiveInfo(String type) {
        String result = "";
        HashMap<String, String> params = new HashMap<>();
        params.put("methodName", "getCollectSensitiveInfo");
        // The requested type is passed through unchanged as infoType.
        params.put("infoType", type);
        result = MSDKPIXMessageUtils.sendSyncMsgToJs("", "msdk-sensitive", params);
        return result;
    }

    /**
     * 是否可以收集敏感信息
     */
    public static boolean getCouldCollectSensitiveInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("methodName", "getCouldCollectSensitiveInfo");
        String result = MSDKPIXMessageUtils.sendSyncMsgToJs("", "msdk-sensitive", params);
        // Only a reply equal to true, ignoring case, gives true; any other reply, including null,
        // gives false.
        return Boolean.parseBoolean(result);
    }

    /**
     * 获取敏感信息
     */
    public static String getSensitiveInfo() {
        String result = "";
        HashMap<String, String> params = new HashMap<>();
        params.put("methodName", "getSensitiveInfo");
        result = MSDKPIXMessageUtils.sendSyncMsgToJs("", "msdk-sensitive", params);
        return result;
    }
}
