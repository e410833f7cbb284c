/*
 * Declares the calls a game makes into the platform: start-up, login, server and role choice,
 * payment, account binding and deletion, feature panels, sharing, events, logging and web views.
 * Actions return nothing, and most have a matching boolean ...Available query that a caller can
 * check before offering the feature.
 */
package com.sdk.platform.api;

public interface ApiInterface {

    /**
     * initSDK is the only method that takes a PlatformCallback; UeBridgeActivity and
     * UnityApiBridge pass their result receivers here.
     */
    void initSDK(PlatformCallback callback);

    void login();

    void servers();

    void server(int serverId);

    void roles();

    /**
     * Takes the full role context; the server is the one chosen by server(). roleUpdate later
     * sends the changed name, levels and data of the same role.
     */
    void gameStarted(boolean newRole, String roleId, String roleName, int roleLevel, int vipLevel, String roleCreateTime, String roleData);

    void roleUpdate(String roleName, int roleLevel, int vipLevel, String roleData);

    void pay(String payData);

    void renewPay();

    void products();

    void logout();

    void exitGame();

    void bind();

    boolean bindAvailable();

    void del();

    boolean delAvailable();

    void customer(String data);

    boolean customerAvailable();

    void placard();

    boolean placardAvailable();

    boolean placardUpdated();

    void cdKey();

    boolean cdKeyAvailable();

    void survey();

    boolean surveyAvailable();

    void share(String platform, String shareData);

    boolean shareAvailable();

    String shareMethods();

    void showTerms(String type);

    void killGame();

    void showToast(String msg);

    /**
     * Both bridges pass false for fromSdk.
     */
    void eventClient(boolean fromSdk, String event, String value);

    void eventTripartite(String event, String value);

    void logger(String level, String tag, String value);

    void webview(String name, String value);

    boolean webviewAvailable(String name);

    void qrLogin();

    boolean qrLoginAvailable();
}
