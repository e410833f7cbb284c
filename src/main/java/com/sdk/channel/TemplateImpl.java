/*
 * Connects the platform's channel template to UCGameSdk. It starts the SDK and passes login,
 * payment, logout, exit and role-data calls to it. A subscribed receiver turns the SDK's events
 * back into calls on the inherited callback. onCreate stores the launch intent's pull-up data in
 * pullupInfo, which initSDK passes to the SDK, so onCreate has to run before initSDK for that
 * value to be set. pay keeps the order in orderPay so the payment-screen-closed event can later
 * report its platform order id. The receiver is registered in initSDK and unregistered in
 * onDestroy.
 */
package com.sdk.channel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCLogLevel;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.sdk.platform.SdkPlatform;
import com.sdk.platform.base.BaseTemplate;
import com.sdk.platform.common.DisplayKit;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.model.bean.OrderPay;
import com.sdk.platform.model.bean.launch.PlatformProduct;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class TemplateImpl extends BaseTemplate {

    /**
     * Last order given to pay, read by the payment-screen-closed event to report its platform
     * order id; nothing in this class clears it.
     */
    private OrderPay orderPay;
    /**
     * Pull-up data from the launching intent; it is assigned only in onCreate and read by initSDK,
     * and stays null until onCreate runs or when the intent carries neither source.
     */
    private String pullupInfo;

    @Override
    protected void initSDK(Properties properties, Map<String, String> params) throws Exception {
        // A missing or non-numeric ali_game_id makes parseInt below throw NumberFormatException,
        // which leaves initSDK because only AliLackActivityException is caught.
        String uc_game_id = params.get("ali_game_id");
        boolean isLand = DisplayKit.isLandscape(activity);
        ParamInfo gameParamInfo = new ParamInfo();
        gameParamInfo.setGameId(Integer.parseInt(uc_game_id));
        gameParamInfo.setEnablePayHistory(true);
        gameParamInfo.setEnableUserChange(true);
        // The orientation is read from the activity's display once, at init time, and nothing here
        // changes it afterwards.
        if (isLand) {
            gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
        } else {
            gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
        }

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("pullup_info", pullupInfo);
        sdkParams.put("logLevel", UCLogLevel.ERROR);
        sdkParams.put("debugMode", false);
        sdkParams.put("gameParams", gameParamInfo);

        PlatformLog.e("pullupInfo:" + pullupInfo);
        sdkParams.put("pullup_info", pullupInfo);

        // If initSdk throws AliLackActivityException, the receiver is not registered here, so its
        // handlers, including the init-success one, are not called.
        try {
            UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
            UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Prefers the intent's data URI string and falls back to the "data" extra when that is
        // null or empty.
        Intent intent = activity.getIntent();
        pullupInfo = intent.getDataString();
        if (TextUtils.isEmpty(pullupInfo)) {
            pullupInfo = intent.getStringExtra("data");
        }
        // When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity is
        // finished right after the base setup and pull-up capture have run.
        int flags = activity.getIntent().getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            activity.finish();
        }
    }

    @Override
    public String channelId() {
        return "aligames";
    }

    /**
     * SDK相关回调
     */
    private final SDKEventReceiver receiver = new SDKEventReceiver() {

        /**
         * SDK初始化成功回调
         */
        @Subscribe(event = 1)
        private void onInitSucc() {
            // Init success reaches callback only through this event, not when initSDK returns.
            callback.initSuccess();
        }

        /**
         * SDK初始化失败回调
         */
        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            Log.e("onInitFailed", msg);
        }

        /**
         * 登录成功回调，返回session id
         */
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            // The session id is passed to callback in a Bundle under the key "sid".
            Bundle bundle = new Bundle();
            bundle.putString("sid", sid);
            callback.loginSuccess(bundle);
        }

        /**
         * 登录失败回调
         */
        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            Bundle bundle = new Bundle();
            bundle.putString("error_message", msg);

            callback.loginFailed(msg);
        }

        /**
         * 注销成功回调
         */
        @Subscribe(event = 13)
        private void onLogoutSucc() {
            callback.logout();
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
        }

        @Subscribe(event = 23)
        private void onAccountSwitchRequest(String reason) {
            // An account-switch request is handled exactly like a successful logout, with the same
            // callback.logout call.
            callback.logout();
        }

        /**
         * 退出回调，返回桌面并结束游戏
         */
        @Subscribe(event = 15)
        private void onExit(String message) {
            // Opens the home screen first and then calls SdkPlatform's killGame; this event, not
            // exitGame, is where the game is shut down.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            SdkPlatform.api().killGame();
        }

        /**
         * 取消退出时回调
         */
        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
        }

        /**
         * 订单生成时回调
         */
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            // Only logs the order; the log text states that the client gets no pay-success event
            // and the server callback decides whether the order succeeded.
            if (orderInfo != null) {
                String orderContent = "";
                orderContent += String.format("'orderId':'%s'", orderInfo.getOrderId());
                orderContent += String.format("'orderAmount':'%s'", orderInfo.getOrderAmount());
                orderContent += String.format("'payWay':'%s'", orderInfo.getPayWay());
                orderContent += String.format("'payWayName':'%s'", orderInfo.getPayWayName());
                Log.i("------", "此处为订单生成回调，客户端无支付成功回调，订单是否成功以服务端回调为准: callback orderInfo = "
                        + orderContent);
            }
        }

        /**
         * 充值界面关闭时回调
         */
        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            if (orderInfo != null) {
                String orderContent = "";
                orderContent += String.format("'orderId':'%s'", orderInfo.getOrderId());
                orderContent += String.format("'orderAmount':'%s'", orderInfo.getOrderAmount());
                orderContent += String.format("'payWay':'%s'", orderInfo.getPayWay());
                orderContent += String.format("'payWayName':'%s'", orderInfo.getPayWayName());
                Log.i("------", "支付界面关闭: callback orderInfo = " + orderContent);
            }
            // Closing the payment screen is reported to callback as paySuccess with the platform
            // order id stored by pay; if pay was never called, nothing is reported.
            if (orderPay != null) {
                callback.paySuccess(orderPay.getPlatformOrderId());
            }
        }
    };

    @Override
    public void login(JSONObject args) {
        try {
            // Login results arrive later through the receiver's login success and failure events;
            // an exception from starting the call is only printed.
            UCGameSdk.defaultSdk().login(activity, null);
        } catch (AliLackActivityException | AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pay(OrderPay orderPay, PlatformProduct product) {
        // Stored before any SDK work, so the close event can refer to this order even when the pay
        // call below fails.
        this.orderPay = orderPay;

        // 价格单位由分转换为元
        double priceYuan = product.getProductPrice().intValue() / 100.0;
        // Example: a price of 1999 (cents) gives 19.99 and formats as "19.99"; a price of 5 gives
        // "0.05", because the pattern forces at least one integer digit and exactly two decimals.
        // intValue drops any fraction of the price first.
        String price = (new DecimalFormat("######0.00")).format(priceYuan);
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("callbackInfo", "");
        sdkParams.put("amount", price);
        sdkParams.put("notifyUrl", orderPay.getPlatformNotifyUrl());
        sdkParams.put("cpOrderId", orderPay.getPlatformOrderId());
        // The account id is gameInfo's open id at the moment pay is called.
        sdkParams.put("accountId", gameInfo.getOpenId());
        sdkParams.put("signType", "MD5");
        // The signature comes from the order's aliOrderSign field, and signType tells the SDK to
        // treat it as MD5.
        sdkParams.put("sign", orderPay.getString("aliOrderSign"));
        // Any exception from the logging or the SDK pay call is caught and printed rather than
        // passed to the caller.
        try {
            PlatformLog.e("支付请求数据", sdkParams.toString());
            UCGameSdk.defaultSdk().pay(activity, sdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logout() {
        try {
            // The outcome comes back as the logout success or failure event on the receiver.
            UCGameSdk.defaultSdk().logout(activity, null);
        } catch (AliLackActivityException | AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean exitGame() {
        try {
            UCGameSdk.defaultSdk().exit(activity, null);
        } catch (AliLackActivityException | AliNotInitException e) {
            e.printStackTrace();
        }
        // Returns true whether or not the SDK call threw; the game itself is closed later by the
        // exit event handler.
        return true;
    }

    @Override
    public void gameStarted() {
        super.gameStarted();
        // roleCreate and roleUpgrade build this same role payload from the current gameInfo after
        // their base method runs, and each sends it with submitRoleData.
        String roleId = gameInfo.getRoleId();
        String roleName = gameInfo.getRoleName();
        int roleLevel = gameInfo.getRoleLevel();
        int zoneId = gameInfo.getServerId();
        String zoneName = gameInfo.getServerName();
        long roleCreateTime = gameInfo.getRoleCreateTime();
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("roleId", roleId);
        sdkParams.put("roleName", roleName);
        sdkParams.put("roleLevel", roleLevel); // 请确保等级是Integer类型
        sdkParams.put("roleCTime", roleCreateTime); // 请确保时间是Long类型
        sdkParams.put("zoneId", zoneId);// 请确保serverId是Integer类型
        sdkParams.put("zoneName", zoneName);
        try {
            UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
        } catch (AliNotInitException | AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void roleCreate() {
        super.roleCreate();
        // Same payload as gameStarted, sent when a role is created.
        String roleId = gameInfo.getRoleId();
        String roleName = gameInfo.getRoleName();
        int roleLevel = gameInfo.getRoleLevel();
        int zoneId = gameInfo.getServerId();
        String zoneName = gameInfo.getServerName();
        long roleCreateTime = gameInfo.getRoleCreateTime();
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("roleId", roleId);
        sdkParams.put("roleName", roleName);
        sdkParams.put("roleLevel", roleLevel); // 请确保等级是Integer类型
        sdkParams.put("roleCTime", roleCreateTime); // 请确保时间是Long类型
        sdkParams.put("zoneId", zoneId);// 请确保serverId是Integer类型
        sdkParams.put("zoneName", zoneName);
        try {
            UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
        } catch (AliNotInitException | AliLackActivityException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void roleUpgrade() {
        super.roleUpgrade();
        // Resends the gameStarted payload with whatever level gameInfo now holds.
        String roleId = gameInfo.getRoleId();
        String roleName = gameInfo.getRoleName();
        int roleLevel = gameInfo.getRoleLevel();
        int zoneId = gameInfo.getServerId();
        String zoneName = gameInfo.getServerName();
        long roleCreateTime = gameInfo.getRoleCreateTime();
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("roleId", roleId);
        sdkParams.put("roleName", roleName);
        sdkParams.put("roleLevel", roleLevel); // 请确保等级是Integer类型
        sdkParams.put("roleCTime", roleCreateTime); // 请确保时间是Long类型
        sdkParams.put("zoneId", zoneId);// 请确保serverId是Integer类型
        sdkParams.put("zoneName", zoneName);
        try {
            UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
        } catch (AliNotInitException | AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that initSDK registered, so SDK events stop reaching this
        // instance once it is destroyed.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
    }
}
