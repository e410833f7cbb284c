package com.sdk.platform.api;

/**
 * Engine-facing operations. UeBridgeActivity and UnityApiBridge forward their static methods
 * one-to-one to this through SdkPlatform.api().
 */
public interface ApiInterface {

    void initSDK(PlatformCallback callback);

    void login();

    void servers();

    void server(int serverId);

    void roles();

    /**
     * Takes the full role context. roleUpdate later sends only levels, keyed by serverId and
     * roleId.
     */
    void gameStarted(boolean entered, String serverId, String serverName, int roleLevel, int vipLevel, String roleId, String roleName);

    void roleUpdate(String serverId, int roleLevel, int vipLevel, String roleId);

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

    void showTerms(String area);

    void killGame();

    void showToast(String msg);

    void eventClient(boolean realtime, String event, String value);

    void eventTripartite(String event, String value);

    void logger(String level, String tag, String value);

    void webview(String name, String value);

    boolean webviewAvailable(String name);

    void qrLogin();

    boolean qrLoginAvailable();
}
