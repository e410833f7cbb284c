package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;

import com.tencent.gcloud.httpdns.core.HttpDnsManager;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * IP stacks of a network as a mask: bit 1 IPv4, bit 2 IPv6, 0 none.
 */
final class NetworkTypeMapper {

    /**
     * The stacks that the addresses of the network have: the default network for -1, else the
     * network bound for that transport type. Link-local IPv6 addresses do not count.
     */
    static int getNetTypeMask(int netTypeNum) {
        Context context = HttpDnsManager.getAppContext();
        if (null == context) {
            return 0;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = netTypeNum < 0 ? cm.getActiveNetwork() : boundNetwork(context, netTypeNum);
        LinkProperties properties = null == network ? null : cm.getLinkProperties(network);
        int mask = 0;
        if (null != properties) {
            for (LinkAddress linkAddress : properties.getLinkAddresses()) {
                InetAddress address = linkAddress.getAddress();
                if (address instanceof Inet4Address) {
                    mask |= 1;
                } else if (!address.isLinkLocalAddress() && !address.isLoopbackAddress()) {
                    mask |= 2;
                }
            }
        }
        return mask;
    }

    /**
     * The network of the binder of that type, or null while it has none.
     */
    static Network boundNetwork(Context context, int netTypeNum) {
        return ResolverCache.isResolverReady(netTypeNum) ? ResolverCache.getResolver(context, netTypeNum).getCurrentNetwork() : null;
    }

    static void validateNetType(int netStack) {
        if (netStack < 0 || netStack > 3) {
            throw new IllegalArgumentException("Invalid net stack: " + netStack);
        }
    }
}
