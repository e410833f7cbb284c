/*
 * Forwards report-event calls from Java to native code through JniWrapper. A caller gets a token
 * from getEventToken, attaches fields with add, sends the event with report and frees it with
 * recycleEventToken. add routes each field by its name: known numeric names become integer IDs
 * with a parsed long value, known string names become integer IDs with the string, and any other
 * name is passed on as a string pair. The two lookup maps are filled once when the class loads and
 * are only read after that.
 */
package com.tencent.gcloud.httpdns.report;

import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.HashMap;
import java.util.Map;

public final class ReportBridge {

    /**
     * add treats this token value as no event and returns false without calling native code.
     */
    public static final long INVALID_EVENT_TOKEN = 0;

    /**
     * Integer IDs that the native side receives in place of the field names mapped below; the
     * 1001xx IDs are used for long values and the 110xxx IDs for strings.
     */
    public interface GCLoudCoreEventKeyID {
        public static final int RESULT_CODE = 100100;
        public static final int ERROR_CODE = 100101;
        public static final int SECOND_ERROR_CODE = 100102;
        public static final int METHOD_TYPE = 100103;
        public static final int SESSION_ID = 100104;
        public static final int DURATION = 100105;

        public static final int GCLOUD_VERSION = 110000;
        public static final int GCLOUD_CORE_VERSION = 110001;
        public static final int ACCOUNT_ID = 110002;
        public static final int COMPONENT_NAME = 110100;
        public static final int COMPONENT_VERSION = 110101;
        public static final int METHOD_NAME = 110102;
        public static final int METHOD_PARAMS = 110103;
        public static final int RESULT_DATA = 110104;
        public static final int ERROR_MSG = 110105;
        public static final int SECOND_ERROR_MSG = 110106;
    }

    /**
     * The initial capacities match the number of entries the static block puts in each map.
     */
    private static final Map<String, Integer> LONG_VALUE_KEY_ID_MAP = new HashMap<>(6);
    private static final Map<String, Integer> STR_VALUE_KEY_ID_MAP = new HashMap<>(10);

    static {
        LONG_VALUE_KEY_ID_MAP.put("resultCode", GCLoudCoreEventKeyID.RESULT_CODE);
        LONG_VALUE_KEY_ID_MAP.put("errorCode", GCLoudCoreEventKeyID.ERROR_CODE);
        LONG_VALUE_KEY_ID_MAP.put("secondErrorCode", GCLoudCoreEventKeyID.SECOND_ERROR_CODE);
        LONG_VALUE_KEY_ID_MAP.put("methodType", GCLoudCoreEventKeyID.METHOD_TYPE);
        LONG_VALUE_KEY_ID_MAP.put("sessionID", GCLoudCoreEventKeyID.SESSION_ID);
        LONG_VALUE_KEY_ID_MAP.put("duration", GCLoudCoreEventKeyID.DURATION);

        STR_VALUE_KEY_ID_MAP.put("gCloudVersion", GCLoudCoreEventKeyID.GCLOUD_VERSION);
        STR_VALUE_KEY_ID_MAP.put("gCloudCoreVersion", GCLoudCoreEventKeyID.GCLOUD_CORE_VERSION);
        STR_VALUE_KEY_ID_MAP.put("accountID", GCLoudCoreEventKeyID.ACCOUNT_ID);
        STR_VALUE_KEY_ID_MAP.put("componentName", GCLoudCoreEventKeyID.COMPONENT_NAME);
        STR_VALUE_KEY_ID_MAP.put("componentVersion", GCLoudCoreEventKeyID.COMPONENT_VERSION);
        STR_VALUE_KEY_ID_MAP.put("methodName", GCLoudCoreEventKeyID.METHOD_NAME);
        STR_VALUE_KEY_ID_MAP.put("methodParams", GCLoudCoreEventKeyID.METHOD_PARAMS);
        STR_VALUE_KEY_ID_MAP.put("resultData", GCLoudCoreEventKeyID.RESULT_DATA);
        STR_VALUE_KEY_ID_MAP.put("errorMsg", GCLoudCoreEventKeyID.ERROR_MSG);
        STR_VALUE_KEY_ID_MAP.put("secondErrorMsg", GCLoudCoreEventKeyID.SECOND_ERROR_MSG);
    }

    public static boolean add(long token, String keyId, String value) {
        DnsLog.d("ReportBridge.add(" + keyId + ", " + value + ")");

        // The call is logged before this check, so rejected calls still show up in the debug log.
        if (INVALID_EVENT_TOKEN == token || TextUtils.isEmpty(keyId)) {
            return false;
        }

        // A null value becomes empty so the string paths never pass null; for a numeric key, an
        // empty or non-numeric value makes Long.parseLong throw NumberFormatException, which add
        // does not catch.
        if (value == null) {
            value = "";
        }

        // For example, add(t, "duration", "250") calls addIL(t, 100105, 250L), add(t, "errorMsg",
        // "x") calls addIS(t, 110105, "x"), and add(t, "custom", "v") calls addSS with the name
        // "custom" unchanged.
        if (LONG_VALUE_KEY_ID_MAP.containsKey(keyId)) {
            return JniWrapper.addIL(token, LONG_VALUE_KEY_ID_MAP.get(keyId), Long.parseLong(value));
        } else if (STR_VALUE_KEY_ID_MAP.containsKey(keyId)) {
            return JniWrapper.addIS(token, STR_VALUE_KEY_ID_MAP.get(keyId), value);
        } else {
            return JniWrapper.addSS(token, keyId, value);
        }
    }

    /**
     * Only 1, 2 and 3 pass through; any other value, such as 0 or 7, becomes 1.
     */
    private static int getEnvironment(int environment) {
        if (environment == 1 || environment == 2 || environment == 3) {
            return environment;
        }
        return 1; // default environment is 1
    }

    public static long getEventToken(int environment, String eventName) {
        DnsLog.d("ReportBridge.getEventToken(" + eventName + ")");
        // The returned token is what add, report and recycleEventToken expect.
        return JniWrapper.createReportEvent(getEnvironment(environment), eventName);
    }

    /**
     * Unlike add, this passes the token to native code without checking it against
     * INVALID_EVENT_TOKEN.
     */
    public static boolean recycleEventToken(long token) {
        DnsLog.d("ReportBridge.recycleEventToken()");
        return JniWrapper.destroyReportEvent(token);
    }

    /**
     * Like recycleEventToken, this does no token check on the Java side.
     */
    public static boolean report(long token) {
        DnsLog.d("ReportBridge.report()");
        return JniWrapper.report(token);
    }

}
