package com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v1;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads what packaging writes into the APK's ZIP comment, a JSON object such as
 * {"channelId":"10001","adjustTrackerToken":"abc123"}. This is how APKs signed with the v1 scheme
 * alone carry them.
 */
public class ApkExternalInfoTool {
    private static final String KEY_CHANNEL_ID = "channelId";
    private static final String KEY_ADJUST_TRACKER_TOKEN = "adjustTrackerToken";

    public static String readChannelId(File apk) throws IOException {
        return readValue(apk, KEY_CHANNEL_ID);
    }

    public static String readAdjustTrackerToken(File apk) throws IOException {
        return readValue(apk, KEY_ADJUST_TRACKER_TOKEN);
    }

    /**
     * The value, or null when the comment is missing, is no JSON object, or lacks the key.
     */
    private static String readValue(File apk, String key) throws IOException {
        String comment;
        try (ZipFile zip = new ZipFile(apk)) {
            comment = zip.getComment();
        }
        if (comment == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(comment);
            return json.has(key) ? json.getString(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
