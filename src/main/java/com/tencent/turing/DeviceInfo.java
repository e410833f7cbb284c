package com.tencent.turing;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The device identity that the risk server gives, kept in the app's preferences.
 */
public final class DeviceInfo {
    public static final int CMD_IDENTITY = 153;

    private static final String PREFS = "turing_device";

    private DeviceInfo() {
    }

    public static String getIdentity(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("identity", "");
    }

    public static void setIdentity(Context context, String identity) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("identity", identity).apply();
    }

    /**
     * Asks for an identity, describing the device by package, maker, model and Android id.
     */
    public static Request buildRequest(Context context, ClientConfig config) {
        StringMessage device = new StringMessage();
        device.value = context.getPackageName() + "/" + Build.MANUFACTURER + "/" + Build.MODEL + "/"
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new Request.RequestBuilder(CMD_IDENTITY, CMD_IDENTITY, 1)
                .setBody(device)
                .setResponseType(new StringMessage()).build();
    }
}
