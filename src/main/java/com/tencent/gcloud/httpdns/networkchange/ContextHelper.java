package com.tencent.gcloud.httpdns.networkchange;

import android.content.Context;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

final class ContextHelper {

    /**
     * The application of this process, from ActivityThread, or null.
     */
    static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            DnsLog.w(e, "Get application context failed");
            return null;
        }
    }
}
