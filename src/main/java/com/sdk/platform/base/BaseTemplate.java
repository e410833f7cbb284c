/*
 * Abstract template for a channel integration that the SDK fills in through several steps.
 * initializeVariables supplies platform, game and callback data, and attachAppBaseContext and
 * attachBaseContext record the Application and the current Activity. initSDK(Launch) then stores
 * the launch data and calls the subclass's initSDK with local and remote parameters. Subclasses
 * must supply that init, channelId, login, logout, pay and exitGame. Everything else has a
 * default, from no-op lifecycle hooks to feature flags and a product list built from platform
 * prices. The fields are plain protected state written by these steps, so each one stays null
 * until its step has run.
 */
package com.sdk.platform.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sdk.platform.common.ResKit;
import com.sdk.platform.common.ShareKit;
import com.sdk.platform.core.callback.SdkCallback;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.model.bean.IapProduct;
import com.sdk.platform.model.bean.OrderPay;
import com.sdk.platform.model.bean.launch.Launch;
import com.sdk.platform.model.bean.launch.PlatformProduct;
import com.sdk.platform.model.bean.launch.Update;
import com.sdk.platform.model.ui.MsgDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseTemplate {

    protected PlatformInfo platformInfo;

    protected GameInfo gameInfo;

    protected SdkCallback callback;

    protected Application application;

    protected Activity activity;

    protected Launch launch;

    protected BaseTemplate() {
    }

    /**
     * Must run before initSDK(Launch), which reads platformInfo without a null check.
     */
    public void initializeVariables(PlatformInfo platformInfo, GameInfo gameInfo, SdkCallback callback) {
        this.platformInfo = platformInfo;
        this.gameInfo = gameInfo;
        this.callback = callback;
    }

    /**
     * Final, so the launch field is always set before the subclass init runs; both config and
     * platformInfo must be non-null.
     */
    public final void initSDK(Launch config) throws Exception {
        launch = config;
        initSDK(platformInfo.getLocalParams(), config.getRemoteParams());
    }

    /**
     * Each price's intValue is divided by 100.0 before being appended to "￥", because division
     * binds before the string concatenation. So 648 gives "￥6.48", while 600 gives "￥6.0" since
     * the double is printed as it is. The array is built even when callback is null and is then
     * dropped.
     */
    public void products(@NonNull List<PlatformProduct> productList) {
        JSONArray products = new JSONArray();
        for (PlatformProduct p : productList) {
            IapProduct product = new IapProduct(
                    p.getGameProductId(),
                    p.getProductType(),
                    "￥" + p.getProductPrice().intValue() / 100.0,
                    "RMB"
            );
            products.put(product.toJson());
        }
        if (callback != null) callback.products(products);
    }

    protected abstract void initSDK(@NonNull Properties channelParams, @NonNull Map<String, String> remoteParams) throws Exception;

    public abstract String channelId();

    public abstract void login(JSONObject extend);

    public void loginFailed(boolean silent, int errCode, @NonNull String errMsg) {
    }

    public void loginSuccess(boolean silent) {
    }

    public abstract void logout();

    public abstract void pay(OrderPay orderPay, PlatformProduct product);

    public abstract boolean exitGame();

    public void share(@Nullable String platform, @Nullable String title, @Nullable String desc, @NonNull String imgPath, @Nullable String url) {
        // The default ignores platform, desc and url and shares only title and imgPath from the
        // current activity.
        ShareKit.share(activity, title, imgPath);
    }

    public void bind() {
    }

    public void qrLogin() {
    }

    public void customer(String type) {
    }

    public int sdkVersion() {
        return 0;
    }

    public void renewPay() {
    }

    public boolean shareAvailable() {
        return true;
    }

    public boolean delAvailable() {
        return true;
    }

    /**
     * The default only shows a message dialog whose OK button dismisses it; nothing else happens.
     * It uses activity, which is null until attachBaseContext has run.
     */
    public void del() {
        MsgDialog dialog = new MsgDialog(activity);
        dialog.setMsg(ResKit.getRString("platform_del_dialog_msg"));
        dialog.setOk(ResKit.getRString("platform_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * By default bind, qrLogin and customer report false, while share and del report true.
     */
    public boolean bindAvailable() {
        return false;
    }

    public boolean qrLoginAvailable() {
        return false;
    }

    public boolean customerAvailable() {
        return false;
    }

    public String trackId() {
        return null;
    }

    /**
     * Stores application before the subclass hook runs, so the override can already use the field.
     */
    public final void attachAppBaseContext(@NonNull Context context, @NonNull Application application) {
        this.application = application;
        attachAppBaseContext(context);
    }

    protected void attachAppBaseContext(@NonNull Context context) {
    }

    public void privacyPolicyAgreed() {
    }

    public void onAppCreate() {
    }

    /**
     * Each call replaces activity, so the field points at the most recently attached activity.
     */
    public final void attachBaseContext(@NonNull Context context, @NonNull Activity act) {
        activity = act;
        attachBaseContext(context);
    }

    protected void attachBaseContext(@NonNull Context context) {
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    /**
     * Returns null unless overridden, so users of the result must allow for that.
     */
    public Map<String, Object> preLogin() {
        return null;
    }

    public void onRestart() {
    }

    public void onNewIntent(@Nullable Intent intent) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
    }

    public void onConfigurationChanged(@NonNull Configuration newConfig) {
    }

    public void gameStarted() {
    }

    /**
     * Also null by default, like preLogin.
     */
    public Map<String, Object> prePay(JSONObject extend, String platformOrderId, String platformNotifyUrl, PlatformProduct product) {
        return null;
    }

    public void roleCreate() {
    }

    public void roleUpgrade() {
    }

    /**
     * Returns an immutable empty list, so callers cannot add methods to it.
     */
    public List<String> shareMethods() {
        return Collections.emptyList();
    }

    /**
     * The activity and platformInfo parameters shadow the fields of the same names, and the
     * default returns false without using any of them.
     */
    public boolean pullingUpdate(Activity activity, PlatformInfo platformInfo, Update update) {
        return false;
    }
}
