/*
 * Hosts the Midas plugin proxy screen and adds logging. onActivityResult logs the request and
 * result codes before passing them to the base class. PayImpl.onPay finishes this activity after
 * starting a payment.
 */
package com.mimetor.proxyactivity;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.midas.comm.APLog;
import com.tencent.midas.plugin.APPluginProxyActivity;

public class PayCenterProxyActivity extends APPluginProxyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        APLog.i("APMidasPayProxyActivity", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

    }
}
