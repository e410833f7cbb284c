/*
 * Reports the outcome of a goods-delivery request back to the pay implementation. The shared
 * ProvideClient is set up on first use, sent the delivery info, and each HTTP outcome is turned
 * into a status code for onProvide.
 */
package com.garbevia.paycentersdk.api;

import garbevia.http.HttpObserver;
import garbevia.http.HttpTask;
import garbevia.http.ProvideClient;
import garbevia.http.SdkUtils;

public class PayProxyAPI {
    /**
     * Returns at once; the status is delivered later through the observer, always paired with the
     * same provideInfo that was sent.
     */
    public static void goodsProvide(final String provideInfo) {
        SdkUtils.log("PayProxyAPI", "provideInfo=" + provideInfo);
        // Lazily fills the shared instance from its holder so later calls reuse one client.
        if (ProvideClient.instance == null) {
            ProvideClient.instance = ProvideClient.InstanceHolder.client;
        }
        ProvideClient.instance.provide(provideInfo, new HttpObserver() {
            @Override
            public void onError(HttpTask task) {
                // An error is reported as status -1, a finished request as 0 and a stopped one as
                // 1.
                SdkUtils.callPayImpl("onProvide", new Object[]{-1, provideInfo}, new Class<?>[]{int.class, String.class});
            }

            @Override
            public void onFinish(HttpTask task) {
                SdkUtils.callPayImpl("onProvide", new Object[]{0, provideInfo}, new Class<?>[]{int.class, String.class});
            }

            @Override
            public void onStop(HttpTask task) {
                SdkUtils.callPayImpl("onProvide", new Object[]{1, provideInfo}, new Class<?>[]{int.class, String.class});
            }
        });
    }
}
