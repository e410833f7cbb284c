// Stand-in for the bind callback of a phone maker's game-binder SDK.
package com.belmeno.mgpa.vendor.binder;

public interface BinderBindCallback {
    void bindCallBack();
}
