// Stand-in for the phone-info callback of a phone maker's game-binder SDK.
package com.belmeno.mgpa.vendor.binder.callback;

public interface BinderSystemCallback {
    void systemCallBack(String type, String value);
}
