// Stand-in for the bind callback of a phone maker's Cosa client.
package com.belmeno.mgpa.vendor.cosa;

public interface CosaServiceCallback {
    void onBindFailed();

    void onBindSuccess(CosaBinder binder);
}
