// Stand-in for the TGPA binder SDK (v2.0) of a phone maker: the game-binder client on the "tgpa2" service.
package com.belmeno.mgpa.vendorsdk.v2_0;

public class TGPAManager extends com.belmeno.mgpa.vendorsdk.v1_0.TGPAManager {
    public TGPAManager() {
        super("tgpa2");
    }
}
