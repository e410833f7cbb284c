/*
 * Connects native code to connectivity changes. initDnsNetworkChangeC2j makes sure the manager's
 * receiver is registered with the application context, then adds a single shared listener that
 * calls the native clearCache on each change.
 */
package com.tencent.gcloud.httpdns.networkchange;

import com.tencent.gcloud.httpdns.core.HttpDnsManager;
import com.tencent.gcloud.httpdns.core.NetworkChangeListener;

public class Jni {
    /**
     * Created lazily once and reused, so each registration passes the same listener instance.
     */
    private static NetworkChangeListener sListener = null;
    public static void initDnsNetworkChangeC2j() {
        // The receiver must be registered first, because addConnectivityChangeCallback drops the
        // listener when no receiver exists.
        HttpDnsManager.initConnectivityChangeReceiver(ContextHelper.getApplicationContext());
        if (sListener == null) {
            synchronized (Jni.class) {
                if (sListener == null) {
                    sListener = new NetworkChangeListener() {
                        @Override
                        public void onChange() {
                            clearCache();
                        }
                    };

                }
            }
        }

        HttpDnsManager.addConnectivityChangeCallback(sListener);
    }

    /**
     * 网络环境变化后，清除C 端的本地DNS cache。
     */
    public static native void clearCache();
}
