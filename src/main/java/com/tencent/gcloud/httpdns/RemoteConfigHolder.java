/*
 * Reads HTTP DNS settings from a provider set through setConfigProvider, with fixed defaults
 * before one is set: mode 1 and retry values 1 and 3. The mode and the hdns_retry_ctl value fall
 * back to their defaults when the provider's value fails HttpDnsConfig's check, while
 * hdns_4a_retry_ctl is returned as given.
 */
package com.tencent.gcloud.httpdns;

import com.tencent.gcloud.httpdns.core.config.IRemoteConfigProvider;

final class RemoteConfigHolder {

    private static IRemoteConfigProvider configProvider;

    static int getUseHttpDns() {
        if (null == configProvider) {
            return 1;
        } else {
            int ret = configProvider.getInt("useHttpDns", 1);
            if (!HttpDnsConfig.isValidMode(ret)) {
                ret = 1;
            }
            return ret;
        }
    }

    static void setConfigProvider(IRemoteConfigProvider configProvider) {
        RemoteConfigHolder.configProvider = configProvider;
    }

    static int getHdns4aRetryCtl() {
        if (null == configProvider) {
            return 1;
        }
        return configProvider.getInt("hdns_4a_retry_ctl", 1);
    }

    static int getHdnsRetryCtl() {
        if (null == configProvider) {
            return 3;
        }
        int ret = configProvider.getInt("hdns_retry_ctl", 3);
        if (!HttpDnsConfig.isPositive(ret)) {
            ret = 3;
        }
        return ret;
    }

}
