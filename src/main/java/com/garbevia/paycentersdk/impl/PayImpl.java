/*
 * Starts a payment on the platform template and otherwise only logs. onPay stores the caller's
 * callback in the static MidasFun.midasCallback and pays with the order and product already held
 * in MidasFun, so those statics must be set before onPay runs. payInfo is only logged, and onInit
 * and onProvide only log their arguments.
 */
package com.garbevia.paycentersdk.impl;

import android.content.Context;
import android.util.Log;

import com.garbevia.paycentersdk.api.IPayProxy;
import com.garbevia.paycentersdk.api.IPayResultCallback;
import com.mimetor.proxyactivity.PayCenterProxyActivity;
import com.sdk.platform.core.other.PlatformHolder;
import com.sdk.platform.midas.MidasFun;

/**
 * 支付实现类
 */

public class PayImpl implements IPayProxy {
    private static final String PAY_TAG = "SDKPlatform-Midas";

    @Override
    public void onPay(Context context, String payInfo, IPayResultCallback midasCallback) {
        Log.d(PAY_TAG, "payInfo = " + payInfo);

        // Saved in a shared static field, so a second onPay replaces the callback of any payment
        // still pending.
        MidasFun.midasCallback = midasCallback;
        PlatformHolder.getTemplate().pay(MidasFun.orderPay, MidasFun.platformProduct);
        // The proxy activity is finished after pay has been started; any other kind of Context is
        // left open.
        if (context instanceof PayCenterProxyActivity) {
            ((PayCenterProxyActivity) context).finish();
        }
    }

    @Override
    public void onInit(Context context, String env, boolean debug) {
        Log.d("PayImpl", "onInit: env=" + env + " ,debug=" + debug);

    }

    @Override
    public void onProvide(int status, String provideInfo) {
        Log.d("PayImpl", "onProvide: status= " + status + ", provideInfo: " + provideInfo);

    }
}
