// Stand-in for the GCloud core's event-report natives: an event gathers its fields by token and is written to the Android log (tag "GCloudReport") when reported.
package com.tencent.gcloud.httpdns.report;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class JniWrapper {
    private static final AtomicLong sNextToken = new AtomicLong(1);
    private static final Map<Long, Map<String, String>> sEvents = new ConcurrentHashMap<>();

    static long createReportEvent(int environment, String eventName) {
        long token = sNextToken.getAndIncrement();
        Map<String, String> event = new TreeMap<>();
        event.put("environment", String.valueOf(environment));
        event.put("name", eventName);
        sEvents.put(token, event);
        return token;
    }

    static boolean addIL(long token, int key, long value) {
        return addSS(token, String.valueOf(key), String.valueOf(value));
    }

    static boolean addIS(long token, int key, String value) {
        return addSS(token, String.valueOf(key), value);
    }

    static boolean addSS(long token, String key, String value) {
        Map<String, String> event = sEvents.get(token);
        if (null == event) {
            return false;
        }
        event.put(key, value);
        return true;
    }

    static boolean report(long token) {
        Map<String, String> event = sEvents.get(token);
        if (null == event) {
            return false;
        }
        Log.i("GCloudReport", event.toString());
        return true;
    }

    static boolean destroyReportEvent(long token) {
        return null != sEvents.remove(token);
    }
}
