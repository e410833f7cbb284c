/*
 * Connects the platform's payment function to the Midas pay API. The debug flag, set from the
 * channel id, chooses the test or release environment for every call below. initSDK starts the pay
 * center. loginSuccess initializes Midas with a request built from the remote offer id and the
 * user id. pay launches a goods purchase for one order and keeps that order and its product in
 * static fields. Launch results are logged, while midasPaySuccess, midasPayFailed and
 * midasPayCancel forward result codes to the static pay-center callback when one is set.
 */
package com.sdk.platform.midas;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.garbevia.paycentersdk.api.IPayResultCallback;
import com.sdk.platform.api.Opcode;
import com.sdk.platform.base.BaseTemplate;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.common.ResKit;
import com.sdk.platform.core.callback.SdkCallback;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.core.function.BaseMidasFun;
import com.sdk.platform.model.bean.OrderPay;
import com.sdk.platform.model.bean.launch.PlatformProduct;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.comm.APLog;

import org.json.JSONObject;

public class MidasFun extends BaseMidasFun {
    /**
     * True when the platform channel id equals "COMMON" or "NPPA", ignoring case. When true, the
     * "test" environment is used instead of "release" and Midas logging is turned on.
     */
    private final boolean debug;

    /**
     * 支付回调
     */
    public static IPayResultCallback midasCallback;

    /**
     * Static, so the last order and product passed to pay are shared by all instances, and each
     * pay call overwrites them.
     */
    public static OrderPay orderPay;
    public static PlatformProduct platformProduct;

    public MidasFun(PlatformInfo platformInfo, GameInfo gameInfo, SdkCallback callback) {
        super(platformInfo, gameInfo, callback);
        // A null channel id yields false here, since equalsIgnoreCase returns false for a null
        // argument.
        this.debug = "COMMON".equalsIgnoreCase(platformInfo.getChannelId()) || "NPPA".equalsIgnoreCase(platformInfo.getChannelId());
    }

    @Override
    public void initSDK() throws Exception {
        Activity activity = getActivity();
        // A debug build passes "test" and true; otherwise "release" and false are passed.
        APMidasPayAPI.initPayCenterSDK(activity, "garbevia", debug ? "test" : "release", debug, "");
    }

    @Override
    public void loginSuccess(boolean isVerify) {
        // A missing key gives a null offerId.
        String offerId = platformInfo.getRemoteParams().get("midas_channel_offer_id");

        String openId = gameInfo.getUserId();         //用户的openid
        APMidasGameRequest apgr = new APMidasGameRequest();
        apgr.offerId = offerId;                                                   //应用APPID
        apgr.openId = openId;                                                     //用户openID
        // The user id doubles as the open key; pay uses the same pairing.
        apgr.openKey = apgr.openId;                                                 //OpenKey

        apgr.sessionId = "hy_gameid";                                            //会话ID
        apgr.sessionType = "st_dummy";                                                //会话类型
        apgr.pf = "huyu_m-2001-android-sample";
        apgr.pfKey = "pfkey";

        /**
         * 透传参数
         */
        apgr.extendInfo.payCenterSdk = "garbevia";

        // Environment and logging follow the debug flag and are both set before init receives the
        // game request built above.
        APMidasPayAPI.setEnv(debug ? "test" : "release");
        APMidasPayAPI.setLogEnable(debug);
        APMidasPayAPI.init(getActivity(), apgr);
    }

