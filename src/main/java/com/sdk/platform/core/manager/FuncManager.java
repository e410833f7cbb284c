/*
 * Extends the base callbacks with the feature calls the SDK exposes: logout, events, logging, web
 * pages, CD key, terms, survey, placard and Midas payment. The availability queries let a caller
 * check a feature before opening it.
 */
package com.sdk.platform.core.manager;

import com.sdk.platform.base.BaseTemplate;
import com.sdk.platform.model.bean.OrderPay;
import com.sdk.platform.model.bean.launch.PlatformProduct;

public interface FuncManager extends BaseManager {

    void logout();

    void eventClient(String eventName, String eventData);

    void logger(String level, String classTag, String message);

    void webview(String url, String closeUrl);

    boolean webviewAvailable(String url);

    void cdKey();

    void termsOpen(String type);

    boolean surveyAvailable();

    void surveyOpen();

    boolean placardUpdated();

    boolean placardAvailable();

    void placardOpen();

    boolean midasAvailable();

    /**
     * The three midasPay result methods that follow report the outcome of this payment.
     */
    void midasPay(BaseTemplate template, OrderPay orderPay, PlatformProduct product);

    void midasPaySuccess();

    void midasPayFailed(String errorMsg);

    void midasPayCancel();
}
