/*
 * Hosts a native engine activity and bridges it to the platform SDK in both directions. Every
 * Activity lifecycle callback is forwarded to SdkPlatform.lifecycle(), and static methods let
 * native code reach the API and parameter accessors, mostly by straight delegation. The latest
 * attached instance is kept in a static field so that static code can reach the native onResult
 * and the UI thread. As a result, initSDK and demo payments need an activity to be attached first,
 * and every static call needs SdkPlatform.initLifecycle to have succeeded.
 */
package com.sdk.platform.api.bridge;

import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.sdk.platform.SdkPlatform;
import com.sdk.platform.api.PlatformCallback;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.model.network.NetPlatform;
import com.sdk.platform.network.okhttp.OKR;
import com.sdk.platform.network.okhttp.listener.OkResultListener;

import org.json.JSONObject;

public class UeBridgeActivity extends NativeActivity {

    /**
     * Set in attachBaseContext and not reset in onDestroy. The initSDK callback and the demo
     * branch of pay read it with no null check, so an activity must have attached before either
     * one runs.
     */
    private static UeBridgeActivity instance;

    @Override
    protected void attachBaseContext(Context newBase) {
        // super runs first so the platform receives an activity whose base context is already set;
        // instance is assigned only after the forwarding call returns.
        super.attachBaseContext(newBase);
        SdkPlatform.lifecycle().attachBaseContext(newBase, this);
        instance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The native activity finishes its own setup before the platform's onCreate runs.
        super.onCreate(savedInstanceState);
        SdkPlatform.lifecycle().onCreate(savedInstanceState);
    }

    /**
     * Leaving the game is handed to the platform's exitGame instead of finishing the activity
     * here.
     */
    public void exit() {
        SdkPlatform.api().exitGame();
    }

    /**
     * super is skipped, so Back never closes the activity by itself; every press goes through
     * exit().
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * From here to onRestoreInstanceState the platform is told before super runs;
     * attachBaseContext, onCreate and onRequestPermissionsResult call super first.
     */
    @Override
    protected void onStart() {
        SdkPlatform.lifecycle().onStart();
        super.onStart();
    }

