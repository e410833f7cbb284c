/*
 * Static configuration front for the resolver. Setters store trimmed app key, secret, open id and
 * server address in ConfigHolder, and getters read them back. Setters ignore empty strings and
 * non-positive timeouts, so earlier values stay. encrypt and decrypt pass text to StringCipher
 * with the stored secret and the debugEnabled flag that setSecret derives, so setSecret must run
 * before either for the secret to apply. The remote-config getters read RemoteConfigHolder, which
 * setRemoteConfigProvider fills, and log how many milliseconds each lookup took.
 */
package com.tencent.gcloud.httpdns;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.core.config.IRemoteConfigProvider;

public final class HttpDnsConfig {
    /**
     * Derived in setSecret: false only when the trimmed secret is exactly "1", true for any other
     * non-empty secret, and false until setSecret is first called with a non-empty value.
     */
    private static boolean debugEnabled;

    public static String getAppKey() {
        return ConfigHolder.appKey;
    }

    /**
     * Returns "" for null or empty input without calling StringCipher; otherwise the result
     * depends on the secret and debugEnabled current at call time.
     */
    public static String encrypt(String plainText) {
        if (TextUtils.isEmpty(plainText)) {
            return "";
        }
        return StringCipher.encrypt(debugEnabled, plainText, ConfigHolder.secret);
    }

    public static void setRemoteConfigProvider(IRemoteConfigProvider iRemoteConfigProvider) {
        RemoteConfigHolder.setConfigProvider(iRemoteConfigProvider);
    }

    /**
     * Accepts only 0, 1 and 2; for example 3 or -1 give false.
     */
    public static boolean isValidMode(int mode) {
        return mode == 0 || 1 == mode || 2 == mode;
    }

    public static int getUseHttpDns() {
        // The elapsed-realtime difference covers only the RemoteConfigHolder lookup and is used
        // just for the debug log.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int useHttpDns = RemoteConfigHolder.getUseHttpDns();
        DnsLog.d("GetKey::: useHttpDns: %d, cost %d ms", useHttpDns, SystemClock.elapsedRealtime() - elapsedRealtime);
        return useHttpDns;
    }

    public static String decrypt(String cipherText) {
        if (TextUtils.isEmpty(cipherText)) {
            return "";
        }
        // Mirrors encrypt: empty input short-circuits to "", and the same secret and flag must be
        // in place as when the text was encrypted.
        return StringCipher.decrypt(debugEnabled, cipherText, ConfigHolder.secret);
    }

    public static boolean isPositive(int value) {
        return value > 0;
    }

    public static String getSecret() {
        return ConfigHolder.secret;
    }

    public static void setAppKey(String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        ConfigHolder.appKey = appKey.trim();
    }

    public static void setTimeout(int timeout) {
        // Zero or negative values are ignored, so the previous timeout remains in effect.
        if (timeout <= 0) {
            return;
        }
        ConfigHolder.timeout = timeout;
    }

    public static String getConfigAppKey() {
        return ConfigHolder.getAppKey();
    }

    public static void setSecret(String secret) {
        if (TextUtils.isEmpty(secret)) {
            return;
        }
        ConfigHolder.secret = secret.trim();
        // Recomputed on each successful call; for example a secret of " 1 " is trimmed to "1", so
        // debugEnabled becomes false.
        debugEnabled = !"1".equals(ConfigHolder.secret);
    }

    public static int getRetryControl() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int hdns4aRetryCtl = RemoteConfigHolder.getHdns4aRetryCtl();
        DnsLog.d("GetKey::: hdns_4a_retry_ctl: %d, cost %d ms", hdns4aRetryCtl, SystemClock.elapsedRealtime() - elapsedRealtime);
        return hdns4aRetryCtl;
    }

    public static void setServerAddress(String serverAddress) {
        if (TextUtils.isEmpty(serverAddress)) {
            return;
        }
        ConfigHolder.setServerAddress(serverAddress.trim());
    }

    public static int getRetryCount() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int hdnsRetryCtl = RemoteConfigHolder.getHdnsRetryCtl();
        DnsLog.d("GetKey::: hdns_retry_ctl: %d, cost %d ms", hdnsRetryCtl, SystemClock.elapsedRealtime() - elapsedRealtime);
        return hdnsRetryCtl;
    }

    public static void setOpenId(String openId) {
        if (TextUtils.isEmpty(openId)) {
            return;
        }
        ConfigHolder.openId = openId.trim();
    }

    public static String getOpenId() {
        return ConfigHolder.openId;
    }

    public static int getTimeout() {
        return ConfigHolder.timeout;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }
}
