// Stand-in for the Midas pay SDK's entry point: it keeps the settings it is given, hands a payment to the pay center named in it, and pays nothing itself.
package com.tencent.midas.api;

import android.app.Activity;
import android.text.TextUtils;

import com.garbevia.paycentersdk.inner.PayCenterImpl;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.comm.APLog;

public class APMidasPayAPI {
    public static String env = "release";
    public static boolean logEnable;
    public static APMidasGameRequest gameRequest;
    // the pay center's result goes back to the caller of launchPay (see com.pay.api.ability.PayProxyCallback)
    public static IAPMidasPayCallBack payCallBack;

    public static void initPayCenterSDK(Activity activity, String payCenterSdk, String env, boolean debug, String extra) {
        APMidasPayAPI.env = env;
        APLog.i("APMidasPayAPI", "initPayCenterSDK " + payCenterSdk + " env:" + env);
        PayCenterImpl.init(activity, env, debug, extra);
    }

    public static void setEnv(String env) {
        APMidasPayAPI.env = env;
    }

    public static void setLogEnable(boolean logEnable) {
        APMidasPayAPI.logEnable = logEnable;
    }

    public static void init(Activity activity, APMidasGameRequest request) {
        gameRequest = request;
        APLog.i("APMidasPayAPI", "init offerId:" + request.offerId + " openId:" + request.openId);
    }

    /**
     * No pay service runs here: a request that names a pay center is handed to it (its provide settings in the
     * goods token url), and its result comes back through PayProxyCallback; any other ends at once as failed and unpaid.
     */
    public static void launchPay(Activity activity, APMidasGoodsRequest request, IAPMidasPayCallBack callBack) {
        APLog.i("APMidasPayAPI", "launchPay " + request.remark);
        if (!TextUtils.isEmpty(request.extendInfo.payCenterSdk)) {
            payCallBack = callBack;
            PayCenterImpl.doPay(activity, request.remark, request.goodsTokenUrl);
            return;
        }
        APMidasResponse response = new APMidasResponse();
        response.resultCode = -1;
        response.resultMsg = "unpaid";
        response.payChannel = request.mpInfo.payChannel;
        callBack.MidasPayCallBack(response);
    }
}
