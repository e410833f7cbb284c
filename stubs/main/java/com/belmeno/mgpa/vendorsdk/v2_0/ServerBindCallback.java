// Stand-in for the bind callback of the TGPA binder SDK (v2.0).
package com.belmeno.mgpa.vendorsdk.v2_0;

public interface ServerBindCallback extends com.belmeno.mgpa.vendorsdk.v1_0.ServerBindCallback {
}
