package com.sdk.platform.core.callback;

import android.os.Bundle;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Events delivered to the game side. In payPurchase, complete may be null, so implementations must
 * check it before running it; when given, it runs after the purchase has been handled over HTTP.
 */
public interface SdkCallback extends BaseCallback {

    /**
     * init sdk callback
     */
    void initSuccess();

    /**
     * login success
     *
     * @param data login data
     */
    void loginSuccess(Bundle data);

    /**
     * login cancel
     */
    void loginCancel();

    /**
     * login failed
     *
     * @param message failed message
     */
    void loginFailed(String message);

    /**
     * logout callback
     */
    void logout();

    /**
     * pay cancel
     */
    void payCancel();

    /**
     * pay failed
     *
     * @param message failed message
     */
    void payFailed(String message);

    /**
     * pay success
     *
     * @param message success message
     */
    void paySuccess(String message);

    /**
     * purchase from payment platform
     *
     * @param first    pending or not
     * @param data     purchase data
     * @param complete callback after finished(http)
     */
    void payPurchase(boolean first, JSONObject data, @Nullable Runnable complete);

    /**
     * callback when get products
     *
     * @param data product data
     */
    void products(JSONArray data);

    /**
     * bind code ready
     *
     * @param data code
     */
    void bind(String data);


    /**
     * report event code
     *
     * @param data event data
     */
    void reportEvent(JSONObject data);

}
