/*
 * A Base subclass whose implementations must report a name through pluginName() on top of the
 * required initSDK().
 */
package com.sdk.platform.base;

import com.sdk.platform.core.callback.SdkCallback;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;

public abstract class BasePlugin extends Base {

    public BasePlugin(PlatformInfo platformInfo, GameInfo gameInfo, SdkCallback callback) {
        super(platformInfo, gameInfo, callback);
    }

    public abstract String pluginName();
}
