package com.sdk.platform.core.function;

/**
 * Checks whether a URL can be shown, then opens it in-app with extra data.
 */
public interface WebViewFun {

    /**
     * check url web available
     *
     * @param url url
     */
    boolean available(String url);

    /**
     * open inner web
     *
     * @param url   url
     * @param data  extra data
     */
    void open(String url, String data);

}