    @Override
    public void pay(BaseTemplate template, OrderPay orderPay, PlatformProduct platformProduct) {
        // Stored in the static fields before the purchase is launched.
        MidasFun.orderPay = orderPay;
        MidasFun.platformProduct = platformProduct;

        // 米大师应用id
        String apid = platformInfo.getRemoteParams().get("midas_channel_offer_id");
        // 订单透传参数
        String remark = orderPay.getPlatformOrderId();
        // 获取商品信息的URL
        String goodsTokenUrl = orderPay.getString("midasUrlParams");
        // 用户id
        String openId = gameInfo.getUserId();

        APMidasGoodsRequest apgr = new APMidasGoodsRequest();        // 定义请求参数集合
        apgr.offerId = apid;                                                        // 应用APPID
        apgr.openId = openId;                                                        // 用户的openid
        apgr.openKey = apgr.openId;                                                // OpenKey
        apgr.sessionId = "hy_gameid";                                              // 会话ID
        apgr.sessionType = "st_dummy";                                                // 会话类型

        apgr.pf = "huyu_m-2001-android-sample";
        apgr.pfKey = "pfkey";

        apgr.remark = "platformOrderId=" + remark;                                // 购买的透传参数
        apgr.acctType = "common";                                                        // 账户类型（common类型）
        apgr.tokenType = 1;
        apgr.goodsTokenUrl = goodsTokenUrl;                                        // 获取商品信息的URL

        apgr.isCanChange = false;                                                // 不允许切换支付渠道

        apgr.extendInfo.payCenterSdk = "garbevia";
        apgr.extendInfo.unit = "单位";

        apgr.mpInfo.payChannel = "jx";
        // Starts the purchase on the current activity; the outcome is delivered to
        // MidasPayCallBack below.
        APMidasPayAPI.launchPay(getActivity(), apgr, new IAPMidasPayCallBack() {
            // 米大师需要重新登录时回调
            @Override
            public void MidasPayNeedLogin() {
                Toast.makeText(getActivity(), "米大师需要登录", Toast.LENGTH_LONG).show();
            }

            // 支付结束后，midas SDK调用的回调
            @Override
            public void MidasPayCallBack(APMidasResponse response) {
                APLog.i("MidasPayCallBack", "resultCode:" + response.resultCode);
                APLog.i("MidasPayCallBack", "resultMsg:" + response.resultMsg);
                APLog.i("MidasPayCallBack", "realSaveNum:" + response.realSaveNum);
                APLog.i("MidasPayCallBack", "payChannel:" + response.payChannel);
                APLog.i("MidasPayCallBack", "payState:" + response.payState);
                APLog.i("MidasPayCallBack", "provideState:" + response.provideState);
                // The same six fields also go to the platform log as one multi-line message.
                PlatformLog.d("resultCode: " + response.resultCode +
                        "\nresultMsg: " + response.resultMsg +
                        "\nrealSaveNum: " + response.realSaveNum +
                        "\npayChannel: " + response.payChannel +
                        "\npay state: " + response.payState +
                        "\nprovideState: " + response.provideState);

                // Outside debug mode this callback only logs. In debug mode the cancel case below
                // is the only result sent to the platform callback, with an empty JSON object and
                // the Android cancel string.
                if (debug) {
                    // resultCode 为 2 且无 resultMsg 时视为用户取消支付
                    if (2 == response.resultCode && TextUtils.isEmpty(response.resultMsg)) {
                        callback.callback(Opcode.PAY_CANCEL, new JSONObject(), ResKit.getRString("@android:string/cancel"));
                    }
                }
            }
        });
    }

    @Override
    public void midasPaySuccess() {
        // Each of the three result methods reports only when the static pay-center callback has
        // been set; otherwise the result is dropped. Success sends code 0 with "0".
        if (midasCallback != null) {
            midasCallback.onResult(0, "0", "payment successful");
        }
    }

    @Override
    public void midasPayFailed(String failedInfo) {
        if (midasCallback != null) {
            // Failure sends -1 with "-100" and passes failedInfo through as the message.
            midasCallback.onResult(-1, "-100", failedInfo);
        }

    }

    @Override
    public void midasPayCancel() {
        if (midasCallback != null) {
            // Cancel sends 2 with "-1".
            midasCallback.onResult(2, "-1", "payment canceled");
        }
    }
}
