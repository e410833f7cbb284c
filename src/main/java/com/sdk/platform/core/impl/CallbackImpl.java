/*
 * Turns SDK outcomes into JSON strings of the form {opcode, msg, data} and hands them to the
 * game's PlatformCallback on the main looper. Login and payment successes are not passed straight
 * through. Login results go to LoginVerify, which answers through onClientVerifySuccess or
 * onClientVerifyFailed. Payment results go to PayVerify with the platform order id. initialize
 * must run before initSuccess, which reads the launch gateway params. Several outcomes also send
 * client events through SdkPlatform.api().
 */
package com.sdk.platform.core.impl;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.sdk.platform.SdkPlatform;
import com.sdk.platform.api.Opcode;
import com.sdk.platform.api.PlatformCallback;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.common.ResKit;
import com.sdk.platform.core.callback.CoreCallback;
import com.sdk.platform.core.callback.SdkCallback;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.core.other.LoginVerify;
import com.sdk.platform.core.other.PayVerify;
import com.sdk.platform.core.other.PlatformHolder;
import com.sdk.platform.core.other.PlatformHolderDelegate;
import com.sdk.platform.model.bean.OrderPurchase;
import com.sdk.platform.model.bean.launch.Launch;
import com.sdk.platform.model.network.NetPlatform;
import com.sdk.platform.network.okhttp.OKR;
import com.sdk.platform.network.okhttp.listener.OkResultListener;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackImpl implements CoreCallback, SdkCallback, LoginVerify.OnClientVerifyListener {

    /**
     * Set by initialize; initSuccess dereferences it.
     */
    private Launch launch;
    /**
     * Null until initialize; while it is null, callback() logs each message and drops it.
     */
    private PlatformCallback platformCallback;
    private final LoginVerify loginVerify;
    private final PayVerify payVerify;

    public CallbackImpl(PlatformInfo platformInfo, GameInfo gameInfo) {
        // Passes this object as the listener, so verification results return through
        // onClientVerifySuccess and onClientVerifyFailed.
        this.loginVerify = new LoginVerify(platformInfo, gameInfo, this);
        this.payVerify = new PayVerify(this);
    }

    @Override
    public void initialize(Launch launch, PlatformCallback platformCallback) {
        this.launch = launch;
        this.platformCallback = platformCallback;
    }

    @Override
    public void servers(JSONArray array) {
        callback(Opcode.SERVERS, array, "ok");
    }

    @Override
    public void server(JSONObject json) {
        callback(Opcode.SERVER, json, "ok");
    }

    @Override
    public void roles(JSONArray array) {
        callback(Opcode.ROLES, array, "ok");
    }

    @Override
    public void initSuccess() {
        JSONObject json = launch.getGateway().getGatewayParams();
        callback(Opcode.INIT, json, "ok");
        // PlatformHolder.init runs only after the game has received the INIT result.
        PlatformHolder.init();
        SdkPlatform.api().eventClient(true, "sdk_launch_outflow", "");
    }

    @Override
    public void loginSuccess(Bundle loginResult) {
        SdkPlatform.api().eventClient(true, "sdk_login_success_outflow", "");
        // No LOGIN_SUCCESS is sent here; it waits for verification to report back.
        loginVerify.verify(loginResult);
    }

    @Override
    public void loginFailed(String errorMsg) {
        callback(Opcode.LOGIN_FAILED, new JSONObject(), errorMsg);
        SdkPlatform.api().eventClient(true, "sdk_login_fail", errorMsg);
    }

    @Override
    public void loginCancel() {
        // The message is the platform's built-in "cancel" string resource.
        callback(Opcode.LOGIN_CANCEL, new JSONObject(), ResKit.getRString("@android:string/cancel"));
        SdkPlatform.api().eventClient(true, "sdk_login_cancel", "");
    }

    @Override
    public void bind(String type) {
        // The data is the bind type as a plain string rather than JSON.
        callback(Opcode.BIND, type, "ok");
    }

    @Override
    public void logout() {
        callback(Opcode.LOGOUT, new JSONObject(), "ok");
    }

    @Override
    public void products(JSONArray jsonArray) {
        callback(Opcode.PRODUCTS, jsonArray, "ok");
    }

    @Override
    public void paySuccess(String platformOrderId) {
        // Payment success is not reported directly; PayVerify takes over using the platform order
        // id.
        payVerify.verify(platformOrderId);
    }

    @Override
    public void payFailed(String errorMsg) {
        // The delegate is notified before the game sees PAY_FAILED.
        PlatformHolderDelegate.midasPayFailed(errorMsg);
        callback(Opcode.PAY_FAILED, new JSONObject(), errorMsg);
    }

    @Override
    public void payCancel() {
        PlatformHolderDelegate.midasPayCancel();
        callback(Opcode.PAY_CANCEL, new JSONObject(), ResKit.getRString("@android:string/cancel"));
    }

    @Override
    public void payPurchase(boolean sandbox, JSONObject productParams, @Nullable Runnable runnable) {
        NetPlatform.me().orderPurchase(sandbox, productParams, new OkResultListener<OrderPurchase, Object>() {
            @Override
            public void onResult(OKR<OrderPurchase, Object> okr) {
                if (okr.ok()) {
                    String platformOrderId = okr.getData().getPlatformOrderId();
                    // The optional runnable runs only on success, after verification has been
                    // started.
                    paySuccess(platformOrderId);
                    if (runnable != null) {
                        runnable.run();
                    }
                } else {
                    String errorMsg = okr.getMsg();
                    // The server's error message becomes the PAY_FAILED message.
                    payFailed(errorMsg);
                }
            }
        });

    }

    @Override
    public void reportEvent(JSONObject json) {
        NetPlatform.me().reportEvent(json);
    }

    @Override
    public void onClientVerifySuccess(JSONObject loginResult) {
        callback(Opcode.LOGIN_SUCCESS, loginResult, "ok");
    }

    @Override
    public void onClientVerifyFailed(String errorMsg) {
        loginFailed(errorMsg);
    }

    @Override
    public void callback(Opcode opcode, Object object, String msg) {
        // Called off the main looper, the method re-posts the same call through PlatformHolder's
        // handler and returns; the re-posted call passes this check once it runs on the main
        // looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            PlatformHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback(opcode, object, msg);
                }
            });
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("opcode", opcode);
            // An empty or null message falls back to the opcode itself.
            json.put("msg", !TextUtils.isEmpty(msg) ? msg : opcode);
            // The data may be a JSONObject, a JSONArray or a String, depending on the caller.
            json.put("data", object);
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        String content = json.toString();
        if (platformCallback != null) {
            PlatformLog.d(content);
            platformCallback.onResult(content);
        } else {
            // Without a registered callback, the result is logged and lost.
            PlatformLog.e("Callback is Null , JSON:" + content);
        }
    }

}
