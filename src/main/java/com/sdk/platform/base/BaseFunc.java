/*
 * Adds nothing to Base: it is an abstract subclass whose constructor only passes the three shared
 * values up.
 */
package com.sdk.platform.base;

import com.sdk.platform.core.callback.SdkCallback;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;

public abstract class BaseFunc extends Base {

    public BaseFunc(PlatformInfo platformInfo, GameInfo gameInfo, SdkCallback callback) {
        super(platformInfo, gameInfo, callback);
    }
}
