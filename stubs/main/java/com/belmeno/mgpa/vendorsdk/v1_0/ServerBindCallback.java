// Stand-in for the bind callback of the TGPA binder SDK (v1.0).
package com.belmeno.mgpa.vendorsdk.v1_0;

import com.belmeno.mgpa.vendor.binder.BinderBindCallback;

public interface ServerBindCallback extends BinderBindCallback {
}
