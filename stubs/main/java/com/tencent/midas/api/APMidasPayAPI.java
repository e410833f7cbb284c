// Stand-in for the Midas pay SDK's entry point: it keeps the settings it is given, and a payment always ends unpaid.
package com.tencent.midas.api;

import android.app.Activity;

import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.comm.APLog;

public class APMidasPayAPI {
    public static String env = "release";
    public static boolean logEnable;
    public static APMidasGameRequest gameRequest;

    public static void initPayCenterSDK(Activity activity, String payCenterSdk, String env, boolean debug, String extra) {
        APMidasPayAPI.env = env;
        APLog.i("APMidasPayAPI", "initPayCenterSDK " + payCenterSdk + " env:" + env);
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
     * No pay service runs here: the payment ends at once as failed and unpaid.
     */
    public static void launchPay(Activity activity, APMidasGoodsRequest request, IAPMidasPayCallBack callBack) {
        APLog.i("APMidasPayAPI", "launchPay " + request.remark);
        APMidasResponse response = new APMidasResponse();
        response.resultCode = -1;
        response.resultMsg = "unpaid";
        response.payChannel = request.mpInfo.payChannel;
        callBack.MidasPayCallBack(response);
    }
}
