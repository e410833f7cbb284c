// Stand-in for MediaTek's network policy service contract (no member is called).
package com.mediatek.networkpolicymanager.sdk;

public interface INetworkPolicyService {
}
