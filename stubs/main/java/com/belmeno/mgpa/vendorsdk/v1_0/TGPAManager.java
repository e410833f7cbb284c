// Stand-in for the TGPA binder SDK (v1.0) of a phone maker: the game-binder client on the "tgpa1" service.
package com.belmeno.mgpa.vendorsdk.v1_0;

import com.belmeno.mgpa.vendor.binder.BinderManager;
import com.tencent.tgpa.v1_0.ICallBack;

public class TGPAManager extends BinderManager {
    public TGPAManager() {
        super("tgpa1");
    }

    protected TGPAManager(String protocol) {
        super(protocol);
    }

    public void registerGameCallback(ICallBack callback) {
        registerCallback(callback::systemCallBack);
    }
}
