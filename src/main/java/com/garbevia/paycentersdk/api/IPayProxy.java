package com.garbevia.paycentersdk.api;

import android.content.Context;

/**
 * 支付接口方法
 */
public interface IPayProxy {
    /**
     * 支付接口
     * @param callback 支付回调
     */
    void onPay(Context context, String payInfo, IPayResultCallback callback);
    /**
     * 初始化支付数据接口
     */
    void onInit(Context context, String env, boolean debug);
    /**
     * 调用业务服务器发货接口回调
     */
    void onProvide(int status, String provideInfo);
}
