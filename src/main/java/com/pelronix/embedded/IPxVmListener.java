package com.pelronix.embedded;

public interface IPxVmListener {
    void OnDestroy();

    void OnExternalClose();

    int OnExternalOpen(String url, String target, String features, boolean justNewView, IPxExternOpenListener openListener);

    void OnInternalError(int errorCode, String message);

    void OnLoadComplete(String url, int statusCode);

    void OnMessage(String message);
}
