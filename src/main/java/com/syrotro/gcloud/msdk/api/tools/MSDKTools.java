/*
 * Static entry points for tool features, most of them native. The typed getConfig overloads
 * convert the native string lookup, and requestRecoverGuest posts an asynchronous message to the
 * script VM instead of calling native code.
 */
package com.syrotro.gcloud.msdk.api.tools;

import com.syrotro.gcloud.msdk.api.message.JSMessageModel;
import com.syrotro.gcloud.msdk.api.message.MSDKArgumentType;
import com.syrotro.gcloud.msdk.api.message.MSDKMessageModel;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKScriptVMManager;

public class MSDKTools {

    public static final int TOOLS_OBSERVER_ID = 901;
    public static final int TOOLS_GUEST_METHOID_ID = 914;

    public static final String KEY_AUTHORIZED_URI = "authorizedUri";
    public static final String KEY_GUEST_ID = "guestId";
    public static final String EXTERNAL_PROVIDER_PATH = "content://com.android.externalstorage.documents/document/primary:";

    public static final int GUEST_ID_LENGTH = 36;

    public static native boolean openPrajnaWebView(String json);

    public static native void setGuestId(String params);

    public static native void setToolsObserver(MSDKToolsObserver observer);

    public static native boolean isAppInstalled(String url);

    public static native void openDeepLink(String shareUrl);

    public static native String getGuestId();

    public static native String getConfig(String key, String defaultValue);

    public static int getConfig(String key, int defaultValue) {
        try {
            // The default goes to the native lookup as text and the result is parsed. A result
            // that does not parse, including null or "abc" with default 5, is logged and 5 is
            // returned.
            int result = Integer.parseInt(getConfig(key, String.valueOf(defaultValue)));
            return result;
        } catch (NumberFormatException numberFormatException) {
            MSDKLog.d("", "catch exception : " + numberFormatException.getMessage());
            return defaultValue;
        }
    }

    /**
     * Works the same way as the int overload, but values beyond the int range, such as 3000000000,
     * parse here.
     */
    public static long getConfig(String key, long defaultValue) {
        try {
            long result = Long.parseLong(getConfig(key, String.valueOf(defaultValue)));
            return result;
        } catch (NumberFormatException numberFormatException) {
            MSDKLog.d("", "catch exception : " + numberFormatException.getMessage());
            return defaultValue;
        }
    }

    public static boolean getConfig(String key, boolean defaultValue) {
        // Booleans travel as "1" and "0", and only an exact "1" is true. A stored "true" therefore
        // reads as false, even when the default is true.
        String dv = defaultValue ? "1" : "0";
        String result = getConfig(key, dv);
        if ("1".equals(result)) {
            return true;
        } else {
            return false;
        }
    }

    public static native String getConfigChannelID();

    public static native String getLoginChannelOpenID(String channelID);

    public static native boolean convertShortUrl(String shortUrl, String longUrl);

    public static native boolean reportPrajna(String json);

    public static void requestRecoverGuest() {
        // The tools-module call takes no argument, so it carries an empty payload with the void
        // argument type. It is wrapped in a JS message addressed to game and sent without waiting
        // for a reply.
        MSDKMessageModel msdkMessageModel = new MSDKMessageModel("tools", "requestRecoverGuest", "",
                MSDKArgumentType.MSDKArgumentType_VOID);
        JSMessageModel jsonMessage = new JSMessageModel("", "game",
                msdkMessageModel.toJsonString());
        MSDKScriptVMManager.sendAsyncMessage(jsonMessage.toJsonString());
    }

}
