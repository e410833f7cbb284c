package com.tencent.tkd.downloader.utils;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 字符串工具
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Replaces the characters a file name may not hold with '_'.
     */
    public static String sanitizeFileName(String fileName) {
        return fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    public static String getUrlKey(String url) {
        return DigestUtils.md5Hex(url);
    }

    public static boolean isHttpUrl(String url) {
        return url != null && url.regionMatches(true, 0, "http://", 0, 7);
    }

    public static boolean isHttpsUrl(String url) {
        return url != null && url.regionMatches(true, 0, "https://", 0, 8);
    }

    public static String toSafeString(String value) {
        return value == null ? "" : value;
    }

    /**
     * A map as a JSON object; "" for null.
     */
    public static String mapToString(Map<String, String> map) {
        return map == null ? "" : new JSONObject(map).toString();
    }

    /**
     * The reverse of mapToString; null for an empty or unreadable text.
     */
    public static Map<String, String> stringToMap(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(text);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return map;
    }
}
