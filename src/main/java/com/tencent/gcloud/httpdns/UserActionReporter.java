/*
 * Sends an event to an optional reporting class, found by name when this class loads, by calling
 * its static onUserAction through reflection. If that class is absent, every report returns false
 * without trying. The call first looks up a seven-parameter signature and passes true as the last
 * argument. When that throws, it falls back to a six-parameter signature, and the Method found is
 * cached in a static field for later calls.
 */
package com.tencent.gcloud.httpdns;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.lang.reflect.Method;
import java.util.Map;

final class UserActionReporter {

    private static Class userActionClass;
    private static Method userActionMethod;

    static {
        try {
            // Class.forName throws when the class is not on the classpath; the catch leaves the
            // class null, which turns reporting off.
            userActionClass = Class.forName("com.tencent.beacon.event.UserAction");
        } catch (Exception ex) {
            DnsLog.d("Can not find UserAction class");
            userActionClass = null;
        }
    }

    public static boolean reportUserAction(String eventCode, boolean isSuccess,
                                           long startTime, long endTime,
                                           Map<String, String> params,
                                           boolean isAbsolute) {
        if (userActionClass == null) {
            return false;
        }

        try {
            // The lookup happens once; later calls reuse the cached Method.
            if (userActionMethod == null) {
                userActionMethod = userActionClass.getMethod("onUserAction",
                        String.class, boolean.class,
                        long.class, long.class,
                        Map.class, boolean.class,
                        boolean.class);
            }

            // The method is static, so the target is null; its Boolean result is unboxed as the
            // return value.
            return (Boolean) userActionMethod.invoke(null, eventCode, isSuccess,
                    startTime, endTime, params, isAbsolute, true);
        } catch (Exception ex) {
            try {
                // Reached when the seven-parameter lookup or call throws; the six-parameter lookup
                // runs only if no Method was cached yet.
                if (userActionMethod == null) {
                    userActionMethod = userActionClass.getMethod("onUserAction",
                            String.class, boolean.class,
                            long.class, long.class,
                            Map.class, boolean.class);
                }

                return (Boolean) userActionMethod.invoke(null, eventCode, isSuccess,
                        startTime, endTime, params, isAbsolute);
            } catch (Exception e) {
                // 忽略反射调用异常
                DnsLog.w(e, "Call UserAction.onUserAction() failed");
            }
            // When both attempts fail, the report returns false.
            return false;
        }
    }
}
