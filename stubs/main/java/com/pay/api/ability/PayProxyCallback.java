// Stand-in for the Midas pay SDK's pay-center callback: it hands the pay center's result to the caller of launchPay.
package com.pay.api.ability;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;

public class PayProxyCallback {
    private void handleCallback(int resultCode, String resultInnerCode, String resultMsg) {
        APMidasResponse response = new APMidasResponse();
        response.resultCode = resultCode;
        response.resultMsg = resultMsg;
        if (APMidasPayAPI.payCallBack != null) {
            APMidasPayAPI.payCallBack.MidasPayCallBack(response);
        }
    }
}
