/*
 * Runs the server check that follows a platform login and turns its result into callbacks. verify
 * sends the login bundle through NetPlatform with this object as the result listener. On success,
 * onResult copies the account fields into GameInfo, builds a JSON payload for
 * OnClientVerifyListener, and then notifies the template and managers through
 * PlatformHolderDelegate. On failure it branches on the result code: a ban and maintenance each
 * show a message dialog, an activation request shows the restriction dialog, and any other code
 * shows a toast. Dialogs use the activity held in PlatformHolder.
 */
package com.sdk.platform.core.other;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.sdk.platform.SdkPlatform;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.model.bean.ClientVerifyResult;
import com.sdk.platform.model.dialog.PlatformDialog;
import com.sdk.platform.model.network.NetPlatform;
import com.sdk.platform.network.okhttp.OKR;
import com.sdk.platform.network.okhttp.listener.OkResultListener;

import org.json.JSONObject;

/**
 * 登录认证回调监听器
 */
public class LoginVerify implements OkResultListener<ClientVerifyResult, Object> {
    private final OnClientVerifyListener listener;
    private final PlatformInfo platformInfo;
    /**
     * platformInfo supplies the device and app fields of the success payload; gameInfo is filled
     * in with the verified account.
     */
    private final GameInfo gameInfo;
    // OpCode value
    // =============================================================================================
    private static final int CODE_BAN = 1;
    /**
     * These match okr.getCode(): 1 ban, 2 activation required, 3 maintenance; any other failure
     * code uses the toast path.
     */
    private static final int CODE_ACTIVATE = 2;
    private static final int CODE_MAINTENANCE = 3;

    public LoginVerify(PlatformInfo platformInfo, GameInfo gameInfo, OnClientVerifyListener listener) {
        this.platformInfo = platformInfo;
        this.gameInfo = gameInfo;
        this.listener = listener;
    }

    public void verify(Bundle loginData) {
        // The answer arrives later in onResult.
        NetPlatform.me().loginAfter(loginData, this);
    }

    @Override
    public void onResult(OKR<ClientVerifyResult, Object> okr) {
        // 对话框要用到
        Activity activity = PlatformHolder.getActivity();
        // A successful result sends a client event first, then the listener callback, then the
        // delegate notifications.
        if (okr.ok()) {
            // 登录认证成功
            SdkPlatform.api().eventClient(true, "sdk_login_verify_outflow", "");
            ClientVerifyResult data = okr.getData();
            // newUser is read here so it can be handed to the delegate after loginSuccess has
            // already called the listener.
            boolean newUser = data.isNewUser();

            loginSuccess(data);

            PlatformHolderDelegate.loginSuccess(newUser);
        } else {
            int code = okr.getCode();
            String msg = okr.getMsg();
            boolean api = okr.isApi();
            // For a ban, the failure callbacks wait until the user confirms the message dialog.
            if (CODE_BAN == code) {
                PlatformDialog.msg(activity, msg, new PlatformDialog.OnListener() {
                    @Override
                    public void on() {
                        PlatformHolderDelegate.loginFailed(api, code, msg);
                        listener.onClientVerifyFailed(msg);
                    }
                });
            } else if (CODE_ACTIVATE == code) {
                // The account waits for an activation key; the error data is the token it is sent with.
                PlatformDialog.restrict(activity, String.valueOf(okr.getError()), new PlatformDialog.OnActivateListener() {
                    @Override
                    public void onSuccess(ClientVerifyResult result) {
                        // A successful activation returns a fresh verify result, which goes down
                        // the same path as a direct success.
                        loginSuccess(result);
                        PlatformHolderDelegate.loginSuccess(result.isNewUser());
                    }

                    @Override
                    public void onCancel() {
                        PlatformHolderDelegate.loginFailed(api, code, msg);
                        listener.onClientVerifyFailed(msg);
                    }
                });
            } else if (CODE_MAINTENANCE == code) {
                // Maintenance calls only the listener; PlatformHolderDelegate.loginFailed is not
                // called on this path.
                PlatformDialog.msg(activity, msg, new PlatformDialog.OnListener() {
                    @Override
                    public void on() {
                        listener.onClientVerifyFailed(msg);
                    }
                });
            } else {
                // Toast显示错误
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                // Here the listener is told before the template, which is the reverse of the ban
                // path.
                listener.onClientVerifyFailed(msg);

                PlatformHolderDelegate.loginFailed(api, code, msg);
            }
        }
    }

    /**
     * 登录认证成功, 保存平台信息并回调
     */
    private void loginSuccess(ClientVerifyResult data) {
        // Every account field is read from the result before anything is written.
        String openId = data.getOpenId();
        String userId = data.getUserId();
        String userType = data.getUserType();
        String token = data.getToken();
        String ticket = data.getTicket();
        int targetServer = data.getTargetServer();

        // 游戏平台信息同步保存
        gameInfo.setOpenId(openId);
        gameInfo.setUserId(userId);
        gameInfo.setUserType(userType);
        gameInfo.setPlatformToken(token);
        gameInfo.setTicket(ticket);

        // data2 holds the device and app fields and is nested under "data" in the payload sent to
        // the listener.
        JSONObject data2 = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            // 设备相关
            data2.put("appId", platformInfo.getAppId());
            data2.put("channelId", platformInfo.getChannelId());
            data2.put("trackId", platformInfo.getTrackId());
            data2.put("deviceId", platformInfo.getDeviceId());
            data2.put("advertisingId", platformInfo.getAdvertisingId());
            data2.put("language", platformInfo.getLanguage());
            data2.put("versionName", platformInfo.getVersionName());
            data2.put("versionCode", platformInfo.getVersionCode());
            // 用户相关
            if (platformInfo.getGlobal().isClientUser()) {
                // userId is added only when the global config marks a client user; token, ticket
                // and target are always added.
                json.put("userId", userId);
            }
            json.put("token", token);
            json.put("ticket", ticket);
            json.put("target", targetServer);
            json.put("data", data2);
        } catch (Exception e) {
            // If a put throws, the exception is only logged and the listener still receives
            // whatever was added before the failure.
            PlatformLog.e(e);
        }
        listener.onClientVerifySuccess(json);
    }

    public interface OnClientVerifyListener {
        void onClientVerifySuccess(JSONObject data);

        void onClientVerifyFailed(String message);
    }
}
