/*
 * Parses the delivery settings sent with init or pay calls and forwards each call to the pay
 * implementation. initProvideInfo turns a query-style string into a key map and saves the known
 * keys in DataInterface. init and doPay both run that parsing first and then pass the call to
 * SdkUtils.callPayImpl. Results come back through mProxyPayCallback, which hands them on by
 * reflection.
 */
package com.garbevia.paycentersdk.inner;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garbevia.paycentersdk.api.IPayResultCallback;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import garbevia.http.SdkUtils;

public class PayCenterImpl {
    /**
     * 处理callback
     * */
    public static IPayResultCallback mProxyPayCallback = new IPayResultCallback() {
        @Override
        public void onResult(int resultCode, String resultInnerCode, String resultMsg) {
            Log.d("PayCenterImpl", "resultCode=" + resultCode + ",resultInnerCode=" + resultInnerCode + ",resultMsg=" + resultMsg);
            try {
                Class<?> apPayProxyCallbackClz = Class.forName("com.pay.api.ability.PayProxyCallback");
                Object apPayProxyCallBack = apPayProxyCallbackClz.newInstance();
                Method mapCallBackHandleMthd = apPayProxyCallbackClz.getDeclaredMethod("handleCallback", int.class, String.class, String.class);
                mapCallBackHandleMthd.setAccessible(true);
                mapCallBackHandleMthd.invoke(apPayProxyCallBack, resultCode, resultInnerCode, resultMsg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the part after '?' as key=value pairs joined by '&'. For example,
     * "a/b?platformSerialNo=9&provideUrl=x%2Fy" stores serial "9" and URL "x/y". Only keys whose
     * value is not empty replace the saved settings.
     */
    public static void initProvideInfo(Context context, String provideInfo) {

        String publicKeyStr = "";
        String platformSerialNo = "";
        String provideUrl = "";

        Map<String, String> provideInfoMap = new HashMap<String, String>();
        // One piece means there was no '?', so the whole string is parsed. Two pieces mean only
        // the query part is parsed. With more than one '?', the string is left whole.
        String[] pathInfo = provideInfo.split("\\?");
        if (pathInfo == null) {
            provideInfoMap = null;
        } else if (pathInfo.length == 1) {
            provideInfo = pathInfo[0];
        } else if (pathInfo.length == 2) {
            provideInfo = pathInfo[1];
        }

        try {
            if (!TextUtils.isEmpty(provideInfo)) {
                String[] params = provideInfo.split("\\&");
                for (int i = 0; i < params.length; i++) {
                    String key = "";
                    String value = "";
                    try {
                        key = params[i].split("\\=")[0];
                        // "k" or "k=" leaves value as "" once the index error is caught, "=v"
                        // gives an empty key that is skipped, and "k=a=b" keeps only "a".
                        value = params[i].split("\\=")[1];
                    } catch (Exception e) {

                    }
                    if (!TextUtils.isEmpty(key)) {
                        provideInfoMap.put(key, value);
                    }
                }
            } else {
                SdkUtils.log("url2Map", "url后参数为空");
            }
        } catch (Exception e) {
            Log.e("url2Map", e.toString());
        }

        if (provideInfoMap != null) {
            publicKeyStr = provideInfoMap.get("publicKeyStr");
            if (!TextUtils.isEmpty(publicKeyStr)) {
                Log.d("PayCenterImpl", "publicKeyStr=" + publicKeyStr);
                DataInterface.instance.setPublicKeyStr(context, publicKeyStr);
            }
            platformSerialNo = provideInfoMap.get("platformSerialNo");
            if (!TextUtils.isEmpty(platformSerialNo)) {
                DataInterface.instance.setPlatformSerialNo(context, platformSerialNo);
            }
            provideUrl = provideInfoMap.get("provideUrl");
            if (!TextUtils.isEmpty(provideUrl)) {
                // The URL is decoded before it is stored, so the saved value is the plain form.
                provideUrl = URLDecoder.decode(provideUrl);
                DataInterface.instance.setProvideUrl(context, provideUrl);
            }
        }
    }

    /**
     * Saved delivery settings are updated only when provideInfo is not empty, then the payment
     * starts. Exceptions from starting it are printed, not thrown.
     */
    public static void doPay(Context context, String payInfo, String provideInfo) {
        Log.d("PayCenterImpl", "payInfo=" + payInfo);
        if (!TextUtils.isEmpty(provideInfo)) {
            initProvideInfo(context, provideInfo);
        }
        try {
            payByMethod(context, payInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化支付
     */
    public static void init(Context context, String env, boolean debug, String provideInfo) {
        DataInterface.debug = debug;

        if (!TextUtils.isEmpty(provideInfo)){
            initProvideInfo(context, provideInfo);
        }else {
            DataInterface.instance.initData(context);
        }
        SdkUtils.callPayImpl("onInit", new Object[]{context, env, debug}, new Class<?>[]{Context.class, String.class, boolean.class});
    }


    /**
     * The parameter types have to match IPayProxy.onPay exactly, and mProxyPayCallback is passed
     * so results reach handleCallback.
     */
    public static void payByMethod(Context context, String payInfo) {
        SdkUtils.callPayImpl("onPay", new Object[]{context, payInfo, mProxyPayCallback}, new Class<?>[]{Context.class, String.class, IPayResultCallback.class});
    }

}
