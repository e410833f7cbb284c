package com.syrotro.gcloud.msdk.pelronix.core.vm;

import android.os.Handler;
import android.os.Looper;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxVm;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

/**
 * Sends messages to the MSDK scripts on the PelroNix engine's VM, starting the engine when it
 * does not run yet.
 */
public class MSDKScriptVMManager {
    private static final int SYNC_TIMEOUT_MS = 5 * 1000;

    /**
     * The VM's answer, or "" when there is no VM to ask.
     */
    public static String sendSyncMessage(String json) {
        try {
            PxVMUtils.checkPxEnv();
        } catch (Exception e) {
            MSDKLog.e("", "script VM unavailable : " + e.getMessage());
            return "";
        }
        PxVm vm = PxEmbedMgr.getMetaVM(null);
        if (vm == null) {
            return "";
        }
        return vm.SendMessage(json, vm.VmId(), SYNC_TIMEOUT_MS);
    }

    /**
     * Sent later from the main thread; the answer is dropped.
     */
    public static void sendAsyncMessage(final String json) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sendSyncMessage(json);
            }
        });
    }
}
