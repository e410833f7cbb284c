package com.syrotro.gcloud.msdk.pelronix.core.vm;

import android.app.Activity;

import com.pelronix.embedded.PxEmbedMgr;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

public class PxVMUtils {

    /**
     * Makes sure the PelroNix engine runs, starting it on the current activity; throws when it
     * cannot.
     */
    public static void checkPxEnv() throws Exception {
        if (PxEmbedMgr.IsStartUp()) {
            return;
        }
        Activity activity = MSDKPlatform.getActivityCur();
        if (activity == null) {
            throw new Exception("no activity to start PelroNix on");
        }
        int ret = PxEmbedMgr.StartUp(activity, 0);
        if (ret != 0) {
            throw new Exception("PelroNix start up failed : " + ret);
        }
    }
}
