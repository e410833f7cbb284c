package com.pelronix.embedded;

public interface IPxViewListener {
    Boolean OnEventConfirm(String message);

    String OnEventPrompt(String message, String defaultValue);

    void OnEventTransform(EPxTransformType eventType, int xInfo, int yInfo);

    void OnExternalClose();

    void OnExternalOpen(String url, String target, String features, boolean justWebView, IPxExternOpenListener openListener);

    void OnInternalError(int errorCode, String message);

    void OnLoadComplete(String url, int statusCode);

    void OnMessage(String message);

    void OnSetWindowPass(boolean pass);

    void OnSetWindowPriority(int priority);

    void OnViewDestroy();

    void OnViewLoaded(int code, String message);
}
