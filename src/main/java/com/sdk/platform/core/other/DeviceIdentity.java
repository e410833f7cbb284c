/*
 * Returns a stable device identifier. It first reads the value cached in the "sys" preferences
 * file. If none is cached, it uses the Android ID when that is 10 to 20 characters long, and
 * otherwise a random UUID. It then commits the chosen value so later calls return it unchanged.
 */
package com.sdk.platform.core.other;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.common.Sp;

import java.util.UUID;

/**
 * 设备标识
 */
public class DeviceIdentity {
    private static final String SYS = "sys";
    private static final String DEVICE_ID = "device_id";

    public static String deviceId(Context context) {
        // 保存在sharedPreferences中
        Sp sys = new Sp(context, SYS);
        String deviceId = sys.getString(DEVICE_ID);
        // A non-empty cached value wins, so the identifier is decided on the first call only.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // 寻找androidId
        String androidId = androidId(context);
        // For example, a 16-character Android ID is accepted, while the "" returned on failure has
        // length 0 and falls through to a UUID.
        if (androidId != null && androidId.length() >= 10 && androidId.length() <= 20) {
            deviceId = androidId;
        } else {
            deviceId = UUID.randomUUID().toString();
        }
        sys.commitString(DEVICE_ID, deviceId);
        return deviceId;
    }

    /**
     * 有可能获取失败, 需要捕获异常
     */
    public static String androidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        return "";
    }
}
