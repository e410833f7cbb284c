/*
 * Base for payment functions: subclasses receive the shared platform info, game info and callback
 * through BaseFunc, and must implement pay along with three handlers for success, cancel and
 * failure results.
 */
package com.sdk.platform.core.function;

import com.sdk.platform.base.BaseFunc;
import com.sdk.platform.base.BaseTemplate;
import com.sdk.platform.core.callback.SdkCallback;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.model.bean.OrderPay;
import com.sdk.platform.model.bean.launch.PlatformProduct;

/**
 * base fun for pay process
 */
public abstract class BaseMidasFun extends BaseFunc {

    public BaseMidasFun(PlatformInfo platformInfo, GameInfo gameInfo, SdkCallback callback) {
        super(platformInfo, gameInfo, callback);
    }

    public abstract void midasPaySuccess();

    public abstract void midasPayCancel();

    public abstract void midasPayFailed(String message);

    /**
     * Takes the template, order and product chosen for one purchase; how the outcome reaches the
     * midasPay handlers is up to each subclass.
     */
    public abstract void pay(BaseTemplate template, OrderPay orderPay, PlatformProduct product);

}
