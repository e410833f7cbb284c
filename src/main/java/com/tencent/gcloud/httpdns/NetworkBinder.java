package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.net.Network;

/**
 * Resolves names and binds sockets on one network of a given transport.
 */
public interface NetworkBinder {
    String[] resolveAddresses(String host);

    int prepareBinding(Context context);

    int bindFd(int fd);

    int unbindFd(int fd);

    Network getCurrentNetwork();

    String getLogTag();

    boolean checkPermission(Context context);

    /**
     * @param networkType the transport of the default network, as NetworkInfoProvider gives it
     */
    boolean checkNetworkType(int networkType);
}
