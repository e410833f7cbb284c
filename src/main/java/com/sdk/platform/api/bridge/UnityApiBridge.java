/*
 * Exposes the platform API to a Unity game as static methods that forward unchanged to
 * SdkPlatform.api(). Unlike UeBridgeActivity it holds no activity. Results reach the game through
 * a PlatformCallback kept in a static field by setCallback, and initSDK hands the API whatever is
 * stored at that moment. setCallback is package-private, so a class in this package must call it
 * before initSDK, otherwise initSDK passes null. pay has no "DEMO-" handling here, and there are
 * no parameter accessors.
 */
package com.sdk.platform.api.bridge;

import com.sdk.platform.SdkPlatform;
import com.sdk.platform.api.PlatformCallback;

public class UnityApiBridge {

    /**
     * Read only by initSDK; replacing it afterwards does not change the callback the API has
     * already received, unlike UeBridgeActivity, which looks up its receiver per result.
     */
    private static PlatformCallback callback;

    /**
     * Package-private, so only classes in com.sdk.platform.api.bridge can set it.
     */
    static void setCallback(PlatformCallback callback) {
        UnityApiBridge.callback = callback;
    }

    /**
     * Passes the callback stored right now, which is null if setCallback has not run.
     */
    public static void initSDK() {
        SdkPlatform.api().initSDK(callback);
    }

    /**
     * The remaining methods are one-to-one pass-throughs. Each one fails with
     * UnsupportedOperationException from SdkPlatform when the lifecycle was never initialised, and
     * void actions such as login return nothing here.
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
     * Data goes to the API as given; a "DEMO-" prefix is not turned into an order here the way
     * UeBridgeActivity does it.
     */
    public static void pay(String data) {
        SdkPlatform.api().pay(data);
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
     * Only the two-argument share exists here, so callers build the share JSON themselves.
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
     * fromSdk is always false, as in UeBridgeActivity.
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
}