    @Override
    protected void onRestart() {
        SdkPlatform.lifecycle().onRestart();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        SdkPlatform.lifecycle().onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        SdkPlatform.lifecycle().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        SdkPlatform.lifecycle().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        SdkPlatform.lifecycle().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkPlatform.lifecycle().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SdkPlatform.lifecycle().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        SdkPlatform.lifecycle().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SdkPlatform.lifecycle().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SdkPlatform.lifecycle().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkPlatform.lifecycle().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The callback reads the static instance when a result arrives, not when initSDK is called, so
     * each body goes to the native onResult of the latest attached activity.
     */
    public static void initSDK() {
        SdkPlatform.api().initSDK(new PlatformCallback() {
            @Override
            public void onResult(String body) {
                instance.onResult(body);
            }
        });
    }

    /**
     * This method and the API methods after it delegate one-to-one to SdkPlatform.api(). Each one
     * throws UnsupportedOperationException through SdkPlatform when initLifecycle never created
     * the lifecycle.
     */
    public static void login() {
        SdkPlatform.api().login();
    }

    public static void servers() {
        SdkPlatform.api().servers();
    }

    public static void server(int serverId) {
        SdkPlatform.api().server(serverId);
    }

    public static void roles() {
        SdkPlatform.api().roles();
    }

    public static void gameStarted(
            boolean newRole,
            String roleId,
            String roleName,
            int roleLevel,
            int vipLevel,
            String roleCreateTime,
            String roleData
    ) {
        SdkPlatform.api().gameStarted(newRole, roleId, roleName, roleLevel, vipLevel, roleCreateTime, roleData);
    }

    public static void roleUpdate(String roleName, int roleLevel, int vipLevel, String roleData) {
        SdkPlatform.api().roleUpdate(roleName, roleLevel, vipLevel, roleData);
    }

    /**
     * Data without the "DEMO-" prefix goes straight to the API. Prefixed data first creates an
     * order on the UI thread of the current instance: demoCreate gets the suffix as the order id,
     * and a successful result's data is then passed to api().pay. A failure only shows a toast
     * with its message. data must be non-null, since startsWith is called on it.
     */
    public static void pay(String data) {
        if (data.startsWith("DEMO-")) {
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first hyphen is the prefix's own, at index 4, so the whole rest is kept,
                    // hyphens included: "DEMO-a-b" gives order id "a-b".
                    String orderId = data.substring(data.indexOf("-") + 1);
                    NetPlatform.me().demoCreate(orderId, new OkResultListener<String, Object>() {
                        @Override
                        public void onResult(OKR<String, Object> okr) {
                            if (okr.ok()) {
                                SdkPlatform.api().pay(okr.getData());
                            } else {
                                UeBridgeActivity.showToast(okr.getMsg());
                            }
                        }
                    });
                }
            });
        } else {
            SdkPlatform.api().pay(data);
        }
    }

    public static void renewPay() {
        SdkPlatform.api().renewPay();
    }

    public static void products() {
        SdkPlatform.api().products();
    }

    public static void logout() {
        SdkPlatform.api().logout();
    }

    public static void exitGame() {
        SdkPlatform.api().exitGame();
    }

    public static void bind() {
        SdkPlatform.api().bind();
    }

    public static boolean bindAvailable() {
        return SdkPlatform.api().bindAvailable();
    }

    public static void del() {
        SdkPlatform.api().del();
    }

    public static boolean delAvailable() {
        return SdkPlatform.api().delAvailable();
    }

    public static void customer(String data) {
        SdkPlatform.api().customer(data);
    }

    public static boolean customerAvailable() {
        return SdkPlatform.api().customerAvailable();
    }

    public static void placard() {
        SdkPlatform.api().placard();
    }

    public static boolean placardAvailable() {
        return SdkPlatform.api().placardAvailable();
    }

    public static boolean placardUpdated() {
        return SdkPlatform.api().placardUpdated();
    }

    public static void cdKey() {
        SdkPlatform.api().cdKey();
    }

    public static boolean cdKeyAvailable() {
        return SdkPlatform.api().cdKeyAvailable();
    }

    public static void survey() {
        SdkPlatform.api().survey();
    }

    public static boolean surveyAvailable() {
        return SdkPlatform.api().surveyAvailable();
    }

    /**
     * Builds the share JSON here: title and content are both the fixed text "分享", imagePath is the
     * argument, and the target platform is "panel". A put that fails is logged, and the partly
     * filled object is still sent.
     */
    public static void share(String images) {
        JSONObject params = new JSONObject();
        try {
            params.put("title", "分享");
            params.put("content", "分享");
            params.put("imagePath", images);
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        SdkPlatform.api().share("panel", params.toString());
    }

    /**
     * The two-argument form sends the caller's platform and JSON unchanged.
     */
    public static void share(String platform, String shareData) {
        SdkPlatform.api().share(platform, shareData);
    }

    public static boolean shareAvailable() {
        return SdkPlatform.api().shareAvailable();
    }

    public static String shareMethods() {
        return SdkPlatform.api().shareMethods();
    }

    public static void showTerms(String type) {
        SdkPlatform.api().showTerms(type);
    }

    public static void killGame() {
        SdkPlatform.api().killGame();
    }

    public static void showToast(String msg) {
        SdkPlatform.api().showToast(msg);
    }

    /**
     * fromSdk is always false: the engine sends game events, so names beginning "sdk_" are refused.
     */
    public static void eventClient(String event, String value) {
        SdkPlatform.api().eventClient(false, event, value);
    }

    public static void eventTripartite(String event, String value) {
        SdkPlatform.api().eventTripartite(event, value);
    }

    public static void logger(String level, String tag, String value) {
        SdkPlatform.api().logger(level, tag, value);
    }

    public static void webview(String name, String value) {
        SdkPlatform.api().webview(name, value);
    }

    public static boolean webviewAvailable(String name) {
        return SdkPlatform.api().webviewAvailable(name);
    }

    public static void qrLogin() {
        SdkPlatform.api().qrLogin();
    }

    public static boolean qrLoginAvailable() {
        return SdkPlatform.api().qrLoginAvailable();
    }

    /**
     * The parameter accessors delegate to SdkPlatform.param() and throw in the same way before
     * initialisation.
     */
    public static String area() {
        return SdkPlatform.param().area();
    }

    public static int appId() {
        return SdkPlatform.param().appId();
    }

    public static String channelId() {
        return SdkPlatform.param().channelId();
    }

    public static String deviceId() {
        return SdkPlatform.param().deviceId();
    }

    public static String advertisingId() {
        return SdkPlatform.param().advertisingId();
    }

    public static String trackId() {
        return SdkPlatform.param().trackId();
    }

    public static String sdkHost() {
        return SdkPlatform.param().sdkHost();
    }

    /**
     * Converted with String.valueOf, so 2147483648L becomes "2147483648"; the other accessors keep
     * their interface types.
     */
    public static String freeSpace() {
        return String.valueOf(SdkPlatform.param().freeSpace());
    }

    public static String language() {
        return SdkPlatform.param().language();
    }

    public static String versionName() {
        return SdkPlatform.param().versionName();
    }

    public static int versionCode() {
        return SdkPlatform.param().versionCode();
    }

    public static boolean appReview() {
        return SdkPlatform.param().appReview();
    }

    public static boolean appDebug() {
        return SdkPlatform.param().appDebug();
    }

    /**
     * Implemented in native code; in this class only the initSDK callback calls it.
     */
    public native void onResult(String body);
}
